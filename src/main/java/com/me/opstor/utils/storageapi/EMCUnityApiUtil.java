/*
 * Collects an array's inventory and health into a StorageObject over its REST API. The constructor
 * logs in at once and keeps the session's cookie store, HTTP context and request headers on the
 * shared StorageInstanceBuilder. modelRaid then issues one compact GET per instance type through
 * getInstances. It fills one StorageObject entry per instance and counts each health value into
 * that type's status summary. closeConnection posts a logout with the same headers and context.
 * Each section catches its own exception, so one failing type leaves the others' results in place.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.storageapi.StorageObject.ChassisObject;
import com.me.opstor.utils.storageapi.StorageObject.DiskObject;
import com.me.opstor.utils.storageapi.StorageObject.FileSystemObject;
import com.me.opstor.utils.storageapi.StorageObject.HostObject;
import com.me.opstor.utils.storageapi.StorageObject.LunObject;
import com.me.opstor.utils.storageapi.StorageObject.PortObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidControllerObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidInfoObject;
import com.me.opstor.utils.storageapi.StorageObject.SnapshotObject;
import com.me.opstor.utils.storageapi.StorageObject.StoragePool;
import com.me.opstor.utils.storageapi.StorageObject.StorageStatusSummary;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.json.JSONObject;

public class EMCUnityApiUtil {

    private final SANLogger out = new SANLogger(EMCUnityApiUtil.class.getName());
    /**
     * Shared with the caller: login writes localContext, cookieStore, requestHeader and
     * sessionToken into it.
     */
    public StorageInstanceBuilder builder = null;
    private StorageAPIUtil util = null;
    private APIUtil apiUtil = null;
    private StorageComponentStatus scs = null;
    /**
     * Set to true only when login returned a CSRF token. The constructor does not throw when it
     * stays false.
     */
    public boolean isConnected = false;
    /**
     * Replaced by the header set that processHTTPBasicAuthentication returns, and that same object
     * is given to builder.requestHeader. Adding the token afterwards therefore shows in both.
     */
    private Properties requestHeader = new Properties();

    public EMCUnityApiUtil(StorageInstanceBuilder builder) throws Exception {
        this.builder = builder;
        util = StorageAPIUtil.getInstance();
        apiUtil = APIUtil.getInstance();
        // The component status maps come from the model id. A missing or non-numeric modelId makes
        // parseInt throw here and aborts construction.
        scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));
        requestHeader.setProperty("Content-Type", "application/json");
        requestHeader.setProperty("Accept", "application/json");
        requestHeader.setProperty("X-EMC-REST-CLIENT", "true");
        // Login failures are logged inside testConnection rather than thrown, so construction
        // succeeds even when isConnected stays false.
        testConnection();
    }

    // Logs in with basic authentication; the session's CSRF token (needed by POST and DELETE) comes in a response header
    private void testConnection() {
        try {
            // The two toggleResponsePrint calls bracket the login. The second runs after the try
            // even when an exception was caught.
            util.toggleResponsePrint();
            builder.localContext = new BasicHttpContext();
            builder.cookieStore = new BasicCookieStore();
            // A new context and cookie store are made per login. The store sits under the
            // HttpClient cookie-store attribute, so every later request passing
            // builder.localContext sends the session cookie.
            builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
            requestHeader = util.processHTTPBasicAuthentication(builder.deviceProps.getProperty("username"), builder.deviceProps.getProperty("password"), requestHeader);
            builder.requestHeader = requestHeader;
            String response = util.sendGET(builder.url + "/api/types/loginSessionInfo/instances?compact=true&fields=id,user", requestHeader, builder.timeout, builder.localContext, true);
            if (response != null) {
                // The last response is read back from the HTTP context, so this lookup must follow
                // the sendGET that used the same context.
                Header token = ((HttpResponse) builder.localContext.getAttribute(HttpCoreContext.HTTP_RESPONSE)).getFirstHeader("EMC-CSRF-TOKEN");
                if (token != null) {
                    requestHeader.setProperty("EMC-CSRF-TOKEN", token.getValue());
                    builder.sessionToken = token.getValue();
                    isConnected = true;
                }
            }
            if (!isConnected) {
                out.info("Storage Device Credential is incorrect");
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        util.toggleResponsePrint();
    }

    public StorageObject modelRaid() {
        StorageObject object = new StorageObject();
        RaidInfoObject raidInfo = object.getRaidInfoObject();
        // getDiskDetails runs after getRaidDetails and completes raidInfo with the raw capacity
        // and drive count.
        getRaidDetails(object, raidInfo);
        getChassisDetails(object);
        getControllerDetails(object);
        getDiskDetails(object, raidInfo);
        getPortDetails(object);
        getPoolDetails(object);
        getFileSystemDetails(object);
        getLunDetails(object);
        getSnapshotDetails(object);
        getHostDetails(object);
        return object;
    }

    private void getRaidDetails(StorageObject object, RaidInfoObject raidInfo) {
        try {
            // Only the first entry of system, installedSoftwareVersion and systemCapacity is read.
            // An empty list throws, the rest of the array details are skipped, and raidInfo is not
            // added.
            Map system = getInstances("system", "id,name,model,serialNumber,health").get(0);
            raidInfo.id = util.getStringFromMap(system, "serialNumber");
            raidInfo.name = util.getStringFromMap(system, "name");
            raidInfo.model = util.getStringFromMap(system, "model");
            // The serial number doubles as the array's id, which is the key given to
            // addRaidInfoObject.
            raidInfo.serialNumber = raidInfo.id;
            raidInfo.vendor = "Dell EMC";
            raidInfo.manufacturer = "Dell EMC";
            // Health holds the label from getHealth. For example, a health value of 5 becomes OK.
            raidInfo.additionalData.put("Health", getHealth(getHealthValue(system)));
            raidInfo.version = util.getStringFromMap(getInstances("installedSoftwareVersion", "id,version").get(0), "version");
            Map capacity = getInstances("systemCapacity", "id,sizeTotal,sizeUsed,sizeFree").get(0);
            raidInfo.configuredCapacity = util.getStringFromMap(capacity, "sizeTotal");
            raidInfo.usedCapacity = util.getStringFromMap(capacity, "sizeUsed");
            raidInfo.freeCapacity = util.getStringFromMap(capacity, "sizeFree");
            object.addRaidInfoObject(raidInfo.id, raidInfo);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // The disk processor enclosure and the disk array enclosures
    private void getChassisDetails(StorageObject object) {
        // Both enclosure kinds count into the single summary with id 4. The same 4 is set below as
        // the parent type of controllers and disks.
        StorageStatusSummary chassisStatus = object.getStorageStatusSummaryObject(4);
        // Each kind has its own try, so a failure listing dae enclosures keeps the dpe ones
        // already added.
        for (String type : new String[] {"dpe", "dae"}) {
            try {
                for (Map chassisMap : getInstances(type, "id,name,model,manufacturer,emcSerialNumber,health")) {
                    ChassisObject chassisObject = object.getChassisObject();
                    chassisObject.id = util.getStringFromMap(chassisMap, "id");
                    chassisObject.name = util.getStringFromMap(chassisMap, "name");
                    // For example, type dpe gives DPE.
                    chassisObject.type = type.toUpperCase();
                    chassisObject.model = util.getStringFromMap(chassisMap, "model");
                    chassisObject.manufacturer = util.getStringFromMap(chassisMap, "manufacturer");
                    chassisObject.serialNumber = util.getStringFromMap(chassisMap, "emcSerialNumber");
                    String health = getHealthValue(chassisMap);
                    chassisObject.status = getHealth(health);
                    // The raw health value is counted into the summary through the model's status
                    // map, separately from the label kept on the object.
                    scs.setComponentStatus(chassisStatus, health);
                    object.addChassisObject(chassisObject.id, chassisObject);
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // The storage processors, in the disk processor enclosure
    private void getControllerDetails(StorageObject object) {
        try {
            // Controllers count into summary 1. Ports later take 1 as their parent type.
            StorageStatusSummary controllerStatus = object.getStorageStatusSummaryObject(1);
            for (Map spMap : getInstances("storageProcessor", "id,name,model,emcSerialNumber,health,slotNumber,memorySize,parentDpe")) {
                RaidControllerObject controllerObject = object.getRaidControllerObject();
                controllerObject.id = util.getStringFromMap(spMap, "id");
                controllerObject.name = util.getStringFromMap(spMap, "name");
                controllerObject.model = util.getStringFromMap(spMap, "model");
                controllerObject.serialnumber = util.getStringFromMap(spMap, "emcSerialNumber");
                controllerObject.vendor = "Dell EMC";
                controllerObject.manufacturer = "Dell EMC";
                // For example, slotNumber 0 gives Slot 0.
                controllerObject.location = "Slot " + util.getStringFromMap(spMap, "slotNumber");
                String health = getHealthValue(spMap);
                controllerObject.status = getHealth(health);
                scs.setComponentStatus(controllerStatus, health);
                // parentId and parentName both hold the id of the referenced parentDpe, or null
                // when there is no such reference.
                controllerObject.parentId = getId(spMap, "parentDpe");
                controllerObject.parentName = controllerObject.parentId;
                controllerObject.parentComponentType = 4;
                controllerObject.additionalData = new HashMap<>();
                controllerObject.additionalData.put("Memory Size (MB)", util.getStringFromMap(spMap, "memorySize"));
                object.addRaidControllerObject(controllerObject.id, controllerObject);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // The disks, in their enclosures; the raw capacity of the array is that of its disks
    private void getDiskDetails(StorageObject object, RaidInfoObject raidInfo) {
        try {
            // Disks count into summary 7. rawCapacity and noOfDisks accumulate across the loop.
            StorageStatusSummary diskStatus = object.getStorageStatusSummaryObject(7);
            long rawCapacity = 0;
            int noOfDisks = 0;
            for (Map diskMap : getInstances("disk", "id,name,model,manufacturer,emcSerialNumber,version,health,rawSize,size,rpm,diskTechnology,parent,pool")) {
                DiskObject diskObject = object.getDiskObject();
                diskObject.id = util.getStringFromMap(diskMap, "id");
                diskObject.name = util.getStringFromMap(diskMap, "name");
                diskObject.model = util.getStringFromMap(diskMap, "model");
                diskObject.vendor = util.getStringFromMap(diskMap, "manufacturer");
                diskObject.manufacturer = diskObject.vendor;
                diskObject.serialNumber = util.getStringFromMap(diskMap, "emcSerialNumber");
                diskObject.firmwareVersion = util.getStringFromMap(diskMap, "version");
                diskObject.rawCapacity = util.getStringFromMap(diskMap, "rawSize");
                diskObject.configuredCapacity = util.getStringFromMap(diskMap, "size");
                diskObject.speed = util.getStringFromMap(diskMap, "rpm") + " RPM";
                diskObject.diskType = getDiskTechnology(util.getStringFromMap(diskMap, "diskTechnology"));
                diskObject.associtedPool = getId(diskMap, "pool");
                String health = getHealthValue(diskMap);
                diskObject.healthStatus = getHealth(health);
                // The 0, 1 or 2 that setComponentStatus returns indexes diskOnlineStatus, so the
                // model's status values must stay within that array.
                diskObject.onlineStatus = diskObject.diskOnlineStatus[scs.setComponentStatus(diskStatus, health)];
                diskObject.parentId = getId(diskMap, "parent");
                diskObject.parentName = diskObject.parentId;
                diskObject.parentComponentType = 4;
                object.addDiskObject(diskObject.id, diskObject);
                // rawSize must parse as a long. A non-numeric or null value throws and ends the
                // loop. Disks added before it remain, but raidInfo gets no raw capacity or drive
                // count.
                rawCapacity += Long.parseLong(diskObject.rawCapacity);
                noOfDisks++;
            }
            // For example, two disks of rawSize 600 and 900 give rawCapacity 1500 and noOfDrives
            // 2.
            raidInfo.rawCapacity = String.valueOf(rawCapacity);
            raidInfo.noOfDrives = String.valueOf(noOfDisks);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // Fibre Channel ports (speed in Gbps) and Ethernet ports (speed in Mbps) of the storage processors
    private void getPortDetails(StorageObject object) {
        // Fibre Channel and Ethernet ports share summary 2. Each list has its own try, so one
        // failing list keeps the other.
        StorageStatusSummary portStatus = object.getStorageStatusSummaryObject(2);
        try {
            for (Map portMap : getInstances("fcPort", "id,name,wwn,currentSpeed,health,storageProcessor")) {
                PortObject portObject = getPortObject(object, portMap, portStatus);
                portObject.type = 4L;
                portObject.wwn = util.getStringFromMap(portMap, "wwn");
                String speed = util.getStringFromMap(portMap, "currentSpeed");
                // currentSpeed is used as it comes. For example, 16 gives 16 Gbps.
                portObject.speed = speed != null ? speed + " Gbps" : null;
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        try {
            for (Map portMap : getInstances("ethernetPort", "id,name,macAddress,speed,mtu,health,storageProcessor")) {
                PortObject portObject = getPortObject(object, portMap, portStatus);
                portObject.type = 2L;
                portObject.macAddress = util.getStringFromMap(portMap, "macAddress");
                portObject.mtu = util.getStringFromMap(portMap, "mtu");
                String speed = util.getStringFromMap(portMap, "speed");
                // For example, speed 10000 gives 10.0 Gbps. A non-numeric value throws and ends
                // the Ethernet loop.
                portObject.speed = speed != null ? Double.parseDouble(speed) / 1000 + " Gbps" : null;
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Fills the fields that both port kinds share, counts the port's health into portStatus and
     * adds the port under its id. The caller then sets the kind-specific fields on the returned
     * object. Parent type 1 matches the controller summary id.
     */
    private PortObject getPortObject(StorageObject object, Map portMap, StorageStatusSummary portStatus) {
        PortObject portObject = object.getPortObject();
        portObject.id = util.getStringFromMap(portMap, "id");
        portObject.name = util.getStringFromMap(portMap, "name");
        String health = getHealthValue(portMap);
        portObject.status = getHealth(health);
        scs.setComponentStatus(portStatus, health);
        portObject.parentId = getId(portMap, "storageProcessor");
        portObject.parentName = portObject.parentId;
        portObject.parentComponentType = 1;
        object.addPortObject(portObject.id, portObject);
        return portObject;
    }

    private void getPoolDetails(StorageObject object) {
        try {
            // Pools count into summary 8, the id that file systems and LUNs take as their parent
            // type.
            StorageStatusSummary poolStatus = object.getStorageStatusSummaryObject(8);
            for (Map poolMap : getInstances("pool", "id,name,health,sizeTotal,sizeUsed,sizeFree,sizeSubscribed,isAllFlash")) {
                StoragePool storagePool = object.getStoragePoolobj();
                storagePool.id = util.getStringFromMap(poolMap, "id");
                storagePool.name = util.getStringFromMap(poolMap, "name");
                storagePool.totalCapacity = util.getStringFromMap(poolMap, "sizeTotal");
                storagePool.usedCapacity = util.getStringFromMap(poolMap, "sizeUsed");
                storagePool.freeCapacity = util.getStringFromMap(poolMap, "sizeFree");
                // Only the text true gives All Flash. Anything else, including a missing value,
                // gives Hybrid.
                storagePool.type = "true".equals(util.getStringFromMap(poolMap, "isAllFlash")) ? "All Flash" : "Hybrid";
                String health = getHealthValue(poolMap);
                scs.setComponentStatus(poolStatus, health);
                storagePool.additionalData = new HashMap<>();
                storagePool.additionalData.put("Health", getHealth(health));
                storagePool.additionalData.put("Subscribed Capacity", util.getStringFromMap(poolMap, "sizeSubscribed"));
                object.addStoragePool(storagePool.id, storagePool);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void getFileSystemDetails(StorageObject object) {
        try {
            StorageStatusSummary fileSystemStatus = object.getStorageStatusSummaryObject(17);
            for (Map fsMap : getInstances("filesystem", "id,name,health,sizeTotal,sizeUsed,sizeAllocated,isReadOnly,pool")) {
                FileSystemObject fileSystemObject = object.getFileSystemObject();
                fileSystemObject.id = util.getStringFromMap(fsMap, "id");
                fileSystemObject.name = util.getStringFromMap(fsMap, "name");
                fileSystemObject.totalCapacity = util.getStringFromMap(fsMap, "sizeTotal");
                fileSystemObject.configuredCapacity = util.getStringFromMap(fsMap, "sizeAllocated");
                fileSystemObject.usedCapacity = util.getStringFromMap(fsMap, "sizeUsed");
                // Free space is total minus used. For example, 100 and 30 give 70. A non-numeric
                // or null size throws and ends the file system loop.
                fileSystemObject.freeCapacity = String.valueOf(Long.parseLong(fileSystemObject.totalCapacity) - Long.parseLong(fileSystemObject.usedCapacity));
                fileSystemObject.isReadonly = util.getStringFromMap(fsMap, "isReadOnly");
                String health = getHealthValue(fsMap);
                fileSystemObject.status = getHealth(health);
                scs.setComponentStatus(fileSystemStatus, health);
                fileSystemObject.parentId = getId(fsMap, "pool");
                fileSystemObject.parentName = fileSystemObject.parentId;
                fileSystemObject.parentComponentType = 8;
                object.addFileSystemObject(fileSystemObject.id, fileSystemObject);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void getLunDetails(StorageObject object) {
        try {
            StorageStatusSummary lunStatus = object.getStorageStatusSummaryObject(15);
            for (Map lunMap : getInstances("lun", "id,name,health,sizeTotal,sizeAllocated,wwn,isThinEnabled,pool")) {
                LunObject lunObject = object.getLunObject();
                lunObject.id = util.getStringFromMap(lunMap, "id");
                lunObject.name = util.getStringFromMap(lunMap, "name");
                lunObject.type = "true".equals(util.getStringFromMap(lunMap, "isThinEnabled")) ? "Thin" : "Thick";
                lunObject.configuredCapacity = util.getStringFromMap(lunMap, "sizeTotal");
                lunObject.usedCapacity = util.getStringFromMap(lunMap, "sizeAllocated");
                // Free space here is sizeTotal minus sizeAllocated. For example, 500 and 120 give
                // 380. A bad value ends the LUN loop.
                lunObject.freeCapacity = String.valueOf(Long.parseLong(lunObject.configuredCapacity) - Long.parseLong(lunObject.usedCapacity));
                String health = getHealthValue(lunMap);
                // healthstatus keeps the raw value and runningstatus keeps the status map's 0, 1
                // or 2 as text. The label goes into additionalData.
                lunObject.healthstatus = health;
                lunObject.runningstatus = String.valueOf(scs.setComponentStatus(lunStatus, health));
                lunObject.parentId = getId(lunMap, "pool");
                lunObject.parentName = lunObject.parentId;
                lunObject.parentComponentType = 8;
                lunObject.additionalData = new HashMap<>();
                lunObject.additionalData.put("wwn", util.getStringFromMap(lunMap, "wwn"));
                lunObject.additionalData.put("Health", getHealth(health));
                object.addLunObject(lunObject.id, lunObject);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void getSnapshotDetails(StorageObject object) {
        try {
            // Snapshots have no status summary and no parent.
            for (Map snapMap : getInstances("snap", "id,name,creationTime,size,storageResource")) {
                SnapshotObject snapshotObject = object.getSnapshotObject();
                snapshotObject.id = util.getStringFromMap(snapMap, "id");
                snapshotObject.name = util.getStringFromMap(snapMap, "name");
                snapshotObject.size = util.getStringFromMap(snapMap, "size");
                // creationTime must be an ISO-8601 instant, as Instant.parse requires. It is
                // stored as epoch milliseconds in text, and an unparsable value ends the snapshot
                // loop.
                snapshotObject.creationTime = String.valueOf(Instant.parse(util.getStringFromMap(snapMap, "creationTime")).toEpochMilli());
                snapshotObject.additionalData = new HashMap<>();
                snapshotObject.additionalData.put("Storage Resource", getId(snapMap, "storageResource"));
                object.addSnapshotObject(snapshotObject.id, snapshotObject);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    private void getHostDetails(StorageObject object) {
        try {
            // Hosts count into summary 6, and their health label is stored as the connection
            // status.
            StorageStatusSummary hostStatus = object.getStorageStatusSummaryObject(6);
            for (Map hostMap : getInstances("host", "id,name,health,osType")) {
                HostObject hostObject = object.getHostDetailsobj();
                hostObject.id = util.getStringFromMap(hostMap, "id");
                hostObject.name = util.getStringFromMap(hostMap, "name");
                String health = getHealthValue(hostMap);
                hostObject.connectionStatus = getHealth(health);
                scs.setComponentStatus(hostStatus, health);
                hostObject.additionalData = new HashMap<>();
                hostObject.additionalData.put("os", util.getStringFromMap(hostMap, "osType"));
                object.addHostDetails(hostObject.id, hostObject);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    public void closeConnection() {
        try {
            // Reuses requestHeader, which carries the CSRF token, and the login's context with its
            // session cookie. A failure is only logged.
            util.sendPOST(builder.url + "/api/types/loginSessionInfo/action/logout", requestHeader, builder.timeout, null, builder.localContext, true);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**************************************** Utills Methods *********************************************************/

    // The content of each instance of a type, with the fields asked for
    private List<Map> getInstances(String type, String fields) throws Exception {
        // compact=true and the field list limit each entry to the named fields. A null or non-JSON
        // response makes the JSONObject constructor throw, and the calling section logs it.
        String response = util.sendGET(builder.url + "/api/types/" + type + "/instances?compact=true&fields=" + fields, requestHeader, builder.timeout, builder.localContext, true);
        out.fine(response);
        List entries = util.getListFromMap(apiUtil.JSONObjectToMap(new JSONObject(response)), "entries");
        List<Map> instances = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            // Each entry wraps its fields under content. For example, entries [{content: {id:
            // pool_1}}] yield the map {id=pool_1}.
            instances.add(util.getMapFromMap(util.getMapFromList(entries, i), "content"));
        }
        return instances;
    }

    // The id of a referenced instance ({"pool": {"id": "pool_1"}})
    private String getId(Map map, String key) {
        // Returns null when the reference is absent, so a missing parent leaves parentId null.
        Map reference = util.getMapFromMap(map, key);
        return reference != null ? util.getStringFromMap(reference, "id") : null;
    }

    /**
     * Health arrives as an object, and only its value field is used. For example, health {value:
     * 5} gives 5.
     */
    private String getHealthValue(Map map) {
        Map health = util.getMapFromMap(map, "health");
        return health != null ? util.getStringFromMap(health, "value") : null;
    }

    /**
     * Values not listed below, including null, give Unknown.
     */
    private String getHealth(String value) {
        String toRet = "Unknown";
        if (value == null) {
            return toRet;
        }
        switch (value) {
            case "5":
                toRet = "OK";
                break;
            case "7":
                toRet = "OK But";
                break;
            case "10":
                toRet = "Degraded";
                break;
            case "15":
                toRet = "Minor";
                break;
            case "20":
                toRet = "Major";
                break;
            case "25":
                toRet = "Critical";
                break;
            case "30":
                toRet = "Non Recoverable";
                break;
        }
        return toRet;
    }

    /**
     * Codes not listed pass through unchanged and null stays null. For example, 2 gives NL-SAS,
     * and 6 through 9 all give SAS Flash.
     */
    private String getDiskTechnology(String value) {
        String toRet = value;
        if (value == null) {
            return toRet;
        }
        switch (value) {
            case "1":
                toRet = "SAS";
                break;
            case "2":
                toRet = "NL-SAS";
                break;
            case "5":
                toRet = "EFD";
                break;
            case "6":
            case "7":
            case "8":
            case "9":
                toRet = "SAS Flash";
                break;
        }
        return toRet;
    }
}
