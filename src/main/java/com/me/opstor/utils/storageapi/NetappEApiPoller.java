/*
 * Collects performance values for one device per getData call. It builds a fresh util from the
 * builder and returns the monitors' values only if the util's connection test passes. It returns
 * null when the test fails or anything throws, and logs the exception.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class NetappEApiPoller implements StorageApiPollerInterface {

    private NetappEUtil util;
    private final SANLogger out = new SANLogger(NetappEApiPoller.class.getName());

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        try {
            // Replaced on every getData call, so closeConnection only closes the util of the
            // latest call.
            util = new NetappEUtil(builder);
            if (util.testConnection()) {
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
        if (util != null) {
            util.closeConnection();
        }
    }
}
