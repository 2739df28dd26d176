/*
 * Polls capacity monitors for a RAID managed object. collectData(Vector) hands the batch to
 * StorageScheduler. The scheduled run finds the agent's managed object through TopoAPI, has
 * handlePollData build one StorageDataCollectionObject per monitor, and passes the list to
 * StorageAPIUtil.processCollectedData. Capacity values come from the object's RAID row and are
 * converted from TB to whole GB by the two getCapacityInGB overloads, which return -1 when the
 * input is null or cannot be converted. Capacity Utilization is derived as used capacity over
 * configured capacity, as a percentage.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RAIDCapacityPollProvider implements ProtocolProvider {

    public static SANLogger out = new SANLogger(RAIDCapacityPollProvider.class.getName());

    private StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();

    /**
     * The <code>collectData</code> method performs data collection
     *
     * @param pds a <code>Vector</code> value representing
     * the set objects to be Polled
     */
    public void collectData(Vector pds) {
        out.fine("In CollectData : ");
        // The time is taken here, before scheduling, so the batch is processed with the time the
        // poll was requested rather than the time the scheduled task runs.
        final long timeVal = System.currentTimeMillis();
        if (pds == null || pds.size() == 0) {
            return;
        }
        try {
            // Collection runs on StorageScheduler, so this method returns at once; if scheduling
            // throws, the error is only logged and the batch is not collected.
            StorageScheduler.getInstance().scheduleNow(new Runnable() {
                @Override
                public void run() {
                    collectData(pds, timeVal);
                }
            });
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    public void collectData(Vector pdatas, long timeVal) {
        // Without TopoAPI the managed object cannot be looked up, so the whole batch is skipped
        // with nothing logged.
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (api == null) {
            return;
        }

        // The first poll data gives the RAID agent
        PolledData pdata = (PolledData) pdatas.elementAt(0);
        // Every poll data in the batch is treated as belonging to this one agent; handlePollData
        // never checks the parent of the others.
        String agent = pdata.getParentObj();
        out.fine("RAIDCapacityPollProvider --> Poll starts for["+agent+"] at :"+System.currentTimeMillis());
        ManagedObject raidMo = null;
        try {
            // Retrieve mo object using agent
            raidMo = api.getByName(agent);
            // A missing object is logged with a warning, while an unmanaged one returns silently;
            // in both cases no values are collected.
            if (raidMo == null) {
                out.warning("Poll : No raidMo available for agent "+agent);
                return;
            } else {
                if(!raidMo.getManaged()) {
                    return;
                }
            }

            List<StorageDataCollectionObject> sdcoList = handlePollData(raidMo,pdatas);

            storageApiUtil.processCollectedData(sdcoList, timeVal, agent);
        } catch (Exception ex) {
            out.throwing(ex);
        }
        out.fine("RAIDCapacityPollProvider --> Poll ends for["+agent+"] at :"+System.currentTimeMillis());
    }


    /**
     * Builds one result object per poll data, named after its monitor, holding at most one value
     * under the object's display name. The first substring that matches in the chain below decides
     * the monitor type, and a name that matches none yields no value. Any exception for one
     * monitor, such as a null value in the row, is logged, and the loop goes on with the next
     * monitor.
     */
    public List<StorageDataCollectionObject> handlePollData(ManagedObject mo, Vector pdatas) {
        // List to store the collected data objects
        List<StorageDataCollectionObject> sdcoList = new ArrayList<>();

        // Getting pollDatas iterator
        Iterator iter = pdatas.iterator();
        PolledData pd = null;
        // HashMap to store capacity values for a particular mo
        Map<Long, Map<String, Object>> dataMap = new HashMap<>();
        while (iter.hasNext()) {
            pd = (PolledData) iter.next();
            String monitor = pd.getName();

            // Initializing storage data collection object to set poll data
            StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
            try {
                // Get raid details from table using mo id
                if (!(dataMap.containsKey(mo.getMoID()))) {
                    // The object is the same on every pass, so the row is read on the first pass
                    // and the cached map is reused by later monitors; if reading fails, nothing is
                    // cached and the next monitor tries again.
                    Row row = SANDBUtil.getRaidRow(mo.getMoID());

                    Map<String, Object> map = new HashMap<>();
                    // Getting each attr from the row
                    map.put("SYSTEM_CAPACITY", row.get("SYSTEM_CAPACITY"));
                    map.put("CONFIG_CAPACITY", row.get("CONFIG_CAPACITY"));
                    map.put("USED_CAPACITY", row.get("USED_CAPACITY"));
                    map.put("FREE_CAPACITY", row.get("FREE_CAPACITY"));
                    dataMap.put(mo.getMoID(), map);
                }
            Map capacityMap = dataMap.get(mo.getMoID());
            // Check for which monitor we are processing
            if (monitor.contains("RAID_CAPACITY")) {
                // Set system capacity which is a string
                sdco.addMapToList(mo.getDisplayName(), getCapacityInGB(capacityMap.get("SYSTEM_CAPACITY").toString()));
            } else if (monitor.contains("RAID_CONFIGURED_CAPACITY")) {
                // Set configured capacity
                sdco.addMapToList(mo.getDisplayName(), getCapacityInGB(Double.valueOf(capacityMap.get("CONFIG_CAPACITY").toString())));
            } else if (monitor.contains("RAID_USED_CAPACITY")) {
                // Set used capacity
                sdco.addMapToList(mo.getDisplayName(), getCapacityInGB(Double.valueOf(capacityMap.get("USED_CAPACITY").toString())));
            } else if (monitor.contains("RAID_FREE_CAPACITY")) {
                // Set free capacity
                sdco.addMapToList(mo.getDisplayName(), getCapacityInGB(Double.valueOf(capacityMap.get("FREE_CAPACITY").toString())));
            } else if (monitor.contains("Capacity Utilization")) {
                // Utilization from configured and used capacity
                double configCapacity = getCapacityInGB(Double.valueOf(capacityMap.get("CONFIG_CAPACITY").toString()));
                double usedCapacity = getCapacityInGB(Double.valueOf(capacityMap.get("USED_CAPACITY").toString()));
                // No value is recorded when used exceeds configured, or when configured is 0 or -1
                // after a failed conversion; this also keeps the division below from dividing by
                // zero.
                if ((usedCapacity <= configCapacity) && configCapacity > 0) {
                    // Both inputs are whole GB, so fractions below 1 GB are lost first; for
                    // example, 0.5 TB used of 2 TB configured gives 512 / 2048 * 100 = 25.0.
                    double util = (usedCapacity / configCapacity) * 100;
                    sdco.addMapToList(mo.getDisplayName(), util);
                }
            }
            } catch (Exception ex) {
                out.throwing(ex);
            }
            // Monitors that produced no value are dropped, so the returned list can be shorter
            // than the batch, or empty.
            if (!sdco.getDataList().isEmpty()) {
                sdco.setSaveAbsolutes(Boolean.TRUE);
                // Finally add this pd values to arraylist
                sdcoList.add(sdco);
            }
        }
        return sdcoList;
    }
    /**
     * Multiplies by 1024 and truncates toward zero, so 1.75 TB gives 1792 and 0.0009 TB gives 0;
     * null, or any exception during conversion, yields -1.
     */
    public static long getCapacityInGB(Double capacityInTB) {
        out.info("[ RAIDCapacityPollProvider - getCapacityInGB ] Capacity In TB = "
                + capacityInTB);
        try {
            if (capacityInTB==null) {
                return -1l;
            }
            out.info("[ RAIDCapacityPollProvider - getCapacityInGB ] Capacity In GB = "
                    + new Double((capacityInTB * 1024)).longValue());
            return new Double((capacityInTB * 1024)).longValue();
        } catch (Exception e) {
            out.warning("[ RAIDCapacityPollProvider - getCapacityInGB ] Exception while converting Capacity from TB = " +
                    capacityInTB + " to GB. Message = " + e.getMessage());
        }
        return -1l;
    }
    /**
     * Removes every "TB" and every comma before parsing, so "1,234.5 TB" becomes 1234.5 and then
     * 1264128 GB. Text that is still not a number, such as a value with a GB suffix, makes
     * parseDouble throw, and the method returns -1 after a warning.
     */
    public static long getCapacityInGB(String capacityInTB) {
        out.info("[ RAIDCapacityPollProvider - getCapacityInGB ] Capacity In TB = "
                + capacityInTB);
        try {
            if (capacityInTB==null) {
                return -1l;
            }
            capacityInTB=capacityInTB.replaceAll("TB","").trim();
            capacityInTB=capacityInTB.replaceAll(",","").trim();
            return new Double((Double.parseDouble(capacityInTB) * 1024)).longValue();
        } catch (Exception e) {
            out.warning("[ RAIDCapacityPollProvider - getCapacityInGB ] Exception while converting String Capacity from TB = " +
                    capacityInTB + " to GB. Message = " + e.getMessage());
        }
        return -1l;
    }
}
