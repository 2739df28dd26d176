/*
 * Checks the property readers and the status counting of SMIConnectionObject on CIM instances
 * built in memory with the sblim classes. The readers tell an absent property from one whose value
 * is null, and they convert values to numbers and text. setComponentStatus counts one component
 * into a StorageStatusSummary through the status mapping of the model set in the properties.
 */
package com.me.opstor.utils.smi;

import static org.junit.jupiter.api.Assertions.*;

import com.me.opstor.utils.storageapi.StorageObject;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMValue;

// The rules of the SMI-S connection that discovery and polling rest on
class SMIConnectionObjectTest {

    /**
     * modelId 40 picks the model whose status mapping the counting test relies on.
     */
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
            // A List value is copied into a Vector before it is wrapped in a CIMValue.
            Object value = nameValues[i + 1] instanceof List ? new Vector<>((List) nameValues[i + 1]) : nameValues[i + 1];
            properties.add(new CIMProperty((String) nameValues[i], new CIMValue(value)));
        }
        return new CIMInstance(new CIMObjectPath("CIM_BlockStorageStatisticalData"), properties);
    }

    @Test
    void readersTellAMissingPropertyFromAnEmptyOneAndConvert() {
        SMIConnectionObject sco = sco();
        CIMInstance disk = instance("Name", "Drive 1", "Vendor", null, "NumberOfBlocks", 7501476528L, "BlockSize", "512", "Roles", List.of("FA", "Front End"));
        // An absent property reads as 'Not Available', while a property present with a null value
        // reads as null.
        assertEquals("Not Available", sco.getCIMPropertyValue(disk, "SerialNumber"));
        assertNull(sco.getCIMPropertyValue(disk, "Vendor"));
        assertEquals("7501476528", sco.getCIMPropertyValue(disk, "NumberOfBlocks"));
        assertEquals(512, sco.getCIMPropertyIntValue(disk, "BlockSize"));
        // The numeric readers give 0 for a null or absent property and parse a String value such
        // as '512'.
        assertEquals(0, sco.getCIMPropertyLongValue(disk, "Vendor"));
        assertEquals(0, sco.getCIMPropertyIntValue(disk, "HealthState"));
        // 7501476528 blocks × 512 bytes = 3840755982336 bytes.
        assertEquals(3840755982336L, sco.convertBlocksToBytes(sco.getCIMPropertyLongValue(disk, "NumberOfBlocks"), 512));
        assertEquals("FA,Front End", sco.convertVectorToString(sco.getVectorValue(disk, "Roles"), ","));
        // A scalar property has no vector value, so the reader gives null.
        assertNull(sco.getVectorValue(disk, "Name"));
    }

    @Test
    void componentsAreCountedThroughTheModelsStatusMap() {
        SMIConnectionObject sco = sco();
        StorageObject.StorageStatusSummary ports = new StorageObject().getStorageStatusSummaryObject(2);
        // Returns the counted state: 0 for status 2, 1 for 10 and 2 for 15. Each call also adds
        // one to the total.
        assertEquals(0, sco.setComponentStatus(ports, instance("OperationalStatus", List.of(2))));
        assertEquals(1, sco.setComponentStatus(ports, instance("OperationalStatus", List.of(10))));
        assertEquals(2, sco.setComponentStatus(ports, instance("OperationalStatus", List.of(15))));
        // no status: unknown, counted as unconfigured
        assertEquals(2, sco.setComponentStatus(ports, instance()));
        // Four calls: one online, one offline, and two unconfigured (status 15 and the instance
        // with no status).
        assertEquals(List.of(4, 1, 1, 2), List.of(ports.totalComponent, ports.onlineComponent, ports.offlineComponent, ports.unconfiguredComponent));
    }
}
