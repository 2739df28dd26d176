package com.me.opstor.utils.smi;

import static org.junit.jupiter.api.Assertions.*;

import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;
import com.me.opstor.utils.storageapi.StorageObject;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMValue;

// The rules of the SMI-S connection that discovery and polling rest on
class SMIConnectionObjectTest {

    static SMIConnectionObject sco() {
        Properties props = new Properties();
        props.setProperty("modelId", "40");
        props.setProperty("username", "admin");
        return SMIConnectionObject.getInstance("http://127.0.0.1:1", props);
    }

    // name, value, name, value...; a List is an array property
    static CIMInstance instance(Object... nameValues) {
        Vector<CIMProperty> properties = new Vector<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            Object value = nameValues[i + 1] instanceof List ? new Vector<>((List) nameValues[i + 1]) : nameValues[i + 1];
            properties.add(new CIMProperty((String) nameValues[i], new CIMValue(value)));
        }
        return new CIMInstance(new CIMObjectPath("CIM_BlockStorageStatisticalData"), properties);
    }

    static List<String> data(StorageDataCollectionObject sdco) {
        return sdco.getDataList().stream().map(e -> e.getKey() + " " + e.getValue()).toList();
    }

    @Test
    void readersTellAMissingPropertyFromAnEmptyOneAndConvert() {
        SMIConnectionObject sco = sco();
        CIMInstance disk = instance("Name", "Drive 1", "Vendor", null, "NumberOfBlocks", 7501476528L, "BlockSize", "512", "Roles", List.of("FA", "Front End"));
        assertEquals("Not Available", sco.getCIMPropertyValue(disk, "SerialNumber"));
        assertNull(sco.getCIMPropertyValue(disk, "Vendor"));
        assertEquals("7501476528", sco.getCIMPropertyValue(disk, "NumberOfBlocks"));
        assertEquals(512, sco.getCIMPropertyIntValue(disk, "BlockSize"));
        assertEquals(0, sco.getCIMPropertyLongValue(disk, "Vendor"));
        assertEquals(0, sco.getCIMPropertyIntValue(disk, "HealthState"));
        assertEquals(3840755982336L, sco.convertBlocksToBytes(sco.getCIMPropertyLongValue(disk, "NumberOfBlocks"), 512));
        assertEquals("FA,Front End", sco.convertVectorToString(sco.getVectorValue(disk, "Roles"), ","));
        assertNull(sco.getVectorValue(disk, "Name"));
    }

    @Test
    void codesBecomeTheirCimTexts() {
        SMIConnectionObject sco = sco();
        // the first value of OperationalStatus is the primary status
        assertEquals("Degraded", SMICommonUtil.getOperationalStatus(new Vector<>(List.of(3, 5))));
        assertEquals("Lost Communication", SMICommonUtil.getOperationalStatus(new Vector<>(List.of(13))));
        assertEquals("Unknown", SMICommonUtil.getOperationalStatus(null));
        assertEquals("Unknown", SMICommonUtil.getOperationalStatus(new Vector<>(List.of(32768))));
        assertEquals(List.of("OK", "Degraded/Warning", "Critical failure", "Unknown"),
                List.of(sco.getHealthState(5), sco.getHealthState(10), sco.getHealthState(25), sco.getHealthState(7)));
        assertEquals(List.of("Storage Chassis", "Main System Chassis", "Unknown"), List.of(sco.getChassisType(22), sco.getChassisType(17), sco.getChassisType(99)));
        assertEquals(List.of("Hard Disk Drive", "Solid State Drive"), List.of(sco.getDiskType(2), sco.getDiskType(3)));
        assertEquals(List.of("Temperature", "Degrees C", "Volts", ""), List.of(sco.getSensorType(2), sco.getSensorUnitType(2), sco.getSensorUnitType(5), sco.getSensorUnitType(65)));
        assertEquals(List.of("FC", "iSCSI"), List.of(sco.getEMCProtocol(2), sco.getEMCProtocol(3)));
    }

    @Test
    void componentsAreCountedThroughTheModelsStatusMap() {
        SMIConnectionObject sco = sco();
        StorageObject.StorageStatusSummary ports = new StorageObject().getStorageStatusSummaryObject(2);
        assertEquals(0, sco.setComponentStatus(ports, instance("OperationalStatus", List.of(2))));
        assertEquals(1, sco.setComponentStatus(ports, instance("OperationalStatus", List.of(10))));
        assertEquals(2, sco.setComponentStatus(ports, instance("OperationalStatus", List.of(15))));
        // no status: unknown, counted as unconfigured
        assertEquals(2, sco.setComponentStatus(ports, instance()));
        assertEquals(List.of(4, 1, 1, 2), List.of(ports.totalComponent, ports.onlineComponent, ports.offlineComponent, ports.unconfiguredComponent));
    }

    @Test
    void bandwidthIsAShareOfTheTransferOrTheArraysAverageRate() {
        SMIConnectionObject sco = sco();
        StorageDataCollectionObject read = new StorageDataCollectionObject("SMI_Disk_Read_Bandwidth");
        sco.calculateBandwidth(read, List.of(instance("InstanceID", "SYMMETRIX-+-1-+-DA-1C:0", "KBytesRead", 1, "KBytesTransferred", 3),
                instance("InstanceID", "idle", "KBytesRead", 0, "KBytesTransferred", 0)), "InstanceID", "KBytesRead", "KBytesTransferred");
        assertEquals(List.of("SYMMETRIX--1--DA-1C:0 33.33", "idle 0.0"), data(read));
        StorageDataCollectionObject array = new StorageDataCollectionObject("SMI_Array_Bandwidth");
        sco.calculateArrayBandwidth(array, List.of(
                instance("InstanceID", "A", "KBytesTransferred", 7200, "StartStatisticTime", "20260301000000.000000+000", "StatisticTime", "20260301010000.000000+000"),
                // the same hour written in another time zone
                instance("InstanceID", "B", "KBytesTransferred", 7200, "StartStatisticTime", "20260301000000.000000+000", "StatisticTime", "20260301020000.000000+060"),
                instance("InstanceID", "no period", "KBytesTransferred", 7200)), "InstanceID");
        assertEquals(List.of("A 2.0", "B 2.0"), data(array));
        // a provider that does not answer gives no statistics (not null)
        assertEquals(Map.of(), sco.fetchStats("Symm_BlockStorageStatisticalData"));
    }
}
