/*
 * Reads a storage array over a CIM connection and turns what it finds into inventory, status and
 * performance data. Discovery through modelRaid and status polling through statusPoll both end in
 * getStorageObject, which fills one StorageObject by walking from the array's object path to its
 * enclosures, controllers with their ports, pools with their volumes, disks, fans, power supplies
 * and sensors. Performance collection takes polled monitor names, and monitordetails sends each
 * name to a builder that returns a map from monitor name to a list of instanceName/value maps. The
 * matched array instance and the statistics, pool, disk and controller maps are cached in fields
 * and reused once filled, while fan and power supply maps are rebuilt on every call. The
 * constructor needs a non-null builder, because every later call goes through the connection it
 * opens, and closeConnection releases that connection.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SMICommonUtil;
import com.me.opstor.utils.cli.SANCliUtil;
import com.me.opstor.utils.smi.SMIConnectionObject;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * One object serves one array, identified by the builder's url, moName and ipAddress; the caches
 * below are never cleared, so a fresh object is needed to see new statistics or a changed pool,
 * disk or controller layout.
 */
public class NetappEUtil {

    /**
     * Shared by all instances; each collector logs every CIM instance it reads at fine level and
     * passes caught exceptions to throwing.
     */
    private static SANLogger out = new SANLogger(NetappEUtil.class.getName());

    /**
     * Carries the connection settings and the moName, moDisplayName and ipAddress used to match
     * and name the array; its isStatusPoll flag is written here to choose how the array name is
     * read.
     */
    private StorageInstanceBuilder builder = null;
    private SMIConnectionObject sco;
    /**
     * Cache for getCurrentArrayInstance; set only when an enumerated instance's converted Name
     * equals builder.moName.
     */
    private CIMInstance arrayInstance = null;
    private PerformanceFormulaHelper pfh = new PerformanceFormulaHelper();
    /**
     * statsMap starts as an empty map so collectStatisticsData and printDebug can read it before
     * any enumeration; the other three start null and are built lazily by getStoragePoolStats,
     * getDiskStats and getCtrlStats.
     */
    private Map<String, List<Map<String, Object>>> statsMap = new HashMap(), poolStatsMap = null, diskStatsMap = null, ctrlStatsMap = null;

    /**
     * With a null builder both builder and sco stay null, and every method that reaches either of
     * them throws NullPointerException, so callers must pass a builder.
     */
    public NetappEUtil(StorageInstanceBuilder builder) throws Exception {
        if (builder != null) {
            this.builder = builder;
            // The connection object is obtained from the builder's url and deviceProps and is
            // shared by every fetch in this class.
            sco = SMIConnectionObject.getInstance(builder.url, builder.deviceProps);
        }
    }

    /**
     * This method will be used to validate the connection parameters provided
     *
     * @return true if the connection is valid
     */
    public boolean testConnection() throws Exception {
        // Delegates entirely to the connection object; it throws NullPointerException when the
        // constructor received no builder.
        return sco.testConnection();
    }

    /**
     * To get the computer system instances of the SAN Array
     *
     * @return list of CIM_ComputerSystem instances
     */
    public List<CIMInstance> getArrayInstances() {
        // Enumerates every CIM_ComputerSystem on the connection, which can include controllers as
        // well as the array itself, so callers filter the result by CreationClassName or Name.
        return sco.enumerateInstance(new CIMObjectPath("CIM_ComputerSystem"), true, false, false, false, null);
    }

    /**
     * This method will be used to discover the components associate with raid
     * array(s). It has the logic of fetching the array details, all of the
     * components associated with the array, it's corresponding instance and
     * properties.
     *
     * @return List of StorageObject which has array and its components details
     * @throws java.lang.Exception
     */
    public List<StorageObject> modelRaid() throws Exception {
        // Clearing the flag makes getRaidDetails read the array name from ElementName instead of
        // the builder's display name.
        builder.isStatusPoll = false;
        // Get the instances of Raid array(s) from the list of instances fetched
        List<StorageObject> arrayObjects = new ArrayList<>();
        List<CIMInstance> instances = getArrayInstances();
        // A null enumeration yields an empty list rather than null.
        if (instances != null) {
            for (CIMInstance arrayInst : instances) {
                out.fine(arrayInst.toString());
                // Only instances whose CreationClassName is NETAPP_StorageSystem are modelled; any
                // other computer system, such as a controller, is logged and skipped.
                String ccn = sco.getCIMPropertyValue(arrayInst, "CreationClassName");
                if (ccn.equals("NETAPP_StorageSystem")) {
                    // Each matching array gets its own StorageObject, so two arrays behind one
                    // connection give a list of two.
                    StorageObject stor = getStorageObject(arrayInst);
                    arrayObjects.add(stor);
                } else {
                    out.info("This instance is not matching Creation Class. Creation class from instance : " + ccn);
                }
            }
        }
        return arrayObjects;
    }

    /**
     * To get the current array instance
     *
     * @return the array instance matching the builder's moName, or null
     */
    public CIMInstance getCurrentArrayInstance() {
        // The enumeration runs only while no match has been cached; when nothing matches, the
        // field stays null and every later call enumerates again.
        if (arrayInstance == null) {
            // Get the instances of Raid array(s) from the list of instances fetched
            List<CIMInstance> instances = getArrayInstances();
            if (instances != null) {
                for (CIMInstance arrayInst : instances) {
                    String name = sco.getCIMPropertyValue(arrayInst, "Name");
                    // The array is found by converting its Name with the builder's IP address and
                    // comparing with moName, so the conversion must match the one used when the
                    // array was first modelled.
                    String tempMO = SANUtil.convertToMoName(name, builder.ipAddress);
                    if (tempMO.equals(builder.moName)) {
                        arrayInstance = arrayInst;
                        // The first match wins; later instances are not examined.
                        break;
                    }
                }
            }
        }
        return arrayInstance;
    }

    /**
     * This method will be used to get status polling data
     *
     * @return StorageObject of the current array
     */
    public StorageObject statusPoll() {
        // Setting the flag before building makes the raid name come from builder.moDisplayName,
        // keeping the displayed name stable across polls.
        builder.isStatusPoll = true;
        // Returns null when no current array instance matches, because getStorageObject returns
        // null for a null instance.
        return getStorageObject(getCurrentArrayInstance());
    }

    /**
     * Fills one StorageObject for a single array; null input gives null so statusPoll can pass a
     * missing match straight through.
     */
    private StorageObject getStorageObject(CIMInstance arrayInst) {
        if (arrayInst == null) {
            return null;
        }
        StorageObject stor = new StorageObject();
        // The raid object must be built first, because getStoragePoolDetails and getDiskDetails
        // add their capacities and drive count into it.
        StorageObject.RaidInfoObject raid = getRaidDetails(stor, arrayInst);

        // Every component below is looked up from this object path, except disks, which take the
        // whole instance and read its path themselves.
        CIMObjectPath arrayCOP = arrayInst.getObjectPath();
        getEnclosure(stor, arrayCOP);
        getController(stor, arrayCOP);
        getStoragePoolDetails(raid, stor, arrayCOP);
        getDiskDetails(raid, stor, arrayInst);
        getFanDetails(stor, arrayCOP);
        getPowerSupplyDetails(stor, arrayCOP);
        getSensorsDetails(stor, arrayCOP);
        return stor;
    }

