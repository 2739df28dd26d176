/*
 * Reads a storage provider through an SMI-S CIM connection and serves two kinds of poll.
 * statusPoll enumerates the array class and, for each array, fills one StorageObject with the
 * array's state and capacity summary, its controllers and their ports, its pools and their
 * volumes, its disks, and its fans and power supplies. getPerformanceMonitors answers each polled
 * monitor by name. I/O counters come from collectStatisticsData, which reads the statistics class
 * once and keeps the result in a field that is never reset. Status and capacity monitors come from
 * monitorDetails, which reads the status object handed in or makes one with statusPoll on first
 * need. A failure on one element is logged and the loop moves on.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.smi.SMIConnectionObject;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;

public class HitachiSMIUtil {

    private static SANLogger out = new SANLogger(HitachiSMIUtil.class.getName());

    // the counters of CIM_BlockStorageStatisticalData, in the order of the monitor names below
    private static final String[] COUNTERS = {"KBytesRead", "KBytesWritten", "KBytesTransferred", "ReadIOs", "WriteIOs", "TotalIOs"};
    /**
     * Each monitor array lines up with COUNTERS index by index and needs as many entries, since
     * collectStatisticsData reads monitors[i] for each counter; the sixth name of each array
     * receives TotalIOs.
     */
    private static final String[] SYSTEM_MONITORS = {"SMI_RAID_KBytesRead", "SMI_RAID_KBytesWritten", "SMI_RAID Kbytes Transferred", "SMI_Raid Reads/sec",
            "SMI_Raid Writes/sec", "SMI_Storage Throughput"};
    private static final String[] CONTROLLER_MONITORS = {"SMI_Controller_KBytesRead", "SMI_Controller_KBytesWritten", "SMIS_Controller_KBytesTransferred",
            "SMI_Controller_ReadIOs", "SMI_Controller_WriteIOs", "SMI_Controller Throughput"};
    private static final String[] PORT_MONITORS = {"SMI_Port Kbytes Read", "SMI_Port Kbytes Written", "SMI_Port Kbytes Transferred", "SMI_Port_Reads/sec",
            "SMI_Port_Writes/sec", "SMI_Port_IOPS"};
    private static final String[] VOLUME_MONITORS = {"SMI_VOLUME Kbytes Read", "SMI_VOLUME Kbytes Written", "SMI_VOLUME Kbytes Transferred", "SMI_Volume_Reads/sec",
            "SMI_Volume_Writes/sec", "SMI_Volume_IOPS"};
    private static final String[] DISK_MONITORS = {"SMI_Disk_KBytesRead", "SMI_Disk_KBytesWritten", "SMI_Disk_KBytesTransferred", "SMI_Disk Reads/sec",
            "SMI_Disk Writes/sec", "SMI_Disk Throughput"};
    // ElementType: 2 system, 3/4/5 front-end, peer and back-end controllers, 6/7 front-end and back-end ports, 8 volume, 10 disk
    private static final Map<Integer, String[]> MONITORS_BY_ELEMENT_TYPE = Map.of(2, SYSTEM_MONITORS, 3, CONTROLLER_MONITORS, 4, CONTROLLER_MONITORS,
            5, CONTROLLER_MONITORS, 6, PORT_MONITORS, 7, PORT_MONITORS, 8, VOLUME_MONITORS, 10, DISK_MONITORS);

    /**
     * Supplies the device URL and properties to the constructor, and carries the isStatusPoll flag
     * that statusPoll sets.
     */
    public StorageInstanceBuilder builder;
    /**
     * Opened in the constructor and shared by every query of this object until closeConnection.
     */
    protected SMIConnectionObject sco;
    /**
     * Array class enumerated by statusPoll and probed by testConnection.
     */
    private String systemClass;
    private String statisticsClass;
    private PerformanceFormulaHelper pfh = new PerformanceFormulaHelper();
    /**
     * Null until the first collectStatisticsData call, then reused by every later call on this
     * instance.
     */
    private Map<String, StorageDataCollectionObject> statistics = null;
    /**
     * Replaced by each getPerformanceMonitors call; when that call passes null, getStatusObject
     * fills it with one status poll that the later status monitors reuse.
     */
    private StorageObject statusObject = null;

    public HitachiSMIUtil(StorageInstanceBuilder builder) {
        this(builder, "root/hitachi/smis", "HITACHI_StorageSystem", "CIM_BlockStorageStatisticalData");
    }

    // For the SMI-S providers of other makers: their namespace (unless the credential names one),
    // their class of arrays and of statistics
    protected HitachiSMIUtil(StorageInstanceBuilder builder, String namespace, String systemClass, String statisticsClass) {
        this.builder = builder;
        this.systemClass = systemClass;
        this.statisticsClass = statisticsClass;
        // A fresh Properties receives the device properties, so the default namespace added below
        // does not change builder.deviceProps.
        Properties props = new Properties();
        props.putAll(builder.deviceProps);
        props.putIfAbsent("namespace", namespace);
        sco = SMIConnectionObject.getInstance(builder.url, props);
    }

    public boolean testConnection() {
        return sco.testConnection(systemClass, "Name");
    }

    public void closeConnection() {
        sco.closeConnection(true);
    }

    // The arrays of the provider with the states of their components: controllers and their ports,
    // pools and their volumes, disks, fans and power supplies; each array's capacity from its pools
    public StorageObject statusPoll() {
        builder.isStatusPoll = true;
        StorageObject obj = new StorageObject();
        List<CIMInstance> systems = sco.enumerateInstance(systemClass);
        if (systems != null) {
            for (CIMInstance system : systems) {
                try {
                    StorageObject.RaidInfoObject raid = obj.getRaidInfoObject();
                    raid.moName = sco.getCIMPropertyValue(system, "Name");
                    raid.name = sco.getCIMPropertyValue(system, "ElementName");
                    raid.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(system, "OperationalStatus")));
                    obj.addRaidInfoObject(raid.moName, raid);
                    // setPools adds to this summary's capacity fields with Long.parseLong, so they
                    // must hold numeric text when created; the summary shares the array's Name as
                    // its id.
                    StorageObject.StorageCapacitySummary scs = obj.getStorageCapacitySummaryObject();
                    scs.id = raid.moName;
                    scs.displayName = raid.name;
                    scs.status = (String) raid.additionalData.get("status");
                    obj.addStorageCapacitySummary(scs.id, scs);
                    // setPools changes scs in place, so its pool totals reach the summary already
                    // registered above.
                    setControllers(obj, system);
                    setPools(obj, system, scs);
                    setDisks(obj, system);
                    // Fans and power supplies go through the same method and are told apart by
                    // hardware type 2 and 3, the values monitorDetails filters on for its fan and
                    // power supply monitors.
                    setHardware(obj, system, sco.fetchfanDetails(system.getObjectPath()), 2L);
                    setHardware(obj, system, sco.fetchPowersupply(system.getObjectPath()), 3L);
                } catch (Exception e) {
                    // A failure stops this array's remaining components but keeps what was already
                    // added for it, and the next array is still read.
                    out.throwing(e);
                }
            }
        }
        return obj;
    }

    /**
     * Ports are keyed by controller id, "_" and port DeviceID, so the same port id on two
     * controllers gives two entries; no_ports counts the ports stored for each controller.
     */
    private void setControllers(StorageObject obj, CIMInstance system) {
        List<CIMInstance> controllers = sco.fetchComponentCS(system.getObjectPath());
        if (controllers != null) {
            for (CIMInstance controller : controllers) {
                try {
                    StorageObject.RaidControllerObject ctrl = obj.getRaidControllerObject();
                    ctrl.id = sco.getCIMPropertyValue(controller, "Name");
                    ctrl.name = componentName(system, controller);
                    ctrl.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(controller, "OperationalStatus"));
                    obj.addRaidControllerObject(ctrl.id, ctrl);
                    List<CIMInstance> ports = sco.fetchLogicalPort(controller.getObjectPath());
                    if (ports != null) {
                        for (CIMInstance port : ports) {
                            StorageObject.PortObject portObj = obj.getPortObject();
                            portObj.id = sco.getCIMPropertyValue(port, "DeviceID");
                            portObj.name = componentName(system, port);
                            portObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(port, "OperationalStatus"));
                            portObj.parentName = ctrl.name;
                            obj.addPortObject(ctrl.id + "_" + portObj.id, portObj);
                            ctrl.no_ports++;
                        }
                    }
                } catch (Exception e) {
                    // An exception on a port is caught here too, so the rest of that controller's
                    // ports are skipped while other controllers go on.
                    out.throwing(e);
                }
            }
        }
    }

    private void setPools(StorageObject obj, CIMInstance system, StorageObject.StorageCapacitySummary scs) {
        List<CIMInstance> pools = sco.fetchStoragePool(system.getObjectPath());
        if (pools != null) {
            for (CIMInstance pool : pools) {
                try {
                    StorageObject.StoragePool poolObj = obj.getStoragePoolobj();
                    poolObj.id = sco.getCIMPropertyValue(pool, "InstanceID");
                    poolObj.name = componentName(system, pool);
                    // Used space is derived as total minus free: total 1000 and remaining 250 give
                    // used 750.
                    long total = sco.getCIMPropertyLongValue(pool, "TotalManagedSpace");
                    long free = sco.getCIMPropertyLongValue(pool, "RemainingManagedSpace");
                    poolObj.totalCapacity = total + "";
                    poolObj.freeCapacity = free + "";
                    poolObj.usedCapacity = (total - free) + "";
                    poolObj.primoridal = sco.getCIMPropertyValue(pool, "Primordial");
                    poolObj.additionalData = new HashMap<>();
                    poolObj.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(pool, "OperationalStatus")));
                    obj.addStoragePool(poolObj.id, poolObj);
                    // a primordial pool holds the capacity that the concrete pools are made of
                    if (!"true".equalsIgnoreCase(poolObj.primoridal)) {
                        scs.configuredCapacity = (Long.parseLong(scs.configuredCapacity) + total) + "";
                        scs.usedCapacity = (Long.parseLong(scs.usedCapacity) + total - free) + "";
                        scs.freeCapacity = (Long.parseLong(scs.freeCapacity) + free) + "";
                    }
                    // Volumes are keyed by pool id, "_" and DeviceID, and take the pool's name as
                    // parent.
                    List<CIMInstance> volumes = sco.fetchStorageVolume(pool.getObjectPath());
                    if (volumes != null) {
                        for (CIMInstance volume : volumes) {
                            StorageObject.VolumeObject volumeObj = obj.getVolumeObject();
                            volumeObj.id = sco.getCIMPropertyValue(volume, "DeviceID");
                            volumeObj.name = componentName(system, volume);
                            volumeObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(volume, "OperationalStatus"));
                            volumeObj.parentName = poolObj.name;
                            obj.addVolumeObject(poolObj.id + "_" + volumeObj.id, volumeObj);
                        }
                    }
                } catch (Exception e) {
                    // A failure after addStoragePool leaves the pool stored with only the volumes
                    // read so far.
                    out.throwing(e);
                }
            }
        }
    }

    private void setDisks(StorageObject obj, CIMInstance system) {
        List<CIMInstance> disks = sco.fetchDDInstances(system.getObjectPath());
        if (disks != null) {
            for (CIMInstance disk : disks) {
                try {
                    StorageObject.DiskObject diskObj = obj.getDiskObject();
                    diskObj.id = sco.getCIMPropertyValue(disk, "DeviceID");
                    diskObj.name = componentName(system, disk);
                    // HealthState is read as an int and turned into text by the connection;
                    // OperationalStatus goes to additionalData as "status", which the disk status
                    // monitor reads.
                    diskObj.healthStatus = sco.getHealthState(sco.getCIMPropertyIntValue(disk, "HealthState"));
                    diskObj.additionalData = new HashMap<>();
                    diskObj.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(disk, "OperationalStatus")));
                    obj.addDiskObject(diskObj.id, diskObj);
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
    }

    private void setHardware(StorageObject obj, CIMInstance system, List<CIMInstance> devices, long hardwareType) {
        if (devices != null) {
            for (CIMInstance device : devices) {
                try {
                    StorageObject.HardwareObject hardware = obj.getHardwareObject();
                    hardware.id = sco.getCIMPropertyValue(device, "DeviceID");
                    hardware.name = componentName(system, device);
                    hardware.hardwareType = hardwareType;
                    hardware.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(device, "OperationalStatus"));
                    // The type in the key keeps a fan and a power supply apart when they share a
                    // DeviceID: "1_2" and "1_3".
                    obj.addHardwareObject(hardware.id + "_" + hardwareType, hardware);
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
    }

    // The name of a component of the system in the status monitors: its ElementName
    protected String componentName(CIMInstance system, CIMInstance component) {
        return sco.getCIMPropertyValue(component, "ElementName");
    }

    // Each statistics monitor with its values: the counters of each element, named by its
    // ElementName, else its Name, else its InstanceID
    private Map<String, StorageDataCollectionObject> collectStatisticsData() {
        // Built only once, so later calls return the same values even if the provider's counters
        // have since changed.
        if (statistics == null) {
            statistics = new HashMap<>();
            // fetchStats groups the statistics instances by integer element type; types missing
            // from MONITORS_BY_ELEMENT_TYPE are skipped.
            for (Map.Entry<Integer, List<CIMInstance>> type : sco.fetchStats(statisticsClass).entrySet()) {
                String[] monitors = MONITORS_BY_ELEMENT_TYPE.get(type.getKey());
                if (monitors == null) {
                    continue;
                }
                for (CIMInstance stats : type.getValue()) {
                    try {
                        String name = sco.getCIMPropertyValue(stats, "ElementName");
                        // Two passes of the same test: Name replaces a null, empty or "Not
                        // Available" ElementName, then InstanceID replaces a Name that fails in
                        // turn; e.g. ElementName "" and Name "vol01" give "vol01", which the
                        // second pass keeps.
                        for (String key : new String[] {"Name", "InstanceID"}) {
                            name = name == null || name.isEmpty() || name.equals("Not Available") ? sco.getCIMPropertyValue(stats, key) : name;
                        }
                        for (int i = 0; i < COUNTERS.length; i++) {
                            // Counter i lands in monitor i of the element type's array under the
                            // element's name: a volume (type 8) with ReadIOs 120 adds ("vol01",
                            // 120) to "SMI_Volume_Reads/sec"; controller types 3, 4 and 5 all feed
                            // the same controller monitors.
                            statistics.computeIfAbsent(monitors[i], StorageDataCollectionObject::new).addMapToList(name, sco.getCIMPropertyLongValue(stats, COUNTERS[i]));
                        }
                    } catch (Exception e) {
                        // A failure partway through keeps the counters already added for that
                        // element.
                        out.throwing(e);
                    }
                }
            }
        }
        return statistics;
    }

    /**
     * Passes no status object, so a status or capacity monitor triggers a fresh status poll.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas) {
        return getPerformanceMonitors(pdatas, null);
    }

    // The values of each polled monitor; the status and capacity monitors read the status poll's
    // object (made here when none is given)
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas, StorageObject status) {
        // Overwrites the object kept from any earlier call, so a null here forces a new status
        // poll rather than reusing an old one.
        statusObject = status;
        List<StorageDataCollectionObject> sdcoList = new ArrayList<>();
        for (Object pdata : pdatas) {
            try {
                String monitor = ((PolledData) pdata).getName();
                // A name found among the statistics monitors is answered from there and never
                // reaches monitorDetails.
                StorageDataCollectionObject sdco = collectStatisticsData().get(monitor);
                if (sdco == null) {
                    sdco = new StorageDataCollectionObject(monitor);
                    // Names monitorDetails does not handle leave the object empty, and the check
                    // below drops it.
                    monitorDetails(sdco);
                }
                // Monitors with no values are left out, so the list can be shorter than pdatas.
                if (!sdco.isDataEmpty()) {
                    sdcoList.add(sdco);
                }
            } catch (Exception e) {
                // A NumberFormatException from non-numeric capacity text, or any other failure,
                // drops only that monitor.
                out.throwing(e);
            }
        }
        return sdcoList;
    }

    private StorageObject getStatusObject() {
        // statusPoll always returns an object, so it runs at most once per getPerformanceMonitors
        // call that passed null, on the first status or capacity monitor.
        if (statusObject == null) {
            statusObject = statusPoll();
        }
        return statusObject;
    }

    private void monitorDetails(StorageDataCollectionObject sdco) {
        switch (sdco.monitorName) {
            // Each pool's utilization comes from its used and total capacity text, which setPools
            // filled with numbers.
            case "SMI_Storagepool_Utilization":
                for (StorageObject.StoragePool pool : getStatusObject().storagePoolObject.values()) {
                    sdco.addMapToList(pool.name, pfh.calculateUtilization(Long.parseLong(pool.usedCapacity), Long.parseLong(pool.totalCapacity)));
                }
                break;
            // Measured against configuredCapacity, which sums only the concrete pools.
            case "SMI_Array_Capacity_Utilization":
                for (StorageObject.StorageCapacitySummary scs : getStatusObject().capacitySummary.values()) {
                    sdco.addMapToList(scs.displayName, pfh.calculateUtilization(Long.parseLong(scs.usedCapacity), Long.parseLong(scs.configuredCapacity)));
                }
                break;
            case "Storage_SMI_Array_Status":
                // Marks the values as text rather than numbers, as every status monitor below
                // does.
                sdco.isNumeric = false;
                for (StorageObject.RaidInfoObject raid : getStatusObject().raidInfoObject.values()) {
                    sdco.addMapToList(raid.name, raid.additionalData.get("status"));
                }
                break;
            case "Storage_SMI_CONTROLLER_Status":
                sdco.isNumeric = false;
                for (StorageObject.RaidControllerObject ctrl : getStatusObject().raidControllerObject.values()) {
                    sdco.addMapToList(ctrl.name, ctrl.status);
                }
                break;
            case "Storage_SMI_Port_Status":
                sdco.isNumeric = false;
                for (StorageObject.PortObject port : getStatusObject().portObject.values()) {
                    sdco.addMapToList(port.name, port.status);
                }
                break;
            case "Storage_SMI_StoragePool_Status":
                sdco.isNumeric = false;
                for (StorageObject.StoragePool pool : getStatusObject().storagePoolObject.values()) {
                    sdco.addMapToList(pool.name, pool.additionalData.get("status"));
                }
                break;
            case "Storage_SMI_Volume_Status":
                sdco.isNumeric = false;
                for (StorageObject.VolumeObject volume : getStatusObject().volumeObject.values()) {
                    sdco.addMapToList(volume.name, volume.status);
                }
                break;
            case "Storage_SMI_DISK_Status":
                sdco.isNumeric = false;
                for (StorageObject.DiskObject disk : getStatusObject().diskObject.values()) {
                    sdco.addMapToList(disk.name, disk.additionalData.get("status"));
                }
                break;
            case "Storage_SMI_DISK_Health_Status":
                sdco.isNumeric = false;
                for (StorageObject.DiskObject disk : getStatusObject().diskObject.values()) {
                    sdco.addMapToList(disk.name, disk.healthStatus);
                }
                break;
            case "Storage_SMI_Fan_Status":
            case "Storage_SMI_Powersupply_Status":
                sdco.isNumeric = false;
                // Any name other than the fan monitor here is the power supply monitor, type 3,
                // matching the types statusPoll passes to setHardware.
                long hardwareType = sdco.monitorName.equals("Storage_SMI_Fan_Status") ? 2L : 3L;
                for (StorageObject.HardwareObject hardware : getStatusObject().hardwareObject.values()) {
                    if (hardware.hardwareType == hardwareType) {
                        sdco.addMapToList(hardware.name, hardware.status);
                    }
                }
                break;
            default:
                break;
        }
    }
}
