package com.me.opstor.utils.smi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.cli.SANCliUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;
import com.me.opstor.utils.storageapi.StorageObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

public class SMIConnectionObject {

    private static SANLogger out = new SANLogger(SMIConnectionObject.class.getName());

    // CIM_ManagedSystemElement.HealthState
    private static final Map<Integer, String> HEALTH_STATE = Map.of(0, "Unknown", 5, "OK", 10, "Degraded/Warning", 15, "Minor failure",
            20, "Major failure", 25, "Critical failure", 30, "Non-recoverable error");

    // CIM_Chassis.ChassisPackageType
    private static final String[] CHASSIS_TYPE = {"Unknown", "Other", "SMBIOS Reserved", "Desktop", "Low Profile Desktop", "Pizza Box",
            "Mini Tower", "Tower", "Portable", "LapTop", "Notebook", "Hand Held", "Docking Station", "All in One", "Sub Notebook",
            "Space-Saving", "Lunch Box", "Main System Chassis", "Expansion Chassis", "SubChassis", "Bus Expansion Chassis",
            "Peripheral Chassis", "Storage Chassis", "SMBIOS Reserved", "Sealed-Case PC", "SMBIOS Reserved", "CompactPCI",
            "AdvancedTCA", "Blade Enclosure"};

    // CIM_DiskDrive.DiskType
    private static final String[] DISK_TYPE = {"Unknown", "Other", "Hard Disk Drive", "Solid State Drive", "Hybrid Disk Drive"};

    // CIM_Sensor.SensorType
    private static final String[] SENSOR_TYPE = {"Unknown", "Other", "Temperature", "Voltage", "Current", "Tachometer", "Counter", "Switch",
            "Lock", "Humidity", "Smoke Detection", "Presence", "Air Flow", "Power Consumption", "Power Production", "Pressure", "Intrusion"};

    // CIM_NumericSensor.BaseUnits
    private static final String[] SENSOR_UNIT = {"Unknown", "Other", "Degrees C", "Degrees F", "Degrees K", "Volts", "Amps", "Watts",
            "Joules", "Coulombs", "VA", "Nits", "Lumens", "Lux", "Candelas", "kPa", "PSI", "Newtons", "CFM", "RPM", "Hertz", "Seconds"};

    // EMCProtocol of a Symmetrix director
    private static final String[] EMC_PROTOCOL = {"Unknown", "Other", "FC", "iSCSI", "FICON"};

    private static final DateTimeFormatter CIM_DATETIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private CIMClient client;
    private StorageComponentStatus componentStatus;

    private SMIConnectionObject(String url, Properties deviceProps) {
        CIMNameSpace nameSpace = new CIMNameSpace(url, deviceProps.getProperty("namespace", "interop"));
        client = new CIMClient(nameSpace, new UserPrincipal(deviceProps.getProperty("username")),
                new PasswordCredential(deviceProps.getProperty("password", "").toCharArray()));
        componentStatus = new StorageComponentStatus(Integer.parseInt(deviceProps.getProperty("modelId")));
    }

    // A connection to the SMI-S provider at url (http(s)://host:port), in the namespace, with the
    // credential and for the model of the device's properties
    public static SMIConnectionObject getInstance(String url, Properties deviceProps) {
        return new SMIConnectionObject(url, deviceProps);
    }

    public boolean testConnection() {
        return testConnection("CIM_ComputerSystem", "Name");
    }

