/*
 * Collects inventory and performance data for one storage array over two REST services: a primary
 * configuration API reached through builder.url and a secondary performance API reached through
 * builder.secondaryUrl. The constructor logs in to both. It resolves storageId from the primary
 * list of storages, and the serial number and array type from the secondary array list, and most
 * later URLs substitute these values. modelRaid then fills a StorageObject through a fixed chain
 * of fetchers, some of which hand state to the next through instance fields.
 * getPerformanceMonitors routes each polled monitor name to a group fetcher whose results are
 * cached per instance. Each fetcher catches and logs its own exceptions, so a failed request
 * leaves only its own part of the result empty.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.status.StorageComponentStatus;
import com.me.opstor.utils.storageapi.StorageObject.DiskObject;
import com.me.opstor.utils.storageapi.StorageObject.HardwareObject;
import com.me.opstor.utils.storageapi.StorageObject.HostGroupObject;
import com.me.opstor.utils.storageapi.StorageObject.LunObject;
import com.me.opstor.utils.storageapi.StorageObject.PortObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidControllerObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidInfoObject;
import com.me.opstor.utils.storageapi.StorageObject.SnapshotObject;
import com.me.opstor.utils.storageapi.StorageObject.StoragePool;
import com.me.opstor.utils.storageapi.StorageObject.StorageStatusSummary;
import com.me.opstor.utils.storageapi.StorageObject.VolumeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HPEXP8ApiUtil module is used to {@link #modelRaid()} and getPerformanceMonitors()
 * It use the REST API to get the list of {@link StorageObject} and {@link StorageDataCollectionObject} Details 
 */
public class HPEXP8ApiUtil {

    /**
     * Response bodies are logged here at fine level, and every swallowed exception is reported
     * through throwing(), which is the only trace a failed fetch leaves.
     */
    private final SANLogger out = new SANLogger(HPEXP8ApiUtil.class.getName());
    /**
     * Supplies URLs, credentials, timeouts and the IP used for matching; testConnection also
     * writes a new HTTP context, cookie store and the authenticated header set back into it.
     */
    public StorageInstanceBuilder builder = null;
    /**
     * Shared helper that sends the GET requests and reads values out of the parsed maps;
     * testConnection points its builder field at this instance's builder before the first request.
     */
    private StorageAPIUtil util = null;
    private APIUtil apiUtil = null;
    /**
     * Counts raw component status strings into the StorageStatusSummary objects; it is built from
     * the numeric model id, so a non-numeric modelId makes the constructor throw before any
     * request.
     */
    private StorageComponentStatus scs = null;
    /**
     * Set true only when the primary API lists a storage whose svpIp equals builder.ipAddress and
     * that entry has a non-empty id; getSession sets it back to false when the secondary array
     * list has no matching svpIpAddress.
     */
    public boolean isConnected = false;
    /**
     * Serial number and array type as reported by the secondary API; getSession sets both, and
     * every secondary stats URL substitutes them, so while they are null String.replace throws and
     * the stats fetchers return empty maps.
     */
    String slno = null;
    String arrayType = null;
    /**
     * Timeout for secondary API requests; it stays at 10 unless testConnection reads the secondary
     * credential's timeout property, which itself defaults to "10".
     */
    int secondaryTimeout = 10;
    /**
     * Header set for the primary API. testConnection replaces it with the basic-auth version and
     * assigns the same object to builder.requestHeader, so the session token getSession adds there
     * is sent by every later request that uses this field, primary and secondary alike.
     */
    private Properties requestHeader = new Properties();
    /**
     * Header set used only for the secondary login request in getSession; it carries the secondary
     * credentials and is not used again afterwards.
     */
    private Properties secondarayRequestHeader = new Properties();
    
    /**
     * Per-instance caches of secondary performance results, keyed by monitor name. Each is filled
     * on first demand and reused while it is non-empty, so later polls on the same instance get
     * the same objects back without a new request.
     */
    private Map<String, StorageDataCollectionObject> portStatsMap = null;
    private Map<String, StorageDataCollectionObject> rgStatsMap = null;
    private Map<String, StorageDataCollectionObject> hostStatsMap = null;
    private Map<String, StorageDataCollectionObject> volumeStatsMap = null;
    private Map<String, StorageDataCollectionObject> poolStatsMap = null;
    /**
     * Unlike the other caches this one is replaced by a fresh map whenever the requested status
     * name is missing, so it holds at most one status entry at a time.
     */
    private Map<String, StorageDataCollectionObject> statusStatsMap = null;
    
    /**
     * Port ids collected by getPortDetails and read by getHostGroupDetails, which sends one
     * host-group request per entry; entries are appended on each modelRaid call and never cleared.
     */
    List portNames = new ArrayList();
    /**
     * Pairs of [portId, hostGroupNumber] recorded by getHostGroupDetails; getLunDetails sends one
     * LUN request for each pair. Like portNames it keeps growing across repeated modelRaid calls
     * on one instance.
     */
    ArrayList<ArrayList<String>> hostParam = new ArrayList<>();
    
    /**
     * Device id resolved by testConnection. Most primary URL templates substitute it for
     * $storage-device-ID$, and while it is null that replace throws NullPointerException, so the
     * enclosing catch leaves that fetcher's part empty.
     */
    public String storageId =null;
    
    /**
     * Filled lazily by getJsonVariable; the stats fetchers read its keys by position, so its
     * insertion order is part of its contract.
     */
    private LinkedHashMap<String,String> jsonMap = null;
    
    /**
     * Intialise the HPE XP8 specific API base URL and test the connectivity 
     * for the primary and secondary credentials
     * @param builder for getting credential
     * @throws Exception
     */
    public HPEXP8ApiUtil(StorageInstanceBuilder builder) throws Exception {
        super();                
        this.builder = builder;		
        util = StorageAPIUtil.getInstance();
        apiUtil = APIUtil.getInstance();
        // Integer.parseInt throws NumberFormatException for a non-numeric model id, and that
        // exception leaves the constructor before any request is sent.
        scs = new StorageComponentStatus(Integer.parseInt(builder.modelId));	
        // Both header sets need the JSON content-type and accept entries before testConnection,
        // which adds the basic-auth entries on top of them.
        requestHeader.setProperty("Content-Type", "application/json");
        requestHeader.setProperty("Accept", "application/json");

        
        secondarayRequestHeader.setProperty("Content-Type", "application/json");
        secondarayRequestHeader.setProperty("Accept", "application/json");
		// testConnection swallows its own exceptions, so a failed login still yields an instance;
		// the outcome is visible only through isConnected, storageId, slno and arrayType.
		testConnection();                     
    }    
    
    /**
     * Perform test connection with primary and secondary credentials
     * Set the storage id from primary credential
     */
    private void testConnection() {		
        try {
            // Toggled once here and once after the catch, so the print setting is restored even
            // when the try block fails, because the catch does not rethrow.
            util.toggleResponsePrint(); 
            util.builder = builder; 
            // A fresh context with its own cookie store is attached to the builder, and every
            // request in this class passes builder.localContext, so cookies set by either API are
            // carried through the whole session.
            builder.localContext = new BasicHttpContext();
            builder.cookieStore = new BasicCookieStore();           
            builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
            // The authenticated header set is stored in this field and then in
            // builder.requestHeader, making the two names refer to one Properties object from here
            // on.
            requestHeader = util.processHTTPBasicAuthentication(builder.deviceProps.getProperty("username"), builder.deviceProps.getProperty("password"), requestHeader);
            builder.requestHeader = requestHeader;
            // Lists every storage the primary API knows, using the primary timeout from the
            // builder; the entry whose svpIp equals the configured ipAddress supplies storageId.
            // The loop does not break, so if several entries match, the last one wins.
            String response = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/", requestHeader, builder.timeout, builder.localContext);
            out.fine(response);
            Map storagelists = apiUtil.JSONObjectToMap(new JSONObject(response));
            // A null or empty data list leaves storageId null, so isConnected stays false, while
            // the secondary login below still runs.
            List storagelist = util.getListFromMap(storagelists, "data");
            if(storagelist!=null && !storagelist.isEmpty()) {
                for(int i=0; i < storagelist.size(); i++) {
                    Map storagelistsMap = util.getMapFromList(storagelist, i);                    
                    if(builder.ipAddress.equals(util.getStringFromMap(storagelistsMap,"svpIp"))) {
                        storageId = util.getStringFromMap(storagelistsMap,"storageDeviceId");
                    }
                }
            }                
            out.info("Storage Device-ID : "+storageId);
            if (storageId!=null && !storageId.isEmpty()){
                isConnected = true;                
            }
            if (!isConnected) {
                out.info("Storage Device Credential is incorrect");
            }
            // parseInt throws for a non-numeric timeout, which skips the secondary login and
            // getSession and leaves slno and arrayType null.
            secondaryTimeout = Integer.parseInt(builder.secondaryCredentialProps.getProperty("timeout", "10"));
            secondarayRequestHeader = util.processHTTPBasicAuthentication(builder.secondaryCredentialProps.getProperty("username"), builder.secondaryCredentialProps.getProperty("password"), secondarayRequestHeader);
            // getSession can set isConnected back to false, so the flag reflects both credentials
            // only after this call returns.
            getSession();    
            
        } catch(Exception ex) {		
                // Any failure, including a non-JSON response, ends the test here; values set
                // before the failure, such as storageId or isConnected, are kept.
                out.throwing(ex);
        }    
        util.toggleResponsePrint();   
    }
    
