package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class FusionStorageAPIPoller implements StorageApiPollerInterface {
    
    private FusionStorageUtil hcu;
    
    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder){
        hcu = new FusionStorageUtil(builder);
        String token = hcu.getConnection();
        if(token != null){
            return hcu.getPerformanceMonitors(pdatas);
        }
        return null;
    }
    @Override
    public void closeConnection() {
        if(hcu != null){
            hcu.closeConnection();
        }
    }
}
