/*
 * Each getData call builds a new HuaweiSMIUtil from the given builder. It fetches performance
 * monitors for the requested items only after the util's testConnection succeeds. It returns null
 * when that test fails or when any exception is thrown; the exception is logged, not rethrown.
 * closeConnection closes the util from the latest call, if one was made.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class HuaweiDeviceSMIPoller implements StorageApiPollerInterface {

    private HuaweiSMIUtil hsu;
    private final SANLogger out = new SANLogger(HuaweiDeviceSMIPoller.class.getName());

    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder) {
        try {
            hsu = new HuaweiSMIUtil(builder);
            if (!hsu.testConnection()) {
                return null;
            }
            return hsu.getPerformanceMonitors(pdatas);
        } catch (Exception e) {
            out.throwing(e);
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
