/*
 * Carries everything discovered for one storage array: one map per component type keyed by an id
 * string, plus capacity and status summaries, and plain nested classes describing each component.
 * A collector fills the maps, and StorageApi.handleStorageObjects stores them: raid info first,
 * then the component maps by type id in the subclass's order, then the summaries. Each component
 * getter returns a new empty object that is kept only once passed to the matching add method.
 * getStorageStatusSummaryObject is the exception: it creates and registers in one step.
 */
package com.me.opstor.utils.storageapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageObject {
    /**
     * Needs at least one entry, or handleStorageObjects skips this whole object; stored before any
     * component map.
     */
    public HashMap<String, RaidInfoObject> raidInfoObject = new HashMap<>();
    /**
     * Type id 4 in StorageApi.handleObjects; stored only when the subclass's order lists 4.
     */
    public HashMap<String, ChassisObject> chassisDetailsObject = new HashMap<>();
    /**
     * Type id 1; NetappEApi stores it right after the chassis.
     */
    public HashMap<String, RaidControllerObject> raidControllerObject = new HashMap<>();
    /**
     * Type id 2, stored after controllers in NetappEApi's order.
     */
    public HashMap<String, PortObject> portObject = new HashMap<>();
    /**
     * Type id 7; NetappEApi stores disks after volumes and before hardware.
     */
    public HashMap<String, DiskObject> diskObject = new HashMap<>();
    /**
     * Type id 24 in handleObjects.
     */
    public HashMap<String, PortConnectionObject> portConnectionObject = new HashMap<>();
    /**
     * Type id 5, the last type in NetappEApi's order.
     */
    public HashMap<String, HardwareObject> hardwareObject = new HashMap<>();
    /**
     * Type id 8; NetappEApi stores pools before volumes.
     */
    public HashMap<String, StoragePool> storagePoolObject = new HashMap<>();
    /**
     * Type id 9 in handleObjects.
     */
    public HashMap<String, VolumeObject> volumeObject = new HashMap<>();
    /**
     * Type id 11 in handleObjects.
     */
    public HashMap<String, VolumeGroupObject> volumeGroupObject = new HashMap<>();
    /**
     * Type id 12 in handleObjects.
     */
    public HashMap<String, SnapshotObject> snapshotObject = new HashMap<>();
    /**
     * Type id 6; absent from NetappEApi's order, so that subclass never stores hosts.
     */
    public HashMap<String, HostObject> hostObject = new HashMap<>();
    /**
     * Type id 10 in handleObjects.
     */
    public HashMap<String, FolderObject> folderObject = new HashMap<>();
    /**
     * Type id 13 in handleObjects.
     */
    public HashMap<String, HostGroupObject> hostGroupObject = new HashMap<>();
    /**
     * Type id 14 in handleObjects.
     */
    public HashMap<String, MemoryObject> memoryObject = new HashMap<>();
    /**
     * Type id 3 in handleObjects.
     */
    public HashMap<String, NodeObject> nodeObject = new HashMap<>();
    /**
     * Type id 15 in handleObjects.
     */
    public HashMap<String, LunObject> lunObject = new HashMap<>();
    /**
     * Type id 16 in handleObjects.
     */
    public HashMap<String, LunGroupObject> lunGroupObject = new HashMap<>();
    /**
     * Type id 17 in handleObjects.
     */
    public HashMap<String, FileSystemObject> fileSystemObject = new HashMap<>();
    /**
     * Type id 18 in handleObjects.
     */
    public HashMap<String, SharedObject> sharedObject = new HashMap<>();
    /**
     * Type id 19 in handleObjects.
     */
    public HashMap<String, DiskPoolObject> diskPoolObject = new HashMap<>();
    /**
     * Type id 20 in handleObjects.
     */
    public HashMap<String, AggregateObject> aggregateObject = new HashMap<>();
    /**
     * Type id 22; no type uses id 21.
     */
    public HashMap<String, QtreeObject> qtreeObject = new HashMap<>();
    /**
     * Type id 23 in handleObjects.
     */
    public HashMap<String, MappingViewObject> mappingViewObject = new HashMap<>();
    /**
     * Type id 25 in handleObjects.
     */
    public HashMap<String, ShelfObject> shelfObject = new HashMap<>();
    /**
     * Type id 26 in handleObjects.
     */
    public HashMap<String, VServerObject> vServerObject = new HashMap<>();
    /**
     * Stored after all component maps, whatever the order list holds.
     */
    public HashMap<String, StorageCapacitySummary> capacitySummary = new HashMap<>();
    /**
     * Keyed "componentId_subComponentId" by getStorageStatusSummaryObject, and stored last.
     */
    public HashMap<String, StorageStatusSummary> statusSummary = new HashMap<>();
    /**
     * Keyed by Long, unlike every other map here; stored as type id 101.
     */
    public HashMap<Long, StorageComponentMapping> storageComponentMapping = new HashMap<>();

    /**
     * Returns a fresh object that is not kept here; it is stored only after being passed to
     * addRaidInfoObject.
     */
    public RaidInfoObject getRaidInfoObject() {
        return new RaidInfoObject();
    }

    /**
     * put replaces any entry under the same key, so two arrays added under one key leave only the
     * last; the other add methods behave the same.
     */
    public void addRaidInfoObject(String key, RaidInfoObject value) {
        raidInfoObject.put(key, value);
    }

    public ChassisObject getChassisObject() {
        return new ChassisObject();
    }

    public void addChassisObject(String key, ChassisObject value) {
        chassisDetailsObject.put(key, value);
    }

    public RaidControllerObject getRaidControllerObject() {
        return new RaidControllerObject();
    }

    public void addRaidControllerObject(String key, RaidControllerObject value) {
        raidControllerObject.put(key, value);
    }

    public PortObject getPortObject() {
        return new PortObject();
    }

    public void addPortObject(String key, PortObject value) {
        portObject.put(key, value);
    }

    public DiskObject getDiskObject() {
        return new DiskObject();
    }

    public void addDiskObject(String key, DiskObject value) {
        diskObject.put(key, value);
    }

    public HardwareObject getHardwareObject() {
        return new HardwareObject();
    }

    public void addHardwareObject(String key, HardwareObject value) {
        hardwareObject.put(key, value);
    }

    /**
     * Same pattern as the other getters: a new pool, kept only through addStoragePool.
     */
    public StoragePool getStoragePoolobj() {
        return new StoragePool();
    }

    public void addStoragePool(String key, StoragePool value) {
        storagePoolObject.put(key, value);
    }

    public VolumeObject getVolumeObject() {
        return new VolumeObject();
    }

    public void addVolumeObject(String key, VolumeObject value) {
        volumeObject.put(key, value);
    }

    public SnapshotObject getSnapshotObject() {
        return new SnapshotObject();
    }

    public void addSnapshotObject(String key, SnapshotObject value) {
        snapshotObject.put(key, value);
    }

    /**
     * A new HostObject, kept only through addHostDetails.
     */
    public HostObject getHostDetailsobj() {
        return new HostObject();
    }

    public void addHostDetails(String key, HostObject value) {
        hostObject.put(key, value);
    }

    public HostGroupObject getHostGroupObject() {
        return new HostGroupObject();
    }

    public void addHostGroupObject(String key, HostGroupObject value) {
        hostGroupObject.put(key, value);
    }

    public MemoryObject getMemoryObject() {
        return new MemoryObject();
    }

    public void addMemoryObject(String key, MemoryObject value) {
        memoryObject.put(key, value);
    }

    public LunObject getLunObject() {
        return new LunObject();
    }

    public void addLunObject(String key, LunObject value) {
        lunObject.put(key, value);
    }

    public FileSystemObject getFileSystemObject() {
        return new FileSystemObject();
    }

    public void addFileSystemObject(String key, FileSystemObject value) {
        fileSystemObject.put(key, value);
    }

    public DiskPoolObject getDiskPoolObject() {
        return new DiskPoolObject();
    }

    public void addDiskPoolObject(String key, DiskPoolObject value) {
        diskPoolObject.put(key, value);
    }

    /**
     * The new summary starts with "0" capacities, not nulls.
     */
    public StorageCapacitySummary getStorageCapacitySummaryObject() {
        return new StorageCapacitySummary();
    }

    public void addStorageCapacitySummary(String key, StorageCapacitySummary value) {
        capacitySummary.put(key, value);
    }

    /**
     * For a component without a sub-component: the sub-id becomes -1, so component 7 has key
     * "7_-1".
     */
    public StorageStatusSummary getStorageStatusSummaryObject(int componentId) {
        return getStorageStatusSummaryObject(componentId, -1L);
    }

    /**
     * Returns the stored summary when one exists; otherwise it creates one, fills in both ids and
     * registers it, so repeated calls for (7, 2L) return the same object under key "7_2".
     */
    public StorageStatusSummary getStorageStatusSummaryObject(int componentId, Long subComponentId) {
        // A null sub-id becomes -1, as in the one-argument form; a Long outside int range wraps
        // through intValue, so two ids can share a key.
        int subId = subComponentId == null ? -1 : subComponentId.intValue();
        String key = componentId + "_" + subId;
        StorageStatusSummary summary = statusSummary.get(key);
        if (summary == null) {
            summary = new StorageStatusSummary();
            summary.componentId = componentId;
            summary.subComponentId = subId;
            statusSummary.put(key, summary);
        }
        return summary;
    }

    /**
     * Drive count and capacities start at "0" rather than null, and additionalData starts as an
     * empty map, while additionalProps starts null.
     */
    public static class RaidInfoObject {
        public String id;
        public String name;
        public String moName;
        public String description;
        public String vendor;
        public String manufacturer;
        public String model;
        public String serialNumber;
        public String version;
        public String location;
        public String availability;
        public String systemInterface;
        public String raidLevel;
        public String noOfDrives = "0";
        public String rawCapacity = "0";
        public String configuredCapacity = "0";
        public String usedCapacity = "0";
        public String freeCapacity = "0";
        public String provisionedCapacity;
        public Map<String, Object> additionalData = new HashMap<>();
        public Map<String, String> additionalProps;
    }

    /**
     * As in most component classes, additionalData stays null until a collector assigns a map, and
     * parentComponentType defaults to 0.
     */
    public static class ChassisObject {
        public String id;
        public String name;
        public String type;
        public String status;
        public String model;
        public String manufacturer;
        public String serialNumber;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * no_ports is an int defaulting to 0; the string fields stay null until set.
     */
    public static class RaidControllerObject {
        public String id;
        public String name;
        public String moName;
        public String description;
        public String vendor;
        public String manufacturer;
        public String model;
        public String serialnumber;
        public String version;
        public String location;
        public String status;
        public int no_ports;
        public String powersupplystatus;
        public String batterystatus;
        public String raidgroup;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * type is a long defaulting to 0, not a string like the identifying fields.
     */
    public static class PortObject {
        public String id;
        public String name;
        public String moName;
        public long type;
        public String status;
        public String speed;
        public String mtu;
        public String macAddress;
        public String iqn;
        public String wwn;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class DiskObject {
        /**
         * A new array per instance, so changing one disk's labels leaves the others untouched.
         */
        public String[] diskOnlineStatus = {"Online", "Offline", "Unconfigured"};
        public String id;
        public String name;
        public String moName;
        public String description;
        public String location;
        public String vendor;
        public String manufacturer;
        public String model;
        public String firmwareVersion;
        public String serialNumber;
        public String wwn;
        public String diskType;
        public String speed;
        public String temperature;
        public String rawCapacity;
        public String configuredCapacity;
        public String usedCapacity;
        public String freeCapacity;
        public String onlineStatus;
        public String healthStatus;
        public String creationdate;
        public String powerSupplyLevel;
        public String powerSupplyStatus;
        public String associtedPool;
        public String primoridal;
        public String access;
        public String removalCondition;
        /**
         * Starts true, unlike a plain boolean field's false default.
         */
        public boolean generateDefaultEvent = true;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * Has no parent fields; it holds a port's name, WWN, IQN and portal next to a host's WWN and
     * IQN.
     */
    public static class PortConnectionObject {
        public String id;
        public String portName;
        public String port_wwn;
        public String port_iqn;
        public String portal;
        public String hostwwn;
        public String hostiqn;
        public Map<String, Object> additionalData;
    }

    /**
     * hardwareType is a long defaulting to 0, while currentValue is a string.
     */
    public static class HardwareObject {
        public String id;
        public String name;
        public long hardwareType;
        public String location;
        public String status;
        public String currentValue;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * Capacities and counts are strings here, whereas DiskPoolObject and AggregateObject hold
     * their counts as int.
     */
    public static class StoragePool {
        public String id;
        public String name;
        public String type;
        public String totalCapacity;
        public String usedCapacity;
        public String freeCapacity;
        public String primoridal;
        public String no_volumes;
        public String no_snapshots;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class VolumeObject {
        public String id;
        public String name;
        public String serialNumber;
        public String creationTime;
        public String totalCapacity;
        public String freeCapacity;
        public String usedCapacity;
        public String bandwidthlimit;
        public String noOfsnapshot;
        public String status;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * noOfVolumes is an int defaulting to 0; size and usedspace are strings.
     */
    public static class VolumeGroupObject {
        public String id;
        public String name;
        public int noOfVolumes;
        public String size;
        public String usedspace;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class SnapshotObject {
        public String id;
        public String name;
        public String serialNumber;
        public String creationTime;
        public String size;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * target_port is an array left null until a collector sets it.
     */
    public static class HostObject {
        public String id;
        public String name;
        public String hostGroup;
        public String lun;
        public String[] target_port;
        public String connectionType;
        public String role;
        public String connectionStatus;
        public String portDeviceId;
        public String host_wwn;
        public String host_iqn;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class FolderObject {
        public String id;
        public String name;
        public String totalCapacity;
        public String freeCapacity;
        public String usedCapacity;
        public String no_volume;
        public String no_snapshot;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * hostlist starts as an empty list, so host names can be added at once; additionalData still
     * starts null.
     */
    public static class HostGroupObject {
        public String id;
        public String name;
        public String totalusedSpace;
        public List<String> hostlist = new ArrayList<>();
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class MemoryObject {
        public String id;
        public String name;
        public String status;
        public String type;
        public String capacity;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * Drive and port counts are ints defaulting to 0; capacities are strings.
     */
    public static class NodeObject {
        public String id;
        public String name;
        public int noOfDrives;
        public int noOfPorts;
        public String totalCapacity;
        public String usedCapacity;
        public String freeCapacity;
        public String status;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class LunObject {
        public String id;
        public String name;
        public String type;
        public String description;
        public String healthstatus;
        public String runningstatus;
        public String configuredCapacity;
        public String usedCapacity;
        public String freeCapacity;
        public String serialNumber;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class LunGroupObject {
        public String id;
        public String name;
        public String type;
        public String description;
        public String healthstatus;
        public String runningstatus;
        public String configuredCapacity;
        public String usedCapacity;
        public String freeCapacity;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class FileSystemObject {
        public String id;
        public String name;
        public String type;
        public String status;
        public String totalCapacity;
        public String configuredCapacity;
        public String usedCapacity;
        public String freeCapacity;
        public String isReadonly;
        public String ioPriority;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class SharedObject {
        public String id;
        public String name;
        public String type;
        public String status;
        public String description;
        public String path;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * no_of_disks is an int defaulting to 0.
     */
    public static class DiskPoolObject {
        public String id;
        public String name;
        public String type;
        public String status;
        public String totalcapacity;
        public String usedcapacity;
        public String freecapacity;
        public int no_of_disks;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * Drive and volume counts are ints defaulting to 0.
     */
    public static class AggregateObject {
        public String id;
        public String name;
        public String type;
        public String status;
        public String totalcapacity;
        public String usedcapacity;
        public String freecapacity;
        public int no_of_drives;
        public int no_of_volumes;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class QtreeObject {
        public String id;
        public String name;
        public String status;
        public String exportPolicy;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * Only identity, description and extra data, with no parent fields.
     */
    public static class MappingViewObject {
        public String id;
        public String name;
        public String description;
        public Map<String, Object> additionalData;
    }

    /**
     * diskCount is an int defaulting to 0.
     */
    public static class ShelfObject {
        public String id;
        public String name;
        public String model;
        public String location;
        public String healthstate;
        public String onlineState;
        public String vendor;
        public String serialNumber;
        public int diskCount;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    public static class VServerObject {
        public String id;
        public String name;
        public String type;
        public String status;
        public String parentName;
        public String parentId;
        public int parentComponentType;
        public Map<String, Object> additionalData;
    }

    /**
     * Capacities start at "0" like RaidInfoObject's, so an unfilled summary still holds zeros.
     */
    public static class StorageCapacitySummary {
        public String id;
        public String displayName;
        public String status;
        public String rawCapacity = "0";
        public String configuredCapacity = "0";
        public String usedCapacity = "0";
        public String freeCapacity = "0";
        public Map<String, Object> additionalData;
    }

    /**
     * Counts start at 0; getStorageStatusSummaryObject sets only the two ids.
     */
    public static class StorageStatusSummary {
        public int componentId;
        public int subComponentId;
        public int totalComponent;
        public int onlineComponent;
        public int offlineComponent;
        public int unconfiguredComponent;
        public Map<String, Object> additionalData;
    }

    /**
     * subComponents starts empty; componentId here is an int, while the map holding these is keyed
     * by Long.
     */
    public static class StorageComponentMapping {
        public int componentId;
        public int level;
        public boolean showComponent;
        public List<Integer> subComponents = new ArrayList<>();
    }
}
