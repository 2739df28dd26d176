/*
 * Collects inventory and performance data from FusionStorage 8.x arrays over the v2 REST
 * interface, extending the FusionStorage collector. Login opens a session whose answer gives the
 * token and the device serial, which getArrayDetails later copies into the array record;
 * closeConnection deletes that session. gethuaweiStorageObject reads the array first and only then
 * nodes, pools, disks, ports, hardware and hosts. Nodes must come before hardware, since fans and
 * power supplies are matched to nodes through nodesByIp, filled while reading nodes. Disk and pool
 * monitors are answered by one performance-data request, all other monitors by the parent class.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.entity.StringEntity;

public class Fusion8xStorageUtil extends FusionStorageUtil {

    /**
     * Every catch in this class logs through it and goes on rather than rethrowing.
     */
    private final SANLogger out = new SANLogger(Fusion8xStorageUtil.class.getName());

    /**
     * Login and closeConnection join it to builder.url; the other v2 requests pass it to get or
     * post.
     */
    static final String API = "/api/v2/";

    // monitor -> {object type, indicator} of the performance data (object types 10 disk, 216 storage pool;
    // indicators 22 IOPS, 25 read IOPS, 28 write IOPS, 123 read KB/s, 124 write KB/s, 811 KB/s, 428 latency ms)
    static final Map<String, int[]> INDICATORS = new LinkedHashMap<>();

    static {
        // Each object type has the same seven indicators, so a disk monitor and its pool
        // counterpart differ only in the first number.
        INDICATORS.put("StorageAPI_Disk Reads/sec", new int[] {10, 25});
        INDICATORS.put("StorageAPI_Disk Writes/sec", new int[] {10, 28});
        INDICATORS.put("TOTAL_DISK_IO", new int[] {10, 22});
        INDICATORS.put("READ_DISK_Kbytes", new int[] {10, 123});
        INDICATORS.put("WRITE_DISK_Kbytes", new int[] {10, 124});
        INDICATORS.put("TOTAL_DISK_Kbytes", new int[] {10, 811});
        INDICATORS.put("TOTAL_DISK_ResponseTime", new int[] {10, 428});
        INDICATORS.put("READ_POOL_IO", new int[] {216, 25});
        INDICATORS.put("WRITE_POOL_IO", new int[] {216, 28});
        INDICATORS.put("TOTAL_POOL_IO", new int[] {216, 22});
        INDICATORS.put("READ_POOL_KBYTES", new int[] {216, 123});
        INDICATORS.put("WRITE_POOL_KBYTES", new int[] {216, 124});
        INDICATORS.put("TOTAL_POOL_KBYTES", new int[] {216, 811});
        INDICATORS.put("TOTAL_POOL_ResponseTime", new int[] {216, 428});
    }

    // the device's serial number, given at login
    private String esn;

    public Fusion8xStorageUtil(StorageInstanceBuilder instbuilder) {
        super(instbuilder);
    }

    // the token comes in the answer's data
    @Override
    protected String login() throws Exception {
        // Credentials come from the device properties; scope is sent as the integer 0.
        HashMap<Object, Object> credentialMap = new HashMap<>();
        credentialMap.put("user_name", builder.deviceProps.getProperty("username"));
        credentialMap.put("password", builder.deviceProps.getProperty("password"));
        credentialMap.put("scope", 0);
        Map result = toMap(storageApiUtil.sendPOST(builder.url + API + "aa/sessions", builder.requestHeader, builder.timeout,
                new StringEntity(apiUtil.mapToJSON(credentialMap)), builder.localContext, true));
        // esn is set only when data is present, so after a failed login it keeps its earlier
        // value, null at first, which getArrayDetails then copies.
        Map data = result == null ? null : storageApiUtil.getMapFromMap(result, "data");
        if (data != null) {
            esn = storageApiUtil.getStringFromMap(data, "system_esn");
            return storageApiUtil.getStringFromMap(data, "x_auth_token");
        }
        return null;
    }

    @Override
    public void closeConnection() {
        try {
            // Any failure to delete the session is only logged, so closing never throws.
            storageApiUtil.sendDelete(builder.url + API + "aa/sessions", builder.requestHeader, null, builder.timeout, builder.localContext,
                    true, null, null, null);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    @Override
    public StorageObject gethuaweiStorageObject() {
        StorageObject obj = new StorageObject();
        // When the array name is null the remaining steps are skipped and obj is returned as it
        // is.
        if (getArrayDetails(obj) != null) {
            getNodeDetails(obj);
            getStoragePoolDetails(obj);
            getDiskDetails(obj);
            getPortDetails(obj);
            getHardwareDetails(obj);
            getHostDetails(obj);
        }
        return obj;
    }

    @Override
    protected String getArrayDetails(StorageObject obj) {
        // Model and serial overwrite what the parent filled in, but only when the parent found the
        // array.
        String name = super.getArrayDetails(obj);
        if (name != null) {
            raidinfoobj.model = "FusionStorage 8.x";
            raidinfoobj.serialNumber = esn;
        }
        return name;
    }

    @Override
    protected void getNodeDetails(StorageObject obj) {
        try {
            // A null answer or missing data list leaves nodeObject, nodesByIp and the node summary
            // untouched.
            Map servers = get(API + "cluster/servers");
            List serverList = servers == null ? null : storageApiUtil.getListFromMap(servers, "data");
            if (serverList != null) {
                StorageObject.StorageStatusSummary nodeSummary = obj.getStorageStatusSummaryObject(3);
                for (int i = 0; i < serverList.size(); i++) {
                    // Each server has its own try, so one bad entry is logged and the rest are
                    // still read.
                    try {
                        Map map = storageApiUtil.getMapFromList(serverList, i);
                        StorageObject.NodeObject node = new StorageObject.NodeObject();
                        node.id = storageApiUtil.getStringFromMap(map, "id");
                        node.name = storageApiUtil.getStringFromMap(map, "name");
                        node.status = storageApiUtil.getStringFromMap(map, "running_status");
                        scs.setComponentStatus(nodeSummary, node.status);
                        String ip = storageApiUtil.getStringFromMap(map, "management_ip");
                        node.additionalData = new HashMap<>();
                        node.additionalData.put("managementIp", ip);
                        node.additionalData.put("model", storageApiUtil.getStringFromMap(map, "model"));
                        node.additionalData.put("softwareVersion", storageApiUtil.getStringFromMap(map, "software_version"));
                        node.additionalData.put("inCluster", storageApiUtil.getStringFromMap(map, "in_cluster"));
                        // nodesByIp is keyed by management IP for getHardwareDetails, so a
                        // repeated IP keeps only the later server there, while nodeObject is keyed
                        // by id.
                        nodesByIp.put(ip, node);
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

    // the disks of each disk pool, by node
    @Override
    protected void getDiskDetails(StorageObject obj) {
        try {
            Map diskPools = get(API + "data_service/diskpool");
            // The pool list is read under diskPools, not data as in the other answers here.
            List diskPoolList = diskPools == null ? null : storageApiUtil.getListFromMap(diskPools, "diskPools");
            // Only the outer try guards this loop, so a failure on one pool ends the scan for the
            // pools after it.
            for (int i = 0; diskPoolList != null && i < diskPoolList.size(); i++) {
                Map map = storageApiUtil.getMapFromList(diskPoolList, i);
                // Node disks are fetched per pool id from builder.urlPrefix rather than the v2
                // path, and the pool name is passed along to addNodeDisks.
                addNodeDisks(obj, get(builder.urlPrefix + "cluster/diskpool/queryNodeDiskInfo?diskPoolId=" + storageApiUtil.getStringFromMap(map, "poolId")),
                        storageApiUtil.getStringFromMap(map, "poolName"));
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // the array's moid takes the place of $raiddeviceid$ when the disk is stored
    @Override
    protected String diskMoName(StorageObject.DiskObject disk) {
        // For disk id 12 this gives $raiddeviceid$_12.
        return "$raiddeviceid$_" + disk.id;
    }

    // fans and power supplies of the nodes
    @Override
    protected void getHardwareDetails(StorageObject obj) {
        HashMap<Object, Object> body = new HashMap<>();
        // The body lists every node IP found by getNodeDetails, and is an empty list when none
        // were found.
        body.put("server_list", new ArrayList<>(nodesByIp.keySet()));
        // Fans and power supplies share the body and answer shape, differing only in path and the
        // kind passed to addHardware.
        for (String[] kind : new String[][] {{"hwm/fan", "fan"}, {"hwm/power", "psu"}}) {
            try {
                Map hardware = post(API + kind[0], body);
                List hardwareList = hardware == null ? null : storageApiUtil.getListFromMap(hardware, "data");
                for (int i = 0; hardwareList != null && i < hardwareList.size(); i++) {
                    try {
                        Map map = storageApiUtil.getMapFromList(hardwareList, i);
                        List ips = storageApiUtil.getListFromMap(map, "management_ips");
                        // The item is tied to the node of its first management IP; with no IPs or
                        // an IP not in nodesByIp, node is null.
                        StorageObject.NodeObject node = ips == null || ips.isEmpty() ? null : nodesByIp.get(String.valueOf(ips.get(0)));
                        StorageObject.HardwareObject hw = addHardware(obj, kind[1], storageApiUtil.getStringFromMap(map, "name"),
                                storageApiUtil.getStringFromMap(map, "status"), node);
                        hw.additionalData = new HashMap<>();
                        hw.additionalData.put("frameSn", storageApiUtil.getStringFromMap(map, "frame_sn"));
                    } catch (Exception e) {
                        out.throwing(e);
                    }
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // The disk and pool statistics from the performance data, the other monitors as FusionStorage
    @Override
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        // Monitors named in INDICATORS are taken out here; all others, unknown names included, go
        // to the parent unchanged.
        Vector others = new Vector();
        List<String> monitors = new ArrayList<>();
        for (Object pdata : pd) {
            String monitor = ((PolledData) pdata).getName();
            if (INDICATORS.containsKey(monitor)) {
                monitors.add(monitor);
            } else {
                others.add(pdata);
            }
        }
        // The new entries are appended to the parent's list, so the parent's results come first.
        List<StorageDataCollectionObject> storageDataCollectionObject = super.getPerformanceMonitors(others);
        // No performance request is made when no disk or pool monitor was polled.
        if (!monitors.isEmpty()) {
            storageDataCollectionObject.addAll(getPerformanceData(monitors));
        }
        return storageDataCollectionObject;
    }

    // One request for the indicators of all monitors; each monitor keeps the latest value of each of its objects
    private List<StorageDataCollectionObject> getPerformanceData(List<String> monitors) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        try {
            // the names of the objects by type and id
            Map<Integer, Map<String, String>> names = new HashMap<>();
            // Indicators are grouped by object type in the order types first appear; e.g. Disk
            // Reads/sec, READ_POOL_IO, TOTAL_DISK_IO give {10: [25, 22], 216: [25]}.
            Map<Integer, List<Integer>> indicators = new LinkedHashMap<>();
            for (String monitor : monitors) {
                int[] typeAndIndicator = INDICATORS.get(monitor);
                // Names per type are built once from already polled objects: disks from polled(7)
                // for type 10, pools from polled(8) for any other type.
                if (!names.containsKey(typeAndIndicator[0])) {
                    Map<String, String> typeNames = new LinkedHashMap<>();
                    if (typeAndIndicator[0] == 10) {
                        polled(7).diskObject.values().forEach(disk -> typeNames.put(disk.id, disk.name));
                    } else {
                        polled(8).storagePoolObject.values().forEach(pool -> typeNames.put(pool.id, pool.name));
                    }
                    names.put(typeAndIndicator[0], typeNames);
                }
                indicators.computeIfAbsent(typeAndIndicator[0], t -> new ArrayList<>()).add(typeAndIndicator[1]);
            }
            List<Map<String, Object>> objects = new ArrayList<>();
            for (Map.Entry<Integer, List<Integer>> type : indicators.entrySet()) {
                Map<String, Object> object = new HashMap<>();
                object.put("object_type", type.getKey());
                // Only ids of objects already polled are asked for, so an object missing from the
                // inventory gets no data.
                object.put("ids", new ArrayList<>(names.get(type.getKey()).keySet()));
                object.put("indicators", type.getValue());
                objects.add(object);
            }
            // Epoch seconds; the window covers the last 300 seconds.
            long now = System.currentTimeMillis() / 1000;
            HashMap<Object, Object> body = new HashMap<>();
            body.put("begin_time", now - 300);
            body.put("end_time", now);
            body.put("objects", objects);
            Map performance = post(API + "pms/performance_data", body);
            // A null answer yields an empty list, so every monitor ends up empty and none is
            // returned.
            List data = performance == null ? new ArrayList() : storageApiUtil.getListFromMap(performance, "data");
            for (String monitor : monitors) {
                int[] typeAndIndicator = INDICATORS.get(monitor);
                StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
                // Each monitor scans all returned rows and keeps those whose object type and
                // indicator, compared as strings, match its own.
                for (int i = 0; i < data.size(); i++) {
                    Map map = storageApiUtil.getMapFromList(data, i);
                    List values = storageApiUtil.getListFromMap(map, "indicator_values");
                    // A row whose id is not in names gives a null name and is skipped by the check
                    // below.
                    String name = names.get(typeAndIndicator[0]).get(storageApiUtil.getStringFromMap(map, "id"));
                    if (String.valueOf(typeAndIndicator[0]).equals(storageApiUtil.getStringFromMap(map, "object_type"))
                            && String.valueOf(typeAndIndicator[1]).equals(storageApiUtil.getStringFromMap(map, "indicator"))
                            && name != null && values != null && !values.isEmpty()) {
                        // The last entry of the series is reported; e.g. values [10, 12, 15] give
                        // 15 for that object.
                        sdco.addMapToList(name, String.valueOf(values.get(values.size() - 1)));
                    }
                }
                // Monitors with no matching rows are left out rather than returned empty.
                if (!sdco.isDataEmpty()) {
                    storageDataCollectionObject.add(sdco);
                }
            }
        } catch (Exception e) {
            // On failure, the monitors finished before it are still returned.
            out.throwing(e);
        }
        return storageDataCollectionObject;
    }
}
