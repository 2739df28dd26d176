/*
 * Each getData call builds a new HPEPRIMERAUtil from the given builder and returns its performance
 * monitors for the requested items. It returns null when getConnection yields no token.
 * closeConnection closes the util from the latest call, if there was one.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class HPEPRIMERAAPIPoller implements StorageApiPollerInterface {

    private HPEPRIMERAUtil hpu;

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        hpu = new HPEPRIMERAUtil(builder);
        String token = hpu.getConnection();
        if (token != null) {
            return hpu.getPerformanceMonitors(pdatas);
        }
        return null;
    }

    @Override
    public void closeConnection() {
        if (hpu != null) {
            hpu.closeConnection();
        }
    }
}
