/*
 * Runs SMI-based storage polls. collectData(Vector) schedules the batch on StorageScheduler. The
 * scheduled run asks StorageAPIUtil for the managed object details of the batch, loads the poller
 * class those details name, and passes that poller's results to processCollectedData under the
 * builder's moName.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.nms.poll.ProtocolProvider;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;

import java.util.Properties;
import java.util.Vector;

public class StorageSMIPoller implements ProtocolProvider {

    static SANLogger out = new SANLogger(StorageSMIPoller.class.getName());
    private StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();

    /**
     * The <code>collectData</code> method performs data collection
     *
     * @param pds a <code>Vector</code> value representing
     * the set objects to be Polled
     */
    public void collectData(Vector pds) {
        out.info("Inside StorageSMIPoller");
        // Taken before scheduling, so the batch keeps the time the poll was requested.
        final long timeVal = System.currentTimeMillis();
        if (pds == null || pds.size() == 0) {
            return;
        }
        try {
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
        try {
            // Get MOName and sdName using Poll Data Vector
            Properties moDetails = storageApiUtil.getMODetailsForSMI(pdatas);
            // Without details there is no poller class to load, so the batch is skipped with a
            // warning.
            if(moDetails != null && !moDetails.isEmpty()) {
                StorageInstanceBuilder builder = new StorageInstanceBuilder(moDetails);
                // PollerName must name a class that implements StorageApiPollerInterface and has a
                // public no-argument constructor. A new instance is created for every poll, and a
                // missing or wrong class throws, is logged, and drops the batch.
                StorageApiPollerInterface pap = (StorageApiPollerInterface) Class.forName(moDetails.get("PollerName").toString()).newInstance();
                storageApiUtil.processCollectedData(pap.getData(pdatas, builder), timeVal, builder.moName);
            } else {
                out.warning("moDetails is null or it is empty");
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }
}