    /**
     * Get the list of {@link StorageObject}
     * @return StorageObject object
     */
    public StorageObject modelRaid() {
        StorageObject object = new StorageObject();
        StorageObject.RaidInfoObject raidInfo = object.getRaidInfoObject();
        // Has to run first: it fills raidInfo.id, name and model, which getHardwareDetails copies
        // into the hardware object and getDriveDetails copies into each disk.
        getRaidDetails(object,raidInfo);
        // Volumes are fetched only on status polls; on other polls nothing adds volumes to the
        // returned object.
        if(builder.isStatusPoll) {
            getVolumeDetails(object);
        }
        // The order is ports, then host groups, then LUNs. getPortDetails fills portNames,
        // getHostGroupDetails reads it and fills hostParam, and getLunDetails reads hostParam, so
        // moving a later call ahead of an earlier one sends no host-group or LUN requests on a
        // first run.
        getPortDetails(object);
        getHostGroupDetails(object);
        getLunDetails(object);
        getDriveDetails(object,raidInfo);
        getPoolDetails(object);
        getSnapshotDetails(object);
        getHardwareDetails(object,raidInfo);     
        // Relies on slno and arrayType from getSession during construction; when they are null
        // this summary alone is skipped, because its URL replace throws inside its own try.
        getStatusSummary(slno,arrayType,object);
        return object;
    }    
    
