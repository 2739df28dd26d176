/*
 * Wraps HPEPRIMERAUtil so the inherited StorageApi flow can test and model a device.
 * testConnection and modelRaid each rebuild the util from the inherited builder and fetch a fresh
 * token before doing anything else. modelRaid puts the util's one StorageObject into a
 * single-element list for handleStorageObjects and returns that call's result. closeConnection
 * acts on the util from the most recent of those calls.
 */
package com.me.opstor.utils.storageapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class HPEPRIMERAAPI extends StorageApi {

    private HPEPRIMERAUtil hpu;
    /**
     * Null after establishConnection means getConnection gave no token, so testConnection returns
     * false.
     */
    private String token;

    public HPEPRIMERAAPI(Properties deviceProps) throws Exception {
        super(deviceProps);
        
    }

    @Override
    public void establishConnection() {
        hpu = new HPEPRIMERAUtil(builder);
        this.token = hpu.getConnection();
    }

    @Override
    public boolean testConnection() throws Exception {
        this.establishConnection();
        if (this.token != null) {
            return true;
        }
        return false;
    }

    @Override
    public int modelRaid() throws Exception {
        this.establishConnection();
        StorageObject obj = hpu.getStorageObject();
        List<StorageObject> storageObjects = new ArrayList<StorageObject>();
        storageObjects.add(obj);
        return this.handleStorageObjects(storageObjects);
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled
        orderToHandleObjects.add(2);
        orderToHandleObjects.add(7);
        orderToHandleObjects.add(9);
        orderToHandleObjects.add(15);
        orderToHandleObjects.add(8);
        orderToHandleObjects.add(6);
        orderToHandleObjects.add(12);
        orderToHandleObjects.add(101);
    }

    @Override
    public void closeConnection() throws Exception {
        hpu.closeConnection();
    }
}
