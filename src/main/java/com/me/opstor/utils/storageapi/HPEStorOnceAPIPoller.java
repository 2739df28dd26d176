/*
 * Each getData call builds a new HPEStoreOnceUtil from the given builder. It returns the util's
 * performance monitors for the requested items, or null when getConnection yields no token.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class HPEStorOnceAPIPoller implements StorageApiPollerInterface {

    private HPEStoreOnceUtil hsu;

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        hsu = new HPEStoreOnceUtil(builder);
        String token = hsu.getConnection();
        if (token != null) {
            return hsu.getPerformanceMonitors(pdatas);
        }
        return null;
    }

    @Override
    public void closeConnection() {
        // Not required
    }

}