    /**
     * Get the {@link RaidInfoObject} details from primary API
     * @param object
     * @param raidInfo
     */
    private void getRaidDetails(StorageObject object, RaidInfoObject raidInfo) {
        try {                  
            // The replace acts only on the path literal, and builder.url is prepended afterwards;
            // most primary fetchers build their URLs the same way.
            String nameResponse = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/storage-summaries/instance".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);            
            out.fine(nameResponse);
            Map storageSummaryMap = apiUtil.JSONObjectToMap(new JSONObject(nameResponse));
            String name = util.getStringFromMap(storageSummaryMap, "name");
            // An empty or absent name falls back to the configured IP, so the array still has a
            // display name.
            if(name!=null && !name.isEmpty()) {
                raidInfo.name = name;
            } else {
                raidInfo.name = builder.ipAddress;
            }
            raidInfo.vendor = "HPE";
            raidInfo.manufacturer = "HPE";
            raidInfo.systemInterface = "Not Availbale";
            raidInfo.provisionedCapacity = "Not Availbale";            
            raidInfo.raidLevel = "Not Availbale";
            
            // Repeats the storage listing from testConnection to pick up serial number and model;
            // matching again uses svpIp, so raidInfo.id equals storageId as long as the listing is
            // unchanged.
            String response = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/", requestHeader, builder.timeout, builder.localContext);
            out.fine(response);
            Map storagelists = apiUtil.JSONObjectToMap(new JSONObject(response));
            List storagelist = util.getListFromMap(storagelists, "data");
            if(storagelist!=null && !storagelist.isEmpty()) {
                for(int i=0;i<storagelist.size();i++) {
                    Map storagelistsMap = util.getMapFromList(storagelist, i);                    
                    if(builder.ipAddress.equals(util.getStringFromMap(storagelistsMap,"svpIp"))) {
                        raidInfo.id = util.getStringFromMap(storagelistsMap,"storageDeviceId");
                        raidInfo.serialNumber = util.getStringFromMap(storagelistsMap,"serialNumber");
                        raidInfo.model = util.getStringFromMap(storagelistsMap,"model");
                    }
                }
            }         
            
            // Here storageId is concatenated rather than substituted, so a null id produces a path
            // ending in "null" instead of throwing.
            String versionResponse = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/"+storageId, requestHeader, builder.timeout, builder.localContext);
            out.fine(versionResponse);
            Map versionMap = apiUtil.JSONObjectToMap(new JSONObject(versionResponse));            
            // The microcode version from the single-storage response becomes the array version.
            raidInfo.version = util.getStringFromMap(versionMap, "dkcMicroVersion");
            
            String capacityResponse = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/total-capacities/instance".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(capacityResponse);
            Map capacityResponseMap = apiUtil.JSONObjectToMap(new JSONObject(capacityResponse));
            Map capacities = util.getMapFromMap(capacityResponseMap, "total");
            // Both capacities are scaled by 1024 and used is their difference: totalCapacity 10000
            // and freeSpace 4000 give configured 10240000, free 4096000 and used 6144000. A
            // missing value makes parseLong throw, which skips the addRaidInfoObject call below.
            raidInfo.freeCapacity = String.valueOf((Long.parseLong(util.getStringFromMap(capacities, "freeSpace"))*1024));
            raidInfo.configuredCapacity = String.valueOf((Long.parseLong(util.getStringFromMap(capacities, "totalCapacity"))*1024));
            // No separate raw figure is read, so raw capacity mirrors configured capacity.
            raidInfo.rawCapacity = raidInfo.configuredCapacity;            
            raidInfo.usedCapacity =  String.valueOf(Long.parseLong(raidInfo.configuredCapacity)-Long.parseLong(raidInfo.freeCapacity));
            // Keyed by the id taken from the storage listing; reached only if every request above
            // succeeded.
            object.addRaidInfoObject(raidInfo.id, raidInfo);                       
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Get the {@link VolumeObject} from primary API
     * @param object
     */
    private void getVolumeDetails(StorageObject object) {
        try {
            // One request with ldevOption=defined and count=16384; no further pages are requested.
            String volumeDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/ldevs?ldevOption=defined&count=16384".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(volumeDetails);
            // Each volume's raw status, null included, is counted into summary 9 before
            // conversion; only a non-null status is turned into a label, since getVolumeStatus
            // switches on it.
            StorageStatusSummary volumeStatus = object.getStorageStatusSummaryObject(9);
            Map volumeResponseMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
            List volumeDataList = util.getListFromMap(volumeResponseMap, "data");
            if(volumeDataList!=null && !volumeDataList.isEmpty()) {
                for(int i=0; i<volumeDataList.size(); i++) {
                    Map volumeMap = util.getMapFromList(volumeDataList, i);
                    VolumeObject volumeObject = object.getVolumeObject();
                    volumeObject.id = util.getStringFromMap(volumeMap, "ldevId");
                    volumeObject.name = util.getStringFromMap(volumeMap, "label");
                    String status = util.getStringFromMap(volumeMap, "status");
                    scs.setComponentStatus(volumeStatus, status);
                    if(status!=null) {
                        volumeObject.status = getVolumeStatus(status);
                    }
                    // byteFormatCapacity is a number and a unit letter separated by a space, and
                    // the letter's position in KMGTP plus one gives the power of 1024. "1.50 G"
                    // gives indexOf 2, so 1.5 × 1024^3 = 1610612736. A letter outside KMGTP gives
                    // −1 and a multiplier of 1; a value with no space makes capacity[1] throw,
                    // which ends the loop for all remaining volumes.
                    String[] capacity = (util.getStringFromMap(volumeMap, "byteFormatCapacity")).split(" ");
                    volumeObject.totalCapacity = String.valueOf(Double.parseDouble(capacity[0])*Math.pow(1024, "KMGTP".indexOf(capacity[1].charAt(0))+1));
                    volumeObject.additionalData = new HashMap();
                    // Attribute codes become readable labels joined by ", "; unrecognised codes
                    // add nothing, so a volume with only unknown codes gets an empty Type.
                    StringBuilder volumeType = new StringBuilder();
                    List types = util.getListFromMap(volumeMap, "attributes");
                    for(int j=0; j<types.size(); j++) {
                        String type = (String) types.get(j);
                        switch(type) {
                            case "CMD": volumeType.append("Command Device, ");
                            break;
                            case "CLUN": volumeType.append("Cache LUN, ");
                            break;
                            case "CVS": volumeType.append("CVS, ");
                            break;
                            case "ALUN": volumeType.append("Auto LUN, ");
                            break;
                            case "ELUN": volumeType.append("External, ");
                            break;
                            case "OLG": volumeType.append("OpenLDEV Guard, ");
                            break;
                            case "VVOL": volumeType.append("Virtual, ");
                            break;
                            case "HORC": volumeType.append("Pair, ");
                            break;
                            case "MRCF": volumeType.append("Business Copy, ");
                            break;
                            case "FS": volumeType.append("Fast Snap, ");
                            break;
                            case "JNL": volumeType.append("Journal, ");
                            break;
                            case "THP": volumeType.append("THP, ");
                            break;
                            case "ST": volumeType.append("Smart, ");
                            break;
                            case "POOL": volumeType.append("Pool, ");
                            break;
                            case "QRD": volumeType.append("Quorum, ");
                            break; 
                            case "ENCD": volumeType.append("Encrypted, ");
                            break;                           
                            case "SYSD": volumeType.append("System, ");
                            break;
                            case "TSE": volumeType.append("THP for FCSE, ");
                            break;
                            case "HA": volumeType.append("High Availability, ");
                            break;
                            case "RCMD": volumeType.append("Remote Command Device, ");
                            break;
                            case "DSD": volumeType.append("Deduplication System Data, ");
                            break;
                        }
                    }                    
                    // drop the trailing ", " separator
                    if(volumeType.length()>=2) {
                        volumeType.delete(volumeType.length()-2, volumeType.length());
                    }
                    // A volume mapped through several ports gets three parallel comma-separated
                    // lists: the nth Port Id, HostGroup Name and LUN entries describe the same
                    // path, so ports p1 and p2 give "p1,p2".
                    List portList = util.getListFromMap(volumeMap, "ports");                    
                    if(portList!=null && !portList.isEmpty()) {
                        String portId = "";
                        String hgName = "";
                        String lun = "";                        
                        for(int k=0; k<portList.size(); k++) {
                            Map portMap = util.getMapFromList(portList, k);
                            portId = portId+util.getStringFromMap(portMap, "portId")+",";
                            hgName = hgName+util.getStringFromMap(portMap, "hostGroupName")+",";
                            lun = lun+util.getStringFromMap(portMap, "lun")+",";
                        }
                        // substring drops the trailing comma; the non-empty check above ensures
                        // there is at least one entry, so each string ends in a comma.
                        volumeObject.additionalData.put("Port Id", portId.substring(0, portId.length()-1));
                        volumeObject.additionalData.put("HostGroup Name", hgName.substring(0, hgName.length()-1));
                        volumeObject.additionalData.put("LUN", lun.substring(0, lun.length()-1));                        
                    }
                    volumeObject.additionalData.put("Type", volumeType);
                    // poolId and the RAID fields are copied through as raw strings from the
                    // response.
                    volumeObject.additionalData.put("poolId", util.getStringFromMap(volumeMap, "poolId"));
                    volumeObject.additionalData.put("Raid Level", util.getStringFromMap(volumeMap, "raidLevel"));
                    volumeObject.additionalData.put("Raid Type", util.getStringFromMap(volumeMap, "raidType"));
                    object.addVolumeObject(volumeObject.id, volumeObject);
                }
            }   
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Get the {@link PortObject} details from primary API
     * @param object
     */
    private void getPortDetails(StorageObject object) {
        try {
            String portDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/ports".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(portDetails);
            Map portResponseMap = apiUtil.JSONObjectToMap(new JSONObject(portDetails));            
            List portDataList = util.getListFromMap(portResponseMap, "data");
            if(portDataList!=null && !portDataList.isEmpty()) {                
                for(int i=0; i<portDataList.size(); i++) {
                    Map portMap = util.getMapFromList(portDataList, i);
                    PortObject portObject = object.getPortObject();
                    String name = util.getStringFromMap(portMap, "portId");
                    portObject.id = name;                    
                    portObject.name = name;
                    // The port id is recorded before its remaining fields are read, so a port
                    // whose later fields throw still gets a host-group request.
                    portNames.add(name);
                    String wwn = util.getStringFromMap(portMap, "wwn");
                    if(wwn!=null) {
                        portObject.wwn = wwn;
                    }else {
                        portObject.wwn = "Not Available";
                    }
                    portObject.macAddress = util.getStringFromMap(portMap, "macAddress");
                    portObject.speed = util.getStringFromMap(portMap, "portSpeed");
                    String type = util.getStringFromMap(portMap, "portType");
                    // Port type codes become numeric type values; an unknown type leaves
                    // portObject.type unchanged, and a null type makes the String switch throw
                    // NullPointerException, which stops processing of all remaining ports.
                    switch(type) {
                        case "FIBRE": portObject.type = 4L;
                        break;
                        case "ISCSI": portObject.type = 9L;
                        break;
                        case "SCSI": portObject.type = 16L;
                        break;
                        case "ESCON": portObject.type = 17L;
                        break;
                        case "FICON": portObject.type = 18L;
                        break;
                        case "ENAS": portObject.type = 19L;
                        break;  
                        case "FCOE": portObject.type = 6L;
                        break;
                    }                    
                    // Ports are keyed by portId, which also serves as their name.
                    object.addPortObject(portObject.id, portObject);
                }
            }                 
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Get the {@link HostGroupObject} details from primary API
     * @param object
     */
    private void getHostGroupDetails(StorageObject object) {
        try {
            // One request per port collected by getPortDetails; the catch sits outside the loop,
            // so a failure on one port skips all the ports after it.
            for(int i=0; i<portNames.size();i++) {
                String hostgroupdetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/host-groups".replace("$storage-device-ID$", storageId)+"?portId="+portNames.get(i), requestHeader, builder.timeout, builder.localContext);
                out.fine(hostgroupdetails);
                Map hostgroupResponseMap = apiUtil.JSONObjectToMap(new JSONObject(hostgroupdetails));
                List hostgroupDataList = util.getListFromMap(hostgroupResponseMap, "data");
                if(hostgroupDataList!=null && !hostgroupDataList.isEmpty()) {
                    for(int j=0; j<hostgroupDataList.size(); j++) {
                        Map hostgroupMap = util.getMapFromList(hostgroupDataList, j);
                        HostGroupObject hostGroupObject = object.getHostGroupObject();
                        hostGroupObject.id =  util.getStringFromMap(hostgroupMap, "hostGroupId");
                        hostGroupObject.name = util.getStringFromMap(hostgroupMap, "hostGroupName");
                        // The port id and hostGroupNumber are kept as a pair because getLunDetails
                        // addresses the LUN listing with both; hostGroupId itself is not reused
                        // there.
                        hostParam.add(new ArrayList(Arrays.asList(portNames.get(i), util.getStringFromMap(hostgroupMap, "hostGroupNumber"))));
                        hostGroupObject.additionalData = new HashMap(); 
                        hostGroupObject.additionalData.put("Host Mode", util.getStringFromMap(hostgroupMap, "hostMode"));
                        hostGroupObject.additionalData.put("Port Id", util.getStringFromMap(hostgroupMap, "portId"));
                        object.addHostGroupObject(hostGroupObject.id, hostGroupObject);
                    }
                }                
            }            
        } catch (Exception e) {
            out.throwing(e);
        }
    }
    
    /**
     * Get the {@link LunObject} details from primary API
     * @param object
     */
    private void getLunDetails(StorageObject object) {
        try {
            // Each [port, hostGroupNumber] pair yields one request, so 4 ports with 3 host groups
            // each cost 12 requests per modelRaid; a failure stops the remaining pairs.
            for(int k=0; k<hostParam.size();k++) {    
                String port = hostParam.get(k).get(0);
                String hostGroupNumber = hostParam.get(k).get(1);
                String lunDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/luns".replace("$storage-device-ID$", storageId)+"?portId="+port+"&hostGroupNumber="+hostGroupNumber, requestHeader, builder.timeout, builder.localContext);
                out.fine(lunDetails);
                Map lunResponseMap = apiUtil.JSONObjectToMap(new JSONObject(lunDetails));
                List lunDataList = util.getListFromMap(lunResponseMap, "data");
                if(lunDataList!=null && !lunDataList.isEmpty()) {
                    for(int i=0;i<lunDataList.size();i++) {
                        Map lunMap = util.getMapFromList(lunDataList, i);
                        LunObject lunObject = object.getLunObject();
                        // LUN objects are keyed by lunId; portId and hostGroupNumber are kept in
                        // additionalData so each LUN can be traced back to its path.
                        lunObject.id = util.getStringFromMap(lunMap, "lunId");
                        lunObject.name = util.getStringFromMap(lunMap, "lun");
                        lunObject.additionalData = new HashMap(); 
                        lunObject.additionalData.put("portId", util.getStringFromMap(lunMap, "portId"));
                        lunObject.additionalData.put("Host Mode", util.getStringFromMap(lunMap, "hostMode"));
                        lunObject.additionalData.put("ldevId", util.getStringFromMap(lunMap, "ldevId"));
                        lunObject.additionalData.put("hostGroupNumber", util.getStringFromMap(lunMap, "hostGroupNumber"));
                        object.addLunObject(lunObject.id, lunObject);
                    }                
                }                
            }            
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Get the {@link DiskObject} details from primary API
     * @param object
     */
    private void getDriveDetails(StorageObject object, RaidInfoObject raidInfo) {
        try {
            String driveDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/drives".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(driveDetails);
            StorageStatusSummary diskStatus = object.getStorageStatusSummaryObject(7);
            Map driveResponseMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
            int no_disk=0;
            List driveDataList = util.getListFromMap(driveResponseMap, "data");
            if(driveDataList!=null && !driveDataList.isEmpty()) {
                for(int i=0; i<driveDataList.size(); i++) {                    
                    Map diskMap = util.getMapFromList(driveDataList, i);
                    DiskObject diskObject = object.getDiskObject(); 
                    // Each disk takes the array model from raidInfo, so this must run after
                    // getRaidDetails has filled it.
                    diskObject.model = raidInfo.model;
                    diskObject.vendor = "HPE";
                    diskObject.manufacturer = "HPE";
                    diskObject.diskType = util.getStringFromMap(diskMap, "driveTypeName");
                    diskObject.location = util.getStringFromMap(diskMap, "driveLocationId");
                    // Disk ids are "Disk_" plus the location id, the same key getStatus builds for
                    // Storage_DISK_Status, so status samples line up with the modelled disks.
                    diskObject.id = "Disk_"+diskObject.location;
                    diskObject.name = diskObject.id;
                    diskObject.speed = util.getStringFromMap(diskMap, "driveSpeed");
                    // totalCapacity is scaled by 1000^3, so a value of 2 becomes 2000000000.
                    diskObject.rawCapacity = String.valueOf(Long.parseLong(util.getStringFromMap(diskMap, "totalCapacity"))*1000*1000*1000);
                    diskObject.serialNumber = util.getStringFromMap(diskMap, "serialNumber");
                    String status = util.getStringFromMap(diskMap, "status");
                    // The value setComponentStatus returns for usageType is used as an index into
                    // diskOnlineStatus, so usageType both updates summary 7 and picks the
                    // online-status label; health comes separately from status.
                    diskObject.onlineStatus = diskObject.diskOnlineStatus[scs.setComponentStatus(diskStatus, util.getStringFromMap(diskMap, "usageType"))];
                    if (status!=null) {
                        diskObject.healthStatus = getDriveStatus(status);
                    }
                    diskObject.additionalData = new HashMap();
                    diskObject.additionalData.put("Drive Type Code", util.getStringFromMap(diskMap, "driveType"));
                    object.addDiskObject(diskObject.id, diskObject);
                    no_disk++;
                }
            }            
            // Written only after the loop: an exception earlier leaves noOfDrives unset, while an
            // empty or missing drive list sets it to "0".
            raidInfo.noOfDrives = String.valueOf(no_disk);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Get the {@link StoragePool} details from primary API
     * @param object
     */
    private void getPoolDetails(StorageObject object) {
        try {
            String poolDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/pools".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(poolDetails);
            StorageStatusSummary poolStatus = object.getStorageStatusSummaryObject(8);
            Map poolResponseMap = apiUtil.JSONObjectToMap(new JSONObject(poolDetails));
            List poolDataList = util.getListFromMap(poolResponseMap, "data");
            if(poolDataList!=null && !poolDataList.isEmpty()) {                
                for(int i=0; i<poolDataList.size(); i++) {
                    Map poolMap = util.getMapFromList(poolDataList, i);
                    StoragePool storagePool = object.getStoragePoolobj();
                    storagePool.id = util.getStringFromMap(poolMap, "poolId");
                    storagePool.name = util.getStringFromMap(poolMap, "poolName");
                    storagePool.no_snapshots = util.getStringFromMap(poolMap, "snapshotCount");
                    storagePool.no_volumes = util.getStringFromMap(poolMap, "numOfLdevs");
                    // Capacities are scaled by 1024 × 1024 and used is the difference:
                    // totalPoolCapacity 500 and availableVolumeCapacity 200 give 524288000,
                    // 209715200 and 314572800.
                    storagePool.totalCapacity = String.valueOf(Long.parseLong(util.getStringFromMap(poolMap, "totalPoolCapacity"))*1024*1024);                    
                    storagePool.freeCapacity = String.valueOf(Long.parseLong(util.getStringFromMap(poolMap, "availableVolumeCapacity"))*1024*1024);
                    storagePool.usedCapacity = String.valueOf(Long.parseLong(storagePool.totalCapacity)-Long.parseLong(storagePool.freeCapacity));                    
                    String type = util.getStringFromMap(poolMap, "poolType");
                    // The null check keeps the String switch from throwing; unknown codes leave
                    // type unset.
                    if(type!=null) {
                        switch(type) {
                            case "THP" : storagePool.type = "THP";
                            break;
                            case "ST" : storagePool.type = "Smart";
                            break;
                            case "RT" : storagePool.type = "Real Time Small Tier";
                            break;
                            case "DM" : storagePool.type = "Data Direct Mapping THP";
                            break;
                            case "FS" : storagePool.type = "Fast Snap";
                            break;                            
                        }
                    }                    
                    String status = util.getStringFromMap(poolMap, "poolStatus");
                    storagePool.additionalData = new HashMap<>();
                    // Only a non-null status gets a readable poolStatus, since getPoolStatus
                    // switches on it; the raw status, null included, is still counted into summary
                    // 8.
                    if (status!=null) {
                        storagePool.additionalData.put("poolStatus", getPoolStatus(status));
                    }
                    scs.setComponentStatus(poolStatus, status);
                    object.addStoragePool(storagePool.id, storagePool);
                }
            }            
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Get the {@link SnapshotObject} details from primary API
     * @param object
     */
    private void getSnapshotDetails(StorageObject object) {
        try {
            // Lists snapshot groups and then fetches each group by id for its snapshots, so one
            // call costs one request plus one per group.
            String snapGroupDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/snapshot-groups/".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(snapGroupDetails);
            Map snapGroupResponseMap = apiUtil.JSONObjectToMap(new JSONObject(snapGroupDetails));
            List snapGroupDataList = util.getListFromMap(snapGroupResponseMap, "data");
            if(snapGroupDataList!=null && !snapGroupDataList.isEmpty()) {
                for(int i=0; i<snapGroupDataList.size(); i++) {
                    Map snapGroupMap = util.getMapFromList(snapGroupDataList, i);
                    String snapshotGroupId = util.getStringFromMap(snapGroupMap, "snapshotGroupId");
                    // The group id is appended after the substitution, giving a path that ends in
                    // snapshot-groups/ followed by the id.
                    String snapDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/snapshot-groups/".replace("$storage-device-ID$", storageId)+snapshotGroupId, requestHeader, builder.timeout, builder.localContext);
                    out.fine(snapDetails);
                    Map snapResponseMap = apiUtil.JSONObjectToMap(new JSONObject(snapDetails));
                    List snapDataList = util.getListFromMap(snapResponseMap, "snapshots");
                    if(snapDataList!=null && !snapDataList.isEmpty()) {                        
                        for(int j=0; j<snapDataList.size(); j++) {
                            Map snapMap = util.getMapFromList(snapDataList, j);
                            SnapshotObject snapshotObject = object.getSnapshotObject();
                            snapshotObject.id = util.getStringFromMap(snapMap, "snapshotId");
                            String splitTime = util.getStringFromMap(snapMap, "splitTime");
                            // A splitTime ending in Z is parsed as an ISO instant; any other value
                            // is read as a local date-time, with T swapped for a space so
                            // Timestamp.valueOf accepts it, in the JVM's default time zone. Either
                            // way creationTime is epoch milliseconds as a string, or null when
                            // splitTime is absent.
                            snapshotObject.creationTime = splitTime == null ? null : (splitTime.endsWith("Z") ? java.time.Instant.parse(splitTime).toEpochMilli() : java.sql.Timestamp.valueOf(splitTime.replace("T", " ")).getTime()) + "";
                            String snapshotGroupName = util.getStringFromMap(snapMap, "snapshotGroupName");
                            // Names combine group name and snapshot id, so group g1 with snapshot
                            // 5 becomes g1_5.
                            snapshotObject.name = snapshotGroupName+"_"+snapshotObject.id;
                            snapshotObject.additionalData = new HashMap<>();
                            String status = util.getStringFromMap(snapMap, "status");
                            // A null status makes the switch throw, which ends processing of all
                            // remaining groups; an unknown code just adds no Status entry.
                            switch(status) {
                                case "SMPL" : snapshotObject.additionalData.put("Status", "UNPAIRED");
                                    break;
                                case "SMPP" : snapshotObject.additionalData.put("Status", "DELETED");
                                    break;
                                case "COPY" : snapshotObject.additionalData.put("Status", "CREATED");
                                    break;
                                case "PAIR" : snapshotObject.additionalData.put("Status", "PAIRED");
                                    break;
                                case "PFUL" : snapshotObject.additionalData.put("Status", "VOLUMES PAIRED, THRESHOLD EXCEEDED");
                                    break;
                                case "PSUS" : snapshotObject.additionalData.put("Status", "SPLIT");
                                    break;
                                case "PFUS" : snapshotObject.additionalData.put("Status", "PAIR SPLIT, THRESHOLD EXCEEDED");
                                    break;
                                case "RCPY" : snapshotObject.additionalData.put("Status", "RESTORING");
                                    break;
                                case "PSUE" : snapshotObject.additionalData.put("Status", "SUSPENDED");
                                    break;
                            }
                            snapshotObject.additionalData.put("snapshotPoolId", util.getStringFromMap(snapMap, "snapshotPoolId"));                            
                            object.addSnapshotObject(snapshotObject.id, snapshotObject);
                        }
                    }                    
                }                
            }            
        } catch (Exception e) {
            out.throwing(e);
        }
    }
    
    /**
     * Get the {@link HardwareObject} and {@link RaidControllerObject} details from primary API
     * @param object
     * @param raidInfoObject
     */
    private void getHardwareDetails(StorageObject object, RaidInfoObject raidInfoObject){
        try {
            String hardwareDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/components/instance".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
            out.fine(hardwareDetails);
            Map hardwareResponseMap = apiUtil.JSONObjectToMap(new JSONObject(hardwareDetails));
            Map systemMap = util.getMapFromMap(hardwareResponseMap, "system");
            HardwareObject hardwareObject = object.getHardwareObject(); 
            // The single hardware entry reuses the array id and name from raidInfo, so it depends
            // on getRaidDetails having run.
            hardwareObject.id = raidInfoObject.id;
            hardwareObject.name = raidInfoObject.name;
            hardwareObject.hardwareType = 3L;
            hardwareObject.currentValue = util.getStringFromMap(systemMap, "powerConsumption");
            // Added before the controller list is read, so it is present even when there are no
            // controllers.
            object.addHardwareObject(hardwareObject.id, hardwareObject);
            List controllerList = util.getListFromMap(hardwareResponseMap, "ctls");
            // Each controller's raw status string is stored as given and also counted into summary
            // 1.
            StorageStatusSummary controllerStatus = object.getStorageStatusSummaryObject(1);
            if(controllerList!=null && !controllerList.isEmpty()) {
                for(int i=0; i<controllerList.size(); i++) {
                    Map controllerMap = util.getMapFromList(controllerList, i);
                    RaidControllerObject raidControllerObject = object.getRaidControllerObject();
                    // Controller ids are the location string, the same key getStatus uses for
                    // Storage_Controller_Status samples.
                    raidControllerObject.id = util.getStringFromMap(controllerMap, "location");
                    raidControllerObject.name = "Controller_"+raidControllerObject.id;
                    raidControllerObject.additionalData = new HashMap();
                    raidControllerObject.additionalData.put("Temperature", util.getStringFromMap(controllerMap, "temperature"));
                    raidControllerObject.status = util.getStringFromMap(controllerMap, "status");
                    scs.setComponentStatus(controllerStatus, raidControllerObject.status);
                    raidControllerObject.location = util.getStringFromMap(controllerMap, "location");
                    object.addRaidControllerObject(raidControllerObject.id, raidControllerObject);
                }
            }            
        } catch (Exception e) {
            out.throwing(e);
        }
    }
    
    /********************************   Secondary API Utils  ***************************** */        
    
    /**
     * Get the session key for performance advisor from secondary API
     */
    private void getSession() {
        try {
            // The first call logs in with the secondary credentials and the secondary timeout; the
            // second space-separated token of its response is stored as SESSIONTOKEN.
            // builder.requestHeader is the same object as requestHeader, so the token rides on the
            // next call and on all later requests.
            String sessionToken = util.sendGET(builder.secondaryUrl+"/pa/REST/api/data/arrayDetails", secondarayRequestHeader, secondaryTimeout, builder.localContext);
            builder.requestHeader.setProperty("SESSIONTOKEN", sessionToken.split(" ")[1]);            
            // Same URL again, now authenticated by the session token; the response is parsed as a
            // JSON array of arrays.
            String arrayDetails = util.sendGET(builder.secondaryUrl+"/pa/REST/api/data/arrayDetails", requestHeader, secondaryTimeout, builder.localContext);
            out.fine(arrayDetails);
            List arrayResponseList = apiUtil.JSONArrayToList(new JSONArray(arrayDetails));
            for(int i=0; i<arrayResponseList.size(); i++) {
                Map arrayMap = util.getMapFromList(arrayResponseList, i);
                // Map.get returns null for an entry without svpIpAddress and equals then throws;
                // the catch below logs it, leaving slno unset and isConnected as it was.
                if(arrayMap.get("svpIpAddress").equals(builder.ipAddress)) {
                    slno = util.getStringFromMap(arrayMap, "serialNumber");
                    arrayType = util.getStringFromMap(arrayMap, "arrayType");
                    // Returning on the first match skips the reset below, so later matching
                    // entries are ignored.
                    return;
                }
            } 
            // Reached only when no array matched the configured IP; isConnected becomes false even
            // if the primary login succeeded.
            isConnected = false;
            out.info("HPE Performance Advisor Credential is incorrect");
        } catch (Exception e) {            
            out.throwing(e);
        }        
    }
    
    /**
     * Get the list of {@link StorageDataCollectionObject} details from secondary API
     * @param pdatas
     * @return storageDataCollectionObject
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pdatas) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();        
        // Each polled entry is handled in its own try, so a bad entry is logged and the rest still
        // run; results follow the order of pdatas, and a name listed twice adds the same cached
        // object twice.
        Iterator iter = pdatas.iterator();
        while(iter.hasNext()){
            try{               
                PolledData key = (PolledData)iter.next();
                // Only the monitor's name is used; nothing else from PolledData is read here.
                String monitor = key.getName();               
                monitordetails(monitor, storageDataCollectionObject);
            } catch (Exception e){
                out.throwing(e);
            }     
        }
        return storageDataCollectionObject;
    } 
    
    /**
     * Sends one monitor name to the fetcher for its group and appends that monitor's entry when
     * the returned map has it; names outside the listed cases are ignored. The case labels must
     * match the keys of getJsonVariable and the names in getStatus, since the same string is used
     * to look up the result.
     */
    private void monitordetails(String monitor, List<StorageDataCollectionObject> sdcoList) {
        try {
        switch(monitor) {
            case "TOTAL_PORT_IO" :
            case "PORT_TOTAL_MBPS" :
            case "READ_PORT_IO" :
            case "WRITE_PORT_IO" : 
            case "PORT_READ_MBPS" :
            case "PORT_WRITE_MBPS" :
            case "PORT_AVG_RESPONSE_TIME" :
            case "PORT_AVG_READ_RESPONSE_TIME" :
            case "PORT_AVG_WRITE_RESPONSE_TIME" :
                try {
                    // Each group fetcher returns its cached map, so only the first monitor of a
                    // group on an instance triggers a request.
                    Map<String,StorageDataCollectionObject> map = getPortStatsData(slno,arrayType);
                    if(map!=null && map.containsKey(monitor)) {
                        sdcoList.add(map.get(monitor));
                    }
                } catch(Exception e) {
                    out.throwing(e);
                }                
            break;
            case "RAID_GROUP_OVERALL_UTILIZATION" :
            case "RAID_GROUP_IOPS" : 
            case "RAID_GROUP_MBPS" : 
                try{
                    Map<String,StorageDataCollectionObject> map = getRGStatsData(slno,arrayType);
                    if(map!=null && map.containsKey(monitor)) {
                        sdcoList.add(map.get(monitor));
                    }
                } catch(Exception e) {
                    out.throwing(e);
                }
            break;
            case "HOST_TOTAL_IOPS" :
            case "Host_Reads/sec" :
            case "Host_Writes/sec" :
            case "HOST_AVG_IOPS" : 
            case "HOST_MAX_IOPS" :
            case "HOST_TOTAL_MBPS" :
            case "HOST_READ_MBPS" :
            case "HOST_WRITE_MBPS" :
            case "HOST_AVG_MBPS" :
            case "HOST_MAX_MBPS" :
            case "HOST_RESPONSE_TIME" :
            case "HOST_AVG_READ_RESPONSE_TIME" :
            case "HOST_AVG_WRITE_RESPONSE_TIME" :
                try{
                    Map<String,StorageDataCollectionObject> map = getHostStatsData(slno,arrayType);
                    if(map!=null && map.containsKey(monitor)) {
                        sdcoList.add(map.get(monitor));
                    }
                } catch(Exception e) {
                    out.throwing(e);
                }
            break; 
            case "Total_Volume_IOPS" :
            case "Volume_Reads/sec" :
            case "Volume_Writes/sec" :
            case "VOLUME_TOTAL_MBPS" :
            case "VOLUME_READ_MBPS" :
            case "VOLUME_WRITE_MBPS" :
            case "VOLUME_AVG_RESPONSE_TIME" :
            case "VOLUME_MAX_RESPONSE_TIME" :
            case "VOLUME_AVG_READ_RESPONSE_TIME" :
            case "VOLUME_AVG_WRITE_RESPONSE_TIME" :
            case "Volume_Utilization" :
                try{
                    Map<String,StorageDataCollectionObject> map = getVolumeStatsData(slno,arrayType);
                    if(map!=null && map.containsKey(monitor)) {
                        sdcoList.add(map.get(monitor));
                    }
                } catch(Exception e) {
                    out.throwing(e);
                }
            break;
            case "STORAGEPOOL_IOPS" :
            case "STORAGEPOOL_READIOPS" : 
            case "STORAGEPOOL_WRITEIOPS" : 
            case "POOL_TOTAL_MBPS" :
            case "POOL_READ_MBPS" :
            case "POOL_WRITE_MBPS" :
            case "POOL_AVG_RESPONSE_TIME" :
            case "POOL_AVG_READ_RESPONSE_TIME" :
            case "POOL_AVG_WRITE_RESPONSE_TIME" :
            case "Storagepool_Utilization" :
                try{
                    Map<String,StorageDataCollectionObject> map = getPoolStatsData(slno,arrayType);
                    if(map!=null && map.containsKey(monitor)) {
                        sdcoList.add(map.get(monitor));
                    }
                } catch(Exception e) {
                    out.throwing(e);
                }
            break;
            case "Storage_Port_Status" :
            case "Storage_Controller_Status" :
            case "Storage_StoragePool_Status" :
            case "Storage_DISK_Status" :
            case "Storage_Battery_Status" :
            case "Storage_Volume_Status" :
                try {
                    // Status monitors pass their own name, because getStatus builds only the entry
                    // that was asked for.
                    Map<String,StorageDataCollectionObject> map = getStatus(slno,arrayType,monitor);
                    if(map!=null && map.containsKey(monitor)) {
                        sdcoList.add(map.get(monitor));
                    }
                } catch(Exception e) {
                    out.throwing(e);
                }
            break;
        }
        } catch(Exception e) {
            out.throwing(e);
        }       
        
    }
    
    /**
     * Get the port list of {@link StorageDataCollectionObject} 
     * from secondary API
     * @param serial
     * @param arrayType
     * @return
     */
    private Map<String,StorageDataCollectionObject> getPortStatsData(String serial, String arrayType) {
        // Fetches only when the cache is null or empty. A failed request leaves it empty, so the
        // next port monitor retries, while a failure partway through keeps the graphs already put
        // and prevents a retry.
        if(portStatsMap==null || portStatsMap.isEmpty()) {
        try{
            portStatsMap = new HashMap<>();
            String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/perf/port?serialNum=$slno$&arrayType=$at$&ports=all".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
            out.fine(response);
            List portResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
            // Positions 0 to 8 of getJsonVariable's keys are the nine port graphs. The
            // LinkedHashMap keeps insertion order, so adding or moving an entry there shifts every
            // later range used by the other stats fetchers.
            for(int j=0; j<9; j++) {
                String graphname = getJsonVariable().keySet().toArray()[j].toString();
                StorageDataCollectionObject sdco = new StorageDataCollectionObject(graphname);
                for(int i=0; i<portResponseList.size(); i++) {                
                    Map portMap = util.getMapFromList(portResponseList, i);
                    String portName = util.getStringFromMap(portMap, "portName");
                    String portType = util.getStringFromMap(portMap, "portType");                
                    // Each port contributes one sample keyed portName_portType, so port p1 of type
                    // FIBRE becomes p1_FIBRE, valued from the JSON field the graph name maps to.
                    sdco.addMapToList(portName +"_"+ portType, util.getStringFromMap(portMap, getJsonVariable().get(graphname)));
                }
                portStatsMap.put(graphname, sdco);
            }                
        } catch(Exception e)
        {
            out.throwing(e);
        }    
        }
        return portStatsMap;
    }
    
    /**
     * Get the raidgroup list of {@link StorageDataCollectionObject} 
     * from secondary API
     * @param serial
     * @param arrayType
     * @return
     */
    private Map<String,StorageDataCollectionObject> getRGStatsData(String serial, String arrayType) {
        if(rgStatsMap==null || rgStatsMap.isEmpty()) {
        try {
            rgStatsMap = new HashMap<>();
            String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/perf/raidgroup?serialNum=$slno$&arrayType=$at$&raidgroup=all".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
            out.fine(response);        
            List rgResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
            // Positions 9 to 11 are the three raid-group graphs; each sample is keyed by the rg
            // field.
            for(int j=9; j<12; j++) {               
                String graphname = getJsonVariable().keySet().toArray()[j].toString();
                StorageDataCollectionObject sdco = new StorageDataCollectionObject(graphname);
                for(int i=0; i<rgResponseList.size(); i++) {
                    Map rgMap = util.getMapFromList(rgResponseList, i);                 
                    String rg = util.getStringFromMap(rgMap, "rg");  
                    sdco.addMapToList(rg, util.getStringFromMap(rgMap, getJsonVariable().get(graphname)));
                }
                rgStatsMap.put(graphname, sdco);  
            }        
        } catch(Exception e)
        {
            out.throwing(e);
        }      
        }
        return rgStatsMap;
    }

    /**
     * Get the host group list of {@link StorageDataCollectionObject} 
     * from secondary API
     * @param serial
     * @param arrayType
     * @return
     */
    private Map<String,StorageDataCollectionObject> getHostStatsData(String serial, String arrayType) {
        if(hostStatsMap==null || hostStatsMap.isEmpty()) {
        try {
            hostStatsMap = new HashMap<>();
            String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/perf/hostview?serialNum=$slno$&arrayType=$at$&host=all".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
            out.fine(response);       
            List hostResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
            // Positions 12 to 24 are the thirteen host graphs; each sample is keyed host_array.
            for(int j=12; j<25; j++) {               
                String graphname = getJsonVariable().keySet().toArray()[j].toString();
                StorageDataCollectionObject sdco = new StorageDataCollectionObject(graphname);
                for(int i=0; i<hostResponseList.size(); i++) {
                    Map hostMap = util.getMapFromList(hostResponseList, i); 
                    String hostName = util.getStringFromMap(hostMap, "host");
                    String array = util.getStringFromMap(hostMap, "array");
                    sdco.addMapToList(hostName+"_"+array, util.getStringFromMap(hostMap, getJsonVariable().get(graphname)));
                } 
                hostStatsMap.put(graphname, sdco); 
            }              
        } catch(Exception e)
        {
            out.throwing(e);
        }    
        }
        return hostStatsMap;
    }

    /**
     * Get the volume list of {@link StorageDataCollectionObject} 
     * from secondary API
     * @param serial
     * @param arrayType
     * @return
     */
    private Map<String,StorageDataCollectionObject> getVolumeStatsData(String serial, String arrayType) {
        if(volumeStatsMap==null || volumeStatsMap.isEmpty()) {
        try {
            volumeStatsMap = new HashMap<>();
            String nameresponse = util.sendGET(builder.secondaryUrl + "/pa/REST/api/conf/ldev?serialNum=$slno$&arrayType=$at$".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
            out.fine(nameresponse);  
            List volumeNameList = apiUtil.JSONArrayToList(new JSONArray(nameresponse));
            // LDEV names from the configuration listing are joined with commas, trailing comma
            // included, and passed as the ldev parameter of the performance request.
            String volumeNames = "";
            for(int k=0; k<volumeNameList.size(); k++) {
                Map volumeNameMap = util.getMapFromList(volumeNameList, k);
                volumeNames = volumeNames+util.getStringFromMap(volumeNameMap, "ldev")+",";
            }
            // replace("conf", "perf") acts on the path literal before secondaryUrl is prepended,
            // turning the conf/ldev template into perf/ldev without touching the base URL.
            String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/conf/ldev?serialNum=$slno$&arrayType=$at$".replace("conf", "perf").replace("$slno$", serial).replace("$at$", arrayType)+"&ldev="+volumeNames, requestHeader, secondaryTimeout, builder.localContext);
            out.fine(response);
            List volumeResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
            // Positions 25 to 35 are the eleven volume graphs; samples are keyed ldev_ldevString.
            for(int j=25; j<36; j++) {               
                String graphname = getJsonVariable().keySet().toArray()[j].toString();
                StorageDataCollectionObject sdco = new StorageDataCollectionObject(graphname);
                for(int i=0; i<volumeResponseList.size(); i++) {
                    Map volumeMap = util.getMapFromList(volumeResponseList, i);
                    String volumeName = util.getStringFromMap(volumeMap, "ldev");
                    String volumeString = util.getStringFromMap(volumeMap, "ldevString");
                     // Volume_Utilization maps to the placeholder "null" and is computed instead
                     // as used × 100 / total: usedCapacity 50 and totalCapacity 200 give 25.0, and
                     // a zero total gives "0". A missing capacity makes Double.valueOf throw,
                     // which ends the whole volume group and keeps only the graphs already put.
                     if(graphname.equalsIgnoreCase("Volume_Utilization")) { 
                        Double tc = Double.valueOf(util.getStringFromMap(volumeMap, "totalCapacity"));
                        Double uc = Double.valueOf(util.getStringFromMap(volumeMap, "usedCapacity"));
                        String utilization = null;
                        if(tc>0) {
                            utilization = String.valueOf(uc*100/tc);
                        }else {
                            utilization = "0";
                        }
                        sdco.addMapToList(volumeName +"_"+ volumeString, utilization);
                    } else {
                    sdco.addMapToList(volumeName +"_"+ volumeString, util.getStringFromMap(volumeMap, getJsonVariable().get(graphname)));
                    }
                }
                volumeStatsMap.put(graphname, sdco);  
            }              
        } catch(Exception e)
        {
            out.throwing(e);
        }    
        }
        return volumeStatsMap;
    }

    /**
     * Get the pool list of {@link StorageDataCollectionObject} 
     * from secondary API
     * @param serial
     * @param arrayType
     * @return
     */
    private Map<String,StorageDataCollectionObject> getPoolStatsData(String serial, String arrayType) {
        if(poolStatsMap==null || poolStatsMap.isEmpty()) {
        try {
            poolStatsMap = new HashMap<>();
            String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/perf/pools?serialNum=$slno$&arrayType=$at$&pools=all".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
            out.fine(response);       
            List poolResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
            // Positions 36 to 45 are the ten pool graphs; samples are keyed by poolID.
            for(int j=36; j<46; j++) {                
                String graphname = getJsonVariable().keySet().toArray()[j].toString();                
                StorageDataCollectionObject sdco = new StorageDataCollectionObject(graphname);  
                for(int i=0; i<poolResponseList.size(); i++) {
                    Map poolMap = util.getMapFromList(poolResponseList, i);
                    String poolName = util.getStringFromMap(poolMap, "poolID");
                     // Storagepool_Utilization is computed as used × 100 / (free + used): free 300
                     // and used 100 give 25.0, and when both are zero the value is "0".
                     if(graphname.equalsIgnoreCase("Storagepool_Utilization")) { 
                        Double fc = Double.valueOf(util.getStringFromMap(poolMap, "freeCapacity"));
                        Double uc = Double.valueOf(util.getStringFromMap(poolMap, "usedCapacity"));
                        String utilization = null;
                        if((fc+uc)>0) {
                            utilization = String.valueOf(uc*100/(fc+uc));
                        }else {
                            utilization = "0";
                        }
                        sdco.addMapToList(poolName, utilization);
                    } else {
                        sdco.addMapToList(poolName, util.getStringFromMap(poolMap, getJsonVariable().get(graphname)));
                    }
                }
                poolStatsMap.put(graphname, sdco); 
            }               
        } catch(Exception e) {
            out.throwing(e);
        }    
        }
        return poolStatsMap;
    }

    /**
     * Get the list hardware status of {@link StorageDataCollectionObject} 
     * from primary and secondary API
     * @param serial
     * @param arrayType
     * @param graphname
     * @return
     */
    private Map<String,StorageDataCollectionObject> getStatus(String serial, String arrayType, String graphname) {
        // The map is rebuilt whenever the requested name is absent and the new map replaces the
        // old one, so asking for port status, then disk status, then port status again sends three
        // requests.
        if(statusStatsMap==null || !statusStatsMap.containsKey(graphname)) {
        try {
            statusStatsMap = new HashMap<>();
            StorageDataCollectionObject sdco = new StorageDataCollectionObject(graphname,false);
            switch(graphname) {
                // Port status comes from the secondary hardware-status list filtered to
                // componentType port; controller, pool, disk, volume and battery status come from
                // the primary API.
                case "Storage_Port_Status" : String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/perf/hwstatus?serialNum=$slno$&arrayType=$at$&compType=all&component=all&hardwarestatus=all".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
                    out.fine(response);     
                    List statusResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
                    for(int i=0; i<statusResponseList.size(); i++) {                        
                        Map statusMap = util.getMapFromList(statusResponseList, i);
                        String component = util.getStringFromMap(statusMap, "componentType");
                        // A missing componentType makes equalsIgnoreCase throw, and then the put
                        // below is never reached, so no port entry is stored.
                        if(component.equalsIgnoreCase("port")) {
                            sdco.addMapToList(util.getStringFromMap(statusMap, "component"), util.getStringFromMap(statusMap, "hardwareStatus"));                        
                        }                        
                    }
                    // Each case puts its own entry, so a name matching no case returns an empty
                    // map and the caller adds nothing.
                    statusStatsMap.put(graphname, sdco);
                break;
                case "Storage_Controller_Status" : String hardwareDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/components/instance".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
                    out.fine(hardwareDetails);
                    Map hardwareResponseMap = apiUtil.JSONObjectToMap(new JSONObject(hardwareDetails));
                    List controllerList = util.getListFromMap(hardwareResponseMap, "ctls");
                    if(controllerList!=null && !controllerList.isEmpty()) {
                        for(int i=0; i<controllerList.size(); i++) {
                            Map controllerMap = util.getMapFromList(controllerList, i);                        
                            sdco.addMapToList(util.getStringFromMap(controllerMap, "location"), util.getStringFromMap(controllerMap, "status"));
                        }
                    }                    
                    statusStatsMap.put(graphname, sdco);
                break;
                case "Storage_StoragePool_Status" : String poolDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/pools".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
                    out.fine(poolDetails);
                    Map poolResponseMap = apiUtil.JSONObjectToMap(new JSONObject(poolDetails));
                    List poolDataList = util.getListFromMap(poolResponseMap, "data");
                    if(poolDataList!=null && !poolDataList.isEmpty()) {                
                        for(int i=0; i<poolDataList.size(); i++) {
                            Map poolMap = util.getMapFromList(poolDataList, i);
                            String status = util.getStringFromMap(poolMap, "poolStatus");
                            // getPoolStatus switches on the status, so a pool without poolStatus
                            // throws and ends this entry.
                            sdco.addMapToList(util.getStringFromMap(poolMap, "poolName"), getPoolStatus(status));
                        }
                    }   
                    statusStatsMap.put(graphname, sdco);
                break;
                case "Storage_DISK_Status" : String driveDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/drives".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
                    out.fine(driveDetails);
                    Map driveResponseMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
                    List driveDataList = util.getListFromMap(driveResponseMap, "data");
                    if(driveDataList!=null && !driveDataList.isEmpty()) {
                        for(int i=0; i<driveDataList.size(); i++) {                    
                            Map diskMap = util.getMapFromList(driveDataList, i);
                            String status = util.getStringFromMap(diskMap, "status");
                            // Keys use the same Disk_ prefix as the disk ids built in
                            // getDriveDetails.
                            sdco.addMapToList("Disk_"+util.getStringFromMap(diskMap, "driveLocationId"), getDriveStatus(status));
                        }
                    }            
                    statusStatsMap.put(graphname, sdco);
                break;
                case "Storage_Volume_Status" : String volumeDetails = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/ldevs?ldevOption=defined&count=16384".replace("$storage-device-ID$", storageId), requestHeader, builder.timeout, builder.localContext);
                    out.fine(volumeDetails);
                    Map volumeResponseMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
                    List volumeDataList = util.getListFromMap(volumeResponseMap, "data");
                    if(volumeDataList!=null && !volumeDataList.isEmpty()) {
                        for(int i=0; i<volumeDataList.size(); i++) {
                            Map volumeMap = util.getMapFromList(volumeDataList, i);
                            String status = util.getStringFromMap(volumeMap, "status");                            
                            // Volume keys carry a Volume_ prefix in front of ldevId;
                            // getVolumeStatus needs a non-null status here.
                            sdco.addMapToList("Volume_"+util.getStringFromMap(volumeMap, "ldevId"), getVolumeStatus(status));                            
                        }
                    }
                    statusStatsMap.put(graphname, sdco);
                break;
                // Battery status is read from batterySummary in the componentOption=class response
                // and stored as a single sample keyed by builder.moName.
                case "Storage_Battery_Status" : String batteryResponse = util.sendGET(builder.url + "/ConfigurationManager/v1/objects/storages/$storage-device-ID$/components/instance".replace("$storage-device-ID$", storageId)+"?componentOption=class", requestHeader, builder.timeout, builder.localContext);
                    out.fine(batteryResponse);
                    Map batteryResponseMap = apiUtil.JSONObjectToMap(new JSONObject(batteryResponse));
                    Map batteryMap = util.getMapFromMap(batteryResponseMap, "batterySummary");
                    sdco.addMapToList(builder.moName, util.getStringFromMap(batteryMap, "status"));
                    statusStatsMap.put(graphname, sdco);
                break;
            }
        }catch(Exception e) {
            out.throwing(e);
        }
        }
        // Returned even after a failure; the caller checks containsKey before using any entry.
        return statusStatsMap;
    }

    /**
     * Get the hardware status summary from secondary API
     * @param serial
     * @param arrayType
     * @param object
     */
    private void getStatusSummary(String serial, String arrayType, StorageObject object) {
        try {
            // Same hardware-status request as Storage_Port_Status; only entries whose
            // componentType is port are counted into summary 2, and other types are skipped.
            String response = util.sendGET(builder.secondaryUrl + "/pa/REST/api/perf/hwstatus?serialNum=$slno$&arrayType=$at$&compType=all&component=all&hardwarestatus=all".replace("$slno$", serial).replace("$at$", arrayType), requestHeader, secondaryTimeout, builder.localContext);
            out.fine(response);
            List hardwareResponseList = apiUtil.JSONArrayToList(new JSONArray(response));
            StorageStatusSummary portSummary = object.getStorageStatusSummaryObject(2);
            for(int i=0; i<hardwareResponseList.size(); i++) {
                Map hardwareMap = util.getMapFromList(hardwareResponseList, i);
                String component = util.getStringFromMap(hardwareMap, "componentType");
                if(component.equalsIgnoreCase("port")) {
                    scs.setComponentStatus(portSummary, util.getStringFromMap(hardwareMap, "hardwareStatus"));
                }                
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }
    
    /**************************************** Utills Methods *********************************************************/

    private String getVolumeStatus(String status) {
	// Turns a volume status code into a label; any unlisted code gives "Unknown". A null code
	// throws NullPointerException from the String switch, so callers that may see null must check
	// first.
	String toRet = "Unknown";
	switch (status) {
	    case "NML":
		toRet = "Normal";
		break;
	    case "BLK":
		toRet = "BLOCKED";
		break;
	    case "BSY":
		toRet = "Status is being changed";
		break;
	}
	return toRet;
    }
    
    private String getDriveStatus(String status) {
	// Turns a drive status code into a label, with "Unknown" for unlisted codes; a null code
	// throws from the String switch.
	String toRet = "Unknown";
	switch (status) {
	    case "NML":
		toRet = "Normal";
		break;
	    case "WAR":
		toRet = "Blocked";
		break;
	    case "CPY":
		toRet = "Copying";
		break;
	    case "CPI":
                toRet = "Copying Incomplete";
                break;
	    case "RSV":
                toRet = "Unusable Spare";
                break;
	    case "FAI":
                toRet = "Failure";
                break;
	    case "BLK":
                toRet = "Maintenance";
                break;
	}      
	return toRet;
    }
    
    private String getPoolStatus(String status) {
	// Turns a pool status code into a label, with "Unknown" for unlisted codes; a null code throws
	// from the String switch.
	String toRet = "Unknown";
	switch (status) {
	    case "POLN":
		toRet = "Normal";
		break;
	    case "POLF":
		toRet = "Full";
		break;
	    case "POLS":
		toRet = "Suspend";
		break;
	    case "POLE":
                toRet = "Failure";
                break;	    
	}
        
	return toRet;
    }
    
    private Map<String, String> getJsonVariable() {
        // Built once and kept. The order of the puts fixes the index ranges the stats fetchers
        // read: port 0–8, raid group 9–11, host 12–24, volume 25–35 and pool 36–45. Each value
        // names the JSON field read for that graph, except the two utilization entries, whose
        // "null" is never looked up because those graphs are computed.
        if(jsonMap==null) {
            jsonMap = new LinkedHashMap<>();
            jsonMap.put("TOTAL_PORT_IO", "totalIops");
            jsonMap.put("PORT_TOTAL_MBPS", "totalMbps");
            jsonMap.put("READ_PORT_IO", "readIops");
            jsonMap.put("WRITE_PORT_IO", "writeIops");
            jsonMap.put("PORT_READ_MBPS", "readMbps");
            jsonMap.put("PORT_WRITE_MBPS", "writeMbps");
            jsonMap.put("PORT_AVG_RESPONSE_TIME", "avgResponseTime");
            jsonMap.put("PORT_AVG_READ_RESPONSE_TIME", "avgReadResponseTime");
            jsonMap.put("PORT_AVG_WRITE_RESPONSE_TIME", "avgWriteResponseTime");

            jsonMap.put("RAID_GROUP_OVERALL_UTILIZATION", "overallUtilization");
            jsonMap.put("RAID_GROUP_IOPS", "rgTotalIops");
            jsonMap.put("RAID_GROUP_MBPS", "rgTotalMbps");

            jsonMap.put("HOST_TOTAL_IOPS", "iops");
            jsonMap.put("Host_Reads/sec", "readIops");
            jsonMap.put("Host_Writes/sec", "writeIops");
            jsonMap.put("HOST_AVG_IOPS", "avgIops");
            jsonMap.put("HOST_MAX_IOPS", "maxIops");
            jsonMap.put("HOST_TOTAL_MBPS", "mbps");
            jsonMap.put("HOST_READ_MBPS", "readMbps");
            jsonMap.put("HOST_WRITE_MBPS", "writeMbps");
            jsonMap.put("HOST_AVG_MBPS", "avgMbps");
            jsonMap.put("HOST_MAX_MBPS", "maxMbps");
            jsonMap.put("HOST_RESPONSE_TIME", "responseTime");
            jsonMap.put("HOST_AVG_READ_RESPONSE_TIME", "avgReadResponseTime");
            jsonMap.put("HOST_AVG_WRITE_RESPONSE_TIME", "avgWriteResponseTime");

            jsonMap.put("Total_Volume_IOPS", "totalIops");
            jsonMap.put("Volume_Reads/sec", "readIops");
            jsonMap.put("Volume_Writes/sec", "writeIops");
            jsonMap.put("VOLUME_TOTAL_MBPS", "totalMbps");
            jsonMap.put("VOLUME_READ_MBPS", "readMbps");
            jsonMap.put("VOLUME_WRITE_MBPS", "writeMbps");
            jsonMap.put("VOLUME_AVG_RESPONSE_TIME", "avgResponseTime");
            jsonMap.put("VOLUME_MAX_RESPONSE_TIME", "maxResponseTime");
            jsonMap.put("VOLUME_AVG_READ_RESPONSE_TIME", "avgReadResponseTime");
            jsonMap.put("VOLUME_AVG_WRITE_RESPONSE_TIME", "avgWriteResponseTime");
            jsonMap.put("Volume_Utilization", "null");

            jsonMap.put("STORAGEPOOL_IOPS", "poolIops");
            jsonMap.put("STORAGEPOOL_READIOPS", "poolReadIops");
            jsonMap.put("STORAGEPOOL_WRITEIOPS", "poolWriteIops");
            jsonMap.put("POOL_TOTAL_MBPS", "poolMbps");
            jsonMap.put("POOL_READ_MBPS", "poolReadMbps");
            jsonMap.put("POOL_WRITE_MBPS", "poolWriteMbps");
            jsonMap.put("POOL_AVG_RESPONSE_TIME", "avgResponseTime");
            jsonMap.put("POOL_AVG_READ_RESPONSE_TIME", "avgReadResponseTime");
            jsonMap.put("POOL_AVG_WRITE_RESPONSE_TIME", "avgWriteResponseTime");
            jsonMap.put("Storagepool_Utilization", "null");
            
        }
        return jsonMap;
        
    }
    
}
