/*
 * Builds an inventory model and performance samples for a block-storage array by querying a CIM
 * server through the SBLIM WBEM client, wrapped by SMIConnectionObject. modelRaid walks arrays,
 * controllers, ports, pools, volumes, disks, chassis and hardware devices and writes them into one
 * StorageObject. Along the way it adds capacity and drive totals into a shared raid record and
 * into per-array capacity summaries. getPerformanceMonitors maps each polled monitor name to one
 * statistics or status query and returns only the monitors that yielded data. The statistics map
 * and several instance lists are fetched once and reused for the object's lifetime, and most
 * failures on a single instance are logged and skipped, so a partial result is still returned.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.smi.SMIConnectionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * One instance wraps one connection plus its caches, so data already cached here is not re-read
 * from the server; a new instance is needed to see changes.
 */
public class UnisphereSymmetrixUtil {

    /**
     * Supplies the url, deviceProps, moName and moDisplayName read by the constructor and by
     * setRaidObject.
     */
    public StorageInstanceBuilder builder = null;
    private StorageAPIUtil sUtil = null;
    private SANLogger out = new SANLogger(UnisphereSymmetrixUtil.class.getName());
    private SMIConnectionObject sco = null;
    /**
     * Result of the single probe made in the constructor; testConnection() returns this stored
     * value without contacting the server again.
     */
    private boolean testConnection = false;
    /**
     * The raid record shared by the modelling steps. setRaidObject assigns it, and setCapacity and
     * setDiskDetails add into its fields, so those two steps must run after setRaidObject.
     */
    private StorageObject.RaidInfoObject raid = null;

    /**
     * Caches for the monitor path, each filled on first use by its getter. A null enumeration
     * result is stored as null, so the next getter call queries the server again.
     */
    private List<CIMInstance> controllerInstanceList;
    private List<CIMInstance> arrayInstanceList;
    private List<CIMInstance> diskInstanceList;
    private List<CIMInstance> spInstanceList;
    private List<CIMInstance> volumeInstanceList;
    /**
     * Statistics grouped by an integer key, loaded once by fetchStats. The monitor switch reads
     * keys 2, 4, 6, 8 and 10 from it.
     */
    private Map<Integer, List<CIMInstance>> statsMap = null;

    /**
     * Obtains the connection object from the builder's url and properties, then probes it once.
     * Exceptions from either call propagate, so no instance exists if the connection cannot be
     * created.
     */
    public UnisphereSymmetrixUtil(StorageInstanceBuilder builder) throws Exception {
        this.builder = builder;
        sUtil = StorageAPIUtil.getInstance();
        sco = SMIConnectionObject.getInstance(builder.url, builder.deviceProps);
        // The probe names the storage-system class and its Name property; its boolean outcome is
        // kept for testConnection().
        testConnection = sco.testConnection("Symm_StorageSystem", "Name");
    }

    public boolean testConnection() {
        return testConnection;
    }

    public void closeConnection() {
        sco.closeConnection(true);
    }

    /**
     * The call order matters. setRaidObject must come first because later steps add into raid.
     * setArrays must run before setCapacity and setDiskDetails, because those add array-level
     * amounts only into summaries that setArrays has already registered. The same StorageObject is
     * filled in place and returned even if some steps logged errors.
     */
    public StorageObject modelRaid() {
        sUtil.toggleResponsePrint();
        StorageObject obj = new StorageObject();
        setRaidObject(obj);
        setChassis(obj);
        setArrays(obj);
        setCapacity(obj);
        setDiskDetails(obj);
        setHardwareObject(obj);
        return obj;
    }

    /**
     * Falls back to the device's "name" property when the builder has no managed-object name or
     * display name. The record is then registered under its moName.
     */
    private StorageObject.RaidInfoObject setRaidObject(StorageObject obj) {
        raid = obj.getRaidInfoObject();
        raid.moName = builder.moName == null ? builder.deviceProps.get("name") + "" : builder.moName;
        raid.name = builder.moDisplayName == null ? builder.deviceProps.get("name") + "" : builder.moDisplayName;
        raid.model = "Dell EMC Unisphere";
        raid.manufacturer = "EMC Corporation";
        raid.vendor = "Dell EMC";
        obj.addRaidInfoObject(raid.moName, raid);
        return raid;
    }