    // True when the provider answers with an instance of the class that has a value for the property
    public boolean testConnection(String className, String property) {
        List<CIMInstance> instances = enumerateInstance(className);
        if (instances != null) {
            for (CIMInstance instance : instances) {
                String value = getCIMPropertyValue(instance, property);
                if (value != null && !value.equals("Not Available")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void closeConnection(boolean keepEnumerations) {
        client.close(keepEnumerations);
    }

    public List<CIMInstance> enumerateInstance(String className) {
        return enumerateInstance(new CIMObjectPath(className), true, false, false, false, null);
    }

    // The instances of the class (and of its subclasses when deep), or null when the provider refuses
    public List<CIMInstance> enumerateInstance(CIMObjectPath path, boolean deep, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList) {
        try {
            return Collections.list(client.enumerateInstances(path, deep, localOnly, includeQualifiers, includeClassOrigin, propertyList));
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    // The instances of resultClass associated with the object through assocClass, or null when the provider refuses
    private List<CIMInstance> fetchAssociators(CIMObjectPath path, String assocClass, String resultClass) {
        try {
            return Collections.list(client.associators(path, assocClass, resultClass, null, null, false, false, null));
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    // controllers of a system
    public List<CIMInstance> fetchComponentCS(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_ComponentCS", "CIM_ComputerSystem");
    }

    // enclosures of a system
    public List<CIMInstance> fetchPhysicalPackage(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_SystemPackaging", "CIM_PhysicalPackage");
    }

    // ports of a system or controller
    public List<CIMInstance> fetchLogicalPort(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_SystemDevice", "CIM_LogicalPort");
    }

    public List<CIMInstance> fetchDDInstances(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_SystemDevice", "CIM_DiskDrive");
    }

    public List<CIMInstance> fetchfanDetails(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_SystemDevice", "CIM_Fan");
    }

    public List<CIMInstance> fetchPowersupply(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_SystemDevice", "CIM_PowerSupply");
    }

    public List<CIMInstance> fetchSensors(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_SystemDevice", "CIM_Sensor");
    }

    // the extent of the medium in a disk drive
    public List<CIMInstance> fetchStorageExtent(CIMObjectPath diskPath) {
        return fetchAssociators(diskPath, "CIM_MediaPresent", "CIM_StorageExtent");
    }

    public List<CIMInstance> fetchStoragePool(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_HostedStoragePool", "CIM_StoragePool");
    }

    // volumes allocated from a pool
    public List<CIMInstance> fetchStorageVolume(CIMObjectPath poolPath) {
        return fetchAssociators(poolPath, "CIM_AllocatedFromStoragePool", "CIM_StorageVolume");
    }

    // firmware of a system
    public List<CIMInstance> fetchSoftwareIdentity(CIMObjectPath systemPath) {
        return fetchAssociators(systemPath, "CIM_InstalledSoftwareIdentity", "CIM_SoftwareIdentity");
    }

    // The statistics of the class by ElementType (2 system, 3/4/5 controllers, 6/7 ports, 8 volumes, 10 disks, ...)
    public Map<Integer, List<CIMInstance>> fetchStats(String className) {
        Map<Integer, List<CIMInstance>> stats = new HashMap<>();
        List<CIMInstance> instances = enumerateInstance(className);
        if (instances != null) {
            for (CIMInstance instance : instances) {
                stats.computeIfAbsent(getCIMPropertyIntValue(instance, "ElementType"), type -> new ArrayList<>()).add(instance);
            }
        }
        return stats;
    }

    // The value as text; "Not Available" when the instance has no such property, null when it is empty
    public String getCIMPropertyValue(CIMInstance instance, String name) {
        CIMProperty property = instance.getProperty(name);
        if (property == null) {
            return "Not Available";
        }
        Object value = property.getValue() == null ? null : property.getValue().getValue();
        return value == null ? null : value.toString();
    }

    // 0 when the instance has no value
    public int getCIMPropertyIntValue(CIMInstance instance, String name) {
        return (int) getCIMPropertyLongValue(instance, name);
    }

    // 0 when the instance has no value
    public long getCIMPropertyLongValue(CIMInstance instance, String name) {
        CIMProperty property = instance.getProperty(name);
        Object value = property == null || property.getValue() == null ? null : property.getValue().getValue();
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    // The values of an array property, or null
    public Vector getVectorValue(CIMInstance instance, String name) {
        CIMProperty property = instance.getProperty(name);
        Object value = property == null || property.getValue() == null ? null : property.getValue().getValue();
        return value instanceof Vector ? (Vector) value : null;
    }

    public String convertVectorToString(Vector values, String separator) {
        List<String> texts = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                texts.add(String.valueOf(value));
            }
        }
        return String.join(separator, texts);
    }

    public long convertBlocksToBytes(long blocks, long blockSize) {
        return blocks * blockSize;
    }

    public String getHealthState(int code) {
        return HEALTH_STATE.getOrDefault(code, HEALTH_STATE.get(0));
    }

    public String getChassisType(int code) {
        return text(CHASSIS_TYPE, code);
    }

    public String getDiskType(int code) {
        return text(DISK_TYPE, code);
    }

    public String getSensorType(int code) {
        return text(SENSOR_TYPE, code);
    }

    // the unit of a sensor's reading, empty when the code is not known
    public String getSensorUnitType(int code) {
        return code >= 0 && code < SENSOR_UNIT.length ? SENSOR_UNIT[code] : "";
    }

    public String getEMCProtocol(int code) {
        return text(EMC_PROTOCOL, code);
    }

    private static String text(String[] texts, int code) {
        return code >= 0 && code < texts.length ? texts[code] : texts[0];
    }

    // Counts the element in the summary by its primary operational status, through the model's
    // status map; returns 0 online, 1 offline or 2 unconfigured
    public int setComponentStatus(StorageObject.StorageStatusSummary summary, CIMInstance instance) {
        return componentStatus.setComponentStatus(summary, SMICommonUtil.getOperationalStatus(getVectorValue(instance, "OperationalStatus")));
    }

    // For each element, the share in percent of totalKey that valueKey makes (e.g. the read share of the transferred data)
    public void calculateBandwidth(StorageDataCollectionObject sdco, List<CIMInstance> stats, String nameKey, String valueKey, String totalKey) {
        if (stats != null) {
            for (CIMInstance instance : stats) {
                try {
                    long total = getCIMPropertyLongValue(instance, totalKey);
                    double share = total > 0 ? getCIMPropertyLongValue(instance, valueKey) * 100.0 / total : 0;
                    sdco.addMapToList(getCIMPropertyValue(instance, nameKey).replaceAll("\\+", ""), SANCliUtil.roundDouble(share));
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
    }

    // For each system, its average bandwidth in KB/s: the data transferred between StartStatisticTime and StatisticTime
    public void calculateArrayBandwidth(StorageDataCollectionObject sdco, List<CIMInstance> stats, String nameKey) {
        if (stats != null) {
            for (CIMInstance instance : stats) {
                try {
                    long seconds = epochSeconds(getCIMPropertyValue(instance, "StatisticTime")) - epochSeconds(getCIMPropertyValue(instance, "StartStatisticTime"));
                    if (seconds > 0) {
                        double bandwidth = getCIMPropertyLongValue(instance, "KBytesTransferred") / (double) seconds;
                        sdco.addMapToList(getCIMPropertyValue(instance, nameKey).replaceAll("\\+", ""), SANCliUtil.roundDouble(bandwidth));
                    }
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
    }

    // A CIM datetime (yyyymmddhhmmss.mmmmmmsutc, the UTC offset in minutes) in seconds since the epoch
    private static long epochSeconds(String datetime) {
        int offsetMinutes = Integer.parseInt(datetime.substring(21));
        return LocalDateTime.parse(datetime.substring(0, 14), CIM_DATETIME).toEpochSecond(ZoneOffset.ofTotalSeconds(offsetMinutes * 60));
    }
}
