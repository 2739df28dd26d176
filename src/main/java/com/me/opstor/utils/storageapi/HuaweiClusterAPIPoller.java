/*
 * Each getData call builds a new HuaweiClusterApiUtil from the given builder and returns its
 * performance monitors for the requested items. It returns null when getConnection yields no
 * device id. closeConnection closes the util from the latest call, if there was one.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class HuaweiClusterAPIPoller implements StorageApiPollerInterface {

    private HuaweiClusterApiUtil hcu;

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        hcu = new HuaweiClusterApiUtil(builder);
        String deviceId = hcu.getConnection();
        if (deviceId != null) {
            return hcu.getPerformanceMonitors(pdatas);
        }
        return null;
    }

    @Override
    public void closeConnection() {
        if (hcu != null) {
            hcu.closeConnection();
        }
    }
}
