/*
 * Reads performance and status values from a storage system's REST interface and returns them as
 * StorageDataCollectionObject lists. authenticateSession has to run first: it posts the
 * credentials to /rest/auth and leaves the token, the JSON header set and the HTTP context on the
 * shared builder. Without a token, getPerformanceData returns nothing. getPerformanceData sends
 * each polled monitor to a node-statistic, pool-utilization or status reader. Each reader gets its
 * rows through runCommand, which caches every command's parsed answer on the instance, so monitors
 * that read the same command share one request.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class IBMSpectrumAPIUtil {

    private final SANLogger out = new SANLogger(IBMSpectrumAPIUtil.class.getName());
    private APIUtil apiUtil = APIUtil.getInstance();
    private StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();
    /**
     * Shared with the caller: authenticateSession writes the headers, the HTTP context and the
     * token into it, and runCommand reads them back together with url and timeout.
     */
    private StorageInstanceBuilder builder;

    // monitor -> statistic of lsnodestats (per node)
    private static final Map<String, String> NODE_STATS = Map.of(
            "CPU_Utilization", "cpu_pc",
            "Write_Cache_Utilization", "write_cache_pc",
            "FC_MBPS", "fc_mb",
            "Volume_IOPS", "vdisk_io",
            "Volume_MBPS", "vdisk_mb",
            "Volume_ResponseTime", "vdisk_ms",
            "MDisk_IOPS", "mdisk_io",
            "Drive_IOPS", "drive_io");

    // the answers of the commands, read once per poll
    private Map<String, List> commandResults = new HashMap<>();

    private IBMSpectrumAPIUtil(StorageInstanceBuilder builder) {
        this.builder = builder;
    }

    /**
     * Each call makes a new instance with an empty command cache, so cached answers last only as
     * long as the caller keeps this object.
     */
    public static IBMSpectrumAPIUtil getInstance(StorageInstanceBuilder builder) {
        return new IBMSpectrumAPIUtil(builder);
    }

    // Asks the system for a token with the user's credentials in the request headers; the commands send it back
    public void authenticateSession() {
        try {
            // Called again after the try block, outside it, so the second call still runs when the
            // request or the parsing throws.
            storageApiUtil.toggleResponsePrint();
            Properties requestHeader = new Properties();
            requestHeader.setProperty("Content-Type", "application/json");
            requestHeader.setProperty("Accept", "application/json");
            // This same Properties object gets X-Auth-Token later, so setting the token also
            // changes builder.requestHeader; the credentials go only into the copy made below.
            builder.requestHeader = requestHeader;
            builder.localContext = new BasicHttpContext();
            Properties authHeader = new Properties();
            authHeader.putAll(requestHeader);
            // Properties rejects null values, so a missing username or password throws here; the
            // catch logs it and no token is set.
            authHeader.setProperty("X-Auth-Username", builder.deviceProps.getProperty("username"));
            authHeader.setProperty("X-Auth-Password", builder.deviceProps.getProperty("password"));
            String response = storageApiUtil.sendPOST(builder.url + "/rest/auth", authHeader, builder.timeout, null, builder.localContext, true);
            if (response != null) {
                // The response must be a JSON object; anything else throws and is logged by the
                // catch, leaving the token unset.
                String token = storageApiUtil.getStringFromMap(apiUtil.JSONObjectToMap(new JSONObject(response)), "token");
                if (token != null) {
                    requestHeader.setProperty("X-Auth-Token", token);
                    builder.sessionToken = token;
                }
            }
            // sessionToken is set only on success above; while it is null, getPerformanceData
            // returns an empty list.
            if (builder.sessionToken == null) {
                out.info("Storage Device Credential is incorrect");
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        storageApiUtil.toggleResponsePrint();
    }

    /**
     * Adds one object per recognized monitor, in the order of pdatas, and nothing for unrecognized
     * ones; e.g. CPU_Utilization and Volume_IOPS give two objects, both filled from a single
     * lsnodestats request.
     */
    public List<StorageDataCollectionObject> getPerformanceData(Vector pdatas) {
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        if (builder.sessionToken == null) {
            return storageDataCollectionObject;
        }
        Iterator iter = pdatas.iterator();
        while (iter.hasNext()) {
            // The try wraps each item, so a failed command or a bad element is logged and the next
            // monitor still runs.
            try {
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                if (NODE_STATS.containsKey(monitor)) {
                    storageDataCollectionObject.add(getNodeStatData(monitor));
                    continue;
                }
                switch (monitor) {
                    case "Storagepool_Utilization":
                        storageDataCollectionObject.add(getPoolUtilization());
                        break;
                    case "Storage_StoragePool_Status":
                        storageDataCollectionObject.add(getStatus(monitor, "lsmdiskgrp", "name"));
                        break;
                    case "Storage_Volume_Status":
                        storageDataCollectionObject.add(getStatus(monitor, "lsvdisk", "name"));
                        break;
                    case "Storage_DISK_Status":
                        storageDataCollectionObject.add(getStatus(monitor, "lsdrive", "id"));
                        break;
                    case "Storage_Port_Status":
                        storageDataCollectionObject.add(getStatus(monitor, "lsportfc", "WWPN"));
                        break;
                }
            } catch (Exception e) {
                out.throwing(e);
            }
        }
        return storageDataCollectionObject;
    }

    // The current value of the monitor's statistic on each node
    private StorageDataCollectionObject getNodeStatData(String monitor) throws Exception {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
        List stats = runCommand("lsnodestats");
        // Keeps only the rows whose stat_name matches the monitor's statistic: CPU_Utilization
        // takes the cpu_pc rows, one per node, and adds node_name with stat_current for each.
        for (int i = 0; i < stats.size(); i++) {
            Map stat = storageApiUtil.getMapFromList(stats, i);
            // The lookup is never null here, because getPerformanceData calls this only for keys
            // of NODE_STATS.
            if (NODE_STATS.get(monitor).equals(storageApiUtil.getStringFromMap(stat, "stat_name"))) {
                sdco.addMapToList(storageApiUtil.getStringFromMap(stat, "node_name"), storageApiUtil.getStringFromMap(stat, "stat_current"));
            }
        }
        return sdco;
    }

    // Used capacity of each pool in percent of its capacity; both come with their unit ("512.00GB", "2.00TB")
    private StorageDataCollectionObject getPoolUtilization() throws Exception {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storagepool_Utilization");
        List pools = runCommand("lsmdiskgrp");
        for (int i = 0; i < pools.size(); i++) {
            Map pool = storageApiUtil.getMapFromList(pools, i);
            // Both sizes pass through toBytes first, so pools that report them in different units
            // are compared in bytes; used "1.00TB" of capacity "4.00TB" gives "25.0".
            double capacity = Double.parseDouble(toBytes(storageApiUtil.getStringFromMap(pool, "capacity")));
            double used = Double.parseDouble(toBytes(storageApiUtil.getStringFromMap(pool, "used_capacity")));
            // The ternary is typed double, so a pool with zero capacity gives "0.0" instead of a
            // division by zero.
            sdco.addMapToList(storageApiUtil.getStringFromMap(pool, "name"), String.valueOf(capacity > 0 ? used * 100 / capacity : 0));
        }
        return sdco;
    }

    // The status of each object that a command lists, by the object's name (or other key)
    private StorageDataCollectionObject getStatus(String monitor, String command, String nameKey) throws Exception {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor, false);
        List objects = runCommand(command);
        for (int i = 0; i < objects.size(); i++) {
            Map object = storageApiUtil.getMapFromList(objects, i);
            sdco.addMapToList(storageApiUtil.getStringFromMap(object, nameKey), storageApiUtil.getStringFromMap(object, "status"));
        }
        return sdco;
    }

    /**************************************** Utills Methods *********************************************************/

    private List runCommand(String command) throws Exception {
        // Only a response that parses as a JSON array is cached; when parsing throws, nothing is
        // stored, getPerformanceData logs the exception, and the next monitor needing this command
        // sends it again.
        if (!commandResults.containsKey(command)) {
            String response = storageApiUtil.sendPOST(builder.url + "/rest/" + command, builder.requestHeader, builder.timeout, null, builder.localContext, true);
            out.fine(response);
            commandResults.put(command, apiUtil.JSONArrayToList(new JSONArray(response)));
        }
        return commandResults.get(command);
    }

    // "2.00TB" -> bytes
    private String toBytes(String size) {
        // Inserts a space between the last digit or dot and the unit, so "512.00GB" becomes
        // "512.00 GB" before conversion; a null size throws.
        return storageApiUtil.convertReadableSizeToBytes(size.replaceAll("([0-9.])([A-Za-z])", "$1 $2"));
    }
}