    /**
     * Fills the array-level record; any exception is logged and the partly filled raid object is
     * still returned so pools and disks can add to it.
     */
    private StorageObject.RaidInfoObject getRaidDetails(StorageObject stor, CIMInstance arrayInst) {
        StorageObject.RaidInfoObject raid = stor.getRaidInfoObject();
        try {
            String name = sco.getCIMPropertyValue(arrayInst, "Name");
            // A preset builder.moName takes priority; otherwise the name is derived from the CIM
            // Name and the IP address, the same conversion getCurrentArrayInstance matches
            // against.
            raid.moName = builder.moName != null ? builder.moName : SANUtil.convertToMoName(name, builder.ipAddress);
            if (builder.isStatusPoll) {
                raid.name = builder.moDisplayName;
            } else {
                raid.name = sco.getCIMPropertyValue(arrayInst, "ElementName");
            }
            raid.description = sco.getCIMPropertyValue(arrayInst, "Caption");
            raid.additionalData = new HashMap();

            // HealthState arrives as an integer and is turned into text by the connection's
            // getHealthState; OperationalStatus is a vector converted by SMICommonUtil.
            raid.additionalData.put("healthState", sco.getHealthState(sco.getCIMPropertyIntValue(arrayInst, "HealthState")));
            raid.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(arrayInst, "OperationalStatus")));

