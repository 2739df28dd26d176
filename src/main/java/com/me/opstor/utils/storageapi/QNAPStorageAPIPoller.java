/*
 * Collects performance values for one device per getData call. It builds a util from the builder
 * and logs in, then returns the monitors' values only if a session token is now in the builder.
 * Otherwise, or on any logged exception, it returns null, and no connection is held to close.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class QNAPStorageAPIPoller implements StorageApiPollerInterface {

    private QNAPStorageAPIUtil util;
    private final SANLogger out = new SANLogger(QNAPStorageAPIPoller.class.getName());

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        try {
            util = new QNAPStorageAPIUtil(builder);
            util.getSessionForUser();
            if (builder.sessionToken != null) {
                return util.getPerformanceMonitors(pdatas);
            }
            return null;
        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    @Override
    public void closeConnection() {
        // Not required
    }
}