    /**
     * Creates one capacity summary per storage-system instance, keyed by its Name. For each
     * summary it then loads software version, controllers (with their ports) and storage pools
     * (with their volumes). A failure on one array is logged, and the loop moves on to the next
     * array.
     */
    private void setArrays(StorageObject obj) {
        List<CIMInstance> list = sco.enumerateInstance("Symm_StorageSystem");
        if (list != null) {
            for (CIMInstance instance : list) {
                try {
                    out.fine(instance.toString());
                    StorageObject.StorageCapacitySummary scs = obj.getStorageCapacitySummaryObject();
                    scs.id = sco.getCIMPropertyValue(instance, "Name");
                    scs.displayName = sco.getCIMPropertyValue(instance, "ElementName");
                    // The map must exist before setSoftwareDetails writes the version into it.
                    scs.additionalData = new HashMap<>();
                    scs.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(instance, "OperationalStatus"));
                    // Registered before any child lookups run, so the summary stays in the model
                    // even if a later child step throws.
                    obj.addStorageCapacitySummary(scs.id, scs);
                    setSoftwareDetails(instance.getObjectPath(), scs);
                    setController(obj, instance.getObjectPath(), scs);
                    setStoragePoolDetails(obj, instance.getObjectPath(), scs);
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Sums every SRP pool's managed space into the raid totals and into matching array summaries.
     * Used space is derived as total minus free. A pool that throws is logged and skipped, and the
     * other pools are still counted.
     */
    private void setCapacity(StorageObject obj) {
        try {
            List<CIMInstance> list = sco.enumerateInstance("Symm_SRPStoragePool");
            if (list != null) {
                for (CIMInstance spInstance : list) {
                    try {
                        String id = sco.getCIMPropertyValue(spInstance, "InstanceID");
                        long totalCapacity = sco.getCIMPropertyLongValue(spInstance, "TotalManagedSpace");
                        long freeCapacity = sco.getCIMPropertyLongValue(spInstance, "RemainingManagedSpace");
                        // For example, a pool with TotalManagedSpace 1000 and
                        // RemainingManagedSpace 400 yields used 600. That adds 1000, 600 and 400
                        // to the configured, used and free totals.
                        long usedCapacity = totalCapacity - freeCapacity;

                        // Add capacity to top level
                        raid.configuredCapacity = (Long.parseLong(raid.configuredCapacity) + totalCapacity) + "";
                        // Each total is kept as a string, parsed, incremented and written back.
                        // The field must therefore already hold a parseable number, or a
                        // NumberFormatException skips the pool.
                        raid.usedCapacity = (Long.parseLong(raid.usedCapacity) + usedCapacity) + "";
                        raid.freeCapacity = (Long.parseLong(raid.freeCapacity) + freeCapacity) + "";

                        // Add capacity to array level
                        for (String key : obj.capacitySummary.keySet()) {
                            // Match is by substring. Every summary whose key occurs anywhere
                            // inside the pool's InstanceID receives this pool's amounts.
                            if (id.contains(key)) {
                                StorageObject.StorageCapacitySummary scs = obj.capacitySummary.get(key);
                                scs.configuredCapacity = (Long.parseLong(scs.configuredCapacity) + totalCapacity) + "";
                                scs.usedCapacity = (Long.parseLong(scs.usedCapacity) + usedCapacity) + "";
                                scs.freeCapacity = (Long.parseLong(scs.freeCapacity) + freeCapacity) + "";
                            }
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Builds one chassis object per enclosure instance, keyed by its Tag, with ElementName as its
     * id. All enclosures feed the same status summary. One failing enclosure ends the loop,
     * because the only catch surrounds the whole loop.
     */
    private void setChassis(StorageObject obj) {
        try {
            List<CIMInstance> chassisInstanceList = sco.enumerateInstance("Symm_EnclosureChassis");
            StorageObject.StorageStatusSummary chassisSummary = obj.getStorageStatusSummaryObject(4);
            if (chassisInstanceList != null) {
                for (CIMInstance instance : chassisInstanceList) {
                    StorageObject.ChassisObject chassis = obj.getChassisObject();
                    chassis.name = sco.getCIMPropertyValue(instance, "Tag");
                    chassis.id = sco.getCIMPropertyValue(instance, "ElementName");
                    obj.addChassisObject(chassis.name, chassis);
                    chassis.manufacturer = sco.getCIMPropertyValue(instance, "Manufacturer");
                    chassis.model = sco.getCIMPropertyValue(instance, "Model");
                    chassis.type = sco.getChassisType(sco.getCIMPropertyIntValue(instance, "ChassisPackageType"));
                    chassis.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(instance, "OperationalStatus"));
                    sco.setComponentStatus(chassisSummary, instance);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Each software identity writes the same "version" key. When several are returned, the last
     * one in the list is the value that remains.
     */
    private void setSoftwareDetails(CIMObjectPath path, StorageObject.StorageCapacitySummary scs) {
        try {
            List<CIMInstance> softInstanceList = sco.fetchSoftwareIdentity(path);
            if (softInstanceList != null) {
                for (CIMInstance instance : softInstanceList) {
                    scs.additionalData.put("version", sco.getCIMPropertyValue(instance, "VersionString"));
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Reads the components attached to one array. Only entries whose CreationClassName is the
     * storage-processor class become controller objects, each parented to the array summary. The
     * fetch itself sits outside any try, so its exception reaches setArrays' per-array catch.
     */
    private void setController(StorageObject obj, CIMObjectPath path, StorageObject.StorageCapacitySummary scs) {
        List<CIMInstance> controllerList = sco.fetchComponentCS(path);
        if (controllerList != null && !controllerList.isEmpty()) {
            StorageObject.StorageStatusSummary ctrlSummary = obj.getStorageStatusSummaryObject(1);
            for (CIMInstance controllerInstance : controllerList) {
                try {
                    out.fine(controllerInstance.toString());
                    String ccn = sco.getCIMPropertyValue(controllerInstance, "CreationClassName");
                    String name = sco.getCIMPropertyValue(controllerInstance, "ElementName");
                    String id = sco.getCIMPropertyValue(controllerInstance, "EMCBSPInstanceID");
                    // When the vendor instance id reads "Not Available", the CIM Name is used as
                    // the controller id instead. That id is the key for the controller and the
                    // parent id given to its ports.
                    id = id.equals("Not Available") ? sco.getCIMPropertyValue(controllerInstance, "Name") : id;

                    // Other component classes are skipped without any record or status update.
                    if (ccn != null && ccn.equals("Symm_StorageProcessorSystem")) {
                        StorageObject.RaidControllerObject ctrlObj = obj.getRaidControllerObject();
                        ctrlObj.moName = sco.getCIMPropertyValue(controllerInstance, "Name");
                        ctrlObj.name = name;
                        ctrlObj.id = id;
                        ctrlObj.parentName = scs.displayName;
                        ctrlObj.parentId = scs.id;
                        obj.addRaidControllerObject(ctrlObj.id, ctrlObj);
                        sco.setComponentStatus(ctrlSummary, controllerInstance);
                        ctrlObj.no_ports = sco.getCIMPropertyIntValue(controllerInstance, "EMCNumPorts");
                        ctrlObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(controllerInstance, "OperationalStatus"));
                        // Each additional-data value comes from the server. The protocol value is
                        // first translated by getEMCProtocol, and the Roles vector is joined with
                        // commas.
                        ctrlObj.additionalData = new HashMap();
                        ctrlObj.additionalData.put("Protocol", sco.getEMCProtocol(sco.getCIMPropertyIntValue(controllerInstance, "EMCProtocol")));
                        ctrlObj.additionalData.put("Slot Number", sco.getCIMPropertyIntValue(controllerInstance, "EMCSlotNumber"));
                        ctrlObj.additionalData.put("Read Cache Size", sco.getCIMPropertyIntValue(controllerInstance, "EMCReadCacheSize"));
                        ctrlObj.additionalData.put("Write Cache Size", sco.getCIMPropertyIntValue(controllerInstance, "EMCWriteCacheSize"));
                        ctrlObj.additionalData.put("Mode", sco.convertVectorToString(sco.getVectorValue(controllerInstance, "Roles"), ","));
                        // Ports are fetched per controller. They receive the controller's id and
                        // name as parent, and the array display name as extra data.
                        setPortDetails(obj, controllerInstance.getObjectPath(), ctrlObj.id, ctrlObj.name, ctrlObj.parentName);
                    }
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Creates one port object per logical port of a controller and classifies each by its class
     * name. A single try surrounds the whole loop, so one failing port stops the remaining ports
     * of that controller.
     */
    private void setPortDetails(StorageObject obj, CIMObjectPath ctrlCop, String ctrlId, String ctrlName, String arrayName) {
        try {
            List<CIMInstance> portInstanceList = sco.fetchLogicalPort(ctrlCop);
            if (portInstanceList != null && !portInstanceList.isEmpty()) {
                StorageObject.StorageStatusSummary portSummary = obj.getStorageStatusSummaryObject(2);
                for (CIMInstance portInstance : portInstanceList) {
                    out.fine(portInstance.toString());
                    StorageObject.PortObject portObj = obj.getPortObject();
                    // Lowercased so the substring checks ignore case. A class name that matches
                    // none of the three checks leaves the port's type at whatever getPortObject
                    // set.
                    String ccn = sco.getCIMPropertyValue(portInstance, "CreationClassName").toLowerCase();
                    if (ccn.contains("fcport")) {
                        portObj.type = 4L;
                    } else if (ccn.contains("ethernetport")) {
                        portObj.type = 2L;
                    } else if (ccn.contains("sasport")) {
                        portObj.type = 3L;
                    }
                    portObj.id = sco.getCIMPropertyValue(portInstance, "DeviceID");
                    String id = sco.getCIMPropertyValue(portInstance, "EMCBSPInstanceID");

                    // With no usable vendor id, the moName is built as controller id plus device
                    // id. For example, controller "C1" and DeviceID "P0" give "C1_P0", which is
                    // also the key the port is registered under.
                    portObj.moName = id == null || id.equals("Not Available") ? ctrlId + "_" + portObj.id : id;
                    portObj.name = sco.getCIMPropertyValue(portInstance, "ElementName");
                    portObj.wwn = sco.getCIMPropertyValue(portInstance, "PermanentAddress");
                    portObj.speed = sco.getCIMPropertyValue(portInstance, "Speed");
                    portObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(portInstance, "OperationalStatus"));
                    portObj.parentName = ctrlName;
                    portObj.parentId = ctrlId;
                    portObj.parentComponentType = 1;
                    portObj.additionalData = new HashMap();
                    portObj.additionalData.put("IO State", sco.getCIMPropertyValue(portInstance, "EMCIOState"));
                    portObj.additionalData.put("arrayName", arrayName);
                    obj.addPortObject(portObj.moName, portObj);
                    sco.setComponentStatus(portSummary, portInstance);
                }

            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Adds every disk drive instance to the model and accumulates raw capacity at raid and array
     * level. It also maps each disk's status-summary result to an online status.
     */
    private void setDiskDetails(StorageObject obj) {
        try {
            List<CIMInstance> diskInstanceList = sco.enumerateInstance("Symm_DiskDrive");
            if (diskInstanceList != null && !diskInstanceList.isEmpty()) {
                StorageObject.StorageStatusSummary diskSummary = obj.getStorageStatusSummaryObject(7);

                // Increment noOfDrives at top level
                raid.noOfDrives = (Integer.parseInt(raid.noOfDrives) + diskInstanceList.size()) + "";

                // The drive count was already raised by the full list size before this loop. Disks
                // that fail below are still counted in noOfDrives.
                for (CIMInstance ddInstance : diskInstanceList) {
                    try {
                        out.fine(ddInstance.toString());
                        StorageObject.DiskObject diskObj = obj.getDiskObject();
                        diskObj.id = sco.getCIMPropertyValue(ddInstance, "DeviceID");
                        String systemName = sco.getCIMPropertyValue(ddInstance, "SystemName");
                        // The key combines owning system and device id, e.g. "SYS1" and "D5" give
                        // "SYS1_D5". The same SystemName becomes the disk's parent name and id.
                        diskObj.moName = systemName + "_" + diskObj.id;
                        obj.addDiskObject(diskObj.moName, diskObj);
                        diskObj.name = sco.getCIMPropertyValue(ddInstance, "ElementName");
                        diskObj.manufacturer = sco.getCIMPropertyValue(ddInstance, "EMCManufacturer");
                        diskObj.speed = sco.getCIMPropertyValue(ddInstance, "RPM");
                        diskObj.serialNumber = sco.getCIMPropertyValue(ddInstance, "EMCSerialNumber");
                        diskObj.model = sco.getCIMPropertyValue(ddInstance, "EMCModel");
                        diskObj.description = sco.getCIMPropertyValue(ddInstance, "Description");
                        diskObj.healthStatus = sco.getHealthState(sco.getCIMPropertyIntValue(ddInstance, "HealthState"));
                        diskObj.diskType = sco.getDiskType(sco.getCIMPropertyIntValue(ddInstance, "DiskType"));
                        diskObj.parentName = systemName;
                        diskObj.parentId = systemName;
                        diskObj.additionalData = new HashMap();
                        diskObj.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(ddInstance, "OperationalStatus")));
                        long rawCapacity = -1l;
                        // When the instance lacks MaxMediaSize, raw capacity is computed from the
                        // block count and default block size. Otherwise it is read directly from
                        // MaxMediaSize.
                        if (ddInstance.getProperty("MaxMediaSize") == null) {
                            long numberOfBlocks = sco.getCIMPropertyLongValue(ddInstance, "EMCNumberOfBlocks");
                            long blockSize = sco.getCIMPropertyLongValue(ddInstance, "DefaultBlockSize");
                            rawCapacity = sco.convertBlocksToBytes(numberOfBlocks, blockSize);
                        } else {
                            rawCapacity = sco.getCIMPropertyLongValue(ddInstance, "MaxMediaSize");
                        }
                        diskObj.rawCapacity = String.valueOf(rawCapacity);

                        // Add rawCapacity at top level
                        raid.rawCapacity = (Long.parseLong(raid.rawCapacity) + rawCapacity) + "";

                        // Add rawCapacity at array level
                        if (obj.capacitySummary.containsKey(systemName)) {
                            // Unlike setCapacity's substring match, the array-level raw capacity
                            // is added only when a summary key equals SystemName exactly.
                            StorageObject.StorageCapacitySummary scs = obj.capacitySummary.get(systemName);
                            scs.rawCapacity = (Long.parseLong(scs.rawCapacity) + rawCapacity) + "";
                        }
                        // setComponentStatus returns an index into diskOnlineStatus. An index
                        // outside that array throws, and the catch logs it, leaving this disk
                        // without an online status.
                        diskObj.onlineStatus = diskObj.diskOnlineStatus[sco.setComponentStatus(diskSummary, ddInstance)];
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }
    

    /**
     * For each pool of one array, records its capacities and ratios, updates the pool status
     * summary, then loads its volumes. Used capacity is total minus free, as in setCapacity.
     */
    private void setStoragePoolDetails(StorageObject obj, CIMObjectPath arrayCop, StorageObject.StorageCapacitySummary scs) {
        try {
            List<CIMInstance> spInstList = sco.fetchStoragePool(arrayCop);
            if (spInstList != null && !spInstList.isEmpty()) {
                StorageObject.StorageStatusSummary poolStatus = obj.getStorageStatusSummaryObject(8);
                for (CIMInstance spInstance : spInstList) {
                    try {
                        out.fine(spInstance.toString());
                        StorageObject.StoragePool poolObj = obj.getStoragePoolobj();
                        // The pool is keyed and named by its InstanceID, while ElementName becomes
                        // its id. Volumes later refer to both values.
                        poolObj.name = sco.getCIMPropertyValue(spInstance, "InstanceID");
                        obj.addStoragePool(poolObj.name, poolObj);
                        poolObj.id = sco.getCIMPropertyValue(spInstance, "ElementName");
                        long totalCapacity = sco.getCIMPropertyLongValue(spInstance, "TotalManagedSpace");
                        long freeCapacity = sco.getCIMPropertyLongValue(spInstance, "RemainingManagedSpace");
                        poolObj.totalCapacity = totalCapacity + "";
                        poolObj.freeCapacity = freeCapacity + "";
                        poolObj.usedCapacity = (totalCapacity - freeCapacity) + "";
                        poolObj.parentName = scs.displayName;
                        poolObj.parentId = scs.id;
                        poolObj.additionalData = new HashMap();
                        poolObj.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(spInstance, "OperationalStatus")));
                        poolObj.additionalData.put("overallCompressionRatio", sco.getCIMPropertyValue(spInstance, "EMCOverallCompressionRatio"));
                        poolObj.additionalData.put("overallEfficiencyRatio", sco.getCIMPropertyValue(spInstance, "EMCOverallEfficiencyRatio"));
                        poolObj.additionalData.put("overallSnapshotEfficiencyRatio", sco.getCIMPropertyValue(spInstance, "EMCOverallSnapshotEfficiencyRatio"));
                        sco.setComponentStatus(poolStatus, spInstance);
                        // The volume count stored on the pool is the number of volumes
                        // setVolumeDetails processed without error, converted to a string.
                        poolObj.no_volumes = setVolumeDetails(obj, spInstance.getObjectPath(), poolObj, scs) + "";
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Loads the volumes of one pool and registers each under its vendor instance id. It returns
     * how many were added, which is 0 when the fetch is null, empty or fails.
     */
    public int setVolumeDetails(StorageObject obj, CIMObjectPath spCOP, StorageObject.StoragePool poolObj, StorageObject.StorageCapacitySummary scs) {
        int no_volume = 0;
        try {
            List<CIMInstance> svInstances = sco.fetchStorageVolume(spCOP);
            if (svInstances != null && !svInstances.isEmpty()) {
                StorageObject.StorageStatusSummary volumeStatus = obj.getStorageStatusSummaryObject(9);
                for (CIMInstance svInstance : svInstances) {
                    try {
                        StorageObject.VolumeObject volume = obj.getVolumeObject();
                        out.fine(svInstance.toString());
                        volume.id = sco.getCIMPropertyValue(svInstance, "EMCBSPInstanceID");
                        volume.name = sco.getCIMPropertyValue(svInstance, "ElementName");
                        long blockSize = sco.getCIMPropertyLongValue(svInstance, "BlockSize");
                        long consumableBlocks = sco.getCIMPropertyLongValue(svInstance, "ConsumableBlocks");
                        long totalBlocks = sco.getCIMPropertyLongValue(svInstance, "NumberOfBlocks");
                        // Total capacity uses NumberOfBlocks, while "Configured Capacity" uses
                        // ConsumableBlocks. Both are converted with the same block size.
                        long totalCapacity = sco.convertBlocksToBytes(totalBlocks, blockSize);
                        long consumableCapacity = sco.convertBlocksToBytes(consumableBlocks, blockSize);
                        volume.totalCapacity = String.valueOf(totalCapacity);
                        volume.parentName = poolObj.name;
                        volume.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(svInstance, "OperationalStatus"));
                        volume.additionalData = new HashMap();
                        volume.additionalData.put("ThinlyProvisioned", sco.getCIMPropertyValue(svInstance, "ThinlyProvisioned"));
                        volume.additionalData.put("WWN", sco.getCIMPropertyValue(svInstance, "EMCWWN"));
                        volume.additionalData.put("Raid Level", sco.getCIMPropertyValue(svInstance, "EMCRaidLevel"));
                        volume.additionalData.put("Configured Capacity", consumableCapacity + "");
                        volume.additionalData.put("ArrayName", scs.displayName);
                        volume.parentComponentType = 8;
                        // The volume points to the pool by the pool's ElementName (its id), and by
                        // its InstanceID through parentName.
                        volume.parentId = poolObj.id;
                        obj.addVolumeObject(volume.id, volume);
                        sco.setComponentStatus(volumeStatus, svInstance);
                        // Incremented only after the volume was registered, so volumes that threw
                        // are not counted.
                        no_volume++;
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return no_volume;
    }

    /**
     * Fan, power supply, battery and memory collection run independently. Each catches its own
     * errors, so one failing category does not stop the others.
     */
    private void setHardwareObject(StorageObject obj) {
        setFanDetails(obj);
        setPowerSupplyDetails(obj);
        setBatteryDetails(obj);
        setMemoryDetails(obj);
    }

    private void setFanDetails(StorageObject obj) {
        try {
            List<CIMInstance> fanInstanceList = sco.enumerateInstance("Symm_FanDevice");
            if (fanInstanceList != null && !fanInstanceList.isEmpty()) {
                // The second argument matches the hardwareType given to every fan object below.
                // Power supplies and batteries follow the same pairing.
                StorageObject.StorageStatusSummary fanStatus = obj.getStorageStatusSummaryObject(5, 2L);
                for (CIMInstance fanInstance : fanInstanceList) {
                    try {
                        out.fine(fanInstance.toString());
                        StorageObject.HardwareObject fanObj = obj.getHardwareObject();
                        fanObj.parentName = sco.getCIMPropertyValue(fanInstance, "SystemName");
                        // The id is SystemName plus "_" plus DeviceID, e.g. "SYS1" and "F2" give
                        // "SYS1_F2". setHardwareStatusMonitor builds the same form, so monitor
                        // keys line up with these ids.
                        fanObj.id = fanObj.parentName + "_" + sco.getCIMPropertyValue(fanInstance, "DeviceID");
                        fanObj.name = sco.getCIMPropertyValue(fanInstance, "ElementName");
                        fanObj.hardwareType = 2L;
                        fanObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(fanInstance, "OperationalStatus"));
                        fanObj.additionalData = new HashMap();
                        fanObj.additionalData.put("Health State", sco.getHealthState(sco.getCIMPropertyIntValue(fanInstance, "HealthState")));
                        sco.setComponentStatus(fanStatus, fanInstance);
                        obj.addHardwareObject(fanObj.id, fanObj);
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void setPowerSupplyDetails(StorageObject obj) {
        try {
            List<CIMInstance> psInstanceList = sco.enumerateInstance("Symm_PowerDevice");
            if (psInstanceList != null && !psInstanceList.isEmpty()) {
                StorageObject.StorageStatusSummary psStatus = obj.getStorageStatusSummaryObject(5, 3L);
                for (CIMInstance psInstance : psInstanceList) {
                    try {
                        out.fine(psInstance.toString());
                        StorageObject.HardwareObject psObj = obj.getHardwareObject();
                        psObj.parentName = sco.getCIMPropertyValue(psInstance, "SystemName");
                        psObj.id = psObj.parentName + "_" + sco.getCIMPropertyValue(psInstance, "DeviceID");
                        // The display name is the DeviceID, falling back to ElementName when the
                        // DeviceID is null.
                        psObj.name = sco.getCIMPropertyValue(psInstance, "DeviceID") == null ? sco.getCIMPropertyValue(psInstance, "ElementName") : sco.getCIMPropertyValue(psInstance, "DeviceID");
                        psObj.hardwareType = 3L;
                        psObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(psInstance, "OperationalStatus"));
                        // The output power is read as a long and stored as text in currentValue.
                        psObj.currentValue = String.valueOf(sco.getCIMPropertyLongValue(psInstance, "TotalOutputPower"));
                        psObj.additionalData = new HashMap();
                        psObj.additionalData.put("Health State", sco.getHealthState(sco.getCIMPropertyIntValue(psInstance, "HealthState")));
                        sco.setComponentStatus(psStatus, psInstance);
                        obj.addHardwareObject(psObj.id, psObj);
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void setBatteryDetails(StorageObject obj) {
        try {
            List<CIMInstance> batteryInstanceList = sco.enumerateInstance("Symm_BatteryDevice");
            if (batteryInstanceList != null && !batteryInstanceList.isEmpty()) {
                StorageObject.StorageStatusSummary batteryStatus = obj.getStorageStatusSummaryObject(5, 5L);
                for (CIMInstance batteryInstance : batteryInstanceList) {
                    try {
                        out.fine(batteryInstance.toString());
                        StorageObject.HardwareObject batteryObj = obj.getHardwareObject();
                        batteryObj.parentName = sco.getCIMPropertyValue(batteryInstance, "SystemName");
                        batteryObj.id = batteryObj.parentName + "_" + sco.getCIMPropertyValue(batteryInstance, "DeviceID");
                        batteryObj.name = sco.getCIMPropertyValue(batteryInstance, "EMCBatteryID");
                        // When the battery id reads "Not Available", the composite
                        // SystemName_DeviceID id is used as the display name.
                        batteryObj.name = batteryObj.name.equals("Not Available") ? batteryObj.id : batteryObj.name;
                        batteryObj.hardwareType = 5L;
                        batteryObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(batteryInstance, "OperationalStatus"));
                        batteryObj.additionalData = new HashMap();
                        batteryObj.additionalData.put("Health State", sco.getHealthState(sco.getCIMPropertyIntValue(batteryInstance, "HealthState")));
                        sco.setComponentStatus(batteryStatus, batteryInstance);
                        obj.addHardwareObject(batteryObj.id, batteryObj);
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void setMemoryDetails(StorageObject obj) {
        try {
            List<CIMInstance> memoryInstanceList = sco.enumerateInstance("Symm_MemoryDevice");
            if (memoryInstanceList != null && !memoryInstanceList.isEmpty()) {
                StorageObject.StorageStatusSummary memoryStatus = obj.getStorageStatusSummaryObject(14);
                for (CIMInstance memoryInstance : memoryInstanceList) {
                    try {
                        out.fine(memoryInstance.toString());
                        StorageObject.MemoryObject memoryObj = obj.getMemoryObject();
                        memoryObj.parentName = sco.getCIMPropertyValue(memoryInstance, "SystemName");
                        // Memory objects are keyed by this composite SystemName_DeviceID name. The
                        // board slot number is kept as the id.
                        memoryObj.name = memoryObj.parentName + "_" + sco.getCIMPropertyValue(memoryInstance, "DeviceID");
                        memoryObj.id = sco.getCIMPropertyValue(memoryInstance, "EMCMemoryBrdSlotNum");
                        memoryObj.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(memoryInstance, "OperationalStatus"));
                        memoryObj.additionalData = new HashMap();
                        memoryObj.additionalData.put("Health State", sco.getHealthState(sco.getCIMPropertyIntValue(memoryInstance, "HealthState")));
                        sco.setComponentStatus(memoryStatus, memoryInstance);
                        obj.addMemoryObject(memoryObj.name, memoryObj);
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Loads the block statistics map on the first call only. Every later monitor in this object's
     * lifetime reads the same snapshot.
     */
    private Map<Integer, List<CIMInstance>> fetchStats() {
        if (statsMap == null) {
            statsMap = sco.fetchStats("Symm_BlockStorageStatisticalData");
        }
        return statsMap;
    }

    /**
     * Each polled entry's name selects one monitor, and all results are collected into one list.
     * An entry that throws, including one that is not a PolledData, is logged and only that entry
     * is skipped.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pd.iterator();
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                monitordetails(monitor, storageDataCollectionObject);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return storageDataCollectionObject;
    }

    /**
     * Adds one name/value pair per statistics instance, read from the two given property names.
     * Plus signs are removed from the name, and instances that throw are skipped.
     */
    private void parseData(StorageDataCollectionObject sdco, List<CIMInstance> statList, String nameKey, String valueKey) {
        if (statList != null) {
            for (CIMInstance instance : statList) {
                try {
                    String name = sco.getCIMPropertyValue(instance, nameKey);
                    long value = sco.getCIMPropertyLongValue(instance, valueKey);
                    // For example, an InstanceID "A+B+C" is stored under the key "ABC".
                    sdco.addMapToList(name.replaceAll("\\+", ""), value);
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Runs the query for one monitor name and adds the result only when data was collected.
     * Unknown names fall to the default branch and add nothing.
     */
    private void monitordetails(String monitor, List<StorageDataCollectionObject> sdcoList) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
        switch (monitor) {

            // The statistics keys used by this switch are fixed. Key 2 serves the array throughput
            // and read/write monitors, 4 the controller monitors, 6 port IOPS, 8 the volume
            // monitors and 10 the disk monitors.
            case "SMI_Storage Throughput": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(2);
                parseData(sdco, statList, "InstanceID", "TotalIOs");
            }
            break;

            case "SMI_Raid Reads/sec": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(2);
                parseData(sdco, statList, "InstanceID", "ReadIOs");
            }
            break;

            case "SMI_Raid Writes/sec": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(2);
                parseData(sdco, statList, "InstanceID", "WriteIOs");
            }
            break;

            case "SMI_Controller Throughput": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(4);
                parseData(sdco, statList, "InstanceID", "TotalIOs");
            }
            break;

            case "SMI_Controller_WriteIOs": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(4);
                parseData(sdco, statList, "InstanceID", "WriteIOs");
            }
            break;

            case "SMI_Controller_ReadIOs": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(4);
                parseData(sdco, statList, "InstanceID", "ReadIOs");
            }
            break;

            case "SMI_Disk Throughput": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(10);
                parseData(sdco, statList, "InstanceID", "TotalIOs");
            }
            break;

            case "SMI_Disk Reads/sec": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(10);
                parseData(sdco, statList, "InstanceID", "ReadIOs");
            }
            break;

            case "SMI_Disk Writes/sec": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(10);
                parseData(sdco, statList, "InstanceID", "WriteIOs");
            }
            break;

            case "SMI_Port_IOPS": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(6);
                parseData(sdco, statList, "InstanceID", "TotalIOs");
            }
            break;

            case "SMI_Volume_IOPS": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(8);
                parseData(sdco, statList, "InstanceID", "TotalIOs");
            }
            break;
            
            case "SMI_VOLUME_WriteIOs": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(8);
                parseData(sdco, statList, "InstanceID", "WriteIOs");
            }
            break;
            
            case "SMI_VOLUME_ReadIOs": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(8);
                parseData(sdco, statList, "InstanceID", "ReadIOs");
            }
            break;
            
            case "SMI_Volume_ReadHitIOs": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(8);
                parseData(sdco, statList, "InstanceID", "ReadHitIOs");
            }
            break;
            
            case "SMI_Volume_WriteHitIOs": {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                List<CIMInstance> statList = statisticsMap.get(8);
                parseData(sdco, statList, "InstanceID", "WriteHitIOs");
            }
            break;
            
            // Bandwidth figures are computed by the connection object from the statistics list and
            // the named byte-count properties.
            case "SMI_Array_Bandwidth" : {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                sco.calculateArrayBandwidth(sdco, statisticsMap.get(2), "InstanceID");
            }
            break;
            
            case "SMI_Disk_Read_Bandwidth" : {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                sco.calculateBandwidth(sdco, statisticsMap.get(10), "InstanceID", "KBytesRead", "KBytesTransferred");
            }
            break;
            
            case "SMI_Disk_Write_Bandwidth" : {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                sco.calculateBandwidth(sdco, statisticsMap.get(10), "InstanceID", "KBytesWritten", "KBytesTransferred");
            }
            break;
            
            case "SMI_Volume_Read_Bandwidth" : {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                sco.calculateBandwidth(sdco, statisticsMap.get(8), "InstanceID", "KBytesRead", "KBytesTransferred");
            }
            break;
            
            case "SMI_Volume_Write_Bandwidth" : {
                Map<Integer, List<CIMInstance>> statisticsMap = fetchStats();
                sco.calculateBandwidth(sdco, statisticsMap.get(8), "InstanceID", "KBytesWritten", "KBytesTransferred");
            }
            break;
            
            // Reports each pool's EMCPercentageUsed under its InstanceID. It uses the cached pool
            // list gathered across all arrays.
            case "SMI_Storagepool_Utilization": {
                List<CIMInstance> spList = getstoragePoolInstances();
                // A null pool list is replaced by an empty list, so the loop simply adds nothing.
                for (CIMInstance instance : spList != null ? spList : new ArrayList<CIMInstance>()) {
                    try {
                        sdco.addMapToList(sco.getCIMPropertyValue(instance, "InstanceID"), sco.getCIMPropertyIntValue(instance, "EMCPercentageUsed"));
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
            break;
            case "Storage_SMI_Volume_Status":
                try {
                    // Status monitors store text values, so this flag is cleared before filling.
                    sdco.isNumeric = false;
                    setStatusMonitor(sdco, getVolumeInstances(), "EMCBSPInstanceID");
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_Array_Status":
                try {
                    sdco.isNumeric = false;
                    setStatusMonitor(sdco, getArrayInstances(), "ElementName");
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_CONTROLLER_Status":
                sdco.isNumeric = false;
                try {
                    setStatusMonitor(sdco, getControllerInstances(), "EMCBSPInstanceID");
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            // Ports are not cached. Each call fetches the logical ports of every cached controller
            // again.
            case "Storage_SMI_Port_Status":
                sdco.isNumeric = false;
                try {
                    List<CIMInstance> ctrlList = getControllerInstances();
                    if (ctrlList != null) {
                        for (CIMInstance ctrl : ctrlList) {
                            setStatusMonitor(sdco, sco.fetchLogicalPort(ctrl.getObjectPath()), "EMCBSPInstanceID");
                        }
                    }
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_DISK_Status":
                sdco.isNumeric = false;
                try {
                    setHardwareStatusMonitor(sdco, getDiskInstances());
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_DISK_Health_Status":
                sdco.isNumeric = false;
                try {
                    setDiskHealthStatusMonitor(sdco, getDiskInstances());
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_Battery_Status":
                sdco.isNumeric = false;
                try {
                    setHardwareStatusMonitor(sdco, sco.enumerateInstance("Symm_BatteryDevice"));
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_Powersupply_Status":
                sdco.isNumeric = false;
                try {
                    setHardwareStatusMonitor(sdco, sco.enumerateInstance("Symm_PowerDevice"));
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_Fan_Status":
                sdco.isNumeric = false;
                try {
                    setHardwareStatusMonitor(sdco, sco.enumerateInstance("Symm_FanDevice"));
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "Storage_SMI_Chassis_Status":
                sdco.isNumeric = false;
                try {
                    setStatusMonitor(sdco, sco.enumerateInstance("Symm_EnclosureChassis"), "Tag");
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            case "SMI_Array_Capacity_Utilization":
                try {
                    // Uses the two-argument parseData, which shortens pool ids before reporting
                    // their used percentage.
                    parseData(sdco, sco.enumerateInstance("Symm_SRPStoragePool"));
                } catch (Exception ex) {
                    out.throwing(ex);
                }
                break;
            default:
                break;
        }
        // Monitors that produced no entries are left out of the returned list.
        if (!sdco.isDataEmpty()) {
            sdcoList.add(sdco);
        }
    }

    /**
     * Reports each pool's EMCPercentageUsed. When the InstanceID contains more than one "-+-"
     * separator, the key is shortened to the text between the first two.
     */
    private void parseData(StorageDataCollectionObject sdco, List<CIMInstance> statList) {
        if (statList != null) {
            for (CIMInstance instance : statList) {
                try {
                    String name = sco.getCIMPropertyValue(instance, "InstanceID");
                    // Use the segment between the first two "-+-" separators when there are several
                    int index = name.indexOf("-+-");
                    // For "X-+-Y-+-Z" the first separator is at 1 and the last at 5, so the name
                    // becomes "Y". With one separator or none the two indexes are equal, and the
                    // full name is kept before plus signs are removed.
                    if (index != name.lastIndexOf("-+-")) {
                        name = name.substring(index + 3, name.indexOf("-+-", index + 3));
                    }
                    long value = sco.getCIMPropertyLongValue(instance, "EMCPercentageUsed");
                    sdco.addMapToList(name.replaceAll("\\+", ""), value);
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Keys each disk by SystemName_DeviceID, as in setDiskDetails. The value stored is the text
     * from getHealthState rather than the operational status.
     */
    private void setDiskHealthStatusMonitor(StorageDataCollectionObject sdco, List<CIMInstance> statList) {
        if (statList != null) {
            for (CIMInstance instance : statList) {
                try {
                    out.fine(instance.toString());
                    String parentName = sco.getCIMPropertyValue(instance, "SystemName");
                    String id = parentName + "_" + sco.getCIMPropertyValue(instance, "DeviceID");
                    String status = sco.getHealthState(sco.getCIMPropertyIntValue(instance, "HealthState"));
                    sdco.addMapToList(id.replaceAll("\\+", ""), status);
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Gathers pools from every cached array into one list, built once. If the array list is null,
     * the cache stays null and the next call tries again. A failing array is logged, and the other
     * arrays are still gathered.
     */
    private List<CIMInstance> getstoragePoolInstances() {
        try {
            if (spInstanceList == null) {
                List<CIMInstance> instList = getArrayInstances();
                if (instList != null) {
                    spInstanceList = new ArrayList<>();
                    for (CIMInstance arrayInst : instList) {
                        try {
                            List<CIMInstance> spList = sco.fetchStoragePool(arrayInst.getObjectPath());
                            if (spList != null) {
                                spInstanceList.addAll(spList);
                            }
                        } catch (Exception ex) {
                            out.throwing(ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return spInstanceList;
    }

    /**
     * Enumerates all volumes once. Failures are logged and return whatever is cached, which is
     * null on the first failure.
     */
    private List<CIMInstance> getVolumeInstances() throws Exception {
        try {
            if (volumeInstanceList == null) {
                volumeInstanceList = sco.enumerateInstance("Symm_StorageVolume");
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return volumeInstanceList;
    }

    /**
     * Unlike the volume and controller getters, there is no catch here. Enumeration errors
     * propagate to the caller's try block.
     */
    private List<CIMInstance> getArrayInstances() throws Exception {
        if (arrayInstanceList == null) {
            arrayInstanceList = sco.enumerateInstance("Symm_StorageSystem");
        }
        return arrayInstanceList;
    }

    private List<CIMInstance> getControllerInstances() throws Exception {
        try {
            if (controllerInstanceList == null) {
                controllerInstanceList = sco.enumerateInstance("Symm_StorageProcessorSystem");
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return controllerInstanceList;
    }

    /**
     * Exceptions propagate to the caller, as in getArrayInstances.
     */
    private List<CIMInstance> getDiskInstances() throws Exception {
        if (diskInstanceList == null) {
            diskInstanceList = sco.enumerateInstance("Symm_DiskDrive");
        }
        return diskInstanceList;
    }

    /**
     * Keys each device by SystemName_DeviceID with plus signs removed, and stores its operational
     * status as text. Devices that throw are skipped.
     */
    private void setHardwareStatusMonitor(StorageDataCollectionObject sdco, List<CIMInstance> statList) {
        if (statList != null) {
            for (CIMInstance instance : statList) {
                try {
                    out.fine(instance.toString());
                    String parentName = sco.getCIMPropertyValue(instance, "SystemName");
                    String id = parentName + "_" + sco.getCIMPropertyValue(instance, "DeviceID");
                    String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(instance, "OperationalStatus"));
                    sdco.addMapToList(id.replaceAll("\\+", ""), status);
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Keys each instance by the given property and stores its operational status text. An instance
     * whose key property is null throws on replaceAll and is skipped.
     */
    private void setStatusMonitor(StorageDataCollectionObject sdco, List<CIMInstance> statList, String nameKey) {
        if (statList != null) {
            for (CIMInstance instance : statList) {
                try {
                    out.fine(instance.toString());
                    String name = sco.getCIMPropertyValue(instance, nameKey);
                    String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(instance, "OperationalStatus"));
                    sdco.addMapToList(name.replaceAll("\\+", ""), status);
                } catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }
}
