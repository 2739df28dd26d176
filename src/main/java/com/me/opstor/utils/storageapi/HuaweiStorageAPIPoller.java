/*
 * Each getData call builds a new HuaweiStorageApiUtil from the given builder and returns its
 * performance monitors for the requested items. It returns null when getConnection yields no
 * device id. closeConnection closes the util from the latest call, if there was one.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class HuaweiStorageAPIPoller implements StorageApiPollerInterface {

    private HuaweiStorageApiUtil hsu;

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {

        hsu = new HuaweiStorageApiUtil(builder);
        String deviceId = hsu.getConnection();
        if (deviceId != null) {
            return hsu.getPerformanceMonitors(pdatas);
        }
        return null;
    }

    @Override
    public void closeConnection() {
        if (hsu != null) {
            hsu.closeConnection();
        }
    }
}
