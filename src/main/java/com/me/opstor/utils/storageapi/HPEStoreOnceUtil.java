/*
 * Collects the inventory and status of an HPE StoreOnce appliance over its REST API. getConnection
 * must run first: it stores the bearer token, headers and cookie context in the shared builder,
 * and every later request in get() reuses them. getStorageObject fills a StorageObject with the
 * appliance, then hardware-monitor servers and storage clusters, Fibre Channel ports, and volumes
 * with their pools. getPerformanceMonitors answers polled monitors by name, and the drive, volume
 * and Catalyst store lists behind them are fetched at most once per instance because they are
 * cached in fields.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.storageapi.StorageObject.ChassisObject;
import com.me.opstor.utils.storageapi.StorageObject.DiskObject;
import com.me.opstor.utils.storageapi.StorageObject.HardwareObject;
import com.me.opstor.utils.storageapi.StorageObject.PortObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidControllerObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidInfoObject;
import com.me.opstor.utils.storageapi.StorageObject.StoragePool;
import com.me.opstor.utils.storageapi.StorageObject.StorageStatusSummary;
import com.me.opstor.utils.storageapi.StorageObject.VolumeObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class HPEStoreOnceUtil {

    private final SANLogger out = new SANLogger(HPEStoreOnceUtil.class.getName());
    private APIUtil apiUtil = APIUtil.getInstance();
    private StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();
    private StorageInstanceBuilder builder;
    private StorageComponentStatus scs;

    // the drives of the hardware monitor's storage report, the volumes and the Catalyst stores, read once per poll
    private List<Map> drives = null;
    /**
     * Shared by getVolumeDetails and getVolumeStatus through getVolumes, so the inventory and the
     * volume and pool status monitors read the same fetched list.
     */
    private List volumes = null;
    private List catalystStores = null;

    /**
     * The builder is assigned before modelId is parsed, so a bad modelId only leaves scs null, and
     * the failure is logged rather than thrown.
     */
    public HPEStoreOnceUtil(StorageInstanceBuilder builder) {
        try {
            this.builder = builder;
            this.scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // Opens a session for the user; returns its access token, or null when the appliance refuses the user
    public String getConnection() {
        try {
            // Toggled here and toggled back in the finally block, so the setting is restored on
            // every return path, including a thrown exception.
            storageApiUtil.toggleResponsePrint();
            Properties requestHeader = new Properties();
            requestHeader.setProperty("Content-Type", "application/json");
            requestHeader.setProperty("Accept", "application/json");
            // The same Properties object is stored in the builder before login, so adding
            // Authorization to it later reaches every request that get() sends with
            // builder.requestHeader.
            builder.requestHeader = requestHeader;
            builder.localContext = new BasicHttpContext();
            builder.cookieStore = new BasicCookieStore();
            // Attaching the cookie store to the context carries cookies set by the login response
            // into each later request that shares builder.localContext.
            builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
            // The body is a JSON object with the username and password from the device properties
            // and grant_type set to password.
            HashMap<Object, Object> credentialMap = new HashMap<>();
            credentialMap.put("username", builder.deviceProps.getProperty("username"));
            credentialMap.put("password", builder.deviceProps.getProperty("password"));
            credentialMap.put("grant_type", "password");
            String response = storageApiUtil.sendPOST(builder.url + "/pml/login/authenticatewithobject", requestHeader, builder.timeout,
                    new StringEntity(apiUtil.mapToJSON(credentialMap)), builder.localContext, true);
            // When there is no response, the header gets no Authorization and the builder's
            // session token is left unchanged.
            if (response == null) {
                return null;
            }
            String token = storageApiUtil.getStringFromMap(apiUtil.JSONObjectToMap(new JSONObject(response)), "access_token");
            // A response without access_token also returns null, and later requests are then sent
            // without a bearer header.
            if (token != null) {
                requestHeader.setProperty("Authorization", "Bearer " + token);
                builder.sessionToken = token;
            }
            return token;
        } catch (Exception e) {
            out.throwing(e);
            return null;
        } finally {
            storageApiUtil.toggleResponsePrint();
        }
    }

    /**
     * Everything depends on the appliance details. If that step fails, nothing else is gathered
     * and an empty StorageObject is returned. The later steps each catch their own errors, so one
     * failing section does not stop the others.
     */
    public StorageObject getStorageObject() {
        StorageObject obj = new StorageObject();
        RaidInfoObject raidInfo = getArrayDetails(obj);
        if (raidInfo != null) {
            getServerDetails(obj);
            getEnclosureDetails(obj, raidInfo);
            getPortDetails(obj, raidInfo);
            getVolumeDetails(obj);
        }
        return obj;
    }

    // The appliance and its local storage: raw capacity is the configured and the unconfigured storage
    private RaidInfoObject getArrayDetails(StorageObject obj) {
        try {
            Map system = get("/api/v1/management-services/system/information");
            RaidInfoObject raidInfo = obj.getRaidInfoObject();
            // The systemUuid becomes both the array id and the key under which the array is
            // registered at the end of this method.
            raidInfo.id = storageApiUtil.getStringFromMap(system, "systemUuid");
            raidInfo.name = storageApiUtil.getStringFromMap(system, "hostname");
            raidInfo.model = storageApiUtil.getStringFromMap(system, "productName");
            raidInfo.serialNumber = storageApiUtil.getStringFromMap(system, "serialNumber");
            raidInfo.version = storageApiUtil.getStringFromMap(system, "softwareVersion");
            raidInfo.location = storageApiUtil.getStringFromMap(system, "systemLocation");
            raidInfo.vendor = "HPE";
            raidInfo.manufacturer = "HPE";
            Map storage = get("/api/v1/management-services/local-storage/overview");
            // A missing or non-numeric byte count makes parseLong throw. The whole method then
            // returns null, so getStorageObject gathers nothing more.
            long configured = Long.parseLong(storageApiUtil.getStringFromMap(storage, "configuredStorageBytes"));
            long unconfigured = Long.parseLong(storageApiUtil.getStringFromMap(storage, "unconfiguredStorageBytes"));
            raidInfo.configuredCapacity = String.valueOf(configured);
            // Raw capacity is configured plus unconfigured storage, for example 4000000000000 +
            // 1000000000000 = 5000000000000 bytes.
            raidInfo.rawCapacity = String.valueOf(configured + unconfigured);
            raidInfo.usedCapacity = storageApiUtil.getStringFromMap(storage, "usedBytes");
            raidInfo.freeCapacity = storageApiUtil.getStringFromMap(storage, "freeBytes");
            raidInfo.additionalData.put("Storage Health", storageApiUtil.getStringFromMap(storage, "storageHealthString"));
            obj.addRaidInfoObject(raidInfo.id, raidInfo);
            return raidInfo;
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    // The servers of the hardware monitor, with their fans, power supplies and temperature sensors
    private void getServerDetails(StorageObject obj) {
        try {
            // Each server's hardware report is browsed with no parent. Its "server" component then
            // becomes the parent of the fans, sensors and other parts nested below it.
            List servers = storageApiUtil.getListFromMap(get("/hwmonitor/servers?listDetailed=true"), "server");
            for (int i = 0; i < servers.size(); i++) {
                browseComponents(obj, getReportComponents(storageApiUtil.getMapFromList(servers, i)), null, 0);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // The storage clusters of the hardware monitor: drive enclosures with their drives, fans and power supplies
    private void getEnclosureDetails(StorageObject obj, RaidInfoObject raidInfo) {
        try {
            browseComponents(obj, getStorageComponents(), null, 0);
            // The count covers every disk in the object, including any drive found under a server
            // in getServerDetails, which runs before this step.
            raidInfo.noOfDrives = String.valueOf(obj.diskObject.size());
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Flattens the top-level components of every storage cluster's hardware report into one list.
     * Inventory and getDiskStatus both read it.
     */
    private List getStorageComponents() throws Exception {
        List components = new ArrayList();
        List clusters = storageApiUtil.getListFromMap(get("/hwmonitor/storage?listDetailed=true"), "storageCluster");
        for (int i = 0; i < clusters.size(); i++) {
            components.addAll(getReportComponents(storageApiUtil.getMapFromList(clusters, i)));
        }
        return components;
    }

    /**
     * A monitored item without hardwareReportResponse.hardwareReport yields an empty list rather
     * than null.
     */
    private List getReportComponents(Map monitored) {
        Map report = storageApiUtil.getMapFromMap(storageApiUtil.getMapFromMap(monitored, "hardwareReportResponse"), "hardwareReport");
        return report != null ? storageApiUtil.getListFromMap(report, "component") : new ArrayList();
    }

    // Walks the component tree of a hardware report; each component's parent is the nearest server or enclosure above it
    private void browseComponents(StorageObject obj, List components, String parentId, int parentType) {
        // Stops the recursion when a component has no child list.
        if (components == null) {
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            try {
                Map component = storageApiUtil.getMapFromList(components, i);
                Map value = storageApiUtil.getMapFromMap(component, "value");
                String id = storageApiUtil.getStringFromMap(value, "uuid");
                String status = storageApiUtil.getStringFromMap(value, "status");
                // Children inherit this level's parent by default. Only a server or a drive
                // enclosure replaces it, so components of any other name pass their parent through
                // to their children.
                String childParentId = parentId;
                int childParentType = parentType;
                // A component without a name makes the switch throw. The catch below then skips
                // that component and its whole subtree, while its siblings are still processed.
                switch (storageApiUtil.getStringFromMap(component, "name")) {
                    case "server":
                        RaidControllerObject controller = obj.getRaidControllerObject();
                        controller.id = id;
                        controller.name = storageApiUtil.getStringFromMap(value, "name");
                        controller.model = storageApiUtil.getStringFromMap(value, "model");
                        controller.serialnumber = storageApiUtil.getStringFromMap(value, "serialNumber");
                        controller.version = storageApiUtil.getStringFromMap(value, "firmwareVersion");
                        controller.vendor = "HPE";
                        controller.manufacturer = "HPE";
                        controller.status = status;
                        // Servers are counted in summary type 1, and that same number is passed as
                        // the parent type of their children.
                        scs.setComponentStatus(obj.getStorageStatusSummaryObject(1), status);
                        obj.addRaidControllerObject(id, controller);
                        childParentId = id;
                        childParentType = 1;
                        break;
                    case "driveEnclosure":
                        ChassisObject chassis = obj.getChassisObject();
                        chassis.id = id;
                        chassis.name = storageApiUtil.getStringFromMap(value, "name");
                        chassis.type = "Drive Enclosure";
                        chassis.model = storageApiUtil.getStringFromMap(value, "model");
                        chassis.serialNumber = storageApiUtil.getStringFromMap(value, "serialNumber");
                        chassis.manufacturer = "HPE";
                        chassis.status = status;
                        scs.setComponentStatus(obj.getStorageStatusSummaryObject(4), status);
                        obj.addChassisObject(id, chassis);
                        childParentId = id;
                        childParentType = 4;
                        break;
                    case "drive":
                        DiskObject disk = obj.getDiskObject();
                        disk.id = id;
                        disk.location = storageApiUtil.getStringFromMap(value, "location");
                        // The location is preferred as the disk name, with the name as fallback.
                        // getDiskStatus uses the same rule, so status rows match the inventory
                        // names.
                        disk.name = disk.location != null ? disk.location : storageApiUtil.getStringFromMap(value, "name");
                        disk.model = storageApiUtil.getStringFromMap(value, "model");
                        disk.vendor = storageApiUtil.getStringFromMap(value, "manufacturer");
                        disk.manufacturer = disk.vendor;
                        disk.serialNumber = storageApiUtil.getStringFromMap(value, "serialNumber");
                        disk.firmwareVersion = storageApiUtil.getStringFromMap(value, "firmwareVersion");
                        disk.healthStatus = status;
                        // The value returned by setComponentStatus, besides counting the disk in
                        // summary 7, indexes diskOnlineStatus to pick the disk's online state.
                        disk.onlineStatus = disk.diskOnlineStatus[scs.setComponentStatus(obj.getStorageStatusSummaryObject(7), status)];
                        // Both parent fields carry the id under which the enclosing server or
                        // enclosure was added. For a drive with no such ancestor they are null,
                        // with parent type 0.
                        disk.parentId = parentId;
                        disk.parentName = parentId;
                        disk.parentComponentType = parentType;
                        obj.addDiskObject(id, disk);
                        break;
                    case "fan":
                    case "powerSupply":
                    case "tempSensor":
                        HardwareObject hardware = obj.getHardwareObject();
                        hardware.id = id;
                        hardware.name = storageApiUtil.getStringFromMap(value, "name");
                        hardware.location = storageApiUtil.getStringFromMap(value, "location");
                        hardware.hardwareType = getHardwareType(storageApiUtil.getStringFromMap(component, "name"));
                        // Fans (type 2) report their speed. Power supplies and temperature sensors
                        // both take the temperature field.
                        hardware.currentValue = hardware.hardwareType == 2L ? storageApiUtil.getStringFromMap(value, "speed") : storageApiUtil.getStringFromMap(value, "temperature");
                        hardware.status = status;
                        scs.setComponentStatus(obj.getStorageStatusSummaryObject(5), status);
                        hardware.parentId = parentId;
                        hardware.parentName = parentId;
                        hardware.parentComponentType = parentType;
                        obj.addHardwareObject(id, hardware);
                        break;
                }
                // Recursion happens for every component, including drives and hardware. Their
                // children receive childParentId, which for those kinds is still the inherited
                // parent.
                browseComponents(obj, storageApiUtil.getListFromMap(value, "component"), childParentId, childParentType);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }

    // Fibre Channel ports, with the address and the link of their initiators
    private void getPortDetails(StorageObject obj, RaidInfoObject raidInfo) {
        try {
            // Initiators are indexed by id, so each port below finds its initiator through the
            // shared id with one lookup.
            Map<String, Map> initiators = new HashMap<>();
            List initiatorList = storageApiUtil.getListFromMap(get("/api/v1/management-services/fibre-channel/initiators"), "members");
            for (int i = 0; i < initiatorList.size(); i++) {
                Map initiator = storageApiUtil.getMapFromList(initiatorList, i);
                initiators.put(storageApiUtil.getStringFromMap(initiator, "id"), initiator);
            }
            StorageStatusSummary portStatus = obj.getStorageStatusSummaryObject(2);
            List ports = storageApiUtil.getListFromMap(get("/api/v1/management-services/fibre-channel/ports"), "members");
            for (int i = 0; i < ports.size(); i++) {
                Map port = storageApiUtil.getMapFromList(ports, i);
                PortObject portObject = obj.getPortObject();
                portObject.id = storageApiUtil.getStringFromMap(port, "id");
                portObject.name = "FC Port " + portObject.id;
                portObject.type = 4L;
                portObject.parentName = raidInfo.name;
                portObject.speed = storageApiUtil.getStringFromMap(port, "currentSpeed");
                Map location = storageApiUtil.getMapFromMap(port, "portLocation");
                if (location != null) {
                    // additionalData is only created when the port has a portLocation, for example
                    // "Slot 2 Port 1".
                    portObject.additionalData = new HashMap<>();
                    portObject.additionalData.put("Location", "Slot " + storageApiUtil.getStringFromMap(location, "slot") + " Port " + storageApiUtil.getStringFromMap(location, "port"));
                }
                Map initiator = initiators.get(portObject.id);
                // A port with no matching initiator keeps no WWN or status and is not counted in
                // the port summary.
                if (initiator != null) {
                    portObject.wwn = storageApiUtil.getStringFromMap(initiator, "wwpn");
                    String online = storageApiUtil.getStringFromMap(initiator, "online");
                    // Only the exact text "true" reads as Online. The summary receives the raw
                    // online value, so the model's status map must know the texts "true" and
                    // "false".
                    portObject.status = "true".equals(online) ? "Online" : "Offline";
                    scs.setComponentStatus(portStatus, online);
                }
                obj.addPortObject(portObject.id, portObject);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    // The storage volumes, and the pools they make up: a pool's capacity is that of its volumes
    private void getVolumeDetails(StorageObject obj) {
        try {
            // Volumes are counted in summary 9 and pools in summary 8.
            StorageStatusSummary volumeStatus = obj.getStorageStatusSummaryObject(9);
            StorageStatusSummary poolStatus = obj.getStorageStatusSummaryObject(8);
            List volumeList = getVolumes();
            for (int i = 0; i < volumeList.size(); i++) {
                Map volume = storageApiUtil.getMapFromList(volumeList, i);
                VolumeObject volumeObject = obj.getVolumeObject();
                volumeObject.id = storageApiUtil.getStringFromMap(volume, "volumeUUID");
                volumeObject.name = storageApiUtil.getStringFromMap(volume, "name");
                volumeObject.totalCapacity = storageApiUtil.getStringFromMap(volume, "sizeBytes");
                volumeObject.status = storageApiUtil.getStringFromMap(volume, "status");
                scs.setComponentStatus(volumeStatus, volumeObject.status);
                volumeObject.parentName = storageApiUtil.getStringFromMap(volume, "poolName");
                volumeObject.additionalData = new HashMap<>();
                volumeObject.additionalData.put("Enclosure Serial Number", storageApiUtil.getStringFromMap(volume, "enclosureSerialNumber"));
                obj.addVolumeObject(volumeObject.id, volumeObject);
                String poolId = storageApiUtil.getStringFromMap(volume, "poolUUID");
                // Pools are keyed by poolUUID. The first volume of a pool creates it with zero
                // totals and counts its status once, and every volume then adds to it.
                StoragePool pool = obj.storagePoolObject.get(poolId);
                if (pool == null) {
                    pool = obj.getStoragePoolobj();
                    pool.id = poolId;
                    pool.name = volumeObject.parentName;
                    pool.totalCapacity = "0";
                    pool.no_volumes = "0";
                    pool.additionalData = new HashMap<>();
                    String status = storageApiUtil.getStringFromMap(volume, "poolStatus");
                    pool.additionalData.put("Status", status);
                    scs.setComponentStatus(poolStatus, status);
                    obj.addStoragePool(poolId, pool);
                }
                // Example: volumes of 2000 and 3000 bytes in one pool give totalCapacity "5000"
                // and no_volumes "2". A missing sizeBytes throws here, which ends the loop for the
                // remaining volumes.
                pool.totalCapacity = String.valueOf(Long.parseLong(pool.totalCapacity) + Long.parseLong(volumeObject.totalCapacity));
                pool.no_volumes = String.valueOf(Integer.parseInt(pool.no_volumes) + 1);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Each PolledData is dispatched by its name. Unknown names add nothing, and a monitor that
     * fails is logged and skipped, so the result can be shorter than pd.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pd.iterator();
        while (iter.hasNext()) {
            try {
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                switch (monitor) {
                    case "CATALYST_DEDUPE_RATIO":
                    case "CATALYST_DISK_USED":
                    case "CATALYST_USER_DATA":
                    case "CATALYST_ITEMS":
                    case "Storage_CatalystStore_Status":
                        storageDataCollectionObject.add(getCatalystStoreData(monitor));
                        break;
                    case "Storage_Volume_Status":
                    case "Storage_StoragePool_Status":
                        storageDataCollectionObject.add(getVolumeStatus(monitor));
                        break;
                    case "Storage_DISK_Status":
                        storageDataCollectionObject.add(getDiskStatus());
                        break;
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return storageDataCollectionObject;
    }

    // Catalyst store values per store: the deduplication ratio, the space used on disk and the user data written (GB), the items; or its status
    private StorageDataCollectionObject getCatalystStoreData(String monitor) throws Exception {
        // The second argument is true for the numeric Catalyst monitors and false for the one
        // whose name ends in "_Status".
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor, !monitor.endsWith("_Status"));
        if (catalystStores == null) {
            // Fetched on the first Catalyst monitor and reused by the others on later calls.
            catalystStores = storageApiUtil.getListFromMap(get("/api/v1/data-services/cat/stores"), "members");
        }
        for (int i = 0; i < catalystStores.size(); i++) {
            Map store = storageApiUtil.getMapFromList(catalystStores, i);
            String name = storageApiUtil.getStringFromMap(store, "name");
            switch (monitor) {
                case "CATALYST_DEDUPE_RATIO":
                    sdco.addMapToList(name, storageApiUtil.getStringFromMap(store, "dedupeRatio"));
                    break;
                case "CATALYST_DISK_USED":
                    // Used bytes are reported as GB through bytesToGB, for example 5368709120
                    // bytes becomes "5.0".
                    sdco.addMapToList(name, bytesToGB(storageApiUtil.getStringFromMap(store, "diskBytes")));
                    break;
                case "CATALYST_USER_DATA":
                    sdco.addMapToList(name, bytesToGB(storageApiUtil.getStringFromMap(store, "userBytes")));
                    break;
                case "CATALYST_ITEMS":
                    sdco.addMapToList(name, storageApiUtil.getStringFromMap(store, "numItems"));
                    break;
                case "Storage_CatalystStore_Status":
                    sdco.addMapToList(name, storageApiUtil.getStringFromMap(store, "storeStatusString"));
                    break;
            }
        }
        return sdco;
    }

    private StorageDataCollectionObject getVolumeStatus(String monitor) throws Exception {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor, false);
        Map<String, String> poolStates = new HashMap<>();
        List volumeList = getVolumes();
        for (int i = 0; i < volumeList.size(); i++) {
            Map volume = storageApiUtil.getMapFromList(volumeList, i);
            if (monitor.equals("Storage_Volume_Status")) {
                sdco.addMapToList(storageApiUtil.getStringFromMap(volume, "name"), storageApiUtil.getStringFromMap(volume, "status"));
            } else if (poolStates.put(storageApiUtil.getStringFromMap(volume, "poolName"), storageApiUtil.getStringFromMap(volume, "poolStatus")) == null) {
                sdco.addMapToList(storageApiUtil.getStringFromMap(volume, "poolName"), storageApiUtil.getStringFromMap(volume, "poolStatus"));
            }
        }
        return sdco;
    }

    private StorageDataCollectionObject getDiskStatus() throws Exception {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_DISK_Status", false);
        // Drives are gathered on first use from the storage clusters only. Unlike the inventory,
        // the walk keeps no parent information.
        if (drives == null) {
            drives = new ArrayList<>();
            collectDrives(getStorageComponents());
        }
        for (Map drive : drives) {
            String location = storageApiUtil.getStringFromMap(drive, "location");
            sdco.addMapToList(location != null ? location : storageApiUtil.getStringFromMap(drive, "name"), storageApiUtil.getStringFromMap(drive, "status"));
        }
        return sdco;
    }

    /**
     * The null check in the loop condition ends the recursion at components without children.
     */
    private void collectDrives(List components) {
        for (int i = 0; components != null && i < components.size(); i++) {
            Map component = storageApiUtil.getMapFromList(components, i);
            Map value = storageApiUtil.getMapFromMap(component, "value");
            if ("drive".equals(storageApiUtil.getStringFromMap(component, "name"))) {
                // Stores the drive's value map, so getDiskStatus reads location, name and status
                // directly from it.
                drives.add(value);
            }
            collectDrives(storageApiUtil.getListFromMap(value, "component"));
        }
    }

    /**************************************** Utills Methods *********************************************************/

    private Map get(String path) throws Exception {
        // Every request carries the builder's header (with the bearer token after login) and its
        // context (with the login cookies). The body is logged at fine level before being parsed
        // into a map.
        String response = storageApiUtil.sendGET(builder.url + path, builder.requestHeader, builder.timeout, builder.localContext, true);
        out.fine(response);
        return apiUtil.JSONObjectToMap(new JSONObject(response));
    }

    /**
     * Lazily fetches the volume list once and returns the cached list on every later call.
     */
    private List getVolumes() throws Exception {
        if (volumes == null) {
            volumes = storageApiUtil.getListFromMap(get("/api/v1/management-services/local-storage/volumes"), "members");
        }
        return volumes;
    }

    /**
     * 2 is a fan, 3 a power supply, and every other name, including tempSensor, maps to 4.
     */
    private long getHardwareType(String component) {
        switch (component) {
            case "fan":
                return 2L;
            case "powerSupply":
                return 3L;
            default:
                return 4L;
        }
    }

    // bytes to GB (1024^3 bytes)
    private String bytesToGB(String bytes) {
        // The result is a fractional text, for example 1610612736 bytes gives "1.5". A null input
        // stays null, and non-numeric text throws.
        return bytes != null ? String.valueOf(Long.parseLong(bytes) / 1073741824.0) : null;
    }
}
