/*
 * Collects performance data through an SMI helper and returns null when the connection test fails
 * or an exception is logged; closeConnection closes the helper from the latest getData.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class FujitsuStorageApiPoller implements StorageApiPollerInterface {

    private FujitsuSMIUtil fsu;
    private final SANLogger out = new SANLogger(FujitsuStorageApiPoller.class.getName());

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {

        try {
            fsu = new FujitsuSMIUtil(builder);

            // Stops before collecting when the connection test fails.
            if (!fsu.testConnection()) {
                return null;
            }

            return fsu.getPerformanceMonitors(pdatas);

        } catch (Exception e) {
            out.throwing(e);
        }
        return null;
    }

    @Override
    public void closeConnection() {
        if (fsu != null) {
            fsu.closeConnection();
        }
    }

}
