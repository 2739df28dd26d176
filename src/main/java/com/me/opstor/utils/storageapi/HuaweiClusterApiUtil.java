/*
 * Builds the cluster's status object by running its readers in a fixed order, and reads nothing
 * past the array step when that step returns null. Nodes come after ports and disks because each
 * node counts the disks and ports whose names start with its location. Memory comes after
 * controllers because it is made from each controller's memorySize. A failure on one node or
 * controller is logged and the rest are still read.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.HashMap;
import java.util.Map;

public class HuaweiClusterApiUtil extends HuaweiStorageApiUtil {

    private final SANLogger out = new SANLogger(HuaweiClusterApiUtil.class.getName());

    public HuaweiClusterApiUtil(StorageInstanceBuilder instbuilder) {
        super(instbuilder);
    }

    @Override
    public StorageObject gethuaweiStorageObject() {
        StorageObject obj = new StorageObject();
        if (getArrayDetails(obj) != null) {
            getControllerDetails(obj);
            getPortDetails(obj);
            getDiskDetails(obj);
            getNodeDetails(obj);
            getMemoryDetails(obj);
            getFileSystemDetails(obj);
            getShareDetails(obj);
            getHardwareDetails(obj);
            getMappingViewDetails(obj);
            getSnapshotDetails(obj);
        }
        return obj;
    }

    // The cluster's disks are named like its other components
    @Override
    protected String getDiskMoName(StorageObject.DiskObject disk) {
        return getMoName(disk.name);
    }

    // The cluster's nodes, with the disks and ports at their location
    private void getNodeDetails(StorageObject obj) {
        // Each node's HEALTHSTATUS code is added to this summary through scs.
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(3);
        for (Object item : getList("node")) {
            try {
                Map map = (Map) item;
                StorageObject.NodeObject node = new StorageObject.NodeObject();
                node.id = storageApiUtil.getStringFromMap(map, "ID");
                node.name = storageApiUtil.getStringFromMap(map, "NAME");
                node.status = status(HEALTH_STATUS, map, "HEALTHSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                node.totalCapacity = toBytes(map, "TOTALCAPACITY");
                node.usedCapacity = toBytes(map, "USEDCAPACITY");
                // Free capacity is derived from total minus used rather than read from the device.
                node.freeCapacity = difference(node.totalCapacity, node.usedCapacity);
                // The trailing dot keeps the prefix exact: location "1" matches disk "1.3" but not
                // "10.3".
                String location = storageApiUtil.getStringFromMap(map, "LOCATION") + ".";
                for (StorageObject.DiskObject disk : obj.diskObject.values()) {
                    node.noOfDrives += disk.name.startsWith(location) ? 1 : 0;
                }
                for (StorageObject.PortObject port : obj.portObject.values()) {
                    node.noOfPorts += port.name.startsWith(location) ? 1 : 0;
                }
                node.additionalData = new HashMap<String, Object>();
                node.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                node.additionalData.put("IPAddr", storageApiUtil.getStringFromMap(map, "IP"));
                obj.nodeObject.put(node.id, node);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // The memory of each controller (its size in MB)
    private void getMemoryDetails(StorageObject obj) {
        for (StorageObject.RaidControllerObject controller : obj.raidControllerObject.values()) {
            try {
                StorageObject.MemoryObject memory = obj.getMemoryObject();
                // One memory entry per controller, keyed by the controller's id.
                memory.id = controller.id;
                memory.name = controller.name + " memory";
                memory.type = "Controller memory";
                memory.status = controller.status;
                // memorySize is in MB, and times 1048576 gives bytes: 65536 becomes 68719476736; a
                // missing or non-numeric value throws, and that controller gets no memory entry.
                memory.capacity = String.valueOf(Long.parseLong((String) controller.additionalData.get("memorySize")) * 1048576);
                memory.parentId = controller.id;
                memory.parentName = controller.name;
                memory.parentComponentType = 1;
                obj.addMemoryObject(memory.id, memory);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }
}
