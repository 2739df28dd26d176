/*
 * Base class for storage device back ends. The constructor builds a StorageInstanceBuilder from
 * the device properties and asks the subclass for the order in which object types are stored.
 * Subclasses supply connection handling and discovery, then pass the resulting StorageObject
 * instances to handleStorageObjects. That method walks each array's component maps through
 * StorageApiDBUtil in that order and commits everything with one DataAccess.add. By default,
 * statusPoll flags the builder and reruns modelRaid.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public abstract class StorageApi {

    private static SANLogger out = new SANLogger(StorageApi.class.getName());

    /**
     * Public and shared: subclasses hand it to their utilities, and handleStorageObjects gives it
     * to StorageApiDBUtil.
     */
    public StorageInstanceBuilder builder;

    // object type ids in the order they are handled, after the raid
    public List<Integer> orderToHandleObjects = new ArrayList<Integer>();

    /**
     * setDefaultOrder runs here, before any subclass field initializer, so overrides may rely only
     * on state of this class, such as orderToHandleObjects, which is already created.
     */
    public StorageApi(Properties deviceProps) throws Exception {
        this.builder = new StorageInstanceBuilder(deviceProps);
        setDefaultOrder();
    }

    public abstract void establishConnection() throws Exception;

    public abstract boolean testConnection() throws Exception;

    public abstract int modelRaid() throws Exception;

    public abstract void setDefaultOrder();

    public abstract void closeConnection() throws Exception;

    /**
     * Reuses discovery for a status poll, setting the flag on the builder before modelRaid runs.
     */
    public int statusPoll() throws Exception {
        builder.isStatusPoll = true;
        return modelRaid();
    }

    /**
     * A null object is passed through; handleStorageObjects then skips it with a warning.
     */
    public int handleStorageObject(StorageObject storageObject) throws Exception {
        return handleStorageObjects(Collections.singletonList(storageObject));
    }

    // Stores each array with its components through StorageApiDBUtil and commits them.
    // Returns the number of arrays stored.
    public int handleStorageObjects(List<StorageObject> storageObjects) throws Exception {
        // One DataObject gathers the rows for every array, so nothing reaches DataAccess until the
        // loop ends; an exception from any process call skips the add for all arrays.
        StorageApiDBUtil dbUtil = new StorageApiDBUtil(builder);
        DataObject dataObject = new DataObject();
        int stored = 0;
        for (StorageObject obj : storageObjects) {
            // An array without RaidInfoObject entries is skipped whole and not counted, even if
            // its other maps are filled.
            if (obj == null || obj.raidInfoObject.isEmpty()) {
                out.warning("No array details to store");
                continue;
            }
            dbUtil.processRaidDetails(dataObject, obj.raidInfoObject);
            // With NetappEApi's order 4, 1, 2, 8, 9, 7, 5, this stores chassis, controllers,
            // ports, pools, volumes, disks, then hardware; maps of types missing from the list are
            // ignored.
            for (int type : orderToHandleObjects) {
                handleObjects(dbUtil, dataObject, obj, type);
            }
            dbUtil.processCapacitySummary(dataObject, obj.capacitySummary);
            dbUtil.processStatusSummary(dataObject, obj.statusSummary);
            stored++;
        }
        // Reached even when every object was skipped, with an empty DataObject.
        DataAccess.add(dataObject);
        return stored;
    }

    /**
     * Maps a type id to the StorageObject map it stores; id 21 has no case, and it, like any other
     * unknown id, only logs a warning.
     */
    private void handleObjects(StorageApiDBUtil dbUtil, DataObject dataObject, StorageObject obj, int type) throws Exception {
        switch (type) {
            case 1: dbUtil.processControllerDetails(dataObject, obj.raidControllerObject); break;
            case 2: dbUtil.processPortDetails(dataObject, obj.portObject); break;
            case 3: dbUtil.processNodeDetails(dataObject, obj.nodeObject); break;
            case 4: dbUtil.processChassisDetails(dataObject, obj.chassisDetailsObject); break;
            case 5: dbUtil.processHardwareDetails(dataObject, obj.hardwareObject); break;
            case 6: dbUtil.processHostDetails(dataObject, obj.hostObject); break;
            case 7: dbUtil.processDiskDetails(dataObject, obj.diskObject); break;
            case 8: dbUtil.processStoragePoolDetails(dataObject, obj.storagePoolObject); break;
            case 9: dbUtil.processVolumeDetails(dataObject, obj.volumeObject); break;
            case 10: dbUtil.processFolderDetails(dataObject, obj.folderObject); break;
            case 11: dbUtil.processVolumeGroupDetails(dataObject, obj.volumeGroupObject); break;
            case 12: dbUtil.processVolumeSnapshotDetails(dataObject, obj.snapshotObject); break;
            case 13: dbUtil.processHostGroupDetails(dataObject, obj.hostGroupObject); break;
            case 14: dbUtil.processMemoryDetails(dataObject, obj.memoryObject); break;
            case 15: dbUtil.processLunDetails(dataObject, obj.lunObject); break;
            case 16: dbUtil.processLunGroupDetails(dataObject, obj.lunGroupObject); break;
            case 17: dbUtil.processFileSystemDetails(dataObject, obj.fileSystemObject); break;
            case 18: dbUtil.processSharedDetails(dataObject, obj.sharedObject); break;
            case 19: dbUtil.processDiskPoolDetails(dataObject, obj.diskPoolObject); break;
            case 20: dbUtil.processAggregateDetails(dataObject, obj.aggregateObject); break;
            case 22: dbUtil.processQtreeDetails(dataObject, obj.qtreeObject); break;
            case 23: dbUtil.processMappingViewDetails(dataObject, obj.mappingViewObject); break;
            case 24: dbUtil.processPortConnectionDetails(dataObject, obj.portConnectionObject); break;
            case 25: dbUtil.processShelfDetails(dataObject, obj.shelfObject); break;
            case 26: dbUtil.processVServerDetails(dataObject, obj.vServerObject); break;
            case 101: dbUtil.processStorageComponentMappingDetails(dataObject, obj.storageComponentMapping); break;
            default: out.warning("Unknown object type " + type);
        }
    }
}
