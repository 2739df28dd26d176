/*
 * Writes the inventory collected for one storage array into the database. The array record goes
 * first, through processRaidDetails, because it sets builder.moid, the RAID id that every later
 * table row, delete criterion and parent lookup uses. After that, each processXxx method takes a
 * map of StorageObject entries. It either creates a topology object and adds rows to the caller's
 * DataObject, or deletes this array's old rows in a table and adds new ones. Some tables are
 * updated in place with UpdateQuery instead. Several instance maps are filled as rows are built
 * and read later: component id to row id per component type, WWN to WWN row id, and host name to
 * host row id. Because of these maps, parents and referenced components must be processed before
 * the components that point at them. Static helpers at the end normalize raw strings into column
 * values and build the device-template summary.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.SANSeedAPI;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANDiskUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.cli.SANCliUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Holds per-array state across calls: the id maps only grow and are never cleared here, so one
 * instance serves one array's pass through the processXxx methods, and ids recorded by earlier
 * calls are what later calls resolve against.
 */
public class StorageApiDBUtil {

    private static SANLogger out = new SANLogger(StorageApiDBUtil.class.getName());

    /**
     * Shared device context, read and written by this class: moid, moName and moDisplayName are
     * set once the array is found or created, and ipAddress, modelId, deviceProps, timeout and the
     * secondary provider fields drive naming and credential setup.
     */
    private StorageInstanceBuilder builder = null;

    /**
     * Used only for mapToJSON, which turns the additionalData maps into the JSON text stored in
     * ADDITIONAL_DATA columns.
     */
    private APIUtil apiUtil = null;

