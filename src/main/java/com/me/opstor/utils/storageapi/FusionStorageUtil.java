/*
 * Reads the inventory and status of a storage cluster through its REST service under
 * /dsware/service/ and fills a StorageObject for discovery and for status and capacity monitors.
 * getConnection logs in and puts the session token into the shared request headers; every later
 * request goes through get or post, whose toMap turns an answer with a nonzero result code into
 * null. gethuaweiStorageObject reads the cluster first, then each component kind in an order where
 * later steps use earlier results: disks and ports attach to nodes through nodesByIp, and disks,
 * volumes and snapshots are queried per pool. Snapshots find their volume by name, host groups
 * mark host objects, and connections pair host initiators with ports. Capacities are converted to
 * bytes and summed onto raidinfoobj. getPerformanceMonitors reads only the component kinds a
 * monitor needs into polledObject, at most once per kind for the life of this instance.
 */
package com.me.opstor.utils.storageapi;

import static com.me.opstor.utils.storageapi.HPEPrimeraConstants.map;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.status.StorageComponentStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class FusionStorageUtil {

    private final SANLogger out = new SANLogger(FusionStorageUtil.class.getName());

    // capacities of pools, volumes and snapshots are given in MB
    static final long MB = 1048576L;

    // disk status codes of the node disk queries
    static final Map<String, String> DISK_STATUS = map("0", "healthy", "1", "faulty", "2", "sub-healthy", "101", "removed from pool");

    // storage pool status codes
    static final Map<String, String> POOL_STATUS = map("0", "normal", "1", "faulty", "2", "write-protected", "3", "stopped",
            "4", "faulty and write-protected", "5", "migrating data", "7", "degraded", "8", "reconstructing data");

    /**
     * Codes other than these two map to null, which then becomes the volume's status text.
     */
    static final Map<String, String> VOLUME_STATUS = map("0", "normal", "1", "faulty");

    // hardware types of the add-on: 2 fan, 3 power supply
    static final Map<String, Long> HARDWARE_TYPE = map("fan", 2L, "psu", 3L);

    /**
     * Converts between JSON text and maps, both for request bodies and for parsed answers.
     */
    protected APIUtil apiUtil = APIUtil.getInstance();

    /**
     * Sends the HTTP requests and reads typed values out of the parsed answer maps and lists.
     */
    protected StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();

    /**
     * Carries the URL, timeout, headers, HTTP context, session token and device credentials for
     * every request; stays null if the constructor got null, and each request then fails with an
     * exception that is caught and logged.
     */
    protected StorageInstanceBuilder builder;

    /**
     * Turns a raw status code into a count on a status summary; in addNodeDisks its return value
     * is also used as an index.
     */
    protected StorageComponentStatus scs;

    /**
     * The target that pool and disk capacities are summed onto; set by getArrayDetails during
     * discovery and replaced by polled for monitor reads, so it must be set before
     * getStoragePoolDetails or addNodeDisks run.
     */
    protected StorageObject.RaidInfoObject raidinfoobj;

    // the nodes by management address: they count the disks and ports they hold
    protected Map<String, StorageObject.NodeObject> nodesByIp = new HashMap<>();

    // the iSCSI initiators of each host
    private Map<String, List<String>> hostInitiators = new HashMap<>();

    // the components read for the monitors of one poll, and their types
    private StorageObject polledObject;
    /**
     * Component type numbers already read into polledObject; nothing shown clears it.
     */
    private Set<Integer> polledTypes = new HashSet<>();

    /**
     * The builder is assigned before modelId is parsed, so a non-numeric modelId still leaves
     * builder set, while scs stays null and every status update later throws, is caught and is
     * logged.
     */
    public FusionStorageUtil(StorageInstanceBuilder instbuilder) {
        try {
            if (instbuilder != null) {
                this.builder = instbuilder;
                this.scs = new StorageComponentStatus(Integer.parseInt(this.builder.modelId));
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // Logs in; returns the session token, null when the device refuses
    public String getConnection() {
        // Each call builds fresh headers and a fresh HTTP context and hands them to the builder by
        // reference, so the token added below reaches every later request made with
        // builder.requestHeader.
        try {
            Properties requestHeader = new Properties();
            requestHeader.setProperty("Content-Type", "application/json");
            requestHeader.setProperty("Accept", "application/json");
            builder.requestHeader = requestHeader;
            builder.urlPrefix = "/dsware/service/";
            builder.localContext = new BasicHttpContext();
            // Cleared first so that a refused login returns null rather than a token left over
            // from an earlier session.
            builder.sessionToken = null;
            // Toggled once before and once in the finally block, so response printing returns to
            // its former state even when login throws.
            storageApiUtil.toggleResponsePrint();
            try {
                builder.sessionToken = login();
            } finally {
                storageApiUtil.toggleResponsePrint();
            }
            // The token is added only after login, so the login request itself goes out without
            // X-Auth-Token.
            if (builder.sessionToken != null) {
                requestHeader.setProperty("X-Auth-Token", builder.sessionToken);
            }
            return builder.sessionToken;
        } catch (Exception e) {
            out.throwing(e);
            return null;
        }
    }

    // DSware login: the token comes back in the X-Auth-Token header of the answer
    protected String login() throws Exception {
        // Credentials come from the device properties "username" and "password" and are sent as a
        // JSON body.
        HashMap<Object, Object> credentialMap = new HashMap<>();
        credentialMap.put("userName", builder.deviceProps.getProperty("username"));
        credentialMap.put("password", builder.deviceProps.getProperty("password"));
        Map result = toMap(storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/sec/login", builder.requestHeader,
                builder.timeout, new StringEntity(apiUtil.mapToJSON(credentialMap)), builder.localContext, true, builder, "X-Auth-Token"));
        // The token is read from builder.header after the call, and only when toMap accepted the
        // answer's result code; otherwise null marks a refused login.
        if (result != null && builder.header != null) {
            return builder.header.getValue();
        }
        return null;
    }

    /**
     * Sends logout with an empty JSON object, using the headers that carry the token; failures are
     * only logged.
     */
    public void closeConnection() {
        try {
            storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "v1.3/sec/logout", builder.requestHeader, builder.timeout,
                    new StringEntity("{}"), builder.localContext, true);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Returns an empty StorageObject when the cluster query fails, since every later step needs
     * raidinfoobj from getArrayDetails. The calls that follow must keep this order: disks and
     * ports need nodesByIp, disks, volumes and snapshots need the pools, snapshots need the
     * volumes, host groups need the hosts, and connections need both ports and hostInitiators.
     */
    public StorageObject gethuaweiStorageObject() {
        StorageObject obj = new StorageObject();
        if (getArrayDetails(obj) != null) {
            getNodeDetails(obj);
            getStoragePoolDetails(obj);
            getDiskDetails(obj);
            getPortDetails(obj);
            getHardwareDetails(obj);
            getVolumeDetails(obj);
            getSnapshotDetails(obj);
            getHostDetails(obj);
            getHostGroupDetails(obj);
            getPortConnectionDetails(obj);
        }
        return obj;
    }

    // The answer as a map, or null when there is none or its result code is not 0
    // (DSware answers carry "result": 0, the /api/v2 ones "result": {"code": 0})
    protected Map toMap(String response) {
        try {
            if (response != null) {
                Map map = apiUtil.JSONObjectToMap(new JSONObject(response));
                Object result = map.get("result");
                // Both answer shapes reduce to one code: "result": 0 gives 0 directly, and
                // "result": {"code": 0} gives the nested 0; a result of 1 or {"code": 1} is logged
                // and gives null.
                Object code = result instanceof Map ? ((Map) result).get("code") : result;
                // An answer with no result field at all is accepted as it stands.
                if (code == null || "0".equals(code.toString())) {
                    return map;
                }
                out.warning("Request failed with result " + result);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    /**
     * The path is appended to builder.url unchanged, so callers include builder.urlPrefix; a
     * transport error and a refused answer both yield null.
     */
    protected Map get(String path) {
        try {
            String response = storageApiUtil.sendGET(builder.url + path, builder.requestHeader, builder.timeout, builder.localContext, true);
            out.fine(response);
            return toMap(response);
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    /**
     * The body map is sent as JSON; an empty map sends {}. Like get, it returns null for both
     * exceptions and nonzero result codes.
     */
    protected Map post(String path, Map body) {
        try {
            String response = storageApiUtil.sendPOST(builder.url + path, builder.requestHeader, builder.timeout,
                    new StringEntity(apiUtil.mapToJSON(body)), builder.localContext, true);
            out.fine(response);
            return toMap(response);
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    // adds a count of bytes to a capacity kept as a string
    protected static String add(String capacity, long bytes) {
        // A null capacity counts as 0, so the first pool starts the sum: add(null, 1048576000)
        // gives "1048576000", and add("1048576000", 524288000) then gives "1572864000". A
        // non-numeric string throws NumberFormatException.
        return String.valueOf((capacity == null ? 0L : Long.parseLong(capacity)) + bytes);
    }

    /**
     * Returns the cluster name as a success flag for gethuaweiStorageObject, or null when the
     * cluster query fails or throws.
     */
    protected String getArrayDetails(StorageObject obj) {
        try {
            Map cluster = get(builder.urlPrefix + "cluster/queryManageCluster");
            if (cluster != null) {
                raidinfoobj = obj.getRaidInfoObject();
                raidinfoobj.name = storageApiUtil.getStringFromMap(cluster, "clusterName");
                // The id is the cluster name, and it is also the key under which the object is
                // registered below.
                raidinfoobj.id = raidinfoobj.name;
                raidinfoobj.vendor = "Huawei";
                raidinfoobj.manufacturer = "Huawei";
                raidinfoobj.model = "FusionStorage";
                raidinfoobj.additionalData.put("clusterId", storageApiUtil.getStringFromMap(cluster, "clusterId"));
                // A failed version query leaves the version unset but still counts the cluster as
                // read.
                Map version = get(builder.urlPrefix + "v1/version");
                if (version != null) {
                    raidinfoobj.version = storageApiUtil.getStringFromMap(version, "version");
                }
                obj.addRaidInfoObject(raidinfoobj.id, raidinfoobj);
                return raidinfoobj.name;
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    /**
     * Fills nodesByIp, which addNodeDisks, getPortDetails and getHardwareDetails use to attach
     * their components to nodes.
     */
    protected void getNodeDetails(StorageObject obj) {
        try {
            Map servers = get(builder.urlPrefix + "v1.3/server/list");
            List serverList = servers == null ? null : storageApiUtil.getListFromMap(servers, "hostInfoList");
            if (serverList != null) {
                StorageObject.StorageStatusSummary nodeSummary = obj.getStorageStatusSummaryObject(3);
                for (int i = 0; i < serverList.size(); i++) {
                    try {
                        Map map = storageApiUtil.getMapFromList(serverList, i);
                        StorageObject.NodeObject node = new StorageObject.NodeObject();
                        node.id = storageApiUtil.getStringFromMap(map, "manageIp");
                        node.name = storageApiUtil.getStringFromMap(map, "hostName");
                        node.status = storageApiUtil.getStringFromMap(map, "status");
                        // Counts the raw status code on summary type 3; the node keeps the raw
                        // code, which Storage_Node_Status reports.
                        scs.setComponentStatus(nodeSummary, node.status);
                        node.additionalData = new HashMap<>();
                        node.additionalData.put("manageIp", node.id);
                        node.additionalData.put("role", storageApiUtil.getStringFromMap(map, "role"));
                        node.additionalData.put("model", storageApiUtil.getStringFromMap(map, "model"));
                        node.additionalData.put("serialNumber", storageApiUtil.getStringFromMap(map, "serialNumber"));
                        // Nodes are keyed by management address in both maps, so a second node
                        // with the same address replaces the first.
                        nodesByIp.put(node.id, node);
                        obj.nodeObject.put(node.id, node);
                    } catch (Exception e) {
                        out.throwing(e);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Each pool gets its own try, so one pool with a missing or non-numeric field is skipped and
     * logged without stopping the others.
     */
    protected void getStoragePoolDetails(StorageObject obj) {
        try {
            Map pools = get(builder.urlPrefix + "v1.3/storagePool");
            List poolList = pools == null ? null : storageApiUtil.getListFromMap(pools, "storagePools");
            if (poolList != null) {
                StorageObject.StorageStatusSummary poolSummary = obj.getStorageStatusSummaryObject(8);
                for (int i = 0; i < poolList.size(); i++) {
                    try {
                        Map map = storageApiUtil.getMapFromList(poolList, i);
                        StorageObject.StoragePool pool = obj.getStoragePoolobj();
                        pool.id = storageApiUtil.getStringFromMap(map, "poolId");
                        pool.name = storageApiUtil.getStringFromMap(map, "poolName");
                        pool.type = storageApiUtil.getStringFromMap(map, "redundancyPolicy");
                        // MB values become bytes: totalCapacity "1000" gives 1048576000 and
                        // usedCapacity "250" gives 262144000, so freeCapacity is 786432000.
                        long total = Long.parseLong(storageApiUtil.getStringFromMap(map, "totalCapacity")) * MB;
                        long used = Long.parseLong(storageApiUtil.getStringFromMap(map, "usedCapacity")) * MB;
                        pool.totalCapacity = String.valueOf(total);
                        pool.usedCapacity = String.valueOf(used);
                        pool.freeCapacity = String.valueOf(total - used);
                        String status = storageApiUtil.getStringFromMap(map, "status");
                        scs.setComponentStatus(poolSummary, status);
                        pool.additionalData = new HashMap<>();
                        // The raw code feeds the summary above, while additionalData keeps its
                        // text ("7" gives "degraded") for Storage_StoragePool_Status; an unlisted
                        // code stores null.
                        pool.additionalData.put("status", POOL_STATUS.get(status));
                        pool.additionalData.put("mediaType", storageApiUtil.getStringFromMap(map, "mediaType"));
                        // A missing allocatedCapacity throws here, before addStoragePool, so that
                        // pool is neither registered nor summed into the array totals.
                        pool.additionalData.put("allocatedCapacity", String.valueOf(Long.parseLong(storageApiUtil.getStringFromMap(map, "allocatedCapacity")) * MB));
                        obj.addStoragePool(pool.id, pool);
                        // Sums are added only after the pool is registered, so the array totals
                        // cover exactly the pools added.
                        raidinfoobj.configuredCapacity = add(raidinfoobj.configuredCapacity, total);
                        raidinfoobj.usedCapacity = add(raidinfoobj.usedCapacity, used);
                        raidinfoobj.freeCapacity = add(raidinfoobj.freeCapacity, total - used);
                    } catch (Exception e) {
                        out.throwing(e);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // the disks of each storage pool, by node
    protected void getDiskDetails(StorageObject obj) {
        // Runs one query per pool already in obj, so it finds nothing unless getStoragePoolDetails
        // ran first on the same object.
        for (StorageObject.StoragePool pool : obj.storagePoolObject.values()) {
            try {
                addNodeDisks(obj, get(builder.urlPrefix + "cluster/storagepool/queryStorageNodeInfo?poolId=" + pool.id), pool.name);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // The disks of a node disk query ("nodeInfo", each node with its "mediaInfo")
    protected void addNodeDisks(StorageObject obj, Map nodeDisks, String poolName) {
        // A null answer or a missing "nodeInfo" list adds no disks; a node without "mediaInfo" is
        // skipped by the loop condition below.
        List nodes = nodeDisks == null ? null : storageApiUtil.getListFromMap(nodeDisks, "nodeInfo");
        if (nodes == null) {
            return;
        }
        StorageObject.StorageStatusSummary diskSummary = obj.getStorageStatusSummaryObject(7);
        for (int n = 0; n < nodes.size(); n++) {
            Map nodeMap = storageApiUtil.getMapFromList(nodes, n);
            String nodeName = storageApiUtil.getStringFromMap(nodeMap, "nodeName");
            // Matched on the management address used as the key in getNodeDetails; a disk on an
            // unmatched node is still added but not counted on any node.
            StorageObject.NodeObject node = nodesByIp.get(storageApiUtil.getStringFromMap(nodeMap, "nodeMgrIp"));
            List media = storageApiUtil.getListFromMap(nodeMap, "mediaInfo");
            for (int i = 0; media != null && i < media.size(); i++) {
                try {
                    Map map = storageApiUtil.getMapFromList(media, i);
                    StorageObject.DiskObject disk = obj.getDiskObject();
                    disk.id = storageApiUtil.getStringFromMap(map, "diskSn");
                    disk.serialNumber = disk.id;
                    disk.location = storageApiUtil.getStringFromMap(map, "slotDesc");
                    // The name joins node name and slot, e.g. node "n1" and slot "3" give "n1:3";
                    // Storage_DISK_Status reports by this name.
                    disk.name = nodeName + ":" + disk.location;
                    disk.moName = diskMoName(disk);
                    disk.diskType = storageApiUtil.getStringFromMap(map, "diskType");
                    disk.model = storageApiUtil.getStringFromMap(map, "diskModel");
                    disk.firmwareVersion = storageApiUtil.getStringFromMap(map, "version");
                    disk.vendor = "Huawei";
                    disk.associtedPool = poolName;
                    disk.parentName = nodeName;
                    long raw = Long.parseLong(storageApiUtil.getStringFromMap(map, "mediaCapacityForByte"));
                    long used = Long.parseLong(storageApiUtil.getStringFromMap(map, "mediaUsedCapacityForByte"));
                    disk.rawCapacity = String.valueOf(raw);
                    disk.configuredCapacity = disk.rawCapacity;
                    disk.usedCapacity = String.valueOf(used);
                    disk.freeCapacity = String.valueOf(raw - used);
                    String status = storageApiUtil.getStringFromMap(map, "diskStatus");
                    disk.healthStatus = DISK_STATUS.get(status);
                    // The value returned by setComponentStatus after it counts the code picks the
                    // online status from the disk's own table.
                    disk.onlineStatus = disk.diskOnlineStatus[scs.setComponentStatus(diskSummary, status)];
                    disk.additionalData = new HashMap<>();
                    disk.additionalData.put("diskRole", storageApiUtil.getStringFromMap(map, "diskRole"));
                    disk.additionalData.put("diskName", storageApiUtil.getStringFromMap(map, "diskName"));
                    // the remaining life is given in hours (an HDD gives none)
                    String remainingLife = storageApiUtil.getStringFromMap(map, "remainingLife");
                    if (remainingLife != null) {
                        // Hours become whole days by integer division: 1000 hours give 41 days.
                        disk.additionalData.put("remainingLifeDays", Long.parseLong(remainingLife) / 24);
                    }
                    obj.addDiskObject(disk.id, disk);
                    raidinfoobj.rawCapacity = add(raidinfoobj.rawCapacity, raw);
                    // Taken from the size of the disk map rather than counted, so a serial number
                    // seen again replaces its entry and does not raise this count.
                    raidinfoobj.noOfDrives = String.valueOf(obj.diskObject.size());
                    // Unlike pool capacities, disk capacities arrive in bytes and are summed onto
                    // the node without conversion.
                    if (node != null) {
                        node.noOfDrives++;
                        node.totalCapacity = add(node.totalCapacity, raw);
                        node.usedCapacity = add(node.usedCapacity, used);
                        node.freeCapacity = add(node.freeCapacity, raw - used);
                    }
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
    }

    // the managed object name of a disk: null gives its name at the array's address
    protected String diskMoName(StorageObject.DiskObject disk) {
        // Protected, so a subclass can return its own name; addNodeDisks calls it once the disk's
        // name and location are set.
        return null;
    }

    // the iSCSI portals of the nodes
    protected void getPortDetails(StorageObject obj) {
        try {
            // The portal query is a POST with an empty JSON body, and its answer groups the
            // portals by node.
            Map portals = post(builder.urlPrefix + "cluster/dswareclient/queryIscsiPortal", new HashMap());
            List portalNodes = portals == null ? null : storageApiUtil.getListFromMap(portals, "nodeResultList");
            if (portalNodes != null) {
                StorageObject.StorageStatusSummary portSummary = obj.getStorageStatusSummaryObject(2);
                for (int n = 0; n < portalNodes.size(); n++) {
                    Map nodeMap = storageApiUtil.getMapFromList(portalNodes, n);
                    String nodeIp = storageApiUtil.getStringFromMap(nodeMap, "nodeMgrIp");
                    // A node missing from nodesByIp leaves its ports without a parent, and no node
                    // counts them.
                    StorageObject.NodeObject node = nodesByIp.get(nodeIp);
                    List portalList = storageApiUtil.getListFromMap(nodeMap, "iscsiPortalList");
                    for (int i = 0; portalList != null && i < portalList.size(); i++) {
                        try {
                            Map map = storageApiUtil.getMapFromList(portalList, i);
                            StorageObject.PortObject port = obj.getPortObject();
                            port.id = storageApiUtil.getStringFromMap(map, "iscsiPortal");
                            port.name = port.id;
                            port.type = 9L;
                            port.status = storageApiUtil.getStringFromMap(map, "iscsiStatus");
                            scs.setComponentStatus(portSummary, port.status);
                            // the target name identifies the port to the initiators
                            port.iqn = storageApiUtil.getStringFromMap(map, "targetName");
                            port.wwn = port.iqn;
                            port.additionalData = new HashMap<>();
                            port.additionalData.put("nodeMgrIp", nodeIp);
                            // The parent link uses component type 3, the node type also used for
                            // the node summary.
                            if (node != null) {
                                port.parentName = node.name;
                                port.parentId = node.id;
                                port.parentComponentType = 3;
                                node.noOfPorts++;
                            }
                            obj.addPortObject(port.id, port);
                        } catch (Exception e) {
                            out.throwing(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // fans and power supplies of the nodes
    protected void getHardwareDetails(StorageObject obj) {
        try {
            // One flat list covers all nodes; each entry names its node by management address,
            // which addHardware uses to find the parent.
            Map hardware = get(builder.urlPrefix + "cluster/server/queryHardwareInfo");
            List hardwareList = hardware == null ? null : storageApiUtil.getListFromMap(hardware, "hardwareList");
            for (int i = 0; hardwareList != null && i < hardwareList.size(); i++) {
                try {
                    Map map = storageApiUtil.getMapFromList(hardwareList, i);
                    addHardware(obj, storageApiUtil.getStringFromMap(map, "type"), storageApiUtil.getStringFromMap(map, "name"),
                            storageApiUtil.getStringFromMap(map, "status"), nodesByIp.get(storageApiUtil.getStringFromMap(map, "nodeMgrIp")));
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Hardware status is stored as given and does not feed any status summary.
     */
    protected StorageObject.HardwareObject addHardware(StorageObject obj, String type, String name, String status, StorageObject.NodeObject node) {
        StorageObject.HardwareObject hw = obj.getHardwareObject();
        // Only "fan" and "psu" are mapped; any other type gives a null hardware type, which still
        // becomes part of the key below as "null".
        hw.hardwareType = HARDWARE_TYPE.get(type);
        hw.name = name;
        hw.status = status;
        // Prefixing the node name keeps same-named parts on different nodes apart: node "n1" and
        // name "Fan1" give id "n1.Fan1".
        hw.id = (node != null ? node.name + "." : "") + name;
        if (node != null) {
            hw.location = node.name;
            hw.parentName = node.name;
            hw.parentId = node.id;
            hw.parentComponentType = 3;
        }
        // The key also carries the type, e.g. "2.n1.Fan1" for a fan, so a fan and a power supply
        // with the same id do not replace each other.
        obj.addHardwareObject(hw.hardwareType + "." + hw.id, hw);
        return hw;
    }

    // the volumes of each storage pool
    protected void getVolumeDetails(StorageObject obj) {
        // Needs the pools already in obj; an unreadable pool yields an empty list and a volume
        // count of "0".
        StorageObject.StorageStatusSummary volumeSummary = obj.getStorageStatusSummaryObject(9);
        for (StorageObject.StoragePool pool : obj.storagePoolObject.values()) {
            try {
                Map volumes = listOfPool("v1.3/volume/list", pool);
                List volumeList = volumes == null ? new ArrayList() : storageApiUtil.getListFromMap(volumes, "volumeList");
                for (int i = 0; i < volumeList.size(); i++) {
                    try {
                        Map map = storageApiUtil.getMapFromList(volumeList, i);
                        StorageObject.VolumeObject volume = obj.getVolumeObject();
                        volume.id = storageApiUtil.getStringFromMap(map, "volId");
                        volume.name = storageApiUtil.getStringFromMap(map, "volName");
                        volume.totalCapacity = String.valueOf(Long.parseLong(storageApiUtil.getStringFromMap(map, "volSize")) * MB);
                        // the creation time is given in seconds
                        volume.creationTime = String.valueOf(Long.parseLong(storageApiUtil.getStringFromMap(map, "createTime")) * 1000);
                        String status = storageApiUtil.getStringFromMap(map, "status");
                        scs.setComponentStatus(volumeSummary, status);
                        volume.status = VOLUME_STATUS.get(status);
                        volume.serialNumber = storageApiUtil.getStringFromMap(map, "wwn");
                        volume.parentName = pool.name;
                        volume.parentId = pool.id;
                        volume.parentComponentType = 8;
                        // Volumes are keyed by name because getSnapshotDetails finds a snapshot's
                        // parent by the name in its "father" field.
                        obj.addVolumeObject(volume.name, volume);
                    } catch (Exception e) {
                        out.throwing(e);
                    }
                }
                // The count is the size of the list returned, so entries skipped by an exception
                // are still counted.
                pool.no_volumes = String.valueOf(volumeList.size());
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // the first page of a pool's list (volumes, snapshots)
    private Map listOfPool(String path, StorageObject.StoragePool pool) {
        // Only page 1 is asked for, so pageSize caps how many entries one pool can return.
        HashMap<Object, Object> body = new HashMap<>();
        // A non-numeric pool id throws here; the caller catches it and skips that pool.
        body.put("poolId", Integer.valueOf(pool.id));
        body.put("pageNum", 1);
        body.put("pageSize", 1000);
        return post(builder.urlPrefix + path, body);
    }

    protected void getSnapshotDetails(StorageObject obj) {
        // Must run after getVolumeDetails on the same object, or no snapshot finds its parent
        // volume.
        for (StorageObject.StoragePool pool : obj.storagePoolObject.values()) {
            try {
                Map snapshots = listOfPool("v1.3/snapshot/list", pool);
                List snapshotList = snapshots == null ? new ArrayList() : storageApiUtil.getListFromMap(snapshots, "snapshotList");
                for (int i = 0; i < snapshotList.size(); i++) {
                    try {
                        Map map = storageApiUtil.getMapFromList(snapshotList, i);
                        StorageObject.SnapshotObject snapshot = obj.getSnapshotObject();
                        snapshot.name = storageApiUtil.getStringFromMap(map, "snapshotName");
                        snapshot.id = snapshot.name;
                        snapshot.size = String.valueOf(Long.parseLong(storageApiUtil.getStringFromMap(map, "snapshotSize")) * MB);
                        snapshot.creationTime = String.valueOf(Long.parseLong(storageApiUtil.getStringFromMap(map, "createTime")) * 1000);
                        snapshot.parentName = storageApiUtil.getStringFromMap(map, "father");
                        // The "father" field holds a volume name, which matches the keys set by
                        // getVolumeDetails.
                        StorageObject.VolumeObject volume = obj.volumeObject.get(snapshot.parentName);
                        if (volume != null) {
                            snapshot.parentId = volume.id;
                            snapshot.parentComponentType = 9;
                            // The count is kept as a string and raised by one per snapshot: null
                            // becomes "1", then "2".
                            volume.noOfsnapshot = String.valueOf(Integer.parseInt(volume.noOfsnapshot == null ? "0" : volume.noOfsnapshot) + 1);
                        }
                        snapshot.additionalData = new HashMap<>();
                        snapshot.additionalData.put("pool", pool.name);
                        obj.addSnapshotObject(snapshot.name, snapshot);
                    } catch (Exception e) {
                        out.throwing(e);
                    }
                }
                // Like the volume count, this counts every list entry, including any that failed.
                pool.no_snapshots = String.valueOf(snapshotList.size());
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // The hosts, one host object per iSCSI initiator of the host
    protected void getHostDetails(StorageObject obj) {
        try {
            // Without the host list nothing is added and hostInitiators stays as it was, so
            // getPortConnectionDetails then has no new initiators to pair.
            Map hosts = get(builder.urlPrefix + "iscsi/queryAllHost");
            List hostList = hosts == null ? null : storageApiUtil.getListFromMap(hosts, "hostList");
            if (hostList == null) {
                return;
            }
            // Three requests build the host-to-initiator map: all hosts, all initiator ports, then
            // the hosts of those ports.
            Map initiators = post(builder.urlPrefix + "iscsi/queryPortInfo", new HashMap());
            List portList = initiators == null ? new ArrayList() : storageApiUtil.getListFromMap(initiators, "portList");
            List<String> portNames = new ArrayList<>();
            for (int i = 0; i < portList.size(); i++) {
                portNames.add(storageApiUtil.getStringFromMap(storageApiUtil.getMapFromList(portList, i), "portName"));
            }
            // With no initiator ports the host-by-port query is skipped, and each host gets a
            // single object without an initiator.
            if (!portNames.isEmpty()) {
                HashMap<Object, Object> body = new HashMap<>();
                body.put("portName", portNames);
                Map hostsByPort = post(builder.urlPrefix + "iscsi/queryHostByPort", body);
                Map portHostMap = hostsByPort == null ? new HashMap() : storageApiUtil.getMapFromMap(hostsByPort, "portHostMap");
                for (String portName : portNames) {
                    List hostNames = storageApiUtil.getListFromMap(portHostMap, portName);
                    for (int i = 0; hostNames != null && i < hostNames.size(); i++) {
                        // Inverts port-to-hosts into host-to-ports: "iqn.a" to ["h1"] and "iqn.b"
                        // to ["h1"] give h1 the list ["iqn.a", "iqn.b"].
                        hostInitiators.computeIfAbsent(String.valueOf(hostNames.get(i)), h -> new ArrayList<>()).add(portName);
                    }
                }
            }
            for (int i = 0; i < hostList.size(); i++) {
                try {
                    String hostName = storageApiUtil.getStringFromMap(storageApiUtil.getMapFromList(hostList, i), "hostName");
                    // For a host without initiators the default list is a fresh one not stored in
                    // hostInitiators, so the null added below never reaches
                    // getPortConnectionDetails.
                    List<String> hostPorts = hostInitiators.getOrDefault(hostName, new ArrayList<>());
                    // The null entry makes a host with no initiators still produce one host
                    // object, keyed as "h1.null".
                    if (hostPorts.isEmpty()) {
                        hostPorts.add(null);
                    }
                    for (String initiator : hostPorts) {
                        StorageObject.HostObject host = obj.getHostDetailsobj();
                        host.name = hostName;
                        host.id = hostName;
                        host.host_iqn = initiator;
                        host.host_wwn = initiator;
                        host.connectionType = "iSCSI";
                        // Keyed by name plus initiator, so h1 with two initiators gives two
                        // objects, "h1.iqn.a" and "h1.iqn.b", both named h1.
                        obj.addHostDetails(hostName + "." + initiator, host);
                    }
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Must run after getHostDetails, since it marks the host objects already in obj.
     */
    protected void getHostGroupDetails(StorageObject obj) {
        try {
            Map groups = get(builder.urlPrefix + "iscsi/queryAllHostGroup");
            List groupList = groups == null ? null : storageApiUtil.getListFromMap(groups, "hostGroupList");
            for (int i = 0; groupList != null && i < groupList.size(); i++) {
                try {
                    Map map = storageApiUtil.getMapFromList(groupList, i);
                    StorageObject.HostGroupObject group = obj.getHostGroupObject();
                    group.name = storageApiUtil.getStringFromMap(map, "hostGroupName");
                    group.id = group.name;
                    List members = storageApiUtil.getListFromMap(map, "hostList");
                    for (int m = 0; members != null && m < members.size(); m++) {
                        group.hostlist.add(String.valueOf(members.get(m)));
                    }
                    // Matching is by host name, so every initiator object of a member host gets
                    // the group; a host in several groups keeps the last one read.
                    for (StorageObject.HostObject host : obj.hostObject.values()) {
                        if (group.hostlist.contains(host.name)) {
                            host.hostGroup = group.name;
                        }
                    }
                    obj.addHostGroupObject(group.id, group);
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // Each initiator of a host reaches the targets of every iSCSI portal
    protected void getPortConnectionDetails(StorageObject obj) {
        try {
            // Every initiator of every host is paired with every port: two initiators and three
            // portals give six connections.
            for (Map.Entry<String, List<String>> host : hostInitiators.entrySet()) {
                for (String initiator : host.getValue()) {
                    for (StorageObject.PortObject port : obj.portObject.values()) {
                        StorageObject.PortConnectionObject connection = new StorageObject.PortConnectionObject();
                        // The id joins portal and initiator, so each pair is stored once per run.
                        connection.id = port.id + "." + initiator;
                        connection.portName = port.name;
                        connection.portal = port.name;
                        connection.port_iqn = port.iqn;
                        connection.port_wwn = port.wwn;
                        connection.hostiqn = initiator;
                        connection.hostwwn = initiator;
                        connection.additionalData = new HashMap<>();
                        connection.additionalData.put("host", host.getKey());
                        obj.portConnectionObject.put(connection.id, connection);
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Each polled item's name selects a monitor; unknown names and empty results are dropped, and
     * one failing monitor does not stop the rest.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pd.iterator();
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                StorageDataCollectionObject sdco = getMonitorData(key.getName());
                // A null result means getMonitorData has no case for that name.
                if (sdco != null && !sdco.isDataEmpty()) {
                    storageDataCollectionObject.add(sdco);
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return storageDataCollectionObject;
    }

    // The values of a status or capacity monitor, from the components that discovery reads; null for other monitors
    protected StorageDataCollectionObject getMonitorData(String monitor) {
        // Status monitors report text for disks, volumes and pools but the raw codes for ports and
        // nodes.
        StorageDataCollectionObject sdco;
        switch (monitor) {
            case "Storage_DISK_Status":
                sdco = new StorageDataCollectionObject(monitor, false);
                // Pools (8) come before disks (7) because the disk queries run per pool read into
                // the same object.
                for (StorageObject.DiskObject disk : polled(8, 7).diskObject.values()) {
                    sdco.addMapToList(disk.name, disk.healthStatus);
                }
                return sdco;
            case "Storage_Port_Status":
                sdco = new StorageDataCollectionObject(monitor, false);
                for (StorageObject.PortObject port : polled(2).portObject.values()) {
                    sdco.addMapToList(port.name, port.status);
                }
                return sdco;
            case "Storage_Node_Status":
                sdco = new StorageDataCollectionObject(monitor, false);
                for (StorageObject.NodeObject node : polled(3).nodeObject.values()) {
                    sdco.addMapToList(node.name, node.status);
                }
                return sdco;
            case "Storage_Volume_Status":
                sdco = new StorageDataCollectionObject(monitor, false);
                for (StorageObject.VolumeObject volume : polled(8, 9).volumeObject.values()) {
                    sdco.addMapToList(volume.name, volume.status);
                }
                return sdco;
            case "Storage_StoragePool_Status":
                sdco = new StorageDataCollectionObject(monitor, false);
                for (StorageObject.StoragePool pool : polled(8).storagePoolObject.values()) {
                    // Reports the text set by getStoragePoolDetails, which is null for an unlisted
                    // code.
                    sdco.addMapToList(pool.name, pool.additionalData.get("status"));
                }
                return sdco;
            case "StoragePool_Used_Capacity":
                // in GB
                sdco = new StorageDataCollectionObject(monitor);
                for (StorageObject.StoragePool pool : polled(8).storagePoolObject.values()) {
                    // Bytes become GB: a used capacity of 262144000 bytes reports 0.244140625.
                    sdco.addMapToList(pool.name, Long.parseLong(pool.usedCapacity) / 1073741824.0);
                }
                return sdco;
            case "StoragePool_Utilization":
                // in percent
                sdco = new StorageDataCollectionObject(monitor);
                for (StorageObject.StoragePool pool : polled(8).storagePoolObject.values()) {
                    // Floating-point division: 262144000 used of 1048576000 total gives 25.0; a
                    // total of 0 gives NaN or Infinity rather than an exception.
                    sdco.addMapToList(pool.name, Long.parseLong(pool.usedCapacity) * 100.0 / Long.parseLong(pool.totalCapacity));
                }
                return sdco;
            default:
                return null;
        }
    }

    // The components of the given types (3 nodes, 8 pools, 7 disks, 2 ports, 9 volumes), each read once per poll
    protected StorageObject polled(int... types) {
        // Created on first use and kept afterwards, so every monitor read during this instance's
        // life shares one object.
        if (polledObject == null) {
            polledObject = new StorageObject();
            // Points the capacity sums at the polled object's array record; without this, pool and
            // disk reads would fail on a null raidinfoobj when getArrayDetails never ran on this
            // instance.
            raidinfoobj = polledObject.getRaidInfoObject();
        }
        for (int type : types) {
            // Set.add is false for a type already read, so each type is fetched at most once;
            // types are handled in the order passed, which is why callers list 8 before 7 or 9.
            if (polledTypes.add(type)) {
                switch (type) {
                    case 3: getNodeDetails(polledObject); break;
                    case 8: getStoragePoolDetails(polledObject); break;
                    case 7: getDiskDetails(polledObject); break;
                    case 2: getPortDetails(polledObject); break;
                    case 9: getVolumeDetails(polledObject); break;
                    default: out.warning("Unknown component type " + type);
                }
            }
        }
        return polledObject;
    }
}
