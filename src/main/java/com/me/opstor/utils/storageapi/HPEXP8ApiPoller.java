/*
 * Each getData call creates an HPEXP8ApiUtil from the given builder. When the util reports itself
 * connected, it returns the util's performance monitors for the requested items. A null result
 * covers both a disconnected device and any exception; exceptions are logged through
 * SANLogger.throwing and not passed up.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public class HPEXP8ApiPoller implements StorageApiPollerInterface{
    
     private HPEXP8ApiUtil util ;
     private final SANLogger out = new SANLogger(HPEXP8ApiPoller.class.getName());
    
    @Override
    public List<StorageDataCollectionObject> getData(Vector pdatas,StorageInstanceBuilder builder){
        try {
            util = new HPEXP8ApiUtil(builder);
            if(util.isConnected){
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
