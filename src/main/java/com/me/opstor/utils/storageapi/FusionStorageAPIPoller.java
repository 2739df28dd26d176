/*
 * Each getData call builds a new FusionStorageUtil from the given builder and returns its
 * performance monitors for the requested items. It returns null when getConnection yields no
 * token. closeConnection closes the util from the latest call, if there was one.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class FusionStorageAPIPoller implements StorageApiPollerInterface {
    
    private FusionStorageUtil fsu;
    
    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder){
        fsu = new FusionStorageUtil(builder);
        String token = fsu.getConnection();
        if(token != null){
            return fsu.getPerformanceMonitors(pdatas);
        }
        return null;
    }
    @Override
    public void closeConnection() {
        if(fsu != null){
            fsu.closeConnection();
        }
    }
}
