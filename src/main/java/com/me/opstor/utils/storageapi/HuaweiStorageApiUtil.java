/*
 * Collects the inventory and the performance values of a Huawei storage array over its
 * DeviceManager REST interface. getConnection logs in and stores the session token, cookie store
 * and device-specific URL prefix in the shared builder, which every later GET and the closing
 * DELETE read, so it must run first. gethuaweiStorageObject then reads the array, which sets the
 * default sector size and the array name used in managed object names. Only after that does it
 * walk each component list into a StorageObject and count status codes into per-kind summaries.
 * getPerformanceMonitors answers polled monitor names from current status codes or from per-object
 * statistics, which are fetched once per kind and kept in the statistics cache.
 */
package com.me.opstor.utils.storageapi;

import static com.me.opstor.utils.storageapi.HPEPrimeraConstants.map;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.SANUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class HuaweiStorageApiUtil {

    private final SANLogger out = new SANLogger(HuaweiStorageApiUtil.class.getName());

    // codes of the DeviceManager API
    protected static final Map<String, String> HEALTH_STATUS = map("0", "Unknown", "1", "Normal", "2", "Faulty", "3", "About to fail", "4", "Partially damaged",
            "5", "Degraded", "17", "No redundant link", "18", "Offline");

    /**
     * Looked up through status(), so a code missing from this table is reported as the raw code
     * rather than as null.
     */
    protected static final Map<String, String> RUNNING_STATUS = map("0", "Unknown", "1", "Normal", "2", "Running", "3", "Not running", "10", "Link up", "11", "Link down",
            "13", "Powered off", "14", "Pre-copy", "16", "Reconstruction", "27", "Online", "28", "Offline", "32", "Balancing", "48", "Charging",
            "49", "Charging completed", "53", "Initializing");

    /**
     * Read with a plain get, so an unlisted disk type code leaves diskType null instead of falling
     * back to the code as status() does.
     */
    private static final Map<String, String> DISK_TYPE = map("0", "FC", "1", "SAS", "2", "SATA", "3", "SSD", "4", "NL-SAS", "5", "SLC SSD", "6", "MLC SSD");

    /**
     * Shared by LUNs and file systems, both of which read it from ALLOCTYPE.
     */
    private static final Map<String, String> ALLOC_TYPE = map("0", "Thick", "1", "Thin");

    private static final Map<String, String> POOL_USAGE = map("1", "Block", "2", "File");

    /**
     * Any operating system code not listed here gives a null "os" entry on the host.
     */
    private static final Map<String, String> OPERATING_SYSTEM = map("0", "Linux", "1", "Windows", "2", "Solaris", "3", "HP-UX", "4", "AIX", "5", "XenServer",
            "6", "Mac OS", "7", "VMware ESX");

    // the resources whose objects each kind of monitor reads its statistics from
    private static final Map<String, String[]> STATISTIC_RESOURCES = Map.of("controller", new String[] {"controller"},
            "port", new String[] {"fc_port", "eth_port"}, "disk", new String[] {"disk"}, "lun", new String[] {"lun"});

    // monitor -> kind of object, performance indicator, factor to the monitor's unit
    // (bandwidths in MB/s to KB/s, response times in microseconds to milliseconds)
    private static final Map<String, String[]> MONITORS = new LinkedHashMap<>();

    static {
        // Each call adds triples of monitor name, indicator and factor; getStatistics later asks
        // each object of a kind for the union of its monitors' indicators in one request.
        monitor("controller", "Controller_CPU_Usage", "68", "1", "Controller_Cache_Usage", "69", "1", "TOTAL_CONTROLLER_IO", "22", "1");
        monitor("port", "READ_PORT_IO", "25", "1", "WRITE_PORT_IO", "28", "1", "TOTAL_PORT_IO", "22", "1", "READ_PORT_KBYTES", "23", "1024",
                "WRITE_PORT_KBYTES", "26", "1024", "TOTAL_PORT_KBYTES", "21", "1024", "TOTAL_PORT_SERVICETIME", "370", "0.001");
        // Only disks carry queue length and utilization; LUNs add queue length but not
        // utilization.
        monitor("disk", "StorageAPI_Disk Reads/sec", "25", "1", "StorageAPI_Disk Writes/sec", "28", "1", "TOTAL_DISK_IO", "22", "1",
                "READ_DISK_Kbytes", "23", "1024", "WRITE_DISK_Kbytes", "26", "1024", "TOTAL_DISK_Kbytes", "21", "1024",
                "TOTAL_DISK_ResponseTime", "370", "0.001", "Disk_QUEUELENGTH", "19", "1", "Disk_Utilization", "18", "1");
        monitor("lun", "Lun_ReadIO", "25", "1", "Lun_WriteIO", "28", "1", "TOTAL_LUN_IO", "22", "1", "Lun_Reads", "23", "1024", "Lun_Writes", "26", "1024",
                "TOTAL_LUN_Kbytes", "21", "1024", "Lun_IOResponseTime", "370", "0.001", "Lun_QUEUELENGTH", "19", "1");
    }

    /**
     * Converts between JSON text and maps for the login body and every reply.
     */
    private APIUtil apiUtil = APIUtil.getInstance();

    /**
     * Sends every request and reads fields out of the decoded reply maps.
     */
    protected StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();

    /**
     * Holds the connection state that getConnection fills in: header set, URL prefix, HTTP
     * context, cookie store and session token; getData and closeConnection read it back.
     */
    protected StorageInstanceBuilder builder;

    /**
     * Receives every component's raw status code; it stays null when the constructor gets a null
     * builder or a modelId that is not an integer.
     */
    protected StorageComponentStatus scs;

    /**
     * Set by getArrayDetails; getMoName reads its name, and getDiskDetails writes the drive count
     * into it, so both need the array to have been read first.
     */
    protected StorageObject.RaidInfoObject raidinfoobj;

    // bytes per sector, as the system reports it
    private long sectorSize = 512;

    // kind of object -> instance -> performance indicator -> value
    private Map<String, Map<String, Map<String, String>>> statistics = new HashMap<>();

    /**
     * Walks the arguments three at a time, so their count must be a multiple of three or class
     * initialization fails with an index error. For example, monitor("lun", "Lun_Reads", "23",
     * "1024") stores Lun_Reads -> {lun, 23, 1024}. A repeated monitor name replaces the earlier
     * entry.
     */
    private static void monitor(String kind, String... monitorIndicatorFactors) {
        for (int i = 0; i < monitorIndicatorFactors.length; i += 3) {
            MONITORS.put(monitorIndicatorFactors[i], new String[] {kind, monitorIndicatorFactors[i + 1], monitorIndicatorFactors[i + 2]});
        }
    }

    /**
     * Any failure is only logged, so the object is built even when scs could not be set.
     */
    public HuaweiStorageApiUtil(StorageInstanceBuilder instbuilder) {
        try {
            if (instbuilder != null) {
                this.builder = instbuilder;
                this.scs = new StorageComponentStatus(Integer.parseInt(this.builder.modelId));
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // Logs in (a local user); returns the device id, or null when the login is refused
    public String getConnection() {
        try {
            // Paired with the calls at the end and in the catch, so every path through the login
            // calls it exactly twice.
            storageApiUtil.toggleResponsePrint();
            Properties requestHeader = new Properties();
            requestHeader.setProperty("Content-Type", "application/json");
            requestHeader.setProperty("Accept", "application/json");
            // Stored in the builder so that getDeviceId can add the session token to this same
            // header set, which all later requests send.
            builder.requestHeader = requestHeader;
            // Generic prefix used only for the login; getDeviceId replaces it with one that
            // contains the device id.
            builder.urlPrefix = "/deviceManager/rest/";

            HashMap<Object, Object> credentialMap = new HashMap<>();
            credentialMap.put("username", builder.deviceProps.getProperty("username"));
            credentialMap.put("password", builder.deviceProps.getProperty("password"));
            credentialMap.put("scope", "0");
            StringEntity entity = new StringEntity(apiUtil.mapToJSON(credentialMap));

            // A fresh context and cookie store per login; the cookies set by the login reply are
            // kept here and sent again by every request that passes builder.localContext.
            builder.localContext = new BasicHttpContext();
            builder.cookieStore = new BasicCookieStore();
            builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
            // The last argument and the context are passed the same way in getData and
            // closeConnection, so all three requests share this session.
            String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "xxxxx/sessions", requestHeader, builder.timeout, entity,
                    builder.localContext, true);
            storageApiUtil.toggleResponsePrint();
            // Returns null, rather than throwing, when the reply is missing or refused.
            return getDeviceId(response);
        } catch (Exception e) {
            out.throwing(e);
            storageApiUtil.toggleResponsePrint();
            return null;
        }
    }

    /**
     * Parses the login reply and, on success, rewires the builder for the session. It returns null
     * when the reply is null, has no error block, has an error code other than "0", or has no data
     * block. It also returns null, leaving the builder untouched, when data has no iBaseToken.
     */
    private String getDeviceId(String response) {
        String deviceId = null;
        try {
            if (response == null) {
                return deviceId;
            }
            Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(response));
            Map error = storageApiUtil.getMapFromMap(dataContainerMap, "error");
            Map data = storageApiUtil.getMapFromMap(dataContainerMap, "data");
            if (error == null || !"0".equals(storageApiUtil.getStringFromMap(error, "code")) || data == null) {
                out.warning("Login refused : " + error);
                return deviceId;
            }
            String token = storageApiUtil.getStringFromMap(data, "iBaseToken");
            if (token != null) {
                deviceId = storageApiUtil.getStringFromMap(data, "deviceid");
                // From here on every request carries the token as a header as well as the session
                // cookies.
                builder.requestHeader.setProperty("iBaseToken", token);
                builder.sessionToken = token;
                // For example, device id "2102351" turns the prefix into
                // "/deviceManager/rest/2102351/", so a later getData("lun") asks for
                // ".../2102351/lun".
                builder.urlPrefix = "/deviceManager/rest/" + deviceId + "/";
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return deviceId;
    }

    /**
     * Fills a StorageObject from the device, returning it empty when the array itself cannot be
     * read. The order matters. The array step sets sectorSize and raidinfoobj, which the later
     * steps use. Disks come before disk pools, which count them. Hosts come before host groups,
     * which collect them by name.
     */
    public StorageObject gethuaweiStorageObject() {
        StorageObject obj = new StorageObject();
        if (getArrayDetails(obj) != null) {
            getControllerDetails(obj);
            getPortDetails(obj);
            getDiskDetails(obj);
            getDiskPoolDetails(obj);
            getStoragePoolDetails(obj);
            getLunDetails(obj);
            getLunGroupDetails(obj);
            getHostDetails(obj);
            getHostGroupDetails(obj);
            getFileSystemDetails(obj);
            getShareDetails(obj);
            getHardwareDetails(obj);
            getMappingViewDetails(obj);
            getSnapshotDetails(obj);
        }
        return obj;
    }

    // The data of a resource of the device, when the device answers without error
    protected Object getData(String resource) {
        // Uses the device-specific prefix and token set by getConnection; before a login this
        // request goes to the wrong path without a session.
        try {
            String response = storageApiUtil.sendGET(builder.url + builder.urlPrefix + resource, builder.requestHeader, builder.timeout, builder.localContext, true);
            out.fine(response);
            if (response != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(response));
                Map error = storageApiUtil.getMapFromMap(dataContainerMap, "error");
                // Only an error block with code "0" counts as success; the data may then be a map,
                // a list or absent, and the caller checks which.
                if (error != null && "0".equals(storageApiUtil.getStringFromMap(error, "code"))) {
                    return dataContainerMap.get("data");
                }
                out.warning(resource + " : " + error);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    /**
     * Turns a failed request, an error reply or a non-list answer into an empty list, so every
     * loop over it simply adds nothing.
     */
    protected List getList(String resource) {
        Object data = getData(resource);
        return data instanceof List ? (List) data : new ArrayList();
    }

    // A capacity that the device counts in sectors, in bytes
    protected String toBytes(Map map, String key) {
        // Multiplies the sector count by the object's own SECTORSIZE when it has one, otherwise by
        // the array's sectorSize (512 until getArrayDetails reads another). For example, 2097152
        // sectors of 512 bytes give "1073741824". A missing key gives null; a non-numeric value
        // throws NumberFormatException to the caller.
        String sectors = storageApiUtil.getStringFromMap(map, key);
        if (sectors == null) {
            return null;
        }
        String size = storageApiUtil.getStringFromMap(map, "SECTORSIZE");
        return String.valueOf(Long.parseLong(sectors) * (size != null ? Long.parseLong(size) : sectorSize));
    }

    /**
     * Null when either side is null; for example "1000" and "400" give "600". Non-numeric input
     * throws.
     */
    protected String difference(String total, String part) {
        return total != null && part != null ? String.valueOf(Long.parseLong(total) - Long.parseLong(part)) : null;
    }

    // A component is named after its location, where it has one
    protected String getName(Map map) {
        // For example, a port with LOCATION "CTE0.A.IOM0.P0" is named by that location even if it
        // also has a NAME.
        String location = storageApiUtil.getStringFromMap(map, "LOCATION");
        return location != null ? location : storageApiUtil.getStringFromMap(map, "NAME");
    }

    // A component's managed object name: its name qualified by the array's name and address
    protected String getMoName(String name) {
        // Needs raidinfoobj, so getArrayDetails must have succeeded first; otherwise this throws
        // and the calling loop drops the item.
        return SANUtil.convertToMoName(name + "." + raidinfoobj.name, builder.ipAddress);
    }

    /**
     * Turns a code into its label: with HEALTH_STATUS, "1" becomes "Normal", an unlisted "99"
     * stays "99", and a missing key gives null.
     */
    protected String status(Map<String, String> names, Map map, String key) {
        String code = storageApiUtil.getStringFromMap(map, key);
        return code != null ? names.getOrDefault(code, code) : null;
    }

    protected Map getArrayDetails(StorageObject obj) {
        try {
            Object data = getData("system/");
            if (data instanceof Map) {
                Map map = (Map) data;
                // Read before any capacity, so this array's capacities and those of every later
                // object without its own SECTORSIZE use the array's sector size.
                String size = storageApiUtil.getStringFromMap(map, "SECTORSIZE");
                if (size != null) {
                    sectorSize = Long.parseLong(size);
                }
                raidinfoobj = obj.getRaidInfoObject();
                raidinfoobj.id = storageApiUtil.getStringFromMap(map, "ID");
                raidinfoobj.name = storageApiUtil.getStringFromMap(map, "NAME");
                // The array reports no separate serial here, so its ID serves as the serial number
                // too.
                raidinfoobj.serialNumber = raidinfoobj.id;
                raidinfoobj.vendor = "Huawei";
                raidinfoobj.manufacturer = "Huawei";
                raidinfoobj.model = storageApiUtil.getStringFromMap(map, "PRODUCTMODE");
                raidinfoobj.version = storageApiUtil.getStringFromMap(map, "PRODUCTVERSION");
                raidinfoobj.location = storageApiUtil.getStringFromMap(map, "LOCATION");
                raidinfoobj.description = storageApiUtil.getStringFromMap(map, "DESCRIPTION");
                // Capacity parsing has its own try so that bad numbers only leave capacities unset
                // while the status fields below are still filled and the array is still added.
                try {
                    raidinfoobj.rawCapacity = toBytes(map, "TOTALCAPACITY");
                    raidinfoobj.usedCapacity = toBytes(map, "USEDCAPACITY");
                    raidinfoobj.configuredCapacity = toBytes(map, "STORAGEPOOLCAPACITY");
                    // Free space is the pool capacity minus the used capacity; for example 10000
                    // and 2500 bytes leave "7500".
                    raidinfoobj.freeCapacity = difference(raidinfoobj.configuredCapacity, raidinfoobj.usedCapacity);
                } catch (Exception e) {
                    out.throwing(e);
                }
                raidinfoobj.additionalData.put("healthStatus", status(HEALTH_STATUS, map, "HEALTHSTATUS"));
                raidinfoobj.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                raidinfoobj.additionalData.put("wwn", storageApiUtil.getStringFromMap(map, "wwn"));
                obj.addRaidInfoObject(raidinfoobj.id, raidinfoobj);
                // A non-null result is what tells gethuaweiStorageObject to go on reading
                // components.
                return map;
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    protected void getControllerDetails(StorageObject obj) {
        // One summary for all controllers; each controller adds its raw health code, not the
        // label.
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(1);
        for (Object item : getList("controller")) {
            // Each entry has its own try, so a malformed entry is logged and only that controller
            // is missing.
            try {
                Map map = (Map) item;
                StorageObject.RaidControllerObject controller = obj.getRaidControllerObject();
                controller.id = storageApiUtil.getStringFromMap(map, "ID");
                controller.name = getName(map);
                controller.moName = getMoName(controller.name);
                controller.location = storageApiUtil.getStringFromMap(map, "LOCATION");
                controller.vendor = "Huawei";
                controller.manufacturer = "Huawei";
                controller.version = storageApiUtil.getStringFromMap(map, "SOFTVER");
                controller.status = status(HEALTH_STATUS, map, "HEALTHSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                // A new map per controller, so entries from an earlier use of the object are not
                // carried over.
                controller.additionalData = new HashMap<String, Object>();
                controller.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                controller.additionalData.put("cpu", storageApiUtil.getStringFromMap(map, "CPUINFO"));
                controller.additionalData.put("memorySize", storageApiUtil.getStringFromMap(map, "MEMORYSIZE"));
                controller.additionalData.put("isMaster", storageApiUtil.getStringFromMap(map, "ISMASTER"));
                obj.addRaidControllerObject(controller.id, controller);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getPortDetails(StorageObject obj) {
        // FC and Ethernet ports share this summary, counted by running status rather than health.
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(2);
        getPortDetails(obj, summary, "fc_port", 4L);
        getPortDetails(obj, summary, "eth_port", 2L);
    }

    /**
     * Reads one port resource; type tells the two kinds apart and also picks the speed field.
     */
    private void getPortDetails(StorageObject obj, StorageObject.StorageStatusSummary summary, String resource, long type) {
        for (Object item : getList(resource)) {
            try {
                Map map = (Map) item;
                StorageObject.PortObject port = obj.getPortObject();
                port.id = storageApiUtil.getStringFromMap(map, "ID");
                port.name = getName(map);
                port.moName = getMoName(port.name);
                port.type = type;
                port.status = status(RUNNING_STATUS, map, "RUNNINGSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "RUNNINGSTATUS"));
                // FC ports report RUNSPEED, Ethernet ports SPEED.
                port.speed = storageApiUtil.getStringFromMap(map, type == 4L ? "RUNSPEED" : "SPEED");
                port.wwn = storageApiUtil.getStringFromMap(map, "WWN");
                port.macAddress = storageApiUtil.getStringFromMap(map, "MACADDRESS");
                port.mtu = storageApiUtil.getStringFromMap(map, "MTU");
                port.additionalData = new HashMap<String, Object>();
                port.additionalData.put("healthStatus", status(HEALTH_STATUS, map, "HEALTHSTATUS"));
                port.additionalData.put("ipv4Address", storageApiUtil.getStringFromMap(map, "IPV4ADDR"));
                // The type is appended to the id so that an FC port and an Ethernet port with the
                // same id stay apart, for example "12" with type 4 gives "124".
                obj.addPortObject(port.id + port.type, port);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // The array's disks carry placeholders for the array's managed object id and name
    protected String getDiskMoName(StorageObject.DiskObject disk) {
        // For example, a disk named "DAE000.5" becomes "DAE000.5_$raiddeviceid$_$arrayname$";
        // unlike other components it does not go through getMoName.
        return disk.name + "_$raiddeviceid$_$arrayname$";
    }

    protected void getDiskDetails(StorageObject obj) {
        // Counts only disks added without an exception; the total becomes the array's drive count.
        int count = 0;
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(7);
        for (Object item : getList("disk")) {
            try {
                Map map = (Map) item;
                StorageObject.DiskObject disk = obj.getDiskObject();
                disk.id = storageApiUtil.getStringFromMap(map, "ID");
                disk.name = getName(map);
                disk.location = storageApiUtil.getStringFromMap(map, "LOCATION");
                disk.moName = getDiskMoName(disk);
                disk.vendor = storageApiUtil.getStringFromMap(map, "MANUFACTURER");
                disk.manufacturer = disk.vendor;
                disk.model = storageApiUtil.getStringFromMap(map, "MODEL");
                disk.serialNumber = storageApiUtil.getStringFromMap(map, "SERIALNUMBER");
                disk.firmwareVersion = storageApiUtil.getStringFromMap(map, "FIRMWAREVER");
                disk.diskType = DISK_TYPE.get(storageApiUtil.getStringFromMap(map, "DISKTYPE"));
                disk.speed = storageApiUtil.getStringFromMap(map, "SPEEDRPM");
                disk.temperature = storageApiUtil.getStringFromMap(map, "TEMPERATURE");
                disk.associtedPool = storageApiUtil.getStringFromMap(map, "POOLNAME");
                // A missing or bad SECTORS or CAPACITYUSAGE only leaves the capacities unset; the
                // disk is still added and counted.
                try {
                    disk.rawCapacity = toBytes(map, "SECTORS");
                    // CAPACITYUSAGE is a percentage; multiplying before the integer division keeps
                    // precision, so 1000000000 bytes at 37 give "370000000".
                    disk.usedCapacity = String.valueOf(Long.parseLong(disk.rawCapacity) * Long.parseLong(storageApiUtil.getStringFromMap(map, "CAPACITYUSAGE")) / 100);
                    disk.freeCapacity = difference(disk.rawCapacity, disk.usedCapacity);
                } catch (Exception e) {
                    out.throwing(e);
                }
                disk.healthStatus = status(HEALTH_STATUS, map, "HEALTHSTATUS");
                // The value returned for the health code indexes diskOnlineStatus; an index
                // outside that array throws, and the disk is then neither added nor counted.
                disk.onlineStatus = disk.diskOnlineStatus[scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"))];
                disk.additionalData = new HashMap<String, Object>();
                disk.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                obj.addDiskObject(disk.id, disk);
                count++;
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        // Written even when no disk was read, giving "0".
        raidinfoobj.noOfDrives = String.valueOf(count);
    }

    protected void getDiskPoolDetails(StorageObject obj) {
        // Capacities are outside a nested try here, so one unreadable number drops the whole pool.
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(19);
        for (Object item : getList("diskpool")) {
            try {
                Map map = (Map) item;
                StorageObject.DiskPoolObject pool = obj.getDiskPoolObject();
                pool.id = storageApiUtil.getStringFromMap(map, "ID");
                pool.name = storageApiUtil.getStringFromMap(map, "NAME");
                pool.status = status(HEALTH_STATUS, map, "HEALTHSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                pool.totalcapacity = toBytes(map, "TOTALCAPACITY");
                pool.usedcapacity = toBytes(map, "USEDCAPACITY");
                pool.freecapacity = toBytes(map, "FREECAPACITY");
                // Counts the disks already read whose POOLNAME equals this pool's name, which is
                // why disks are read first; a pool without a name counts none.
                for (StorageObject.DiskObject disk : obj.diskObject.values()) {
                    if (pool.name != null && pool.name.equals(disk.associtedPool)) {
                        pool.no_of_disks++;
                    }
                }
                pool.additionalData = new HashMap<String, Object>();
                pool.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                obj.addDiskPoolObject(pool.id, pool);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getStoragePoolDetails(StorageObject obj) {
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(8);
        for (Object item : getList("storagepool")) {
            try {
                Map map = (Map) item;
                // The storage pool's own status field is not set; its labels go into
                // additionalData instead.
                StorageObject.StoragePool pool = obj.getStoragePoolobj();
                pool.id = storageApiUtil.getStringFromMap(map, "ID");
                pool.name = storageApiUtil.getStringFromMap(map, "NAME");
                pool.type = POOL_USAGE.get(storageApiUtil.getStringFromMap(map, "USAGETYPE"));
                pool.totalCapacity = toBytes(map, "USERTOTALCAPACITY");
                pool.usedCapacity = toBytes(map, "USERCONSUMEDCAPACITY");
                pool.freeCapacity = toBytes(map, "USERFREECAPACITY");
                pool.parentId = storageApiUtil.getStringFromMap(map, "PARENTID");
                pool.parentName = storageApiUtil.getStringFromMap(map, "PARENTNAME");
                // Ties the pool to its parent disk pool by the same type number the disk pools'
                // summary uses.
                pool.parentComponentType = 19;
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                pool.additionalData = new HashMap<String, Object>();
                pool.additionalData.put("healthStatus", status(HEALTH_STATUS, map, "HEALTHSTATUS"));
                pool.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                obj.addStoragePool(pool.id, pool);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getLunDetails(StorageObject obj) {
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(15);
        for (Object item : getList("lun")) {
            try {
                Map map = (Map) item;
                StorageObject.LunObject lun = obj.getLunObject();
                lun.id = storageApiUtil.getStringFromMap(map, "ID");
                lun.name = storageApiUtil.getStringFromMap(map, "NAME");
                lun.type = ALLOC_TYPE.get(storageApiUtil.getStringFromMap(map, "ALLOCTYPE"));
                lun.description = storageApiUtil.getStringFromMap(map, "DESCRIPTION");
                // Raw codes are kept here, while the labelled forms go into additionalData below.
                lun.healthstatus = storageApiUtil.getStringFromMap(map, "HEALTHSTATUS");
                lun.runningstatus = storageApiUtil.getStringFromMap(map, "RUNNINGSTATUS");
                scs.setComponentStatus(summary, lun.healthstatus);
                lun.configuredCapacity = toBytes(map, "CAPACITY");
                lun.usedCapacity = toBytes(map, "ALLOCCAPACITY");
                // Allocated capacity is subtracted from the configured size; for example, a thin
                // LUN of 100 bytes with 30 allocated leaves 70 free.
                lun.freeCapacity = difference(lun.configuredCapacity, lun.usedCapacity);
                lun.serialNumber = storageApiUtil.getStringFromMap(map, "WWN");
                lun.parentId = storageApiUtil.getStringFromMap(map, "PARENTID");
                lun.parentName = storageApiUtil.getStringFromMap(map, "PARENTNAME");
                // The parent is a storage pool, matching the storage pools' summary type.
                lun.parentComponentType = 8;
                lun.additionalData = new HashMap<String, Object>();
                lun.additionalData.put("healthStatus", status(HEALTH_STATUS, map, "HEALTHSTATUS"));
                lun.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                obj.addLunObject(lun.id, lun);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getLunGroupDetails(StorageObject obj) {
        // LUN groups add no status summary and are put straight into the map by id.
        for (Object item : getList("lungroup")) {
            try {
                Map map = (Map) item;
                StorageObject.LunGroupObject group = new StorageObject.LunGroupObject();
                group.id = storageApiUtil.getStringFromMap(map, "ID");
                group.name = storageApiUtil.getStringFromMap(map, "NAME");
                group.description = storageApiUtil.getStringFromMap(map, "DESCRIPTION");
                // A group without this key gets a null capacity.
                group.configuredCapacity = toBytes(map, "CAPCITY");
                group.additionalData = new HashMap<String, Object>();
                group.additionalData.put("inMappingView", storageApiUtil.getStringFromMap(map, "ISADD2MAPPINGVIEW"));
                obj.lunGroupObject.put(group.id, group);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getHostDetails(StorageObject obj) {
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(6);
        for (Object item : getList("host")) {
            try {
                Map map = (Map) item;
                StorageObject.HostObject host = obj.getHostDetailsobj();
                host.id = storageApiUtil.getStringFromMap(map, "ID");
                host.name = storageApiUtil.getStringFromMap(map, "NAME");
                // The group name is taken only when the host reports membership; otherwise
                // hostGroup stays unset and no host group will list it.
                if ("true".equals(storageApiUtil.getStringFromMap(map, "ISADD2HOSTGROUP"))) {
                    host.hostGroup = storageApiUtil.getStringFromMap(map, "PARENTNAME");
                }
                // Connection status shows the running code, while the summary counts the health
                // code.
                host.connectionStatus = status(RUNNING_STATUS, map, "RUNNINGSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                host.additionalData = new HashMap<String, Object>();
                host.additionalData.put("os", OPERATING_SYSTEM.get(storageApiUtil.getStringFromMap(map, "OPERATIONSYSTEM")));
                host.additionalData.put("IPAddr", storageApiUtil.getStringFromMap(map, "IP"));
                host.additionalData.put("healthStatus", status(HEALTH_STATUS, map, "HEALTHSTATUS"));
                obj.addHostDetails(host.id, host);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getHostGroupDetails(StorageObject obj) {
        for (Object item : getList("hostgroup")) {
            try {
                Map map = (Map) item;
                StorageObject.HostGroupObject group = obj.getHostGroupObject();
                group.id = storageApiUtil.getStringFromMap(map, "ID");
                group.name = storageApiUtil.getStringFromMap(map, "NAME");
                // Membership is rebuilt by matching the names read in getHostDetails, so hosts
                // must be read first; group and host names must match exactly.
                for (StorageObject.HostObject host : obj.hostObject.values()) {
                    if (group.name != null && group.name.equals(host.hostGroup)) {
                        group.hostlist.add(host.name);
                    }
                }
                group.additionalData = new HashMap<String, Object>();
                group.additionalData.put("description", storageApiUtil.getStringFromMap(map, "DESCRIPTION"));
                obj.addHostGroupObject(group.id, group);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getFileSystemDetails(StorageObject obj) {
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(17);
        for (Object item : getList("filesystem")) {
            try {
                Map map = (Map) item;
                StorageObject.FileSystemObject fs = obj.getFileSystemObject();
                fs.id = storageApiUtil.getStringFromMap(map, "ID");
                fs.name = storageApiUtil.getStringFromMap(map, "NAME");
                fs.type = ALLOC_TYPE.get(storageApiUtil.getStringFromMap(map, "ALLOCTYPE"));
                fs.status = status(HEALTH_STATUS, map, "HEALTHSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                fs.totalCapacity = toBytes(map, "CAPACITY");
                // The file system's size counts as both total and configured capacity.
                fs.configuredCapacity = fs.totalCapacity;
                fs.freeCapacity = toBytes(map, "AVAILABLECAPCITY");
                // Used space is derived as total minus available; for example 5000 and 1200 give
                // "3800".
                fs.usedCapacity = difference(fs.totalCapacity, fs.freeCapacity);
                fs.parentId = storageApiUtil.getStringFromMap(map, "PARENTID");
                fs.parentName = storageApiUtil.getStringFromMap(map, "PARENTNAME");
                fs.parentComponentType = 8;
                fs.additionalData = new HashMap<String, Object>();
                fs.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                obj.addFileSystemObject(fs.id, fs);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getShareDetails(StorageObject obj) {
        getShareDetails(obj, "NFSHARE", "NFS");
        getShareDetails(obj, "CIFSHARE", "CIFS");
    }

    /**
     * Reads one kind of share; its FSID links it to a file system.
     */
    private void getShareDetails(StorageObject obj, String resource, String type) {
        for (Object item : getList(resource)) {
            try {
                Map map = (Map) item;
                StorageObject.SharedObject share = new StorageObject.SharedObject();
                share.id = storageApiUtil.getStringFromMap(map, "ID");
                share.path = storageApiUtil.getStringFromMap(map, "SHAREPATH");
                // Falls back to the path only when NAME is absent; a NAME that is present but null
                // gives a null name.
                share.name = map.containsKey("NAME") ? storageApiUtil.getStringFromMap(map, "NAME") : share.path;
                share.type = type;
                share.description = storageApiUtil.getStringFromMap(map, "DESCRIPTION");
                share.parentId = storageApiUtil.getStringFromMap(map, "FSID");
                share.parentComponentType = 17;
                // The kind is prefixed to the id so that an NFS share and a CIFS share with the
                // same id do not overwrite each other.
                obj.sharedObject.put(type + share.id, share);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    protected void getHardwareDetails(StorageObject obj) {
        getHardwareDetails(obj, "fan", 2L);
        getHardwareDetails(obj, "power", 3L);
        getHardwareDetails(obj, "backup_power", 5L);
    }

    /**
     * Reads one hardware kind with its own summary, picked by both 5 and type.
     */
    private void getHardwareDetails(StorageObject obj, String resource, long type) {
        StorageObject.StorageStatusSummary summary = obj.getStorageStatusSummaryObject(5, type);
        for (Object item : getList(resource)) {
            try {
                Map map = (Map) item;
                StorageObject.HardwareObject hardware = obj.getHardwareObject();
                hardware.id = storageApiUtil.getStringFromMap(map, "ID");
                hardware.name = getName(map);
                hardware.location = storageApiUtil.getStringFromMap(map, "LOCATION");
                hardware.hardwareType = type;
                hardware.status = status(HEALTH_STATUS, map, "HEALTHSTATUS");
                // The running status label is what goes in as the current value.
                hardware.currentValue = status(RUNNING_STATUS, map, "RUNNINGSTATUS");
                scs.setComponentStatus(summary, storageApiUtil.getStringFromMap(map, "HEALTHSTATUS"));
                // For example a power supply with id "0" is stored as "3_0", so fans, power
                // supplies and backup power with equal ids stay apart.
                obj.addHardwareObject(type + "_" + hardware.id, hardware);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Mapping views keep only id, name and description; no status is counted.
     */
    protected void getMappingViewDetails(StorageObject obj) {
        for (Object item : getList("mappingview")) {
            try {
                Map map = (Map) item;
                StorageObject.MappingViewObject view = new StorageObject.MappingViewObject();
                view.id = storageApiUtil.getStringFromMap(map, "ID");
                view.name = storageApiUtil.getStringFromMap(map, "NAME");
                view.description = storageApiUtil.getStringFromMap(map, "DESCRIPTION");
                obj.mappingViewObject.put(view.id, view);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // Snapshots of LUNs, or of file systems (parent type 40)
    protected void getSnapshotDetails(StorageObject obj) {
        for (Object item : getList("snapshot")) {
            try {
                Map map = (Map) item;
                StorageObject.SnapshotObject snapshot = obj.getSnapshotObject();
                snapshot.id = storageApiUtil.getStringFromMap(map, "ID");
                snapshot.name = storageApiUtil.getStringFromMap(map, "NAME");
                snapshot.serialNumber = storageApiUtil.getStringFromMap(map, "WWN");
                // TIMESTAMP is in seconds and is stored in milliseconds: 5 becomes "5000". A
                // missing or non-numeric value drops the snapshot.
                snapshot.creationTime = String.valueOf(Long.parseLong(storageApiUtil.getStringFromMap(map, "TIMESTAMP")) * 1000);
                snapshot.size = toBytes(map, "USERCAPACITY");
                snapshot.parentId = storageApiUtil.getStringFromMap(map, "PARENTID");
                snapshot.parentName = storageApiUtil.getStringFromMap(map, "PARENTNAME");
                // Any other parent type, including a missing one, is taken as a LUN.
                snapshot.parentComponentType = "40".equals(storageApiUtil.getStringFromMap(map, "PARENTTYPE")) ? 17 : 15;
                snapshot.additionalData = new HashMap<String, Object>();
                snapshot.additionalData.put("healthStatus", status(HEALTH_STATUS, map, "HEALTHSTATUS"));
                snapshot.additionalData.put("runningStatus", status(RUNNING_STATUS, map, "RUNNINGSTATUS"));
                obj.addSnapshotObject(snapshot.id, snapshot);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    /**
     * Answers each polled name in turn. The four status monitors read current codes, names listed
     * in MONITORS read statistics, and any other name is skipped. One failing monitor is logged
     * without stopping the others.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        Iterator iter = pd.iterator();
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        while (iter.hasNext()) {
            try {
                String monitor = ((PolledData) iter.next()).getName();
                switch (monitor) {
                    case "Storage_DISK_Status":
                        getStatus(storageDataCollectionObject, monitor, HEALTH_STATUS, "HEALTHSTATUS", "disk");
                        break;
                    case "Storage_Port_Status":
                        getStatus(storageDataCollectionObject, monitor, RUNNING_STATUS, "RUNNINGSTATUS", "fc_port", "eth_port");
                        break;
                    case "Storage_Volume_Status":
                        getStatus(storageDataCollectionObject, monitor, HEALTH_STATUS, "HEALTHSTATUS", "lun");
                        break;
                    case "Storage_StoragePool_Status":
                        getStatus(storageDataCollectionObject, monitor, HEALTH_STATUS, "HEALTHSTATUS", "storagepool");
                        break;
                    default:
                        if (MONITORS.containsKey(monitor)) {
                            // Statistics monitors are always added, even when no object had a
                            // value.
                            storageDataCollectionObject.add(getMonitorDetails(monitor, MONITORS.get(monitor)));
                        }
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return storageDataCollectionObject;
    }

    /**
     * Lists every object of the given resources by name with its status label. Several resources,
     * such as FC and Ethernet ports, merge into one collection. The collection is left out when
     * nothing was read.
     */
    private void getStatus(List<StorageDataCollectionObject> storageDataCollectionObject, String monitor, Map<String, String> names, String key, String... resources) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor, false);
        for (String resource : resources) {
            for (Object item : getList(resource)) {
                try {
                    sdco.addMapToList(getName((Map) item), status(names, (Map) item, key));
                } catch (Exception e) {
                    out.throwing(e);
                }
            }
        }
        if (!sdco.isDataEmpty()) {
            storageDataCollectionObject.add(sdco);
        }
    }

    /**
     * Each value is multiplied by the definition's factor and printed without trailing zeros:
     * "12.5" MB/s times 1024 gives "12800", and "2500" microseconds times 0.001 gives "2.5".
     * Objects without the indicator are skipped; a non-numeric value is logged and skipped.
     */
    private StorageDataCollectionObject getMonitorDetails(String monitor, String[] definition) {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
        for (Map.Entry<String, Map<String, String>> instance : getStatistics(definition[0]).entrySet()) {
            try {
                String value = instance.getValue().get(definition[1]);
                if (value != null) {
                    sdco.addMapToList(instance.getKey(), new BigDecimal(value).multiply(new BigDecimal(definition[2])).stripTrailingZeros().toPlainString());
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return sdco;
    }

    // The current statistics of each object of a kind, all its monitors' indicators in one request per object
    private Map<String, Map<String, String>> getStatistics(String kind) {
        // Nothing in this class clears the cache, so each kind is fetched once per instance and
        // later calls reuse those values, including an empty result.
        if (!statistics.containsKey(kind)) {
            // Sorted and without repeats, so indicators shared by several monitors of a kind are
            // asked for once.
            TreeSet<String> indicators = new TreeSet<>();
            for (String[] definition : MONITORS.values()) {
                if (definition[0].equals(kind)) {
                    indicators.add(definition[1]);
                }
            }
            Map<String, Map<String, String>> instances = new LinkedHashMap<>();
            for (String resource : STATISTIC_RESOURCES.get(kind)) {
                for (Object item : getList(resource)) {
                    try {
                        Map map = (Map) item;
                        // The statistic id of an object joins its TYPE and ID with a colon.
                        String uuid = storageApiUtil.getStringFromMap(map, "TYPE") + ":" + storageApiUtil.getStringFromMap(map, "ID");
                        List data = getList("performace_statistic/cur_statistic_data?CMO_STATISTIC_UUID=" + uuid + "&CMO_STATISTIC_DATA_ID_LIST="
                                + String.join(",", indicators));
                        if (!data.isEmpty()) {
                            Map sample = storageApiUtil.getMapFromList(data, 0);
                            // Values are paired with the ids the reply lists, not the requested
                            // order, and pairing stops at the shorter list: ids "22,25" with
                            // values "140,60" give 22 -> 140 and 25 -> 60.
                            String[] ids = storageApiUtil.getStringFromMap(sample, "CMO_STATISTIC_DATA_ID_LIST").split(",");
                            String[] values = storageApiUtil.getStringFromMap(sample, "CMO_STATISTIC_DATA_LIST").split(",");
                            Map<String, String> byIndicator = new HashMap<>();
                            for (int i = 0; i < ids.length && i < values.length; i++) {
                                byIndicator.put(ids[i], values[i]);
                            }
                            // Keyed by the same name as the status monitors; two objects with the
                            // same name share one entry, and the later one wins.
                            instances.put(getName(map), byIndicator);
                        }
                    } catch (Exception e) {
                        out.throwing(e);
                    }
                }
            }
            statistics.put(kind, instances);
        }
        return statistics.get(kind);
    }

    public void closeConnection() {
        try {
            // Ends the session under the device-specific prefix with the token header; any failure
            // is only logged.
            storageApiUtil.sendDelete(builder.url + builder.urlPrefix + "sessions", builder.requestHeader, null, builder.timeout, builder.localContext, true,
                    null, null, null);
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }
}