    /**
     * Looked up once per class load and shared by all instances; getByName on it decides whether
     * an array, controller or port already exists in topology.
     */
    private static TopoAPI topoApi = null;
    static {
        topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    private HashMap<String, Object> chassisNameIdMap = new HashMap<String, Object>();

    /**
     * Controller id reported by the source mapped to its topology device id; written on both the
     * add and the update path for controllers.
     */
    private HashMap<String, Object> controllerNameIdMap = new HashMap<String, Object>();

    /**
     * Host name (after validateString) mapped to the STORAGEHOSTNAME row ID, so a host reported
     * several times gets one row, and so host groups can link to hosts by name.
     */
    private HashMap<String, Object> hostNameIdMap = new HashMap<String, Object>();

    private HashMap<String, Object> volumeNameIdMap = new HashMap<String, Object>();

    /**
     * Host row ID mapped to the parent names already written for it, which keeps
     * STORAGEHOSTDETAILS to one row per host and parent pair.
     */
    private HashMap<Object, ArrayList<String>> hostIdParentNameMap = new HashMap<Object, ArrayList<String>>();

    /**
     * Outer key is a component type number used by this class, for example 1 for controllers, 2
     * for ports, 4 for chassis, 9 for volumes and 15 for LUNs. The inner map takes a component id
     * to its row or device id. setParentComponents and handleDiskDetails read it to fill
     * PARENTCOMPONENTDETAILID, and the disk path also receives the map itself.
     */
    private Map<Integer, HashMap<String, Object>> typeVsNameIdMap = new HashMap<Integer, HashMap<String, Object>>();

    /**
     * Port WWN mapped to the STORAGEPORTWWN row ID. It is seeded from existing rows in
     * processPortDetails and extended for new ports, and processPortConnectionDetails uses it to
     * resolve PORTWWN_ID.
     */
    private HashMap<String, Object> portWWNIdMap = new HashMap<String, Object>();

    /**
     * Host WWN mapped to the STORAGEHOSTWWN row ID, filled by addHostDetails and read when
     * initiator rows are written.
     */
    private HashMap<String, Object> hostWWNIdMap = new HashMap<String, Object>();

    /**
     * Used only by printSelectQuery to render select queries as SQL text for the log.
     */
    private Ansi92SQLGenerator gen = null;

    /**
     * Leaves builder, apiUtil and gen null, so only the static helpers are usable on an instance
     * built this way; the processXxx and addXxx methods read builder or apiUtil.
     */
    public StorageApiDBUtil () {
        
    }

    /**
     * apiUtil is the shared APIUtil instance; the builder passed in is the same object whose moid
     * and names this class updates.
     */
    public StorageApiDBUtil (StorageInstanceBuilder builder) {
        this.builder = builder;
        this.apiUtil = APIUtil.getInstance();
        gen = new Ansi92SQLGenerator();
    }

    /**
     * The array must exist before anything else is written. A known array is updated in place and
     * its identity copied into builder; an unknown one is created through addRaidDetails, which
     * sets builder itself. With several entries, builder ends up describing the last one
     * processed. Unlike most process methods, an exception here propagates to the caller.
     */
    public void processRaidDetails (DataObject dataObject , HashMap<String, StorageObject.RaidInfoObject> raidInfoObject) throws Exception {
        for (String key : raidInfoObject.keySet()) {
            StorageObject.RaidInfoObject raidInfo = raidInfoObject.get(key);
            ManagedObject mo = null;
            if (raidInfo != null) {
                // A source-supplied moName is tried first; if conversion yields null, a name is
                // built from the display name and the array IP instead.
                String moName = SANUtil.convertToMoName(raidInfo.moName);
                if (moName == null) {
                    moName = SANUtil.convertToMoName(raidInfo.name, builder.ipAddress);
                }
                mo = topoApi.getByName(moName);
                // No topology object under that name means a first-time discovery, so the object
                // and all its base rows are created.
                if (mo == null) {
                    addRaidDetails(dataObject, raidInfo, moName);
                }
                else {
                    // Copying the existing object's id and names into builder is what lets every
                    // later process call scope its rows to this array.
                    builder.moid = mo.getMoID();
                    builder.moName = mo.getName();
                    builder.moDisplayName = mo.getDisplayName();
                    updateRaidDetails(raidInfo, mo.getMoID());
                }
            }
        }
    }

    /**
     * Replaces this array's chassis rows wholesale: old rows matching RAID_ID are deleted first,
     * then one row is added per non-null entry. A failure on one entry is logged and the rest
     * still get added.
     */
    public void processChassisDetails(DataObject dataObject , HashMap<String, StorageObject.ChassisObject> chassisObject) {
        // Equality match on RAID_ID against builder.moid, so the delete touches only this array's
        // rows; it relies on processRaidDetails having set moid first.
        Criteria chassisCrit = new Criteria(new Column("STORAGECHASSIS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGECHASSIS", chassisCrit);
        for (String key : chassisObject.keySet()) {
            try {
                StorageObject.ChassisObject chassisInfo = chassisObject.get(key);
                if (chassisInfo != null) {
                    addChassisRow(dataObject, chassisInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Controllers keep their topology object across polls, so there is no bulk delete here. A new
     * name creates the object and rows, and a known name updates the RaidController row in place.
     * Each entry has its own try, so one bad controller does not stop the rest.
     */
    public void processControllerDetails(DataObject dataObject , HashMap<String, StorageObject.RaidControllerObject> raidControllerObject) {
        for (String key : raidControllerObject.keySet()) {
            try {
                StorageObject.RaidControllerObject controllerInfo = raidControllerObject.get(key);
                ManagedObject mo = null;
                if (controllerInfo != null) {
                    // Same naming fallback as for the array: the source moName first, then name
                    // plus array IP.
                    String moName = SANUtil.convertToMoName(controllerInfo.moName);
                    if (moName == null) {
                        moName = SANUtil.convertToMoName(controllerInfo.name, builder.ipAddress);
                    }
                    mo = topoApi.getByName(moName);
                    if (mo == null) {
                        addControllerDetails(dataObject, controllerInfo, moName);
                    }
                    else {
                        updateControllerDetails(dataObject, controllerInfo, mo.getMoID());
                    }
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * The WWN map is seeded from the database before any port is handled. If it were not, a port
     * whose WWN row already exists would get a second STORAGEPORTWWN row. Ports then follow the
     * controller pattern: create when unknown, update when known. An error in the seeding step
     * skips every port, since both sit in the outer try.
     */
    public void processPortDetails(DataObject dataObject , HashMap<String, StorageObject.PortObject> portObject) {
        try {
            Criteria wwnCrit = new Criteria(new Column("STORAGEPORTWWN", "RAID_ID"), builder.moid, 0);
            // getDOForCriteria returns null when this array has no WWN rows yet, which simply
            // leaves the map empty.
            DataObject wwnObj = getDOForCriteria("STORAGEPORTWWN", wwnCrit);
            if (wwnObj != null) {
                Iterator<Row> iter = wwnObj.getRows("STORAGEPORTWWN");
                while (iter.hasNext()) {
                    Row wwnRow = iter.next();
                    // String.valueOf keys the map the same way port WWN strings are compared
                    // later, even if the column value is not a String.
                    portWWNIdMap.put(String.valueOf(wwnRow.get("PORT_WWN")), wwnRow.get("ID"));
                }
            }
            for (String key : portObject.keySet()) {
                try {
                    StorageObject.PortObject portInfo = portObject.get(key);
                    ManagedObject mo = null;
                    if (portInfo != null) {
                        String moName = SANUtil.convertToMoName(portInfo.moName);
                        if (moName == null) {
                            // The fallback name joins the port name and its parent name with a dot
                            // before adding the IP. For example, port "0" on parent "ctlA" becomes
                            // "0.ctlA" plus the array IP, which keeps same-named ports on
                            // different parents apart.
                            moName = SANUtil.convertToMoName(portInfo.name+"."+portInfo.parentName, builder.ipAddress);
                        }
                        mo = topoApi.getByName(moName);
                        if (mo == null) {
                            addPortDetails(dataObject, portInfo, moName);
                        }
                        else {
                            updatePortDetails(dataObject, portInfo, mo.getMoID());
                        }
                    }
                }
                catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Disks are not written row by row here. Each disk becomes a Properties bag, and the whole
     * list goes to SANDiskUtil.updateDiskDrives in one call, which then works from these keys. A
     * null map is skipped without any database work, and exceptions propagate.
     */
    public void processDiskDetails(DataObject dataObject, Map<String, StorageObject.DiskObject> diskObjectMap) throws Exception {
        if (diskObjectMap != null) {
            ArrayList diskList = new ArrayList();
            for (String key : diskObjectMap.keySet()) {
                StorageObject.DiskObject diskObject = diskObjectMap.get(key);
                // For model ids 34 and 51 the source name carries placeholders that are filled
                // from the array. For example, with moid 7001 and array name arr1,
                // "d0_$raiddeviceid$_$arrayname$" becomes "d0_7001_arr1" for model 34. Model 51
                // substitutes only the device id.
                if (builder.modelId.equals("34")) {
                    diskObject.moName = diskObject.moName.replace("$raiddeviceid$", builder.moid+"").replace("$arrayname$", builder.moName);
                }
                else if (builder.modelId.equals("51")) {
                    diskObject.moName = diskObject.moName.replace("$raiddeviceid$", builder.moid+"");
                }
                String moName = SANUtil.convertToMoName(diskObject.moName);
                if (moName == null) {
                    moName = SANUtil.convertToMoName(diskObject.name, builder.ipAddress);
                }
                Properties diskProps = handleDiskDetails(diskObject,moName);
                diskList.add(diskProps);
            }
            // Runs only after every disk has been converted, so a failure in one disk's conversion
            // aborts the batch before any disk is written.
            SANDiskUtil.updateDiskDrives(dataObject, builder.modelId, builder.moid, diskList);
        }
    }

    /**
     * Initiator links are rebuilt from scratch for this array. Both WWN maps must already be
     * populated, so this runs after ports and hosts; an entry whose port or host WWN is unknown is
     * logged at fine level and not written.
     */
    public void processPortConnectionDetails(DataObject dataObject , HashMap<String, StorageObject.PortConnectionObject> portConnectionObject) {
        Criteria portConnectionCrit = new Criteria(new Column("STORAGEPORTINITIATOR", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEPORTINITIATOR", portConnectionCrit);
        out.fine("portWWNIdMap : "+portWWNIdMap);
        out.fine("hostWWNIdMap : "+hostWWNIdMap);
        for (String key : portConnectionObject.keySet()) {
            try {
                StorageObject.PortConnectionObject portInitiatorInfo = portConnectionObject.get(key);
                if (portInitiatorInfo != null) {
                    // Both the null checks and the map lookups must pass, because the row stores
                    // the two WWN row ids rather than the WWN strings.
                    if (portInitiatorInfo.port_wwn != null && portInitiatorInfo.hostwwn != null && (portWWNIdMap.containsKey(portInitiatorInfo.port_wwn) && hostWWNIdMap.containsKey(portInitiatorInfo.hostwwn))) {
                        addPortInitiatorRow(dataObject, portInitiatorInfo);
                    }
                    else {
                        out.fine("Port WWN : "+portInitiatorInfo.port_wwn+" Host WWN : "+portInitiatorInfo.hostwwn+" either null are not found in map");
                    }
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Hardware sensor rows are replaced wholesale for this array; each entry is added
     * independently, and failures are logged per entry.
     */
    public void processHardwareDetails(DataObject dataObject, HashMap<String, StorageObject.HardwareObject> hardwareObject) {
        Criteria hardwareCrit = new Criteria(new Column("STORAGEHARDWAREDETAILS", "RAID_ID"), builder.moid, 0);
        // deleteOldRows deletes only when rows already match, so on a first discovery this is a
        // single select.
        deleteOldRows("STORAGEHARDWAREDETAILS", hardwareCrit);
        for (String key : hardwareObject.keySet()) {
            try {
                StorageObject.HardwareObject hardwareInfo = hardwareObject.get(key);
                if (hardwareInfo != null) {
                    addHardwareRow(dataObject, hardwareInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Pools are replaced wholesale for this array. Pools register under type 8, so volumes or
     * other components that name a pool as parent resolve it only if this runs first.
     */
    public void processStoragePoolDetails(DataObject dataObject, HashMap<String, StorageObject.StoragePool> storagePoolObject) {
        Criteria poolCrit = new Criteria(new Column("STORAGEPOOLDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEPOOLDETAILS", poolCrit);
        for (String key : storagePoolObject.keySet()) {
            try {
                StorageObject.StoragePool poolInfo = storagePoolObject.get(key);
                if (poolInfo != null) {
                    addStoragePoolRow(dataObject, poolInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Volumes are replaced wholesale for this array and registered under type 9. Parent lookups
     * for volumes resolve only against components already registered earlier in the same pass.
     */
    public void processVolumeDetails(DataObject dataObject, HashMap<String, StorageObject.VolumeObject> volumeObject) {
        Criteria volumeCrit = new Criteria(new Column("STORAGEVOLUMEINFO", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEVOLUMEINFO", volumeCrit);
        for (String key : volumeObject.keySet()) {
            try {
                StorageObject.VolumeObject volumeInfo = volumeObject.get(key);
                if (volumeInfo != null) {
                    addVolumeRow(dataObject, volumeInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Volume groups are replaced wholesale for this array; each one registers under type 11 after
     * its own parent lookup.
     */
    public void processVolumeGroupDetails(DataObject dataObject, HashMap<String, StorageObject.VolumeGroupObject> volumeGroupObject) {
        Criteria volumeGroupCrit = new Criteria(new Column("STORAGEVOLUMEGROUP", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEVOLUMEGROUP", volumeGroupCrit);
        for (String key : volumeGroupObject.keySet()) {
            try {
                StorageObject.VolumeGroupObject groupInfo = volumeGroupObject.get(key);
                if (groupInfo != null) {
                    addVolumeGroupRow(dataObject, groupInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Snapshot rows are replaced wholesale for this array and registered under type 12. Their
     * parent, for example a volume, must be recorded before this runs for PARENTCOMPONENTDETAILID
     * to be anything other than -1.
     */
    public void processVolumeSnapshotDetails(DataObject dataObject, HashMap<String, StorageObject.SnapshotObject> snapshotObject) {
        Criteria snapshotCrit = new Criteria(new Column("STORAGESNAPSHOTDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGESNAPSHOTDETAILS", snapshotCrit);
        for (String key : snapshotObject.keySet()) {
            try {
                StorageObject.SnapshotObject snapInfo = snapshotObject.get(key);
                if (snapInfo != null) {
                    addVolumeSnapshotRow(dataObject, snapInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Host name rows are replaced wholesale for this array. The instance maps still hold entries
     * from earlier calls on the same instance, so a host name or WWN seen before is not written
     * again by addHostDetails.
     */
    public void processHostDetails(DataObject dataObject, HashMap<String, StorageObject.HostObject> hostObject) {
        Criteria hostCrit = new Criteria(new Column("STORAGEHOSTNAME", "RAID_ID"), builder.moid, 0);
        // Only STORAGEHOSTNAME rows are deleted through this criterion; the detail and WWN rows
        // written alongside them are keyed by host id, not RAID_ID.
        deleteOldRows("STORAGEHOSTNAME", hostCrit);
        for (String key : hostObject.keySet()) {
            try {
                StorageObject.HostObject hostInfo = hostObject.get(key);
                if (hostInfo != null) {
                    addHostDetails(dataObject, hostInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Folder rows are replaced wholesale for this array and registered under type 10 by the
     * folder's raw id.
     */
    public void processFolderDetails(DataObject dataObject, HashMap<String, StorageObject.FolderObject> folderObject) {
        Criteria folderCrit = new Criteria(new Column("STORAGEFOLDERINFO", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEFOLDERINFO", folderCrit);
        for (String key : folderObject.keySet()) {
            try {
                StorageObject.FolderObject folderInfo = folderObject.get(key);
                if (folderInfo != null) {
                    addFolderRow(dataObject, folderInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Host groups are replaced wholesale. Group-to-host links are made only for host names already
     * in hostNameIdMap, so processHostDetails has to run first for links to appear.
     */
    public void processHostGroupDetails(DataObject dataObject, HashMap<String, StorageObject.HostGroupObject> hgObject) {
        Criteria hostGroupCrit = new Criteria(new Column("STORAGEHOSTGROUP", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEHOSTGROUP", hostGroupCrit);
        for (String key : hgObject.keySet()) {
            try {
                StorageObject.HostGroupObject groupInfo = hgObject.get(key);
                if (groupInfo != null) {
                    addHostGroupDetails(dataObject, groupInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Memory module rows are replaced wholesale for this array and registered under type 14.
     */
    public void processMemoryDetails(DataObject dataObject, HashMap<String, StorageObject.MemoryObject> memoryObject) {
        Criteria memoryCrit = new Criteria(new Column("STORAGEMEMORYDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEMEMORYDETAILS", memoryCrit);
        for (String key : memoryObject.keySet()) {
            try {
                StorageObject.MemoryObject memoryInfo = memoryObject.get(key);
                if (memoryInfo != null) {
                    addMemoryRow(dataObject, memoryInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Node rows are replaced wholesale for this array and registered under type 3.
     */
    public void processNodeDetails(DataObject dataObject, HashMap<String, StorageObject.NodeObject> nodeObject) {
        Criteria nodeCrit = new Criteria(new Column("STORAGENODEDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGENODEDETAILS", nodeCrit);
        for (String key : nodeObject.keySet()) {
            try {
                StorageObject.NodeObject nodeInfo = nodeObject.get(key);
                if (nodeInfo != null) {
                    addNodeRow(dataObject, nodeInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * LUN rows are replaced wholesale for this array and registered under type 15.
     */
    public void processLunDetails(DataObject dataObject, HashMap<String, StorageObject.LunObject> lunObject) {
        Criteria lunCrit = new Criteria(new Column("STORAGELUNDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGELUNDETAILS", lunCrit);
        for (String key : lunObject.keySet()) {
            try {
                StorageObject.LunObject lunInfo = lunObject.get(key);
                if (lunInfo != null) {
                    addLunRow(dataObject, lunInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * LUN group rows are replaced wholesale for this array and registered under type 16.
     */
    public void processLunGroupDetails(DataObject dataObject, HashMap<String, StorageObject.LunGroupObject> lungroupObject) {
        Criteria lungroupCrit = new Criteria(new Column("STORAGELUNGROUPDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGELUNGROUPDETAILS", lungroupCrit);
        for (String key : lungroupObject.keySet()) {
            try {
                StorageObject.LunGroupObject lungroupInfo = lungroupObject.get(key);
                if (lungroupInfo != null) {
                    addLunGroupRow(dataObject, lungroupInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * File system rows are replaced wholesale for this array and registered under type 17.
     */
    public void processFileSystemDetails(DataObject dataObject, HashMap<String, StorageObject.FileSystemObject> fileObject) {
        Criteria fileCrit = new Criteria(new Column("STORAGEFILESYSTEMDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEFILESYSTEMDETAILS", fileCrit);
        for (String key : fileObject.keySet()) {
            try {
                StorageObject.FileSystemObject fileInfo = fileObject.get(key);
                if (fileInfo != null) {
                    addFileRow(dataObject, fileInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Share rows are replaced wholesale for this array and registered under type 18.
     */
    public void processSharedDetails(DataObject dataObject, HashMap<String, StorageObject.SharedObject> sharedObject) {
        Criteria sharedCrit = new Criteria(new Column("STORAGESHAREDINFO", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGESHAREDINFO", sharedCrit);
        for (String key : sharedObject.keySet()) {
            try {
                StorageObject.SharedObject sharedInfo = sharedObject.get(key);
                if (sharedInfo != null) {
                    addSharedRow(dataObject, sharedInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Disk pool rows are replaced wholesale for this array and registered under type 19.
     */
    public void processDiskPoolDetails(DataObject dataObject, HashMap<String, StorageObject.DiskPoolObject> diskPoolObject) {
        Criteria diskPoolCrit = new Criteria(new Column("STORAGEDISKPOOLDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEDISKPOOLDETAILS", diskPoolCrit);
        for (String key : diskPoolObject.keySet()) {
            try {
                StorageObject.DiskPoolObject diskPoolInfo = diskPoolObject.get(key);
                if (diskPoolInfo != null) {
                    addDiskPoolRow(dataObject, diskPoolInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Aggregate rows are replaced wholesale for this array and registered under type 20.
     */
    public void processAggregateDetails(DataObject dataObject, HashMap<String, StorageObject.AggregateObject> aggregateObject) {
        Criteria aggregateCrit = new Criteria(new Column("STORAGEAGGREGATEDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEAGGREGATEDETAILS", aggregateCrit);
        for (String key : aggregateObject.keySet()) {
            try {
                StorageObject.AggregateObject aggregateInfo = aggregateObject.get(key);
                if (aggregateInfo != null) {
                    addAggregateRow(dataObject, aggregateInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Qtree rows are replaced wholesale for this array and registered under type 22.
     */
    public void processQtreeDetails(DataObject dataObject, HashMap<String, StorageObject.QtreeObject> qtreeObject) {
        Criteria qtreeCrit = new Criteria(new Column("STORAGEQTREEDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEQTREEDETAILS", qtreeCrit);
        for (String key : qtreeObject.keySet()) {
            try {
                StorageObject.QtreeObject qtreeInfo = qtreeObject.get(key);
                if (qtreeInfo != null) {
                    addQtreeRow(dataObject, qtreeInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Mapping view rows are replaced wholesale for this array and registered under type 23; they
     * carry no parent component columns.
     */
    public void processMappingViewDetails(DataObject dataObject, HashMap<String, StorageObject.MappingViewObject> mapViewObject) {
        Criteria mapViewCrit = new Criteria(new Column("STORAGEMAPPINGVIEW", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEMAPPINGVIEW", mapViewCrit);
        for (String key : mapViewObject.keySet()) {
            try {
                StorageObject.MappingViewObject mapViewInfo = mapViewObject.get(key);
                if (mapViewInfo != null) {
                    addMapViewRow(dataObject, mapViewInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Shelf rows are replaced wholesale for this array and registered under type 25.
     */
    public void processShelfDetails(DataObject dataObject, HashMap<String, StorageObject.ShelfObject> shelfObject) {
        Criteria shelfCrit = new Criteria(new Column("STORAGESHELFDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGESHELFDETAILS", shelfCrit);
        for (String key : shelfObject.keySet()) {
            try {
                StorageObject.ShelfObject shelfInfo = shelfObject.get(key);
                if (shelfInfo != null) {
                    addShelfRow(dataObject, shelfInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Virtual server rows are replaced wholesale for this array and registered under type 26.
     */
    public void processVServerDetails(DataObject dataObject, HashMap<String, StorageObject.VServerObject> vserverObject) {
        Criteria vServerCrit = new Criteria(new Column("STORAGEVSERVERDETAILS", "RAID_ID"), builder.moid, 0);
        deleteOldRows("STORAGEVSERVERDETAILS", vServerCrit);
        for (String key : vserverObject.keySet()) {
            try {
                StorageObject.VServerObject vServerInfo = vserverObject.get(key);
                if (vServerInfo != null) {
                    addVServerRow(dataObject, vServerInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Capacity summary rows are replaced wholesale for this array. They are not registered in the
     * type map, so nothing can name them as a parent.
     */
    public void processCapacitySummary(DataObject dataObject, HashMap<String, StorageObject.StorageCapacitySummary> capacitySummaryMap) {
        Criteria capacitySummaryCrit = new Criteria(new Column("StorageCapacitySummary", "RAID_ID"), builder.moid, 0);
        deleteOldRows("StorageCapacitySummary", capacitySummaryCrit);
        for (String key : capacitySummaryMap.keySet()) {
            try {
                StorageObject.StorageCapacitySummary capacitySummary = capacitySummaryMap.get(key);
                if (capacitySummary != null) {
                    addCapacitySummaryRow(dataObject, capacitySummary);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Status summary rows are replaced wholesale for this array and are not registered in the type
     * map.
     */
    public void processStatusSummary(DataObject dataObject, HashMap<String, StorageObject.StorageStatusSummary> statusSummaryMap) {
        Criteria statusSummaryCrit = new Criteria(new Column("StorageStatusSummary", "RAID_ID"), builder.moid, 0);
        deleteOldRows("StorageStatusSummary", statusSummaryCrit);
        for (String key : statusSummaryMap.keySet()) {
            try {
                StorageObject.StorageStatusSummary statusSummary = statusSummaryMap.get(key);
                if (statusSummary != null) {
                    addStatusSummaryRow(dataObject, statusSummary);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * This table's array column is RAIDID, matching what addSCMappingRow writes, so the delete
     * criterion uses that name. Map keys are Long here but are only used for iteration.
     */
    public void processStorageComponentMappingDetails(DataObject dataObject, HashMap <Long, StorageObject.StorageComponentMapping> scMappingObject) {
        Criteria scMappingCrit = new Criteria(new Column("StorageComponentMapping", "RAIDID"), builder.moid, 0);
        deleteOldRows("StorageComponentMapping", scMappingCrit);
        for (Long key : scMappingObject.keySet()) {
            try {
                StorageObject.StorageComponentMapping scMappingInfo = scMappingObject.get(key);
                if (scMappingInfo != null) {
                    addSCMappingRow(dataObject, scMappingInfo);
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Deletes only when a select on the same criterion returns rows. getOperationType answers
     * "add" both for no rows and for a failed select, so in either case nothing is deleted.
     */
    private void deleteOldRows(String table, Criteria criteria) {
        String operation = getOperationType(table, criteria);
        if ("update".equalsIgnoreCase(operation)) {
            deleteBasedOnCriteria(criteria);
        }
    }

    /**
     * Builds the array's topology object from builder.deviceProps, then queues its Raid, product
     * info and additional property rows in dataObject. It also registers the credentials for the
     * chosen protocol under the new device id. The last step points builder at the new object so
     * that every later call scopes its rows to it.
     */
    public void addRaidDetails(DataObject dataObject, StorageObject.RaidInfoObject raidInfo, String moName) throws Exception {
        Properties moProps = new Properties();
        // Protocol defaults to "StorageApi" when the device properties give none; that default
        // matches the storageapi branch of the credential chain below.
        String protocol = builder.deviceProps.getProperty("provider", "StorageApi");
        moProps.setProperty("displayName", raidInfo.name);
        moProps.setProperty("name", moName);
        moProps.setProperty("vendor", builder.deviceProps.getProperty("vendor", ""));
        moProps.setProperty("modelId", builder.modelId);
        moProps.setProperty("ipAddress", builder.ipAddress);
        moProps.setProperty("type", builder.deviceProps.getProperty("type"));
        moProps.setProperty("category", "RAID");
        moProps.setProperty("isContainer", "true");
        moProps.setProperty("credentialName", builder.deviceProps.getProperty("credentialName"));
        if (raidInfo.availability != null) {
            moProps.setProperty("availability", raidInfo.availability);
        }
        // The check is a case-sensitive contains, so "StorageAPI-SNMP" and "SNMP-StorageAPI" both
        // set isSNMP to true and carry the community string, while "snmp" in lower case does not.
        if (protocol.contains("SNMP")) {
            moProps.put("isSNMP", true);
            if (builder.deviceProps.containsKey("COMMUNITY")) {
                moProps.put("COMMUNITY", builder.deviceProps.getProperty("COMMUNITY"));
            }
        }
        else { 
            moProps.put("isSNMP", false);
        }
        moProps.put("timeout", builder.timeout);
        // A failed DNS lookup is swallowed, which leaves dnsName unset while object creation goes
        // on.
        try {
            moProps.setProperty("dnsName", WatchUtil.getDNSName(builder.ipAddress));
        }
        catch (Exception e) {}
        ManagedObject mo = SANUtil.createMO(moProps);
        // The device id used for every row and credential map below comes from the
        // SanManagedObject row added to dataObject, with the current time in milliseconds as its
        // last argument.
        long deviceId = SANDBUtil.addSanManagedObjectRow(dataObject, mo.getName(), "NULL", raidInfo.location, System.currentTimeMillis()+"");
        FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
        Long credentialID = fillCredentDetails.getCredentialID((String) moProps.get("credentialName"));
        // The combined protocols are checked first. Both register the primary credential as the
        // API credential and a second credential, named by snmpCredentialName, as SNMP. The later
        // branches register one credential each, and a protocol matching none of them registers
        // nothing.
        if (protocol.equalsIgnoreCase("StorageAPI-SNMP") || protocol.equalsIgnoreCase("SNMP-StorageAPI")) {
            DiscoveryUtil.getInstance().addToStorageAPICredentialMap(deviceId, credentialID);
            credentialID = fillCredentDetails.getCredentialID((String) builder.deviceProps.get("snmpCredentialName"));
            DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(deviceId, credentialID);
        }
        else if (protocol.equalsIgnoreCase("smi")) {
            DiscoveryUtil.getInstance().addToStorageSMICredentialMap(deviceId, credentialID);
        }
        else if (protocol.equalsIgnoreCase("storageapi") || protocol.startsWith("StorageAPI")) {
            DiscoveryUtil.getInstance().addToStorageAPICredentialMap(deviceId, credentialID);
        }
        else if (protocol.equalsIgnoreCase("cli")) {
            DiscoveryUtil.getInstance().addToStorageCLICredentialMap(deviceId, credentialID);
        }
        else if (protocol.equalsIgnoreCase("snmp")) {
            DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(deviceId, credentialID);
        }
        // With any secondary provider set, additionalProps is created when absent so the secondary
        // IP can be stored as an additional property. A secondary credential is registered only
        // when that provider is storageapi.
        if(builder.secondaryProvider != null){
            if(builder.secondaryProvider.equalsIgnoreCase("storageapi")) {
                credentialID = fillCredentDetails.getCredentialID(builder.secondaryCredential);
                DiscoveryUtil.getInstance().addToStorageSecondaryCredentialMap(deviceId, credentialID);
            }
            if (raidInfo.additionalProps == null) {
                raidInfo.additionalProps = new HashMap<String, String>();
            }
            if (builder.secondaryIpAddress != null) {
                raidInfo.additionalProps.put("secondaryIP", builder.secondaryIpAddress);
            }
        }
        // Rows are only added to dataObject; nothing is written to the database here, so the
        // caller must commit dataObject.
        addRaidRow(dataObject, deviceId,raidInfo);
        SANDBUtil.addProductInfoRow(dataObject, deviceId, validateString(raidInfo.vendor), validateString(raidInfo.model), validateString(raidInfo.manufacturer), validateString(raidInfo.version), validateString(raidInfo.description ,500), validateString(raidInfo.serialNumber));
        addAdditionalPropsRow(dataObject, deviceId, raidInfo.additionalProps);
        // From here on builder.moid is the new device id, which every RAID_ID criterion and row in
        // later process calls relies on.
        builder.moid = deviceId;
        builder.moName = mo.getName();
        builder.moDisplayName = mo.getDisplayName();
        out.info("Device added with name "+builder.moName);
        out.info("Device added with name "+mo.getDisplayName());
    }

    /**
     * Unlike addRaidRow, this writes straight to the database through DataAccess.update and then
     * refreshes ProductInfo for the same device id. Each text value is normalized the same way as
     * on insert.
     */
    public void updateRaidDetails(StorageObject.RaidInfoObject raidInfo, long raidId) throws Exception {
        UpdateQuery raidUpdate = new UpdateQueryImpl("Raid");
        raidUpdate.setUpdateColumn("SYSTEM_INTERFACE", validateString(raidInfo.systemInterface));
        raidUpdate.setUpdateColumn("RAID_LEVEL", validateString(raidInfo.raidLevel));
        // Missing or placeholder drive counts become "0", but the value stays a String in the
        // update, while addRaidRow wraps it in an Integer.
        raidUpdate.setUpdateColumn("NO_OF_DRIVES", validateIntegerString(raidInfo.noOfDrives));
        // SYSTEM_CAPACITY is stored as the String form of the conversion result, whereas the other
        // three capacity columns receive the result as returned.
        raidUpdate.setUpdateColumn("SYSTEM_CAPACITY", String.valueOf(SANCliUtil.covertToTB(validateLongString(raidInfo.rawCapacity))));
        raidUpdate.setUpdateColumn("CONFIG_CAPACITY", SANCliUtil.covertToTB(validateLongString(raidInfo.configuredCapacity)));
        raidUpdate.setUpdateColumn("USED_CAPACITY", SANCliUtil.covertToTB(validateLongString(raidInfo.usedCapacity)));
        raidUpdate.setUpdateColumn("FREE_CAPACITY", SANCliUtil.covertToTB(validateLongString(raidInfo.freeCapacity)));
        String additionalData = apiUtil.mapToJSON(validateMap(raidInfo.additionalData));
        // Additional data of 50000 characters or more is not written, so the column keeps its
        // previous value rather than being truncated.
        if (additionalData.length() < 50000) {
            raidUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalData);
        }
        Criteria raidCrit = new Criteria(new Column("Raid", "DEVICE_ID"), raidId, 0);
        raidUpdate.setCriteria(raidCrit);
        DataAccess.update(raidUpdate);
        // When the server role is 2, the same update query is also handed to MonitorNotifier.
        if (NmsUtil.getServerRole() == 2) {
            MonitorNotifier.sendUpdateQuery(raidUpdate, 376, 1);
        }
        updateProductInfo(raidId, raidInfo.vendor, raidInfo.model, raidInfo.manufacturer, raidInfo.version, raidInfo.description, raidInfo.serialNumber);
    }

    /**
     * Creates the controller as a container object under the array, using builder.moName as its
     * parent key. Its rows go into dataObject under the new device id, and the controller is
     * recorded by its source id.
     */
    public void addControllerDetails(DataObject dataObject, StorageObject.RaidControllerObject controllerInfo, String moName) throws Exception {
        String controllerName = controllerInfo.name;
        Properties moProps = new Properties();
        moProps.put("name", moName);
        moProps.put("displayName", controllerName);
        moProps.put("parentKey", builder.moName);
        moProps.put("type", "RAIDController");
        moProps.put("isContainer", "true");
        ManagedObject mo = SANUtil.createMO(moProps);
        long deviceId = SANDBUtil.addSanManagedObjectRow(dataObject, mo.getName(), "NULL", validateString(controllerInfo.location), System.currentTimeMillis()+"");
        addControllerRowDetails(dataObject, controllerInfo, deviceId);
        // The source id maps to the new device id; the type 1 entry is recorded separately inside
        // addRaidControllerRow.
        controllerNameIdMap.put(controllerInfo.id, deviceId);
    }

    /**
     * Queues the RaidController row and the controller's ProductInfo row; the description is cut
     * to 500 characters.
     */
    public void addControllerRowDetails(DataObject dataObject, StorageObject.RaidControllerObject controllerInfo, long deviceId) throws Exception {
        addRaidControllerRow(dataObject, deviceId, builder.moid, controllerInfo);
        SANDBUtil.addProductInfoRow(dataObject, deviceId, validateString(controllerInfo.vendor), validateString(controllerInfo.model), validateString(controllerInfo.manufacturer), validateString(controllerInfo.version), validateString(controllerInfo.description, 500), validateString(controllerInfo.serialnumber));
    }

    /**
     * Handles a controller that exists in topology but may lack its RaidController row. If no row
     * matches the device id, the rows are added instead of updated, so an object left without rows
     * gets them back on the next poll.
     */
    public void updateControllerDetails(DataObject dataObject, StorageObject.RaidControllerObject controllerInfo, long controllerId) throws Exception {
        Criteria criteria = new Criteria(new Column("RaidController", "DEVICE_ID"), controllerId, 0);
        String operation = getOperationType("RaidController", criteria);
        // getOperationType also answers "add" when its select fails, so a query error here leads
        // to adding rows.
        if (operation.equals("add")) {
            addControllerRowDetails(dataObject, controllerInfo, controllerId);
        }
        else {
            UpdateQuery controllerUpdate = new UpdateQueryImpl("RaidController");
            controllerUpdate.setUpdateColumn("CONTROLLER_STATE", validateString(controllerInfo.status));
            controllerUpdate.setUpdateColumn("NO_OF_PORTS", controllerInfo.no_ports);
            controllerUpdate.setUpdateColumn("PS_STATUS", validateString(controllerInfo.powersupplystatus));
            controllerUpdate.setUpdateColumn("BATTERY_BACKUP_STATUS", validateString(controllerInfo.batterystatus));
            controllerUpdate.setUpdateColumn("MANAGED_RAID_GROUPS", validateString(controllerInfo.raidgroup));
            controllerUpdate.setUpdateColumn("PHYSICAL_LOCATION", validateString(controllerInfo.location));
            controllerUpdate.setUpdateColumn("PARENTNAME", validateString(controllerInfo.parentName));
            String additionalData = apiUtil.mapToJSON(validateMap(controllerInfo.additionalData));
            if (additionalData.length() < 50000) {
                controllerUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalData);
            }
            Criteria controllerCrit = new Criteria(new Column("RaidController", "DEVICE_ID"), controllerId, 0);
            controllerUpdate.setCriteria(controllerCrit);
            DataAccess.update(controllerUpdate);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.sendUpdateQuery(controllerUpdate, 376, 1);
            }
            // Only the update branch records type 1 here, because the add branch records it
            // through addRaidControllerRow.
            addToTypeVsNameIdMap(1, controllerInfo.id, controllerId);
        }
        controllerNameIdMap.put(controllerInfo.id, controllerId);
    }

    /**
     * Ports are created as non-container objects under the array. The location is fixed to "Not
     * Available" and the port detail and WWN rows are keyed by the new id.
     */
    public void addPortDetails(DataObject dataObject, StorageObject.PortObject portInfo, String moName) throws Exception {
        String portName = portInfo.name;
        Properties moProps = new Properties();
        moProps.put("name", moName);
        moProps.put("displayName", portName);
        moProps.put("parentKey", builder.moName);
        moProps.put("type", "RAIDPort");
        moProps.put("isContainer", "false");
        ManagedObject mo = SANUtil.createMO(moProps);
        long portId = SANDBUtil.addSanManagedObjectRow(dataObject, mo.getName(), "NULL", "Not Available", System.currentTimeMillis()+"");
        addportRowDetails(dataObject,portInfo,portId);
    }

    /**
     * Adds the port detail row, then adds a WWN row only for a non-empty WWN not yet in the map.
     * The map was seeded from the database, so a port WWN already stored for this array is not
     * duplicated.
     */
    public void addportRowDetails(DataObject dataObject,StorageObject.PortObject portInfo,long portId) throws Exception{
        addPortRow(dataObject, portId, builder.moid, portInfo);
        if (portInfo.wwn != null && !portInfo.wwn.isEmpty() && !portWWNIdMap.containsKey(portInfo.wwn)) {
            portWWNIdMap.put(portInfo.wwn, addPortWWNRow(dataObject, builder.moid, portId, portInfo.wwn));
        }
    }

    /**
     * Same add-or-update decision as for controllers, keyed on PORT_ID. The update branch rewrites
     * the detail columns but never touches WWN rows, so a WWN change on a known port is not
     * recorded here.
     */
    public void updatePortDetails(DataObject dataObject, StorageObject.PortObject portInfo, long portId) throws Exception {
        Criteria criteria = new Criteria(new Column("STORAGEPORTDETAILS", "PORT_ID"), portId, 0);
        String operation = getOperationType("STORAGEPORTDETAILS", criteria);
        // The add branch is taken when the topology object exists but its STORAGEPORTDETAILS row
        // does not.
        if (operation.equals("add")) {
            addportRowDetails(dataObject,portInfo,portId);
        }
        else {
            UpdateQuery portUpdate = new UpdateQueryImpl("STORAGEPORTDETAILS");
            portUpdate.setUpdateColumn("STATUS", validateString(portInfo.status));
            portUpdate.setUpdateColumn("SPEED", validateString(portInfo.speed));
            portUpdate.setUpdateColumn("MTU", validateString(portInfo.mtu));
            portUpdate.setUpdateColumn("MAC_ADDRESS", validateString(portInfo.macAddress));
            portUpdate.setUpdateColumn("IQN", validateString(portInfo.iqn));
            portUpdate.setUpdateColumn("PORTTYPEID", portInfo.type);
            portUpdate.setUpdateColumn("PARENTNAME", validateString(portInfo.parentName));
            String additionalData = apiUtil.mapToJSON(validateMap(portInfo.additionalData));
            if (additionalData.length() < 50000) {
                portUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalData);
            }
            Criteria portCrit = new Criteria(new Column("STORAGEPORTDETAILS", "PORT_ID"), portId, 0);
            portUpdate.setCriteria(portCrit);
            DataAccess.update(portUpdate);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.sendUpdateQuery(portUpdate, 376, 1);
            }
            // Updated ports are registered under type 2 so that components parented to a port
            // still resolve on later passes.
            addToTypeVsNameIdMap(2, portInfo.id, portId);
        }
    }

    /**
     * Translates one disk into the property names SANDiskUtil.updateDiskDrives reads. MO_ keys
     * describe the topology object, and the rest are table columns plus control flags. Text fields
     * are normalized to "Not Available" and numeric fields to "0" when missing.
     */
    public Properties handleDiskDetails(StorageObject.DiskObject diskObject, String diskmoName) throws Exception {
        Properties diskProps = new Properties();
        diskProps.put("MO_PARENT_NAME", builder.moName);
        diskProps.put("MO_NAME", diskmoName);
        diskProps.put("MO_DISPLAY_NAME", diskObject.name);
        diskProps.put("MO_TYPE", "DISK");
        diskProps.put("MO_IS_CONTAINER", "false");
        diskProps.put("MO_LOCATION", validateString(diskObject.location));

        diskProps.put("PARENT_ID", builder.moid);
        diskProps.put("DISK_VENDOR", validateString(diskObject.vendor));
        diskProps.put("MANUFACTURER", validateString(diskObject.manufacturer));
        diskProps.put("MODEL", validateString(diskObject.model));
        diskProps.put("FIRMWARE_VERSION", validateString(diskObject.firmwareVersion));
        diskProps.put("SERIAL_NUMBER", validateString(diskObject.serialNumber));
        diskProps.put("DESCRIPTION", validateString(diskObject.description, 500));

        diskProps.put("DISK_TYPE", validateString(diskObject.diskType));
        diskProps.put("RAW_CAPACITY", validateLongString(diskObject.rawCapacity));
        diskProps.put("CONFIGURED_CAPACITY", validateLongString(diskObject.configuredCapacity));
        diskProps.put("USED_CAPACITY", validateLongString(diskObject.usedCapacity));
        diskProps.put("FREE_CAPACITY", validateLongString(diskObject.freeCapacity));
        diskProps.put("ONLINE_STATE", validateString(diskObject.onlineStatus));
        diskProps.put("HEALTH_STATE", validateString(diskObject.healthStatus));
        // An absent or unparseable creation date becomes 0 before formatting. For example,
        // "1700000000000" is formatted as that instant, and "n/a" is logged and formatted as time
        // 0.
        diskProps.put("INSTALL_DATE", milliSectoDate(convertStringToLong(diskObject.creationdate)));
        diskProps.put("SPEED", validateString(diskObject.speed));
        diskProps.put("TEMPERATURE", validateString(diskObject.temperature));
        diskProps.put("POWER_SUPPLY_LEVEL", validateString(diskObject.powerSupplyLevel));
        diskProps.put("POWER_SUPPLY_STATE", validateString(diskObject.powerSupplyStatus));
        diskProps.put("WWN", validateString(diskObject.wwn));
        diskProps.put("UID", validateString(diskObject.id));
        diskProps.put("ASSOCIATED_POOL", validateString(diskObject.associtedPool));

        diskProps.put("PRIMORDIAL", validateString(diskObject.primoridal));
        diskProps.put("ACCESS", validateString(diskObject.access));
        diskProps.put("REMOVAL_CONDITIONS", validateString(diskObject.removalCondition));
        diskProps.put("STATS_KEY", validateString(diskObject.name));
        diskProps.put("ADDITIONAL_DATA", apiUtil.mapToJSON(validateMap(diskObject.additionalData)));
        diskProps.put("isStorageObject", "true");
        // The live type map is passed by reference rather than copied, so the disk writer sees
        // every component recorded up to this call.
        diskProps.put("typeVsNameIdMap", typeVsNameIdMap);
        diskProps.put("PARENTNAME", validateString(diskObject.parentName));
        diskProps.put("PARENTCOMPONENTID", diskObject.parentComponentType);
        // The parent name, not a parent id, is the lookup key here. A disk whose parent was
        // recorded under its name resolves to that row, and otherwise gets -1.
        diskProps.put("PARENTCOMPONENTDETAILID", getStorageComponentDetailID(diskObject.parentComponentType, validateString(diskObject.parentName)));
        diskProps.put("generateDefaultEvent",diskObject.generateDefaultEvent);
        return diskProps;
    }

    /**
     * A host can appear once per parent, for example once per controller that sees it. The name
     * row and each WWN row are written only the first time they are seen, and a detail row is
     * added for each new host and parent pair. For example, host "h1" under controllers A and B
     * gives one name row and two detail rows.
     */
    public void addHostDetails(DataObject dataObject,StorageObject.HostObject hostInfo) throws Exception {
        String name = validateString(hostInfo.name);
        String parentName = validateString(hostInfo.parentName);
        Object host_id = -1;
        // The cache is keyed by the normalized name, so a null or blank name gets one shared host
        // entry called "Not Available".
        if (hostNameIdMap.containsKey(name)) {
            host_id = hostNameIdMap.get(name);
        }
        else {
            host_id = addHostRow(dataObject, builder.moid, name, validateMap(hostInfo.additionalData));
            hostNameIdMap.put(name, host_id);
        }
        // WWN rows are shared across parents, and a WWN already in the map keeps its first host
        // id.
        if (hostInfo.host_wwn != null && !hostInfo.host_wwn.isEmpty() && !hostWWNIdMap.containsKey(hostInfo.host_wwn)) {
            hostWWNIdMap.put(hostInfo.host_wwn, addHostWWNRow(dataObject, host_id, hostInfo.host_wwn));
        }
        // Checking before adding keeps detail rows unique per host and parent within this
        // instance's lifetime.
        if (!checkInMapOfList(host_id, parentName, hostIdParentNameMap)) {
            addHostDetailsRow(dataObject, host_id, parentName, hostInfo);
            addInMapOfList(host_id, parentName, hostIdParentNameMap);
        }
    }

    /**
     * The group row is always added. The group is then linked to each listed host already in
     * hostNameIdMap, and names not seen in processHostDetails are skipped without any log.
     */
    public void addHostGroupDetails(DataObject dataObject,StorageObject.HostGroupObject groupInfo) throws Exception {
        Object hostGroupId = addHostGroupRow(dataObject, groupInfo);
        // An empty host list still leaves the group row in dataObject; only the links are skipped.
        if (groupInfo.hostlist.isEmpty()) {
            return;
        }
        for (String hostName : groupInfo.hostlist) {
            try {
                // Each link has its own try, so one failed link does not stop the rest.
                if (hostNameIdMap.containsKey(hostName)) {
                    addHostGroupToHost(dataObject, builder.moid, hostGroupId,  hostNameIdMap.get(hostName));
                }
            }
            catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * NO_OF_DRIVES is normalized to "0" when missing and then parsed into an Integer. A
     * non-numeric count throws here, out of addRaidDetails, before the later rows are added.
     */
    public void addRaidRow(DataObject dataObject,long deviceId, StorageObject.RaidInfoObject raidInfo) throws Exception {
        Row raidRow = new Row("Raid");
        raidRow.set("DEVICE_ID", deviceId);
        raidRow.set("SYSTEM_INTERFACE", validateString(raidInfo.systemInterface));
        raidRow.set("RAID_LEVEL", validateString(raidInfo.raidLevel));
        raidRow.set("NO_OF_DRIVES", new Integer(validateIntegerString(raidInfo.noOfDrives)));
        raidRow.set("SYSTEM_CAPACITY", String.valueOf(SANCliUtil.covertToTB(validateLongString(raidInfo.rawCapacity))));
        raidRow.set("CONFIG_CAPACITY", SANCliUtil.covertToTB(validateLongString(raidInfo.configuredCapacity)));
        raidRow.set("USED_CAPACITY", SANCliUtil.covertToTB(validateLongString(raidInfo.usedCapacity)));
        raidRow.set("FREE_CAPACITY", SANCliUtil.covertToTB(validateLongString(raidInfo.freeCapacity)));
        addAdditionalDatatoRow(raidRow, apiUtil.mapToJSON(validateMap(raidInfo.additionalData)));
        dataObject.addRow(raidRow);
    }

    /**
     * Writes one StorageAdditionalProps row per key for the device. A null map writes nothing,
     * null values become "Not Available", and a failing entry is logged without stopping the
     * others.
     */
    private void addAdditionalPropsRow(DataObject dataObject, long deviceId, Map<String, String> additionalProps) {
        if (additionalProps != null) {
            for (String key : additionalProps.keySet()) {
                try {
                    Row propRow = new Row("StorageAdditionalProps");
                    propRow.set("MOID", deviceId);
                    propRow.set("PROPNAME", key);
                    propRow.set("PROPVAL", validateString(additionalProps.get(key)));
                    dataObject.addRow(propRow);
                }
                catch (Exception ex) {
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * The chassis source id is normalized before use, so a missing id is both stored and
     * registered as "Not Available". The method returns the row ID, or -1 when building the row
     * fails.
     */
    public Object addChassisRow(DataObject dataObject,StorageObject.ChassisObject chassisInfo) {
        try {
            String chassisId = validateString(chassisInfo.id);
            Row chassisRow = new Row("STORAGECHASSIS");
            chassisRow.set("RAID_ID", builder.moid);
            chassisRow.set("CHASSISID", chassisId);
            chassisRow.set("CHASSIS_NAME", validateString(chassisInfo.name));
            chassisRow.set("TYPE", validateString(chassisInfo.type));
            chassisRow.set("STATUS", validateString(chassisInfo.status));
            chassisRow.set("MODEL", validateString(chassisInfo.model));
            chassisRow.set("MANUFACTURER", validateString(chassisInfo.manufacturer));
            chassisRow.set("SERIAL_NO", validateString(chassisInfo.serialNumber));
            chassisRow.set("PARENTNAME", validateString(chassisInfo.parentName));
            addAdditionalDatatoRow(chassisRow, apiUtil.mapToJSON(validateMap(chassisInfo.additionalData)));
            setParentComponents(chassisRow, chassisInfo.parentComponentType, validateString(chassisInfo.parentId), null);
            // The ID is read from the new row before it is added to dataObject; that same value is
            // what child components resolve to through the type 4 map.
            addToTypeVsNameIdMap(4, chassisId, chassisRow.get("ID"));
            dataObject.addRow(chassisRow);
            return chassisRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Exceptions are logged and not rethrown despite the throws clause, so a failed controller row
     * does not stop the ProductInfo row added after it.
     */
    public void addRaidControllerRow(DataObject dataObject, long deviceId, long raidId, StorageObject.RaidControllerObject controllerInfo) throws Exception {
        try {
            Row controllerRow = new Row("RaidController");
            controllerRow.set("DEVICE_ID", deviceId);
            controllerRow.set("RAID_ID", raidId);
            controllerRow.set("CONTROLLER_NAME", controllerInfo.name);
            controllerRow.set("CONTROLLER_STATE", validateString(controllerInfo.status));
            controllerRow.set("NO_OF_PORTS", controllerInfo.no_ports);
            controllerRow.set("PS_STATUS", validateString(controllerInfo.powersupplystatus));
            controllerRow.set("BATTERY_BACKUP_STATUS", validateString(controllerInfo.batterystatus));
            controllerRow.set("MANAGED_RAID_GROUPS", validateString(controllerInfo.raidgroup));
            controllerRow.set("PHYSICAL_LOCATION", validateString(controllerInfo.location));
            controllerRow.set("PARENTNAME", validateString(controllerInfo.parentName));
            setParentComponents(controllerRow, controllerInfo.parentComponentType, validateString(controllerInfo.parentId), null);
            // Registered under the raw controller id, not the normalized one, so a null id maps
            // under a null key.
            addToTypeVsNameIdMap(1, controllerInfo.id, deviceId);
            addAdditionalDatatoRow(controllerRow, apiUtil.mapToJSON(validateMap(controllerInfo.additionalData)));
            dataObject.addRow(controllerRow);
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Port rows reference the port's topology id, and the type 2 entry maps the source port id to
     * that same id, not to the row's ID column.
     */
    public Object addPortRow(DataObject dataObject,long portId, long raidId, StorageObject.PortObject portInfo) {
        try {
            Row portRow = new Row("STORAGEPORTDETAILS");
            portRow.set("PORT_ID", portId);
            portRow.set("RAID_ID", raidId);
            portRow.set("PORT_NAME", portInfo.name);
            portRow.set("STATUS", validateString(portInfo.status));
            portRow.set("PORTTYPEID", portInfo.type);
            portRow.set("SPEED", validateString(portInfo.speed));
            portRow.set("MAC_ADDRESS", validateString(portInfo.macAddress));
            portRow.set("MTU", validateString(portInfo.mtu));
            portRow.set("IQN", validateString(portInfo.iqn));
            portRow.set("PARENTNAME", validateString(portInfo.parentName));
            setParentComponents(portRow, portInfo.parentComponentType, validateString(portInfo.parentId), null);
            addAdditionalDatatoRow(portRow, apiUtil.mapToJSON(validateMap(portInfo.additionalData)));
            dataObject.addRow(portRow);
            addToTypeVsNameIdMap(2, portInfo.id, portId);
            return portRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Stores ids rather than WWN strings. Both lookups are guaranteed to hit because
     * processPortConnectionDetails checks both maps before calling.
     */
    public void addPortInitiatorRow(DataObject dataObject, StorageObject.PortConnectionObject portconInfo) {
        try {
            Row portConRow = new Row("STORAGEPORTINITIATOR");
            portConRow.set("RAID_ID", builder.moid);
            portConRow.set("PORTNAME", validateString(portconInfo.portName));
            portConRow.set("PORT_IQN", validateString(portconInfo.port_iqn));
            portConRow.set("PORTAL", validateString(portconInfo.portal));
            portConRow.set("HOST_IQN", validateString(portconInfo.hostiqn));
            // PORTWWN_ID and HOSTWWN_ID take the ids recorded when the WWN rows were added or
            // seeded.
            portConRow.set("PORTWWN_ID", portWWNIdMap.get(portconInfo.port_wwn));
            portConRow.set("HOSTWWN_ID", hostWWNIdMap.get(portconInfo.hostwwn));
            addAdditionalDatatoRow(portConRow, apiUtil.mapToJSON(validateMap(portconInfo.additionalData)));
            addToTypeVsNameIdMap(24, portconInfo.id, portConRow.get("ID"));
            dataObject.addRow(portConRow);
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * HARDWARETYPEID is taken as given from the source object; only the id and text fields are
     * normalized. A failure logs and drops just this row.
     */
    public void addHardwareRow(DataObject dataObject,StorageObject.HardwareObject hardwareInfo) {
        try {
            String hardwareId = validateString(hardwareInfo.id);
            Row hardwareRow = new Row("STORAGEHARDWAREDETAILS");
            hardwareRow.set("RAID_ID", builder.moid);
            hardwareRow.set("HARDWARETYPEID", hardwareInfo.hardwareType);
            hardwareRow.set("HARDWAREID", hardwareId);
            hardwareRow.set("HARDWARENAME", validateString(hardwareInfo.name));
            hardwareRow.set("LOCATION", validateString(hardwareInfo.location));
            hardwareRow.set("STATUS", validateString(hardwareInfo.status));
            hardwareRow.set("CURRENT_VALUE", validateString(hardwareInfo.currentValue));
            hardwareRow.set("PARENTNAME", validateString(hardwareInfo.parentName));
            setParentComponents(hardwareRow, hardwareInfo.parentComponentType, validateString(hardwareInfo.parentId), null);
            addAdditionalDatatoRow(hardwareRow, apiUtil.mapToJSON(validateMap(hardwareInfo.additionalData)));
            addToTypeVsNameIdMap(5, hardwareId, hardwareRow.get("ID"));
            dataObject.addRow(hardwareRow);
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Counts go through convertStringToInteger, so a missing or non-numeric volume or snapshot
     * count is stored as 0. Capacities stay as trimmed strings or "0".
     */
    public Object addStoragePoolRow(DataObject dataObject,StorageObject.StoragePool poolInfo) {
        try {
            String poolId = validateString(poolInfo.id);
            Row poolRow = new Row("STORAGEPOOLDETAILS");
            poolRow.set("RAID_ID", builder.moid);
            poolRow.set("POOLID", poolId);
            poolRow.set("POOL_NAME", validateString(poolInfo.name));
            poolRow.set("TYPE", validateString(poolInfo.type));
            poolRow.set("TOTAL_CAPACITY", validateLongString(poolInfo.totalCapacity));
            poolRow.set("USED_CAPACITY", validateLongString(poolInfo.usedCapacity));
            poolRow.set("FREE_CAPACITY", validateLongString(poolInfo.freeCapacity));
            poolRow.set("PRIMORDIAL", validateString(poolInfo.primoridal));
            // For example, a volume count of " 12 " becomes 12, "N/A" is logged and becomes 0, and
            // "Not Available" becomes 0 without a log.
            poolRow.set("NO_OF_VOLUMES", convertStringToInteger(poolInfo.no_volumes));
            poolRow.set("NO_OF_SNAPSHOT", convertStringToInteger(poolInfo.no_snapshots));
            poolRow.set("PARENTNAME", validateString(poolInfo.parentName));
            addAdditionalDatatoRow(poolRow, apiUtil.mapToJSON(validateMap(poolInfo.additionalData)));
            setParentComponents(poolRow, poolInfo.parentComponentType, validateString(poolInfo.parentId), null);
            addToTypeVsNameIdMap(8, poolId, poolRow.get("ID"));
            dataObject.addRow(poolRow);
            return poolRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Registers the volume under type 9 by its normalized id, so components naming the volume as
     * parent resolve to this row's ID.
     */
    public Object addVolumeRow(DataObject dataObject,StorageObject.VolumeObject volumeInfo) {
        try {
            String volumeId = validateString(volumeInfo.id);
            Row volumeRow = new Row("STORAGEVOLUMEINFO");
            volumeRow.set("RAID_ID", builder.moid);
            volumeRow.set("VOLUME_NAME", validateString(volumeInfo.name));
            volumeRow.set("VOLUMEID", volumeId);
            volumeRow.set("SERIALNUMBER", validateString(volumeInfo.serialNumber));
            // Creation time is normalized to "0" when missing, then parsed and formatted.
            // Non-numeric text makes Long.parseLong throw, and this method's catch logs it and
            // returns -1 without adding the row.
            volumeRow.set("CREATION_TIME", milliSectoDate(validateLongString(volumeInfo.creationTime)));
            volumeRow.set("TOTAL_CAPACITY", validateLongString(volumeInfo.totalCapacity));
            volumeRow.set("FREE_CAPACITY", validateLongString(volumeInfo.freeCapacity));
            volumeRow.set("USED_CAPACITY", validateLongString(volumeInfo.usedCapacity));
            volumeRow.set("BANDWIDTH_LIMIT", validateString(volumeInfo.bandwidthlimit));
            volumeRow.set("NO_OF_SNAPSHOT", convertStringToInteger(volumeInfo.noOfsnapshot));
            volumeRow.set("STATUS", validateString(volumeInfo.status));
            volumeRow.set("PARENTNAME", validateString(volumeInfo.parentName));
            addAdditionalDatatoRow(volumeRow, apiUtil.mapToJSON(validateMap(volumeInfo.additionalData)));
            setParentComponents(volumeRow, volumeInfo.parentComponentType, validateString(volumeInfo.parentId), null);
            addToTypeVsNameIdMap(9, volumeId, volumeRow.get("ID"));
            dataObject.addRow(volumeRow);
            return volumeRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * noOfVolumes is written as given; only the id, name and size fields are normalized.
     */
    public Object addVolumeGroupRow(DataObject dataObject, StorageObject.VolumeGroupObject groupInfo) {
        try {
            String groupId = validateString(groupInfo.id);
            Row groupRow = new Row("STORAGEVOLUMEGROUP");
            groupRow.set("RAID_ID", builder.moid);
            groupRow.set("VOLUMEGROUPID", groupId);
            groupRow.set("VOLUMEGROUP_NAME", validateString(groupInfo.name));
            groupRow.set("NO_OF_VOLUMES", groupInfo.noOfVolumes);
            groupRow.set("SIZE", validateLongString(groupInfo.size));
            groupRow.set("USED_SPACE", validateLongString(groupInfo.usedspace));
            groupRow.set("PARENTNAME", validateString(groupInfo.parentName));
            addAdditionalDatatoRow(groupRow, apiUtil.mapToJSON(validateMap(groupInfo.additionalData)));
            setParentComponents(groupRow, groupInfo.parentComponentType, validateString(groupInfo.parentId), null);
            addToTypeVsNameIdMap(11, groupId, groupRow.get("ID"));
            dataObject.addRow(groupRow);
            return groupRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Same time handling as volumes: a missing creation time is formatted as 0, and non-numeric
     * text drops the row through the catch.
     */
    public Object addVolumeSnapshotRow(DataObject dataObject, StorageObject.SnapshotObject snapInfo) {
        try {
            Row snapRow = new Row("STORAGESNAPSHOTDETAILS");
            String snapId = validateString(snapInfo.id);
            snapRow.set("RAID_ID", builder.moid);
            snapRow.set("SNAPSHOT_NAME", validateString(snapInfo.name));
            snapRow.set("SNAPSHOTID", snapId);
            snapRow.set("SERIALNUMBER", validateString(snapInfo.serialNumber));
            snapRow.set("CREATION_TIME", milliSectoDate(validateLongString(snapInfo.creationTime)));
            snapRow.set("SIZE", validateString(snapInfo.size));
            snapRow.set("PARENTNAME", validateString(snapInfo.parentName));
            addAdditionalDatatoRow(snapRow, apiUtil.mapToJSON(validateMap(snapInfo.additionalData)));
            setParentComponents(snapRow, snapInfo.parentComponentType, validateString(snapInfo.parentId), null);
            addToTypeVsNameIdMap(12, snapId, snapRow.get("ID"));
            dataObject.addRow(snapRow);
            return snapRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Writes only the name and additional data, with no normalization of the map beyond what the
     * caller passes. Returns the row ID that addHostDetails caches, or -1 on failure.
     */
    public Object addHostRow(DataObject dataObject,long raidId,String name, Map additionalData) {
        try {
            Row hostRow = new Row("STORAGEHOSTNAME");
            hostRow.set("RAID_ID", raidId);
            hostRow.set("HOST_NAME", name);
            hostRow.set("ADDITIONAL_DATA", apiUtil.mapToJSON(additionalData));
            dataObject.addRow(hostRow);
            return hostRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * The host's IQN is folded into additionalData before serialization, which mutates the
     * caller's HostObject. A null IQN is stored as a null entry in that map.
     */
    public void addHostDetailsRow(DataObject dataObject, Object hostId, String parentName, StorageObject.HostObject hostInfo) {
        try {
            Row hostRow = new Row("STORAGEHOSTDETAILS");
            hostRow.set("HOST_ID", hostId);
            hostRow.set("PARENT_NAME", parentName);
            hostRow.set("HOST_GROUP", validateString(hostInfo.hostGroup));
            hostRow.set("LUN", validateString(hostInfo.lun));
            // Target ports are joined with commas; a null or empty array leaves the column null.
            hostRow.set("TARGET_PORT", arrayToString(hostInfo.target_port));
            hostRow.set("CONNECTIONTYPE", validateString(hostInfo.connectionType));
            hostRow.set("ROLE", validateString(hostInfo.role));
            hostRow.set("CONNECTIONSTATUS", validateString(hostInfo.connectionStatus));
            // The port reference is resolved through the type 2 map, so ports must have been
            // processed in this instance for this to be anything other than -1.
            hostRow.set("PORTID", getStorageComponentDetailID(2, hostInfo.portDeviceId));
            hostRow.set("PARENTNAME", validateString(hostInfo.parentName));
            hostInfo.additionalData = hostInfo.additionalData == null ? new HashMap() : hostInfo.additionalData;
            hostInfo.additionalData.put("host_iqn", hostInfo.host_iqn);
            addAdditionalDatatoRow(hostRow, apiUtil.mapToJSON(validateMap(hostInfo.additionalData)));
            setParentComponents(hostRow, hostInfo.parentComponentType, validateString(hostInfo.parentId), null);
            // Registered under type 6 by the source host id, pointing at the shared name row id,
            // so several source ids can map to the same host row.
            addToTypeVsNameIdMap(6, hostInfo.id, hostId);
            dataObject.addRow(hostRow);
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * The folder id is stored and registered raw, without validateString, unlike most other
     * components.
     */
    public void addFolderRow(DataObject dataObject, StorageObject.FolderObject folderInfo) {
        try {
            Row folderRow = new Row("STORAGEFOLDERINFO");
            folderRow.set("RAID_ID", builder.moid);
            folderRow.set("FOLDER_ID", folderInfo.id);
            folderRow.set("FOLDER_NAME", validateString(folderInfo.name));
            folderRow.set("TOTAL_CAPACITY", validateLongString(folderInfo.totalCapacity));
            folderRow.set("FREE_CAPACITY", validateLongString(folderInfo.freeCapacity));
            folderRow.set("USED_CAPACITY", validateLongString(folderInfo.usedCapacity));
            folderRow.set("NO_OF_VOLUMES", convertStringToInteger(folderInfo.no_volume));
            folderRow.set("NO_OF_SNAPSHOT", convertStringToInteger(folderInfo.no_snapshot));
            folderRow.set("PARENTNAME", validateString(folderInfo.parentName));
            addAdditionalDatatoRow(folderRow, apiUtil.mapToJSON(validateMap(folderInfo.additionalData)));
            setParentComponents(folderRow, folderInfo.parentComponentType, validateString(folderInfo.parentId), null);
            addToTypeVsNameIdMap(10, folderInfo.id, folderRow.get("ID"));
            dataObject.addRow(folderRow);
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Returns the row ID that addHostGroupDetails uses as HOSTGROUP_ID for its link rows, or -1 if
     * the row could not be built.
     */
    public Object addHostGroupRow(DataObject dataObject, StorageObject.HostGroupObject groupInfo) {
        try {
            Row hostGroupRow = new Row("STORAGEHOSTGROUP");
            String hgId = validateString(groupInfo.id);
            hostGroupRow.set("RAID_ID", builder.moid);
            hostGroupRow.set("HGID", hgId);
            hostGroupRow.set("HOSTGROUP_NAME", validateString(groupInfo.name));
            hostGroupRow.set("TOTALUSEDSPACE", validateString(groupInfo.totalusedSpace));
            hostGroupRow.set("PARENTNAME", validateString(groupInfo.parentName));
            addAdditionalDatatoRow(hostGroupRow, apiUtil.mapToJSON(validateMap(groupInfo.additionalData)));
            setParentComponents(hostGroupRow, groupInfo.parentComponentType, validateString(groupInfo.parentId), null);
            addToTypeVsNameIdMap(13, hgId, hostGroupRow.get("ID"));
            dataObject.addRow(hostGroupRow);
            return hostGroupRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * One link row per group and host pair. Duplicates are not checked here, so a host listed
     * twice in a group gets two links.
     */
    public void addHostGroupToHost(DataObject dataObject,long raidId, Object hostGroupId, Object hostId) {
        try {
            Row hostGroupToHostRow = new Row("STORAGEHOSTGROUPTOHOST");
            hostGroupToHostRow.set("RAID_ID", raidId);
            hostGroupToHostRow.set("HOSTGROUP_ID", hostGroupId);
            hostGroupToHostRow.set("HOST_ID", hostId);
            dataObject.addRow(hostGroupToHostRow);
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Returns the new row ID, which becomes the value stored in portWWNIdMap for this WWN, or -1
     * on failure.
     */
    public Object addPortWWNRow(DataObject dataObject,long raidId, long portId, String portWWN) {
        try {
            Row portWWNRow = new Row("STORAGEPORTWWN");
            portWWNRow.set("RAID_ID", raidId);
            portWWNRow.set("PORT_ID", portId);
            portWWNRow.set("PORT_WWN", portWWN);
            dataObject.addRow(portWWNRow);
            return portWWNRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Host WWN rows carry no RAID_ID; they are tied to the array only through the host row.
     */
    public Object addHostWWNRow(DataObject dataObject, Object hostId, String hostWWN) {
        try {
            Row hostWWNRow = new Row("STORAGEHOSTWWN");
            hostWWNRow.set("HOST_ID", hostId);
            hostWWNRow.set("HOST_WWN", hostWWN);
            dataObject.addRow(hostWWNRow);
            return hostWWNRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Capacity goes to the SIZE column as normalized text, not as a number.
     */
    public Object addMemoryRow(DataObject dataObject, StorageObject.MemoryObject memoryInfo) {
        try {
            Row memoryRow = new Row("STORAGEMEMORYDETAILS");
            String memoryId = validateString(memoryInfo.id);
            memoryRow.set("RAID_ID", builder.moid);
            memoryRow.set("MEMORYID", memoryId);
            memoryRow.set("MEMORY_NAME", validateString(memoryInfo.name));
            memoryRow.set("STATUS", validateString(memoryInfo.status));
            memoryRow.set("TYPE", validateString(memoryInfo.type));
            memoryRow.set("SIZE", validateString(memoryInfo.capacity));
            memoryRow.set("PARENTNAME", validateString(memoryInfo.parentName));
            addAdditionalDatatoRow(memoryRow, apiUtil.mapToJSON(validateMap(memoryInfo.additionalData)));
            setParentComponents(memoryRow, memoryInfo.parentComponentType, validateString(memoryInfo.parentId), null);
            addToTypeVsNameIdMap(14, memoryId, memoryRow.get("ID"));
            dataObject.addRow(memoryRow);
            return memoryRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Drive and port counts are written as given; capacities are normalized to trimmed strings or
     * "0".
     */
    public Object addNodeRow(DataObject dataObject, StorageObject.NodeObject nodeInfo) {
        try {
            Row nodeRow = new Row("STORAGENODEDETAILS");
            String nodeId = validateString(nodeInfo.id);
            nodeRow.set("RAID_ID", builder.moid);
            nodeRow.set("NODEID", nodeId);
            nodeRow.set("NODE_NAME", validateString(nodeInfo.name));
            nodeRow.set("NO_OF_DRIVES", nodeInfo.noOfDrives);
            nodeRow.set("NO_OF_PORTS", nodeInfo.noOfPorts);
            nodeRow.set("TOTAL_CAPACITY", validateLongString(nodeInfo.totalCapacity));
            nodeRow.set("USED_CAPACITY", validateLongString(nodeInfo.usedCapacity));
            nodeRow.set("FREE_CAPACITY", validateLongString(nodeInfo.freeCapacity));
            nodeRow.set("STATUS", validateString(nodeInfo.status));
            nodeRow.set("PARENTNAME", validateString(nodeInfo.parentName));
            addAdditionalDatatoRow(nodeRow, apiUtil.mapToJSON(validateMap(nodeInfo.additionalData)));
            setParentComponents(nodeRow, nodeInfo.parentComponentType, validateString(nodeInfo.parentId), null);
            addToTypeVsNameIdMap(3, nodeId, nodeRow.get("ID"));
            dataObject.addRow(nodeRow);
            return nodeRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * The health and running status columns use the long-string normalizer, so a missing status is
     * stored as "0" rather than "Not Available". The description is cut to 1000 characters.
     */
    public Object addLunRow(DataObject dataObject, StorageObject.LunObject lunInfo) {
        try {
            Row lunRow = new Row("STORAGELUNDETAILS");
            String lunId = validateString(lunInfo.id);
            lunRow.set("RAID_ID", builder.moid);
            lunRow.set("LUNID", lunId);
            lunRow.set("LUN_NAME", validateString(lunInfo.name));
            lunRow.set("LUN_TYPE", validateString(lunInfo.type));
            lunRow.set("DESCRIPTION", validateString(lunInfo.description, 1000));
            lunRow.set("HEALTH_STATUS", validateLongString(lunInfo.healthstatus));
            lunRow.set("ONLINE_STATUS", validateLongString(lunInfo.runningstatus));
            lunRow.set("TOTAL_CAPACITY", validateLongString(lunInfo.configuredCapacity));
            lunRow.set("USED_CAPACITY", validateLongString(lunInfo.usedCapacity));
            lunRow.set("FREE_CAPACITY", validateLongString(lunInfo.freeCapacity));
            lunRow.set("SERIALNUMBER", validateString(lunInfo.serialNumber));
            lunRow.set("PARENTNAME", validateString(lunInfo.parentName));
            addAdditionalDatatoRow(lunRow, apiUtil.mapToJSON(validateMap(lunInfo.additionalData)));
            setParentComponents(lunRow, lunInfo.parentComponentType, validateString(lunInfo.parentId), null);
            addToTypeVsNameIdMap(15, lunId, lunRow.get("ID"));
            dataObject.addRow(lunRow);
            return lunRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Follows the LUN layout, including the "0" default for status columns, under type 16.
     */
    public Object addLunGroupRow(DataObject dataObject, StorageObject.LunGroupObject lungroupInfo) {
        try {
            Row lungroupRow = new Row("STORAGELUNGROUPDETAILS");
            String lungroupId = validateString(lungroupInfo.id);
            lungroupRow.set("RAID_ID", builder.moid);
            lungroupRow.set("LUNGROUPID", lungroupId);
            lungroupRow.set("LUNGROUP_NAME", validateString(lungroupInfo.name));
            lungroupRow.set("LUNGROUP_TYPE", validateString(lungroupInfo.type));
            lungroupRow.set("DESCRIPTION", validateString(lungroupInfo.description, 1000));
            lungroupRow.set("HEALTH_STATUS", validateLongString(lungroupInfo.healthstatus));
            lungroupRow.set("ONLINE_STATUS", validateLongString(lungroupInfo.runningstatus));
            lungroupRow.set("TOTAL_CAPACITY", validateLongString(lungroupInfo.configuredCapacity));
            lungroupRow.set("USED_CAPACITY", validateLongString(lungroupInfo.usedCapacity));
            lungroupRow.set("FREE_CAPACITY", validateLongString(lungroupInfo.freeCapacity));
            lungroupRow.set("PARENTNAME", validateString(lungroupInfo.parentName));
            addAdditionalDatatoRow(lungroupRow, apiUtil.mapToJSON(validateMap(lungroupInfo.additionalData)));
            setParentComponents(lungroupRow, lungroupInfo.parentComponentType, validateString(lungroupInfo.parentId), null);
            addToTypeVsNameIdMap(16, lungroupId, lungroupRow.get("ID"));
            dataObject.addRow(lungroupRow);
            return lungroupRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Both total and configured capacity are stored, each defaulting to "0". The read-only flag
     * and IO priority are kept as normalized text.
     */
    public Object addFileRow(DataObject dataObject, StorageObject.FileSystemObject fileInfo) {
        try {
            Row fileRow = new Row("STORAGEFILESYSTEMDETAILS");
            String fileId = validateString(fileInfo.id);
            fileRow.set("RAID_ID", builder.moid);
            fileRow.set("FILEID", fileId);
            fileRow.set("FILE_NAME", validateString(fileInfo.name));
            fileRow.set("FILE_TYPE", validateString(fileInfo.type));
            fileRow.set("STATUS", validateString(fileInfo.status));
            fileRow.set("TOTAL_CAPACITY", validateLongString(fileInfo.totalCapacity));
            fileRow.set("CONFIGURED_CAPACITY", validateLongString(fileInfo.configuredCapacity));
            fileRow.set("USED_CAPACITY", validateLongString(fileInfo.usedCapacity));
            fileRow.set("FREE_CAPACITY", validateLongString(fileInfo.freeCapacity));
            fileRow.set("ISREADONLY", validateString(fileInfo.isReadonly));
            fileRow.set("IOPRIORITY", validateString(fileInfo.ioPriority));
            fileRow.set("PARENTNAME", validateString(fileInfo.parentName));
            addAdditionalDatatoRow(fileRow, apiUtil.mapToJSON(validateMap(fileInfo.additionalData)));
            setParentComponents(fileRow, fileInfo.parentComponentType, validateString(fileInfo.parentId), null);
            addToTypeVsNameIdMap(17, fileId, fileRow.get("ID"));
            dataObject.addRow(fileRow);
            return fileRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * PATH goes through the long-string normalizer, so a missing path is stored as "0" while a
     * present one is kept as trimmed text.
     */
    public Object addSharedRow(DataObject dataObject, StorageObject.SharedObject sharedInfo) {
        try {
            Row sharedRow = new Row("STORAGESHAREDINFO");
            String sharedId = validateString(sharedInfo.id);
            sharedRow.set("RAID_ID", builder.moid);
            sharedRow.set("SHAREDID", sharedId);
            sharedRow.set("SHARED_NAME", validateString(sharedInfo.name));
            sharedRow.set("SHARED_TYPE", validateString(sharedInfo.type));
            sharedRow.set("STATUS", validateString(sharedInfo.status));
            sharedRow.set("DESCRIPTION", validateString(sharedInfo.description, 1000));
            sharedRow.set("PATH", validateLongString(sharedInfo.path));
            sharedRow.set("PARENTNAME", validateString(sharedInfo.parentName));
            addAdditionalDatatoRow(sharedRow, apiUtil.mapToJSON(validateMap(sharedInfo.additionalData)));
            setParentComponents(sharedRow, sharedInfo.parentComponentType, validateString(sharedInfo.parentId), null);
            addToTypeVsNameIdMap(18, sharedId, sharedRow.get("ID"));
            dataObject.addRow(sharedRow);
            return sharedRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Drive count is written as given; the three capacities default to "0" when missing.
     */
    public Object addDiskPoolRow(DataObject dataObject, StorageObject.DiskPoolObject diskPoolInfo) {
        try {
            Row diskPoolRow = new Row("STORAGEDISKPOOLDETAILS");
            String diskPoolId = validateString(diskPoolInfo.id);
            diskPoolRow.set("RAID_ID", builder.moid);
            diskPoolRow.set("DISKPOOLID", diskPoolId);
            diskPoolRow.set("DISKPOOL_NAME", validateString(diskPoolInfo.name));
            diskPoolRow.set("DISKPOOL_TYPE", validateString(diskPoolInfo.type));
            diskPoolRow.set("STATUS", validateString(diskPoolInfo.status));
            diskPoolRow.set("TOTAL_CAPACITY", validateLongString(diskPoolInfo.totalcapacity));
            diskPoolRow.set("USED_CAPACITY", validateLongString(diskPoolInfo.usedcapacity));
            diskPoolRow.set("FREE_CAPACITY", validateLongString(diskPoolInfo.freecapacity));
            diskPoolRow.set("NO_OF_DRIVES", diskPoolInfo.no_of_disks);
            diskPoolRow.set("PARENTNAME", validateString(diskPoolInfo.parentName));
            addAdditionalDatatoRow(diskPoolRow, apiUtil.mapToJSON(validateMap(diskPoolInfo.additionalData)));
            setParentComponents(diskPoolRow, diskPoolInfo.parentComponentType, validateString(diskPoolInfo.parentId), null);
            addToTypeVsNameIdMap(19, diskPoolId, diskPoolRow.get("ID"));
            dataObject.addRow(diskPoolRow);
            return diskPoolRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Drive and volume counts are written as given; the row registers under type 20 for components
     * parented to the aggregate.
     */
    public Object addAggregateRow(DataObject dataObject, StorageObject.AggregateObject aggregateInfo) {
        try {
            Row aggregateRow = new Row("STORAGEAGGREGATEDETAILS");
            String aggregateId = validateString(aggregateInfo.id);
            aggregateRow.set("RAID_ID", builder.moid);
            aggregateRow.set("AGGREGATEID", aggregateId);
            aggregateRow.set("AGGREGATE_NAME", validateString(aggregateInfo.name));
            aggregateRow.set("AGGREGATE_TYPE", validateString(aggregateInfo.type));
            aggregateRow.set("STATUS", validateString(aggregateInfo.status));
            aggregateRow.set("TOTAL_CAPACITY", validateLongString(aggregateInfo.totalcapacity));
            aggregateRow.set("USED_CAPACITY", validateLongString(aggregateInfo.usedcapacity));
            aggregateRow.set("FREE_CAPACITY", validateLongString(aggregateInfo.freecapacity));
            aggregateRow.set("NO_OF_DRIVES", aggregateInfo.no_of_drives);
            aggregateRow.set("NO_OF_VOLUMES", aggregateInfo.no_of_volumes);
            aggregateRow.set("PARENTNAME", validateString(aggregateInfo.parentName));
            addAdditionalDatatoRow(aggregateRow, apiUtil.mapToJSON(validateMap(aggregateInfo.additionalData)));
            setParentComponents(aggregateRow, aggregateInfo.parentComponentType, validateString(aggregateInfo.parentId), null);
            addToTypeVsNameIdMap(20, aggregateId, aggregateRow.get("ID"));
            dataObject.addRow(aggregateRow);
            return aggregateRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Export policy and status are normalized text; the row registers under type 22.
     */
    public Object addQtreeRow(DataObject dataObject, StorageObject.QtreeObject qtreeInfo) {
        try {
            Row qtreeRow = new Row("STORAGEQTREEDETAILS");
            String qtreeId = validateString(qtreeInfo.id);
            qtreeRow.set("RAID_ID", builder.moid);
            qtreeRow.set("QTREEID", qtreeId);
            qtreeRow.set("QTREE_NAME", validateString(qtreeInfo.name));
            qtreeRow.set("EXPORT_POLICY", validateString(qtreeInfo.exportPolicy));
            qtreeRow.set("STATUS", validateString(qtreeInfo.status));
            qtreeRow.set("PARENTNAME", validateString(qtreeInfo.parentName));
            addAdditionalDatatoRow(qtreeRow, apiUtil.mapToJSON(validateMap(qtreeInfo.additionalData)));
            setParentComponents(qtreeRow, qtreeInfo.parentComponentType, validateString(qtreeInfo.parentId), null);
            addToTypeVsNameIdMap(22, qtreeId, qtreeRow.get("ID"));
            dataObject.addRow(qtreeRow);
            return qtreeRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Mapping views have no parent columns, so setParentComponents is not called; only the id,
     * name, description and additional data are stored.
     */
    public Object addMapViewRow(DataObject dataObject, StorageObject.MappingViewObject mapViewInfo) {
        try {
            Row mapViewRow = new Row("STORAGEMAPPINGVIEW");
            String mapViewId = validateString(mapViewInfo.id);
            mapViewRow.set("RAID_ID", builder.moid);
            mapViewRow.set("VIEWID", mapViewId);
            mapViewRow.set("DESCRIPTION", validateString(mapViewInfo.description, 1000));
            mapViewRow.set("VIEWNAME", validateString(mapViewInfo.name));
            addAdditionalDatatoRow(mapViewRow, apiUtil.mapToJSON(validateMap(mapViewInfo.additionalData)));
            addToTypeVsNameIdMap(23, mapViewId, mapViewRow.get("ID"));
            dataObject.addRow(mapViewRow);
            return mapViewRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Disk count is written as given, while health and running state are normalized text; the row
     * registers under type 25.
     */
    public Object addShelfRow(DataObject dataObject, StorageObject.ShelfObject shelfInfo) {
        try {
            Row shelfRow = new Row("STORAGESHELFDETAILS");
            String shelfId = validateString(shelfInfo.id);
            shelfRow.set("RAID_ID", builder.moid);
            shelfRow.set("SHELFID", shelfId);
            shelfRow.set("SHELFNAME", validateString(shelfInfo.name));
            shelfRow.set("MODEL", validateString(shelfInfo.model));
            shelfRow.set("LOCATION", validateString(shelfInfo.location));
            shelfRow.set("HEALTH_STATUS", validateString(shelfInfo.healthstate));
            shelfRow.set("RUNNING_STATUS", validateString(shelfInfo.onlineState));
            shelfRow.set("VENDOR", validateString(shelfInfo.vendor));
            shelfRow.set("SERIALNUMBER", validateString(shelfInfo.serialNumber));
            shelfRow.set("NO_OF_DRIVES", shelfInfo.diskCount);
            shelfRow.set("PARENTNAME", validateString(shelfInfo.parentName));
            addAdditionalDatatoRow(shelfRow, apiUtil.mapToJSON(validateMap(shelfInfo.additionalData)));
            setParentComponents(shelfRow, shelfInfo.parentComponentType, validateString(shelfInfo.parentId), null);
            addToTypeVsNameIdMap(25, shelfId, shelfRow.get("ID"));
            dataObject.addRow(shelfRow);
            return shelfRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Type and status are normalized text; the row registers under type 26 so components inside a
     * virtual server can name it as parent.
     */
    public Object addVServerRow(DataObject dataObject, StorageObject.VServerObject vServerInfo) {
        try {
            Row vServerRow = new Row("STORAGEVSERVERDETAILS");
            String vServerId = validateString(vServerInfo.id);
            vServerRow.set("RAID_ID", builder.moid);
            vServerRow.set("VSERVERID", vServerId);
            vServerRow.set("VSERVERNAME", validateString(vServerInfo.name));
            vServerRow.set("TYPE", validateString(vServerInfo.type));
            vServerRow.set("STATUS", validateString(vServerInfo.status));
            vServerRow.set("PARENTNAME", validateString(vServerInfo.parentName));
            addAdditionalDatatoRow(vServerRow, apiUtil.mapToJSON(validateMap(vServerInfo.additionalData)));
            setParentComponents(vServerRow, vServerInfo.parentComponentType, validateString(vServerInfo.parentId), null);
            addToTypeVsNameIdMap(26, vServerId, vServerRow.get("ID"));
            dataObject.addRow(vServerRow);
            return vServerRow.get("ID");
        }
        catch (Exception e) {
            out.throwing(e);
            return -1;
        }
    }

    /**
     * Writes one row per subcomponent, or a single row without SUBCOMPONENTID when the list is
     * empty. For example, subComponents [5, 7] give two rows with 5 and 7 and leave the caller's
     * list empty. A failure partway keeps the rows already added.
     */
    public void addSCMappingRow(DataObject dataObject, StorageObject.StorageComponentMapping componentMappingInfo) {
        try {
            do {
                Row componentMappingRow = new Row("StorageComponentMapping");
                componentMappingRow.set("RAIDID", builder.moid);
                componentMappingRow.set("COMPONENTID", componentMappingInfo.componentId);
                componentMappingRow.set("LEVEL", componentMappingInfo.level);
                componentMappingRow.set("SHOWCOMPONENT", componentMappingInfo.showComponent);
                // remove(0) consumes the list, which is what ends the do-while loop; calling this
                // twice on the same object writes only the no-subcomponent form the second time.
                if (!componentMappingInfo.subComponents.isEmpty()) {
                    componentMappingRow.set("SUBCOMPONENTID", componentMappingInfo.subComponents.remove(0));
                }
                dataObject.addRow(componentMappingRow);
            }
            while (!componentMappingInfo.subComponents.isEmpty());
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Adds a ProductInfo row with the values exactly as passed; unlike updateProductInfo, nothing
     * is normalized or trimmed here.
     */
    public void addProductInfoRow(DataObject dataObject,Object deviceId, String vendor, String model, String manufacturer, String fwVer, String productDesc,String serialNo) throws Exception {
        Row productInfoRow = new Row("ProductInfo");
        productInfoRow.set("DEVICE_ID", deviceId);
        productInfoRow.set("VENDOR", vendor);
        productInfoRow.set("MODEL", model);
        productInfoRow.set("MANUFACTURER", manufacturer);
        productInfoRow.set("FW_VER", fwVer);
        productInfoRow.set("PRODUCT_DESC", productDesc);
        productInfoRow.set("SERIAL_NO", serialNo);
        dataObject.addRow(productInfoRow);
    }

    /**
     * Writes directly through DataAccess, normalizing every value and cutting the description to
     * 500 characters. When the server role is 2, the query is also handed to MonitorNotifier.
     */
    public static void updateProductInfo(long deviceId, String vendor, String model, String manufacturer, String fwVer, String productDesc, String serialNo) throws Exception {
        UpdateQuery productInfoUpdateQuery = new UpdateQueryImpl("ProductInfo");

        productInfoUpdateQuery.setUpdateColumn("VENDOR", validateString(vendor));
        productInfoUpdateQuery.setUpdateColumn("MODEL", validateString(model));
        productInfoUpdateQuery.setUpdateColumn("MANUFACTURER", validateString(manufacturer));
        productInfoUpdateQuery.setUpdateColumn("FW_VER", validateString(fwVer));
        productInfoUpdateQuery.setUpdateColumn("PRODUCT_DESC", validateString(productDesc,500));
        productInfoUpdateQuery.setUpdateColumn("SERIAL_NO", validateString(serialNo));

        Criteria prodCrit = new Criteria(new Column("ProductInfo", "DEVICE_ID"), deviceId, 0);
        productInfoUpdateQuery.setCriteria(prodCrit);
        DataAccess.update(productInfoUpdateQuery);
        if (NmsUtil.getServerRole() == 2) {
            MonitorNotifier.sendUpdateQuery(productInfoUpdateQuery, 376, 1);
        }
    }

    /**
     * Capacities default to "0" and text to "Not Available"; a failing summary is logged and
     * skipped.
     */
    private void addCapacitySummaryRow(DataObject dataObject, StorageObject.StorageCapacitySummary capacitySummary) {
        try {
            Row capacityRow = new Row("StorageCapacitySummary");
            capacityRow.set("RAID_ID", builder.moid);
            capacityRow.set("ELEMENTID", validateString(capacitySummary.id));
            capacityRow.set("DISPLAYNAME", validateString(capacitySummary.displayName));
            capacityRow.set("STATUS", validateString(capacitySummary.status));
            capacityRow.set("RAW_CAPACITY", validateLongString(capacitySummary.rawCapacity));
            capacityRow.set("CONFIGURED_CAPACITY", validateLongString(capacitySummary.configuredCapacity));
            capacityRow.set("USED_CAPACITY", validateLongString(capacitySummary.usedCapacity));
            capacityRow.set("FREE_CAPACITY", validateLongString(capacitySummary.freeCapacity));
            addAdditionalDatatoRow(capacityRow, apiUtil.mapToJSON(validateMap(capacitySummary.additionalData)));
            dataObject.addRow(capacityRow);
        }
        catch(Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Counts and component ids are written as given, without normalization.
     */
    private void addStatusSummaryRow(DataObject dataObject, StorageObject.StorageStatusSummary statusSummary) {
        try {
            Row statusRow = new Row("StorageStatusSummary");
            statusRow.set("RAID_ID", builder.moid);
            statusRow.set("COMPONENTID", statusSummary.componentId);
            statusRow.set("SUBCOMPONENTID", statusSummary.subComponentId);
            statusRow.set("TOTAL_COMPONENT", statusSummary.totalComponent);
            statusRow.set("ONLINE_COMPONENT", statusSummary.onlineComponent);
            statusRow.set("OFFLINE_COMPONENT", statusSummary.offlineComponent);
            statusRow.set("UNCONFIGURED_COMPONENT", statusSummary.unconfiguredComponent);
            addAdditionalDatatoRow(statusRow, apiUtil.mapToJSON(validateMap(statusSummary.additionalData)));
            dataObject.addRow(statusRow);
        }
        catch(Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Never returns null, so callers can pass the result straight to mapToJSON; a null map becomes
     * a new empty HashMap.
     */
    public static Map validateMap(Map map) {
        if (map == null) {
            map = new HashMap();
        }
        return map;
    }

    /**
     * Rows whose JSON is 50000 characters or longer are added without ADDITIONAL_DATA rather than
     * with a cut-off value.
     */
    private void addAdditionalDatatoRow(Row row, String additionalData) {
        if (additionalData.length() < 50000) {
            row.set("ADDITIONAL_DATA", additionalData);
        }
    }

    /**
     * Null, blank or the literal "null" become "Not Available", and anything else is trimmed. For
     * example, " FW 1.2 " becomes "FW 1.2". The literal check is case-sensitive, so "NULL" is
     * kept.
     */
    public static String validateString(String value) {
        return ( value == null || value.trim().isEmpty() || value.equals("null") ? "Not Available" : value.trim() );
    }

    /**
     * Normalizes first, then cuts to size. For example, a 620-character description with size 500
     * keeps its first 500 characters.
     */
    public static String validateString(String value, int size) {
        value = validateString(value);
        return checkAndTrimString(value, size);
    }

    /**
     * Null, blank, "null" and "Not Available" (ignoring case) yield 0 without parsing. Anything
     * else is trimmed and parsed, and a parse failure is logged as a warning and yields 0. For
     * example, "1.5" gives 0.
     */
    public static int convertStringToInteger(String value) {
        try {
            return value != null  && !value.trim().isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Available") ? Integer.parseInt(value.trim()) : 0;
        }
        catch(Exception e) {
            out.warning(e.toString());
        }
        return 0;
    }

    /**
     * Returns text, not a number: placeholders become "0", and other values are only trimmed, so
     * "abc" passes through unchanged.
     */
    public static String validateIntegerString(String value) {
        return value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Available") ? value.trim() : "0";
    }

    /**
     * Same rules as convertStringToInteger, but parses to long. For example, "1700000000000" is
     * kept intact where an int parse would fail.
     */
    public static long convertStringToLong(String value) {
        try {
            return value != null  && !value.trim().isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Available") ? Long.parseLong(value.trim()) : 0;
        }
        catch(Exception e) {
            out.warning(e.toString());
        }
        return 0;
    }

    /**
     * The text form used for capacity columns. Placeholders become "0" and other values are
     * trimmed but not checked, so " 2048 " becomes "2048".
     */
    public static String validateLongString(String value) {
        return value != null  && !value.trim().isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Available") ? value.trim() : "0";
    }

    /**
     * Same placeholder rules, parsed as a double; a bad value is logged and gives 0.0.
     */
    public static double convertStringToDouble(String value) {
        try {
            return value != null  && !value.trim().isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Available") ? Double.parseDouble(value.trim()) : 0.0;
        }
        catch(Exception e) {
            out.warning(e.toString());
        }
        return 0.0;
    }

    /**
     * Text counterpart of convertStringToDouble; placeholders give "0", and others are trimmed.
     */
    public static String validateDoubleString(String value) {
        return value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Available") ? value.trim() : "0";
    }

    /**
     * Parses without a guard, so callers pass validateLongString output to turn missing values
     * into "0" first; any other non-numeric text throws NumberFormatException.
     */
    public static String milliSectoDate(String milliseconds) {
        return milliSectoDate(Long.parseLong(milliseconds));
    }

    /**
     * Formatting is delegated to ReportUtil's default time format.
     */
    public static String milliSectoDate(long milliseconds) {
        return ReportUtil.getInstance().formatDefaultTime(milliseconds);
    }

    /**
     * Selects every column by passing "*" as the single column name.
     */
    public DataObject getDOForCriteria(String tableName,Criteria criteria) {
        return getDOForCriteria(tableName, criteria, new String[] {"*"});
    }

    /**
     * Returns null both when no rows match and when the query fails, so callers cannot tell an
     * empty table from an error. The generated SQL is logged at info level on every call.
     */
    public DataObject getDOForCriteria(String tableName,Criteria criteria,String[] column) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            for (String columnName : column) {
                selectQuery.addSelectColumn(new Column(tableName, columnName));
            }
            selectQuery.setCriteria(criteria);
            printSelectQuery(selectQuery);
            DataObject selDO = DataAccess.get(selectQuery);
            // A non-null result therefore always holds at least one row of tableName.
            if (selDO == null || selDO.size(tableName) <= 0) {
                return null;
            }
            return selDO;
        }
        catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    /**
     * Returns "add" when no row matches or the select failed, and "update" otherwise. Callers
     * compare the result with equals, so the spelling must stay lower case.
     */
    public String getOperationType(String tableName, Criteria criteria) {
        String toRet = "update";
        try {
            DataObject dObj = getDOForCriteria(tableName, criteria);
            if (dObj == null) {
                toRet = "add";
            }
        }
        catch (Exception e) {
            out.throwing(e);
        }
        return toRet;
    }

    /**
     * Deletes whatever table the criterion's column names. Failures are logged, not thrown, so
     * callers go on and add rows on top of any old ones left.
     */
    public void deleteBasedOnCriteria(Criteria criteria) {
        try {
            DataAccess.delete(criteria);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.sendDeleteCriteria(criteria, 376, 1);
            }
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Joins items with commas and returns null for a null or empty array. For example, {"0A","1B"}
     * gives "0A,1B", and {"0A","1B,"} gives "0A,1B" because one trailing comma is removed.
     */
    public String arrayToString(String[] arr) {
        String toRet = null;
        if (arr != null) {
            for (String item : arr) {
                if (toRet == null) {
                    toRet = item;
                }
                else {
                    toRet = toRet+","+item;
                }
            }
        }
        // Only one trailing comma is stripped, and only at the end of the joined string.
        if (toRet != null && toRet.endsWith(",")) {
            toRet = toRet.substring(0, toRet.length()-1);
        }
        return toRet;
    }

    /**
     * True only when the id has a list that already holds the name; a missing id or null list
     * counts as absent.
     */
    private boolean checkInMapOfList(Object id, String nameInList, Map<Object, ArrayList<String>> map) {
        if (map != null && map.containsKey(id)) {
            ArrayList<String> list = map.get(id);
            if (list != null && list.contains(nameInList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the name to the id's list, creating the list when the id is new. It does not check
     * for duplicates; addHostDetails calls checkInMapOfList first.
     */
    private void addInMapOfList(Object id, String nameInList, Map<Object, ArrayList<String>> map) {
        ArrayList<String> list = new ArrayList<String>();
        if (map == null) {
            map = new HashMap<Object, ArrayList<String>>();
        }
        else if (map.containsKey(id)) {
            list = map.remove(id);
        }
        list.add(nameInList);
        map.put(id, list);
    }

    /**
     * Used only for logging; a failure to render the SQL is logged and does not stop the query.
     */
    public void printSelectQuery(SelectQuery query) {
        try {
            out.info("printQuery : "+gen.getSQLForSelect(query));     
        }
        catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Leaves null and short values alone, and logs the original and target length whenever it
     * cuts.
     */
    private static String checkAndTrimString(String value, int size) {
        if (value != null && value.length() > size) {
            out.info( "Trimming "+value.length()+" to "+size+"characters because of table Constraint");
            value = value.substring(0, size);
        }
        return value;
    }

    /**
     * Lists device templates in the RAID, tape library and FC switch categories, leaving out
     * deprecated ones, ordered by device type. It also maps each template to the provider in its
     * configuration properties. Result keys are "providerMap", "raid", "tapeLibrary" and
     * "fcswitchMap". On any exception the stack trace is printed and the map is returned without
     * those keys.
     */
    public static Map getDeviceTemplates(){
        Connection con = null;
        DataSet ds = null;
        Map resultMap = new HashMap();
        try {
            Map deviceModels = SANSeedAPI.getInstance().getTemplateConfigurationProps();
            ArrayList deprecatedTemplates = SANSeedAPI.getInstance().getDeprecatedTemplates();
            HashMap providerMap= new HashMap();
            List<String> raidList = new ArrayList<String>();
            List<String> tapeList = new ArrayList<String>();
            List<String> fcswitchList = new ArrayList<String>();
            // These three names feed the category criterion, so a row whose category is neither
            // RAID nor TapeLibrary lands in the FC switch list in the loop below.
            String[] categories = {"RAID","TapeLibrary","FCSwitch"};
            Criteria deviceTypeIDCrit = new Criteria(new Column("DevicePackage","DEVICETYPEID"),new Column("DevicePackageToCategory","DEVICETYPEID"),0);
            Criteria categoryIDCrit = new Criteria(new Column("CategoryDefinition","CATEGORYID"),new Column("DevicePackageToCategory","CATEGORYID"),0);
            Criteria deviceToVendorCrit = new Criteria(new Column("DevicePackage","DEVICETYPEID"),new Column("DevicePackageToVendor","DEVICETYPEID"),0);
            Criteria vendorIDCrit = new Criteria(new Column("VENDORDETAILS","VENDORID"),new Column("DevicePackageToVendor","VENDORID"),0);
            // The category criterion uses comparator 8 with the name array, and the deprecated
            // criterion uses comparator 9 with the template list; they are combined with and
            // below.
            Criteria category = new Criteria(new Column("CategoryDefinition","CATEGORYNAME"),categories,8);
            Criteria deprecated = new Criteria(new Column("DevicePackage","DEVICETYPE"),deprecatedTemplates.toArray(),9);
            SelectQuery query = new SelectQueryImpl(new Table("DevicePackage"));
            query.addSelectColumn(new Column("DevicePackage", "DEVICETYPE"));
            query.addSelectColumn(new Column("CategoryDefinition", "CATEGORYNAME"));
            query.addJoin(new Join("DevicePackage", "DevicePackageToCategory", deviceTypeIDCrit, 2));
            query.addJoin(new Join("DevicePackage", "CategoryDefinition", categoryIDCrit, 2));
            query.addJoin(new Join("DevicePackage", "DevicePackageToVendor", deviceToVendorCrit, 2));
            query.addJoin(new Join("DevicePackage", "VENDORDETAILS", vendorIDCrit, 2));
            // Sorting ascending by device type keeps each category list in name order, since rows
            // are appended in the order read.
            query.addSortColumn(new SortColumn(new Column("DevicePackage", "DEVICETYPE"), true));
            query.setCriteria(category.and(deprecated));
            RelationalAPI relapi = RelationalAPI.getInstance();
            con = relapi.getConnection();
            ds = relapi.executeQuery(query, con);
                while(ds.next()) {
                    String deviceType = (String) ds.getValue("DEVICETYPE");
                    String categoryName = (String) ds.getValue("CATEGORYNAME");
                    // Category names are compared case-sensitively and exactly. A template linked
                    // to several categories appears once in each matching list.
                    if(categoryName.equals("RAID")) {
                        raidList.add(deviceType);
                    }
                    else if(categoryName.equals("TapeLibrary")) {
                        tapeList.add(deviceType);
                    }
                    else {
                        fcswitchList.add(deviceType);
                    }
                    // Templates with no configuration properties are listed but get no provider
                    // entry.
                    Properties prop = (Properties) deviceModels.get(deviceType);
                    if(prop != null) {
                        providerMap.put(deviceType,prop.get("provider"));
                    }
                }
                // The result keys are filled only after the whole result set is read, so a failure
                // partway leaves the map without them.
                resultMap.put("providerMap", providerMap);
                resultMap.put("raid", raidList);
                resultMap.put("tapeLibrary", tapeList);
                resultMap.put("fcswitchMap", fcswitchList);

        } catch (Exception e) {
            e.printStackTrace();
        } 
        finally {
            // The data set is closed before the connection, and each close has its own try so a
            // failing close does not skip the other.
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if(con != null){
                try {
                    con.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return resultMap;
    }

    /**
     * Sets both parent columns, on the row when one is given or else on the update query. All
     * shown callers pass a row and a null query.
     */
    private void setParentComponents(Row row, int parentType, String parentId, UpdateQuery query) {
        // A type of 0 or less means no parent, and the columns are left unset. Callers pass
        // validateString output, so a missing parent id arrives as "Not Available" and resolves to
        // -1 unless something was recorded under that key.
        if (parentType > 0 && parentId != null) {
            Object storageComponentDetailID = getStorageComponentDetailID(parentType, parentId);
            if (row != null) {
                row.set("PARENTCOMPONENTID", parentType);
                row.set("PARENTCOMPONENTDETAILID", storageComponentDetailID);
            }
            else if(query != null) {
                query.setUpdateColumn("PARENTCOMPONENTID", parentType);
                query.setUpdateColumn("PARENTCOMPONENTDETAILID", storageComponentDetailID);
            }
        }
    }

    /**
     * Looks up the id recorded for a component of the given type. For example, after port "P1" was
     * added with device id 8800, type 2 and "P1" give 8800. A type of 0, a null id, a type with
     * nothing recorded, or an unknown id all give -1.
     */
    private Object getStorageComponentDetailID(int storageComponentType, String componentID) {
        if (storageComponentType != 0 && componentID != null && typeVsNameIdMap.containsKey(storageComponentType)) {
            return typeVsNameIdMap.get(storageComponentType).getOrDefault(componentID,-1);
        }         
        return -1;
    }

    /**
     * Records into this instance's map, so the entry becomes visible to later parent lookups and
     * to disks that receive the map.
     */
    private void addToTypeVsNameIdMap(int component, String key, Object value){
        addToTypeVsNameIdMap(typeVsNameIdMap,component, key, value);
    }

    /**
     * Creates the inner map for a component type on first use, then stores the id. A second entry
     * with the same key replaces the first, so the last component seen under an id wins.
     */
    public static void addToTypeVsNameIdMap(Map<Integer, HashMap<String, Object>> typeVsNameIdMap, int component, String key, Object value) {
        if(typeVsNameIdMap == null) {
            typeVsNameIdMap = new HashMap<>();
        }
        if(!typeVsNameIdMap.containsKey(component)){
            typeVsNameIdMap.put(component, new HashMap<String,Object>());
        }
        // The raw Map view lets the value go in without the generic type; keys and values are
        // stored as given, including null keys.
        Map innerMap = typeVsNameIdMap.get(component);
        innerMap.put(key,value);
    }
}