            raid.manufacturer = "NetApp";
            raid.vendor = "NetApp";
            // The raid is registered under its moName, so modelling the same array twice in one
            // StorageObject replaces the entry under that key.
            stor.addRaidInfoObject(raid.moName, raid);
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return raid;
    }

    /**
     * Adds one chassis entry per physical package linked to the array; any exception ends the
     * loop, and packages read before it stay added.
     */
    private void getEnclosure(StorageObject stor, CIMObjectPath arrayCOP) {
        try {
            List<CIMInstance> enclosureList = sco.fetchPhysicalPackage(arrayCOP);
            if (enclosureList != null) {
                for (CIMInstance enclosureInstance : enclosureList) {
                    out.fine(enclosureInstance.toString());
                    StorageObject.ChassisObject chassis = stor.getChassisObject();
                    // The enclosure's Name doubles as the chassis id and map key, so two packages
                    // with the same Name leave a single entry.
                    chassis.id = sco.getCIMPropertyValue(enclosureInstance, "Name");
                    chassis.name = sco.getCIMPropertyValue(enclosureInstance, "ElementName");
                    chassis.manufacturer = sco.getCIMPropertyValue(enclosureInstance, "Manufacturer");
                    chassis.model = sco.getCIMPropertyValue(enclosureInstance, "Model");
                    chassis.serialNumber = sco.getCIMPropertyValue(enclosureInstance, "SerialNumber");
                    chassis.additionalData = new HashMap();
                    chassis.additionalData.put("partNumber", sco.getCIMPropertyValue(enclosureInstance, "PartNumber"));
                    // ChassisPackageType is an integer that getChassisType maps to a text type.
                    chassis.type = sco.getChassisType(sco.getCIMPropertyIntValue(enclosureInstance, "ChassisPackageType"));
                    stor.addChassisObject(chassis.id, chassis);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Each controller is a component computer system of the array; its physical package supplies
     * hardware details and its logical ports are counted through getPortDetails.
     */
    private void getController(StorageObject stor, CIMObjectPath arrayCOP) {
        try {
            //Controllers
            List<CIMInstance> controllerEnumeration = sco.fetchComponentCS(arrayCOP);
            if (controllerEnumeration != null) {
                for (CIMInstance controllerInstance : controllerEnumeration) {
                    out.fine(controllerInstance.toString());
                    CIMObjectPath ctrlCOP = controllerInstance.getObjectPath();
                    StorageObject.RaidControllerObject rco = stor.getRaidControllerObject();
                    // The controller's moName is built with the same Name and IP conversion as the
                    // array, and is used as its key in the StorageObject.
                    rco.moName = SANUtil.convertToMoName(sco.getCIMPropertyValue(controllerInstance, "Name"), builder.ipAddress);
                    stor.addRaidControllerObject(rco.moName, rco);
                    rco.name = sco.getCIMPropertyValue(controllerInstance, "ElementName");
                    // Both name and id come from ElementName, and getPortDetails uses them as the
                    // port parent and as part of the port moName.
                    rco.id = sco.getCIMPropertyValue(controllerInstance, "ElementName");
                    rco.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(controllerInstance, "OperationalStatus"));
                    rco.description = sco.getCIMPropertyValue(controllerInstance, "Description");
                    // Health is read once here and copied into additionalData inside the package
                    // loop, so it is stored only when at least one physical package is found.
                    String healthState = sco.getHealthState(sco.getCIMPropertyIntValue(controllerInstance, "HealthState"));
                    List<CIMInstance> physicalPackage = sco.fetchPhysicalPackage(ctrlCOP);
                    if (physicalPackage != null) {
                        // When several packages come back, each pass replaces the model,
                        // manufacturer, serial number and additionalData, so the last package's
                        // values remain.
                        for (CIMInstance ppInstance : physicalPackage) {
                            rco.model = sco.getCIMPropertyValue(ppInstance, "Model");
                            rco.manufacturer = sco.getCIMPropertyValue(ppInstance, "Manufacturer");
                            rco.serialnumber = sco.getCIMPropertyValue(ppInstance, "SerialNumber");
                            rco.additionalData = new HashMap();
                            // The reading is multiplied by 1,048,576 in long arithmetic; a
                            // reported 2048 is stored as 2147483648.
                            rco.additionalData.put("ProcessorMemorySize", sco.getCIMPropertyLongValue(ppInstance, "ProcessorMemorySize") * 1024 * 1024);
                            rco.additionalData.put("healthState", healthState);
                            Vector vec = sco.getVectorValue(ppInstance, "OtherIdentifyingInfo");
                            if (vec != null) {
                                // The second element of OtherIdentifyingInfo is stored as the
                                // controller's ipAddress entry.
                                rco.additionalData.put("ipAddress", vec.get(1));
                            }
                        }
                    }

                    // Called after the controller name and id are set, because each port's moName
                    // and parent fields are taken from them.
                    rco.no_ports = getPortDetails(stor, ctrlCOP, rco);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Adds each logical port of one controller and returns how many were added; on an exception
     * the count of ports handled so far is returned.
     */
    private int getPortDetails(StorageObject stor, CIMObjectPath ctrlCOP, StorageObject.RaidControllerObject rco) {
        int no_of_ports = 0;
        try {
            List<CIMInstance> logicalPortList = sco.fetchLogicalPort(ctrlCOP);
            if (logicalPortList != null) {
                for (CIMInstance portInstance : logicalPortList) {
                    out.fine(portInstance.toString());
                    StorageObject.PortObject port = stor.getPortObject();
                    // DeviceID alone can repeat across controllers, so the moName appends the
                    // controller name; for DeviceID 1 on controller A the moName is 1_A.
                    port.moName = sco.getCIMPropertyValue(portInstance, "DeviceID") + "_" + rco.name;
                    port.name = sco.getCIMPropertyValue(portInstance, "ElementName");
                    port.id = sco.getCIMPropertyValue(portInstance, "DeviceID");
                    port.parentName = rco.id;
                    port.parentName = rco.name;
                    // Component type 1 marks the parent as a controller, matching the value
                    // volumes use for pools as type 8.
                    port.parentComponentType = 1;
                    // The port is keyed by the bare DeviceID, so ports with equal DeviceIDs on
                    // different controllers share one key in the StorageObject.
                    stor.addPortObject(port.id, port);
                    port.speed = sco.getCIMPropertyValue(portInstance, "Speed");
                    port.wwn = sco.getCIMPropertyValue(portInstance, "PermanentAddress");
                    int portType = sco.getCIMPropertyIntValue(portInstance, "PortType");
                    port.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(portInstance, "OperationalStatus"));
                    // PortType 94 maps to port type 3 and every other value to port type 1.
                    switch (portType) {
                        case 94:
                            port.type = 3L;
                            break;
                        default:
                            port.type = 1L;
                            break;
                    }
                    // The count rises only after a port is fully filled, so a port that throws
                    // midway is not counted.
                    no_of_ports = no_of_ports + 1;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return no_of_ports;
    }

    /**
     * Adds each storage pool and its volumes, and adds the capacities of non-primordial pools to
     * the array totals.
     */
    private void getStoragePoolDetails(StorageObject.RaidInfoObject raid, StorageObject stor, CIMObjectPath arrayCOP) {
        try {
            List<CIMInstance> spInstances = sco.fetchStoragePool(arrayCOP);
            if (spInstances != null) {
                for (CIMInstance spInstance : spInstances) {
                    out.fine(spInstance.toString());
                    CIMObjectPath spCOP = spInstance.getObjectPath();
                    StorageObject.StoragePool pool = stor.getStoragePoolobj();
                    pool.name = sco.getCIMPropertyValue(spInstance, "ElementName");
                    pool.id = sco.getCIMPropertyValue(spInstance, "InstanceID");
                    // Pools are keyed by InstanceID, while ElementName is passed to volumes as
                    // their parent name.
                    stor.addStoragePool(pool.id, pool);
                    long totalCap = sco.getCIMPropertyLongValue(spInstance, "TotalManagedSpace");
                    long freeCap = sco.getCIMPropertyLongValue(spInstance, "RemainingManagedSpace");
                    // Used space is derived rather than read; TotalManagedSpace 1000 and
                    // RemainingManagedSpace 300 give 700.
                    long usedCap = totalCap - freeCap;
                    pool.totalCapacity = totalCap + "";
                    pool.freeCapacity = freeCap + "";
                    pool.usedCapacity = usedCap + "";
                    pool.primoridal = sco.getCIMPropertyValue(spInstance, "Primordial");
                    // Only non-primordial pools count toward the array, so raw primordial space is
                    // not added a second time beside the configured pools; the text comparison
                    // ignores case.
                    if ("false".equalsIgnoreCase(pool.primoridal)) {
                        // The array totals are stored as numeric strings and are parsed, added to
                        // and written back; a non-numeric starting value throws, which the outer
                        // catch logs, ending the loop for the remaining pools.
                        raid.configuredCapacity = Long.parseLong(raid.configuredCapacity) + totalCap + "";
                        raid.usedCapacity = Long.parseLong(raid.usedCapacity) + usedCap + "";
                        raid.freeCapacity = Long.parseLong(raid.freeCapacity) + freeCap + "";
                    }
                    pool.additionalData = new HashMap();
                    pool.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(spInstance, "OperationalStatus")));
                    // The volume count for the pool is stored as text, for example "3".
                    pool.no_volumes = getStorageVolumeDetails(stor, spCOP, pool) + "";
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Adds each volume of one pool and returns how many were added; an exception stops the loop
     * and returns the count so far.
     */
    private int getStorageVolumeDetails(StorageObject stor, CIMObjectPath spCOP, StorageObject.StoragePool pool) {
        int volumes = 0;
        try {
            List<CIMInstance> svInstances = sco.fetchStorageVolume(spCOP);
            if (svInstances != null) {
                for (CIMInstance svInstance : svInstances) {
                    out.fine(svInstance.toString());
                    StorageObject.VolumeObject volume = stor.getVolumeObject();
                    volume.id = sco.getCIMPropertyValue(svInstance, "DeviceID");
                    // Volumes are keyed by DeviceID across all pools of the array.
                    stor.addVolumeObject(volume.id, volume);
                    volume.name = sco.getCIMPropertyValue(svInstance, "ElementName");
                    volume.additionalData = new HashMap();
                    long blockSize = sco.getCIMPropertyLongValue(svInstance, "BlockSize");
                    long consumableBlocks = sco.getCIMPropertyLongValue(svInstance, "ConsumableBlocks");
                    long totalBlocks = sco.getCIMPropertyLongValue(svInstance, "NumberOfBlocks");
                    // Size comes from block count and block size via convertBlocksToBytes; 2048
                    // blocks of 512 bytes would give 1048576.
                    volume.totalCapacity = sco.convertBlocksToBytes(totalBlocks, blockSize) + "";
                    volume.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(svInstance, "OperationalStatus"));
                    volume.parentName = pool.name;
                    volume.parentId = pool.id;
                    // Component type 8 tells consumers the parent named above is a storage pool.
                    volume.parentComponentType = 8;
                    volume.additionalData.put("healthState", sco.getHealthState(sco.getCIMPropertyIntValue(svInstance, "HealthState")));
                    volume.additionalData.put("primordial", sco.getCIMPropertyValue(svInstance, "Primordial"));
                    volume.additionalData.put("purpose", sco.getCIMPropertyValue(svInstance, "Purpose"));
                    volume.additionalData.put("raidLevel", sco.getCIMPropertyValue(svInstance, "RaidLevel"));
                    volume.additionalData.put("thinlyProvisioned", sco.getCIMPropertyValue(svInstance, "ThinlyProvisioned"));
                    // ConsumableBlocks uses the same BlockSize as NumberOfBlocks, so the usable
                    // size is in the same unit as totalCapacity but stored as a number, not a
                    // string.
                    volume.additionalData.put("consumableCapacity", sco.convertBlocksToBytes(consumableBlocks, blockSize));
                    volumes++;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return volumes;
    }

    /**
     * Adds every disk drive of the array, sums the sizes of each disk's storage extents into that
     * disk's raw capacity and into the array's, and records the drive count.
     */
    private void getDiskDetails(StorageObject.RaidInfoObject raid, StorageObject stor, CIMInstance arrayInst) {
        int diskCount = 0;
        try {
            List<CIMInstance> ddInstances = sco.fetchDDInstances(arrayInst.getObjectPath());
            if (ddInstances != null) {
                for (CIMInstance ddInstance : ddInstances) {
                    out.fine(ddInstance.toString());
                    StorageObject.DiskObject disk = stor.getDiskObject();
                    CIMObjectPath diskCOP = ddInstance.getObjectPath();
                    disk.id = sco.getCIMPropertyValue(ddInstance, "DeviceID");
                    stor.addDiskObject(disk.id, disk);
                    // The DeviceID serves as id, map key and moName, so disk names shown to users
                    // come from the separate Name property.
                    disk.moName = disk.id;
                    disk.name = sco.getCIMPropertyValue(ddInstance, "Name");
                    disk.healthStatus = sco.getHealthState(sco.getCIMPropertyIntValue(ddInstance, "HealthState"));
                    disk.diskType = sco.getDiskType(sco.getCIMPropertyIntValue(ddInstance, "DiskType"));
                    disk.speed = sco.getCIMPropertyValue(ddInstance, "RPM");
                    disk.serialNumber = sco.getCIMPropertyValue(ddInstance, "SerialNumber");
                    // Set to false on every disk found during modelling.
                    disk.generateDefaultEvent = false;
                    disk.additionalData = new HashMap();
                    disk.additionalData.put("status", SMICommonUtil.getOperationalStatus(sco.getVectorValue(ddInstance, "OperationalStatus")));
                    // A disk can have several extents; their byte sizes are added, so extents of
                    // 100 and 200 bytes give a disk capacity of 300.
                    List<CIMInstance> extentInstances = sco.fetchStorageExtent(diskCOP);
                    long diskCapacity = 0;
                    if (extentInstances != null) {
                        for (CIMInstance extentInstance : extentInstances) {
                            long blockSize = sco.getCIMPropertyLongValue(extentInstance, "BlockSize");
                            long totalBlocks = sco.getCIMPropertyLongValue(extentInstance, "NumberOfBlocks");
                            diskCapacity = diskCapacity + sco.convertBlocksToBytes(totalBlocks, blockSize);

                        }
                    }
                    // The array's rawCapacity string is parsed, increased and written back per
                    // disk, so it must start as a number.
                    raid.rawCapacity = Long.parseLong(raid.rawCapacity) + diskCapacity + "";
                    disk.rawCapacity = diskCapacity + "";
                    // Counted only after the disk's capacity has been added to the array total.
                    diskCount++;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        // Runs outside the try, so even when a disk throws, the drive count reflects the disks
        // finished before it.
        raid.noOfDrives = diskCount + "";
    }

    /**
     * Adds fans as hardware entries of type 2.
     */
    private void getFanDetails(StorageObject stor, CIMObjectPath arrayCOP) {
        try {
            // Fans
            List<CIMInstance> fanList = sco.fetchfanDetails(arrayCOP);
            if (fanList != null) {
                for (CIMInstance fanInstance : fanList) {
                    out.fine(fanInstance.toString());
                    StorageObject.HardwareObject hardware = stor.getHardwareObject();
                    hardware.hardwareType = 2L;
                    hardware.id = sco.getCIMPropertyValue(fanInstance, "DeviceID");
                    // Hardware entries of every kind share one map, so the key appends the type; a
                    // fan and a power supply both with DeviceID 0 become 0_2 and 0_3.
                    stor.addHardwareObject(hardware.id + "_" + hardware.hardwareType, hardware);
                    hardware.name = sco.getCIMPropertyValue(fanInstance, "ElementName");
                    hardware.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(fanInstance, "OperationalStatus"));
                    hardware.additionalData = new HashMap();
                    hardware.additionalData.put("healthStatus", sco.getHealthState(sco.getCIMPropertyIntValue(fanInstance, "HealthState")));
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Adds power supplies as hardware entries of type 3, with their output power as the current
     * value.
     */
    private void getPowerSupplyDetails(StorageObject stor, CIMObjectPath arrayCOP) {
        try {
            // Power Supplies
            List<CIMInstance> psList = sco.fetchPowersupply(arrayCOP);
            if (psList != null) {
                for (CIMInstance powerSupplyInstance : psList) {
                    out.fine(powerSupplyInstance.toString());
                    StorageObject.HardwareObject hardware = stor.getHardwareObject();
                    hardware.hardwareType = 3L;
                    hardware.id = sco.getCIMPropertyValue(powerSupplyInstance, "DeviceID");
                    stor.addHardwareObject(hardware.id + "_" + hardware.hardwareType, hardware);
                    hardware.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(powerSupplyInstance, "OperationalStatus"));
                    hardware.name = sco.getCIMPropertyValue(powerSupplyInstance, "ElementName");
                    hardware.additionalData = new HashMap();
                    hardware.additionalData.put("healthStatus", sco.getHealthState(sco.getCIMPropertyIntValue(powerSupplyInstance, "HealthState")));
                    // TotalOutputPower is read as an integer and converted by milliwattstoWatts
                    // before being stored as text.
                    hardware.currentValue = new SANUtil().milliwattstoWatts(sco.getCIMPropertyIntValue(powerSupplyInstance, "TotalOutputPower")) + "";
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Adds sensors as hardware entries, choosing the hardware type from SensorType.
     */
    private void getSensorsDetails(StorageObject stor, CIMObjectPath arrayCOP) {
        try {
            //Sensors
            List<CIMInstance> sensorList = sco.fetchSensors(arrayCOP);
            if (sensorList != null) {
                for (CIMInstance sensorInstance : sensorList) {
                    out.fine(sensorInstance.toString());
                    StorageObject.HardwareObject hardware = stor.getHardwareObject();
                    hardware.id = sco.getCIMPropertyValue(sensorInstance, "DeviceID");
                    int sensorType = sco.getCIMPropertyIntValue(sensorInstance, "SensorType");
                    // SensorType 2 maps to hardware type 4; every other sensor type maps to 1.
                    if (sensorType == 2) {
                        hardware.hardwareType = 4L;
                    } else {
                        hardware.hardwareType = 1L;
                    }
                    // Added before its remaining fields are filled; the key uses the type chosen
                    // just above, so sensors with one DeviceID but different types stay apart.
                    stor.addHardwareObject(hardware.id + "_" + hardware.hardwareType, hardware);
                    String type = sco.getSensorType(sensorType);
                    hardware.additionalData = new HashMap();
                    hardware.additionalData.put("type", type);
                    hardware.name = sco.getCIMPropertyValue(sensorInstance, "ElementName");
                    String baseUnits = sco.getSensorUnitType(sco.getCIMPropertyIntValue(sensorInstance, "BaseUnits"));
                    int val = sco.getCIMPropertyIntValue(sensorInstance, "CurrentReading");
                    int unitMod = sco.getCIMPropertyIntValue(sensorInstance, "UnitModifier");
                    // The reading is scaled by ten to the power of UnitModifier before rounding; a
                    // reading of 345 with modifier -1 gives 34.5.
                    String value = String.valueOf(SANCliUtil.roundDouble(val * Math.pow(10, unitMod)));
                    // The unit text is appended directly with no space, for example 34.5 followed
                    // by the unit string.
                    hardware.currentValue = value + baseUnits;
                    hardware.status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(sensorInstance, "OperationalStatus"));
                    String healthState = sco.getHealthState(sco.getCIMPropertyIntValue(sensorInstance, "HealthState"));
                    hardware.additionalData.put("healthState", healthState);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    // *** Collect Statistics
    private Map<String, List<Map<String, Object>>> collectStatisticsData() {
        // Statistics are enumerated only while the cached map is empty; once filled it is returned
        // unchanged for every later monitor in this object's life.
        if (statsMap == null || statsMap.isEmpty()) {
            List<CIMInstance> statisticsList = sco.enumerateInstance(new CIMObjectPath("CIM_BlockStorageStatisticalData"), true, false, false, false, null);
            if (statisticsList != null) {
                // The map is replaced only when the enumeration returns a list; a null result
                // leaves the empty map, so the next call tries again.
                statsMap = new HashMap();
                for (CIMInstance statsInstance : statisticsList) {
                    // Each statistics instance has its own try, so one bad instance is logged and
                    // skipped without losing the others.
                    try {
                        String elementName = sco.getCIMPropertyValue(statsInstance, "ElementName");
                        // ElementName is preferred as the instance label; when it is null, empty
                        // or Not Available (any case), Name is used, and when both are unusable
                        // the instance is dropped.
                        if (elementName == null || elementName.isEmpty() || elementName.equalsIgnoreCase("Not Available")) {
                            String name = sco.getCIMPropertyValue(statsInstance, "Name");
                            if (name == null || name.isEmpty() || name.equalsIgnoreCase("Not Available")) {
                                continue;
                            }
                            elementName = name;
                        }
                        // Each counter is read once here, then copied under several monitor names,
                        // so one instance feeds twelve lists.
                        int type = sco.getCIMPropertyIntValue(statsInstance, "ElementType");
                        long kbRead = sco.getCIMPropertyLongValue(statsInstance, "KBytesRead");
                        long kbTransferred = sco.getCIMPropertyLongValue(statsInstance, "KBytesTransferred");
                        long kbWritten = sco.getCIMPropertyLongValue(statsInstance, "KBytesWritten");
                        long totalIOs = sco.getCIMPropertyLongValue(statsInstance, "TotalIOs");
                        long writeIOs = sco.getCIMPropertyLongValue(statsInstance, "WriteIOs");
                        long readIOs = sco.getCIMPropertyLongValue(statsInstance, "ReadIOs");

                        // ElementType: 10 disk, 8 volume, 6/7 port, 3/5 controller, 2 pool
                        if (type == 10) {
                            addDataToStatsMap("NETAPP_E_DISK_BYTES_READ", elementName, kbRead);
                            addDataToStatsMap("NETAPP_E_DISK_BYTES_WRITTEN", elementName, kbWritten);
                            addDataToStatsMap("NETAPP_E_DISK_BYTES_TRANSFERRED", elementName, kbTransferred);
                            addDataToStatsMap("NETAPP_E_Disk Reads/sec", elementName, readIOs);
                            addDataToStatsMap("NETAPP_E_Disk Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("NETAPP_E_Disk Throughput", elementName, totalIOs);
                            addDataToStatsMap("SMI_Disk_KBytesRead", elementName, kbRead);
                            addDataToStatsMap("SMI_Disk_KBytesWritten", elementName, kbWritten);
                            addDataToStatsMap("SMI_Disk_KBytesTransferred", elementName, kbTransferred);
                            addDataToStatsMap("SMI_Disk Reads/sec", elementName, readIOs);
                            addDataToStatsMap("SMI_Disk Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("SMI_Disk Throughput", elementName, totalIOs);
                        } else if (type == 8) {
                            addDataToStatsMap("NETAPP_E_VOLUME_BYTES_READ", elementName, kbRead);
                            addDataToStatsMap("NETAPP_E_VOLUME_BYTES_WRITTEN", elementName, kbWritten);
                            addDataToStatsMap("NETAPP_E_VOLUME_BYTES_TRANSFERRED", elementName, kbTransferred);
                            addDataToStatsMap("NETAPP_E_VOLUME_Reads/sec", elementName, readIOs);
                            addDataToStatsMap("NETAPP_E_VOLUME_Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("NETAPP_E_VOLUME_THROUGHPUT", elementName, totalIOs);
                            addDataToStatsMap("SMI_VOLUME Kbytes Read", elementName, kbRead);
                            addDataToStatsMap("SMI_VOLUME Kbytes Written", elementName, kbWritten);
                            addDataToStatsMap("SMI_VOLUME Kbytes Transferred", elementName, kbTransferred);
                            addDataToStatsMap("SMI_Volume_Reads/sec", elementName, readIOs);
                            addDataToStatsMap("SMI_Volume_Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("SMI_Volume_IOPS", elementName, totalIOs);
                        } else if (type == 6 || type == 7) {
                            addDataToStatsMap("NETAPP_E_PORT_BYTES_READ", elementName, kbRead);
                            addDataToStatsMap("NETAPP_E_PORT_BYTES_WRITTEN", elementName, kbWritten);
                            addDataToStatsMap("NETAPP_E_PORT_BYTES_TRANSFERRED", elementName, kbTransferred);
                            addDataToStatsMap("NETAPP_E_PORT_Reads/sec", elementName, readIOs);
                            addDataToStatsMap("NETAPP_E_PORT_Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("NETAPP_E_PORT_Throughput", elementName, totalIOs);
                            addDataToStatsMap("SMI_Port Kbytes Read", elementName, kbRead);
                            addDataToStatsMap("SMI_Port Kbytes Written", elementName, kbWritten);
                            addDataToStatsMap("SMI_Port Kbytes Transferred", elementName, kbTransferred);
                            addDataToStatsMap("SMI_Port_Reads/sec", elementName, readIOs);
                            addDataToStatsMap("SMI_Port_Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("SMI_Port_IOPS", elementName, totalIOs);
                        } else if (type == 3 || type == 5) {
                            addDataToStatsMap("NETAPP_E_CONTROLLER_BYTES_READ", elementName, kbRead);
                            addDataToStatsMap("NETAPP_E_CONTROLLER_BYTES_WRITTEN", elementName, kbWritten);
                            addDataToStatsMap("NETAPP_E_CONTROLLER_BYTES_TRANSFERRED", elementName, kbTransferred);
                            addDataToStatsMap("NETAPP_E_Controller Reads/sec", elementName, readIOs);
                            addDataToStatsMap("NETAPP_E_Controller Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("NETAPP_E_Controller Throughput", elementName, totalIOs);
                            addDataToStatsMap("SMI_Controller_KBytesRead", elementName, kbRead);
                            addDataToStatsMap("SMI_Controller_KBytesWritten", elementName, kbWritten);
                            addDataToStatsMap("SMIS_Controller_KBytesTransferred", elementName, kbTransferred);
                            addDataToStatsMap("SMI_Controller_ReadIOs", elementName, readIOs);
                            addDataToStatsMap("SMI_Controller_WriteIOs", elementName, writeIOs);
                            addDataToStatsMap("SMI_Controller Throughput", elementName, totalIOs);
                        } else if (type == 2) {
                            addDataToStatsMap("NETAPP_E_RAID_BYTES_READ", elementName, kbRead);
                            addDataToStatsMap("NETAPP_E_RAID_BYTES_WRITTEN", elementName, kbWritten);
                            addDataToStatsMap("NETAPP_E_RAID_BYTES_TRANSFERRED", elementName, kbTransferred);
                            addDataToStatsMap("NETAPP_E_Raid Reads/sec", elementName, readIOs);
                            addDataToStatsMap("NETAPP_E_Raid Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("NETAPP_E_Storage Throughput", elementName, totalIOs);
                            addDataToStatsMap("SMI_RAID_KBytesRead", elementName, kbRead);
                            addDataToStatsMap("SMI_RAID_KBytesWritten", elementName, kbWritten);
                            addDataToStatsMap("SMI_RAID Kbytes Transferred", elementName, kbTransferred);
                            addDataToStatsMap("SMI_Raid Reads/sec", elementName, readIOs);
                            addDataToStatsMap("SMI_Raid Writes/sec", elementName, writeIOs);
                            addDataToStatsMap("SMI_Storage Throughput", elementName, totalIOs);
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }

            }
        }
        // Logs every monitor and its entries at fine level on each call, even when the cached map
        // is returned.
        printDebug();
        return statsMap;
    }

    /**
     * Walks statsMap only; it is never null because the field starts as an empty map and is only
     * ever replaced by a new map.
     */
    private void printDebug() {
        for (String mon : statsMap.keySet()) {
            out.fine("Debug-Monitor : " + mon);
            List<Map<String, Object>> list = statsMap.get(mon);
            for (Map<String, Object> dataMap : list) {
                out.fine("Debug values : " + dataMap.toString());
            }
        }
    }

    /**
     * Appends one instanceName/value pair to the monitor's list in statsMap; the put is needed
     * because the default list is not stored in the map by getOrDefault.
     */
    private void addDataToStatsMap(String monitor, String elementName, Object value) {
        // A repeated elementName adds a second entry rather than replacing the first, so two
        // instances labelled V1 give two V1 entries.
        List<Map<String, Object>> dataList = statsMap.getOrDefault(monitor, new ArrayList());
        Map<String, Object> map = new HashMap();
        map.put("instanceName", elementName);
        map.put("value", value);
        dataList.add(map);
        statsMap.put(monitor, dataList);
    }

    /**
     * Same append as the variant above but into a caller-supplied map, letting the pool, disk,
     * controller, fan and power supply builders keep separate maps.
     */
    private void addDataToStatsMap(Map<String, List<Map<String, Object>>> statMap, String monitor, String elementName, Object value) {
        List<Map<String, Object>> dataList = statMap.getOrDefault(monitor, new ArrayList());
        Map<String, Object> map = new HashMap();
        map.put("instanceName", elementName);
        map.put("value", value);
        dataList.add(map);
        statMap.put(monitor, dataList);
    }

    // *** Performance Collection for Netapp_E
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pdatas.iterator();
        while (iter.hasNext()) {
            try {
                // Each element is cast to PolledData and only its name is used; an element of
                // another type throws, is logged, and the loop goes on with the next.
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
     * Dispatches one monitor name to its data source and adds the resulting object to sdcoList; a
     * name not listed in any case adds nothing.
     */
    private void monitordetails(String monitor, List<StorageDataCollectionObject> sdcoList) {
        StorageDataCollectionObject sdco;
        CIMInstance arrayInst;
        String status;
        try {
            switch (monitor) {
                case "NETAPP_E_DISK_BYTES_READ":
                case "NETAPP_E_DISK_BYTES_WRITTEN":
                case "NETAPP_E_DISK_BYTES_TRANSFERRED":
                case "NETAPP_E_Disk Reads/sec":
                case "NETAPP_E_Disk Writes/sec":
                case "NETAPP_E_Disk Throughput":
                case "SMI_Disk_KBytesRead":
                case "SMI_Disk_KBytesWritten":
                case "SMI_Disk_KBytesTransferred":
                case "SMI_Disk Reads/sec":
                case "SMI_Disk Writes/sec":
                case "SMI_Disk Throughput":
                case "NETAPP_E_VOLUME_BYTES_READ":
                case "NETAPP_E_VOLUME_BYTES_WRITTEN":
                case "NETAPP_E_VOLUME_BYTES_TRANSFERRED":
                case "NETAPP_E_VOLUME_Reads/sec":
                case "NETAPP_E_VOLUME_Writes/sec":
                case "NETAPP_E_VOLUME_THROUGHPUT":
                case "SMI_VOLUME Kbytes Read":
                case "SMI_VOLUME Kbytes Written":
                case "SMI_VOLUME Kbytes Transferred":
                case "SMI_Volume_Reads/sec":
                case "SMI_Volume_Writes/sec":
                case "SMI_Volume_IOPS":
                case "NETAPP_E_PORT_BYTES_READ":
                case "NETAPP_E_PORT_BYTES_WRITTEN":
                case "NETAPP_E_PORT_BYTES_TRANSFERRED":
                case "NETAPP_E_PORT_Reads/sec":
                case "NETAPP_E_PORT_Writes/sec":
                case "NETAPP_E_PORT_Throughput":
                case "SMI_Port Kbytes Read":
                case "SMI_Port Kbytes Written":
                case "SMI_Port Kbytes Transferred":
                case "SMI_Port_Reads/sec":
                case "SMI_Port_Writes/sec":
                case "SMI_Port_IOPS":
                case "NETAPP_E_CONTROLLER_BYTES_READ":
                case "NETAPP_E_CONTROLLER_BYTES_WRITTEN":
                case "NETAPP_E_CONTROLLER_BYTES_TRANSFERRED":
                case "NETAPP_E_Controller Reads/sec":
                case "NETAPP_E_Controller Writes/sec":
                case "NETAPP_E_Controller Throughput":
                case "SMI_Controller_KBytesRead":
                case "SMI_Controller_KBytesWritten":
                case "SMIS_Controller_KBytesTransferred":
                case "SMI_Controller_ReadIOs":
                case "SMI_Controller_WriteIOs":
                case "SMI_Controller Throughput":
                case "NETAPP_E_RAID_BYTES_READ":
                case "NETAPP_E_RAID_BYTES_WRITTEN":
                case "NETAPP_E_RAID_BYTES_TRANSFERRED":
                case "NETAPP_E_Raid Reads/sec":
                case "NETAPP_E_Raid Writes/sec":
                case "NETAPP_E_Storage Throughput":
                case "SMI_RAID_KBytesRead":
                case "SMI_RAID_KBytesWritten":
                case "SMI_RAID Kbytes Transferred":
                case "SMI_Raid Reads/sec":
                case "SMI_Raid Writes/sec":
                case "SMI_Storage Throughput":
                    // Every statistics monitor shares the cached statsMap, so only the first such
                    // monitor triggers an enumeration.
                    sdco = new StorageDataCollectionObject(monitor);
                    Map<String, List<Map<String, Object>>> statMap = collectStatisticsData();
                    List<Map<String, Object>> dataList = statMap.get(monitor);
                    processCollectedData(sdco, dataList);
                    // An object is added only when at least one instance value was copied in.
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    break;
                case "SMI_Storagepool_Utilization":
                    sdco = new StorageDataCollectionObject(monitor);
                    // Pool utilization uses the pool map, which also holds pool and volume status,
                    // so all three monitors share one enumeration.
                    Map<String, List<Map<String, Object>>> statMapPool = getStoragePoolStats(getCurrentArrayInstance());
                    List<Map<String, Object>> dataListPool = statMapPool.get(monitor);
                    processCollectedData(sdco, dataListPool);
                    // No current array makes getStoragePoolStats return null and the get above
                    // throw, which the catch at the end logs, so nothing is added for this
                    // monitor.
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    break;
                case "Storage_SMI_Volume_Status":
                case "Storage_SMI_StoragePool_Status":
                    // Status monitors pass false as the second constructor argument, unlike the
                    // statistics monitors above.
                    sdco = new StorageDataCollectionObject(monitor, false);
                    Map<String, List<Map<String, Object>>> statMapPoolVol = getStoragePoolStats(getCurrentArrayInstance());
                    List<Map<String, Object>> dataListPoolVol = statMapPoolVol.get(monitor);
                    processCollectedData(sdco, dataListPoolVol);
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    break;
                case "Storage_SMI_Port_Status":
                case "Storage_SMI_CONTROLLER_Status":
                    sdco = new StorageDataCollectionObject(monitor, false);
                    // Port and controller status come from one controller walk, since getCtrlStats
                    // also fills the port entries.
                    Map<String, List<Map<String, Object>>> statMapPort = getCtrlStats(getCurrentArrayInstance());
                    List<Map<String, Object>> dataListPort = statMapPort.get(monitor);
                    processCollectedData(sdco, dataListPort);
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    // falls through to the array status collection
                case "Storage_SMI_Array_Status":
                    // Reached both directly and from the port and controller cases, so those
                    // monitors also add a second object under their own monitor name holding the
                    // array's status.
                    sdco = new StorageDataCollectionObject(monitor, false);
                    arrayInst = getCurrentArrayInstance();
                    status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(arrayInst, "OperationalStatus"));
                    // The array status is keyed by the builder's display name, and this object is
                    // added without the empty check the other cases use.
                    sdco.addMapToList(builder.moDisplayName, status);
                    sdcoList.add(sdco);
                    break;
                case "Storage_SMI_DISK_Status":
                case "Storage_SMI_DISK_Health_Status":
                    sdco = new StorageDataCollectionObject(monitor, false);
                    // Disk health and disk status come from one disk walk and are cached together.
                    Map<String, List<Map<String, Object>>> statMapDisk = getDiskStats(getCurrentArrayInstance());
                    List<Map<String, Object>> dataListDisk = statMapDisk.get(monitor);
                    processCollectedData(sdco, dataListDisk);
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    break;
                case "Storage_SMI_Fan_Status":
                    sdco = new StorageDataCollectionObject(monitor, false);
                    // Fan status is rebuilt from the array on every call.
                    Map<String, List<Map<String, Object>>> statFan = getFanStats(getCurrentArrayInstance());
                    List<Map<String, Object>> dataListFan = statFan.get(monitor);
                    processCollectedData(sdco, dataListFan);
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    break;
                case "Storage_SMI_Powersupply_Status":
                    sdco = new StorageDataCollectionObject(monitor, false);
                    // Power supply status is rebuilt from the array on every call.
                    Map<String, List<Map<String, Object>>> statPS = getPSStats(getCurrentArrayInstance());
                    List<Map<String, Object>> dataListPS = statPS.get(monitor);
                    processCollectedData(sdco, dataListPS);
                    if (!sdco.isDataEmpty()) {
                        sdcoList.add(sdco);
                    }
                    break;
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }

    }

    /**
     * Copies each entry's instanceName and value into the collection object in list order; a null
     * list leaves it unchanged, and a null name becomes the text null through String.valueOf.
     */
    private void processCollectedData(StorageDataCollectionObject sdco, List<Map<String, Object>> dataList) {
        if (dataList != null) {
            for (Map<String, Object> dataMap : dataList) {
                sdco.addMapToList(String.valueOf(dataMap.get("instanceName")), dataMap.get("value"));
            }
        }
    }

    // *** Status Monitors for Netapp_E
    private Map<String, List<Map<String, Object>>> getCtrlStats(CIMInstance currentArrayInstance) {
        // Enumerates controllers only when there is an array and no filled cache; with no array
        // and no cache the result is null.
        if (currentArrayInstance != null && (ctrlStatsMap == null || ctrlStatsMap.isEmpty())) {
            try {
                //Controllers
                List<CIMInstance> controllerEnumeration = sco.fetchComponentCS(currentArrayInstance.getObjectPath());
                if (controllerEnumeration != null) {
                    // The map is created before the loop because getPortStats writes into this
                    // same field.
                    ctrlStatsMap = new HashMap();
                    for (CIMInstance controllerInstance : controllerEnumeration) {
                        out.fine(controllerInstance.toString());
                        CIMObjectPath ctrlCOP = controllerInstance.getObjectPath();
                        String name = sco.getCIMPropertyValue(controllerInstance, "ElementName");
                        String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(controllerInstance, "OperationalStatus"));
                        // Controller status is keyed by ElementName, the same name modelling uses
                        // for the controller.
                        addDataToStatsMap(ctrlStatsMap, "Storage_SMI_CONTROLLER_Status", name, status);
                        // Ports are walked per controller, adding their statuses to the same map
                        // under the port status monitor.
                        getPortStats(ctrlCOP);
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
            }
        }
        return ctrlStatsMap;
    }

    /**
     * Returns null without a current array; otherwise builds pool utilization, pool status and
     * volume status into one cached map.
     */
    private Map<String, List<Map<String, Object>>> getStoragePoolStats(CIMInstance currentArrayInstance) {
        if (currentArrayInstance == null) {
            return null;
        }
        if (poolStatsMap == null || poolStatsMap.isEmpty()) {
            try {
                // Created before the fetch, so a failed or empty fetch leaves an empty map and the
                // next call queries again; getVolumeStats also relies on this field being set.
                poolStatsMap = new HashMap();
                List<CIMInstance> spInstances = sco.fetchStoragePool(currentArrayInstance.getObjectPath());
                if (spInstances != null) {
                    for (CIMInstance spInstance : spInstances) {
                        out.fine(spInstance.toString());
                        String name = sco.getCIMPropertyValue(spInstance, "ElementName");
                        long totalCap = sco.getCIMPropertyLongValue(spInstance, "TotalManagedSpace");
                        long freeCap = sco.getCIMPropertyLongValue(spInstance, "RemainingManagedSpace");
                        long usedCap = totalCap - freeCap;
                        String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(spInstance, "OperationalStatus"));
                        // Utilization comes from used and total space through the shared formula
                        // helper; TotalManagedSpace 1000 with 300 remaining passes 700 and 1000.
                        addDataToStatsMap(poolStatsMap, "SMI_Storagepool_Utilization", name, pfh.calculateUtilization(usedCap, totalCap));
                        addDataToStatsMap(poolStatsMap, "Storage_SMI_StoragePool_Status", name, status);
                        // Volumes of each pool are added as the pools are walked, all into
                        // poolStatsMap.
                        getVolumeStats(spInstance.getObjectPath());
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
            }
        }
        return poolStatsMap;
    }

    /**
     * Adds each volume's operational status to poolStatsMap; it depends on getStoragePoolStats
     * having created that map first.
     */
    private void getVolumeStats(CIMObjectPath spCOP) {
        try {
            List<CIMInstance> svInstances = sco.fetchStorageVolume(spCOP);
            if (svInstances != null) {
                for (CIMInstance svInstance : svInstances) {
                    out.fine(svInstance.toString());
                    String name = sco.getCIMPropertyValue(svInstance, "ElementName");
                    String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(svInstance, "OperationalStatus"));
                    addDataToStatsMap(poolStatsMap, "Storage_SMI_Volume_Status", name, status);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Adds each port's operational status to ctrlStatsMap, so it must run only after getCtrlStats
     * has created that map.
     */
    private void getPortStats(CIMObjectPath ctrlCOP) {
        try {
            List<CIMInstance> logicalPortList = sco.fetchLogicalPort(ctrlCOP);
            if (logicalPortList != null) {
                for (CIMInstance portInstance : logicalPortList) {
                    out.fine(portInstance.toString());
                    String name = sco.getCIMPropertyValue(portInstance, "ElementName");
                    String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(portInstance, "OperationalStatus"));
                    addDataToStatsMap(ctrlStatsMap, "Storage_SMI_Port_Status", name, status);
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    private Map<String, List<Map<String, Object>>> getDiskStats(CIMInstance currentArrayInstance) {
        // Disks are enumerated only when there is an array and the cache is null or empty; with no
        // array and no cache the result is null.
        if (currentArrayInstance != null && (diskStatsMap == null || diskStatsMap.isEmpty())) {
            try {
                List<CIMInstance> ddInstances = sco.fetchDDInstances(currentArrayInstance.getObjectPath());
                if (ddInstances != null) {
                    // The map is replaced only when the fetch returns a list, so a null result
                    // keeps the earlier state.
                    diskStatsMap = new HashMap();
                    for (CIMInstance ddInstance : ddInstances) {
                        out.fine(ddInstance.toString());
                        // Disk entries are keyed by the disk Name property, not by the DeviceID
                        // used as the disk id during modelling.
                        String name = sco.getCIMPropertyValue(ddInstance, "Name");
                        String healthStatus = sco.getHealthState(sco.getCIMPropertyIntValue(ddInstance, "HealthState"));
                        String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(ddInstance, "OperationalStatus"));
                        // Both disk monitors are written in one pass, so either monitor fills the
                        // cache for the other.
                        addDataToStatsMap(diskStatsMap, "Storage_SMI_DISK_Health_Status", name, healthStatus);
                        addDataToStatsMap(diskStatsMap, "Storage_SMI_DISK_Status", name, status);
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
            }
        }
        return diskStatsMap;
    }

    /**
     * Builds a fresh map on every call and never caches it; with no array the returned map is
     * empty.
     */
    private Map<String, List<Map<String, Object>>> getFanStats(CIMInstance currentArrayInstance) {
        Map<String, List<Map<String, Object>>> fanMap = new HashMap();
        if (currentArrayInstance != null) {
            try {
                // Fans
                List<CIMInstance> fanList = sco.fetchfanDetails(currentArrayInstance.getObjectPath());
                if (fanList != null) {
                    for (CIMInstance fanInstance : fanList) {
                        out.fine(fanInstance.toString());
                        String name = sco.getCIMPropertyValue(fanInstance, "ElementName");
                        String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(fanInstance, "OperationalStatus"));
                        addDataToStatsMap(fanMap, "Storage_SMI_Fan_Status", name, status);
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
            }
        }
        return fanMap;
    }

    /**
     * Builds a fresh map on every call, like getFanStats, and returns an empty map when there is
     * no array.
     */
    private Map<String, List<Map<String, Object>>> getPSStats(CIMInstance currentArrayInstance) {
        Map<String, List<Map<String, Object>>> psMap = new HashMap();
        if (currentArrayInstance != null) {
            try {
                // Power Supplies
                List<CIMInstance> psList = sco.fetchPowersupply(currentArrayInstance.getObjectPath());
                if (psList != null) {
                    for (CIMInstance powerSupplyInstance : psList) {
                        out.fine(powerSupplyInstance.toString());
                        String status = SMICommonUtil.getOperationalStatus(sco.getVectorValue(powerSupplyInstance, "OperationalStatus"));
                        String name = sco.getCIMPropertyValue(powerSupplyInstance, "ElementName");
                        addDataToStatsMap(psMap, "Storage_SMI_Powersupply_Status", name, status);
                    }
                }
            } catch (Exception ex) {
                out.throwing(ex);
            }
        }
        return psMap;
    }

    /**
     * Passes true to the connection's closeConnection; it throws NullPointerException when the
     * constructor received no builder.
     */
    public void closeConnection() {
        sco.closeConnection(true);
    }

}
