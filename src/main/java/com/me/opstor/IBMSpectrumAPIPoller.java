/*
 * Fetches storage performance data through the storage API utility: getData obtains the utility
 * for the given builder, authenticates a session on it, then returns the performance data for the
 * requested items.
 */
package com.me.opstor;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.storageapi.IBMSpectrumAPIUtil;
import com.me.opstor.utils.storageapi.StorageApiPollerInterface;
import com.me.opstor.utils.storageapi.StorageDataCollectionObject;

import java.util.List;
import java.util.Vector;

public class IBMSpectrumAPIPoller implements StorageApiPollerInterface {

    IBMSpectrumAPIUtil util = null;
    private final SANLogger out = new SANLogger(IBMSpectrumAPIPoller.class.getName());

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        try {    
            this.util = IBMSpectrumAPIUtil.getInstance(builder);
            this.util.authenticateSession();
            return this.util.getPerformanceData(pdatas);
        } catch (Exception e) {
            // A failure in lookup, authentication or collection is logged here and getData returns
            // null, so callers must treat null as no data.
            out.throwing(e);
        }
        return null;
    }

    @Override
    public void closeConnection() {
    }
}
