/*
 * Adapts HPEStoreOnceUtil to the inherited StorageApi flow. testConnection and modelRaid each
 * rebuild the util from the inherited builder and fetch a new access token before they act.
 * modelRaid wraps the util's single StorageObject in a one-element list, passes it to
 * handleStorageObjects and returns that call's result. setDefaultOrder fills the inherited
 * handling order.
 */
package com.me.opstor.utils.storageapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class HPEStoreOnceAPI extends StorageApi {

    private HPEStoreOnceUtil hsu;
    /**
     * Replaced on every establishConnection. testConnection is true only when this value is
     * non-null.
     */
    private String accessToken;

    public HPEStoreOnceAPI(Properties deviceProps) throws Exception {
        super(deviceProps);
    }

    @Override
    public void establishConnection() {
        hsu = new HPEStoreOnceUtil(builder);
        this.accessToken = hsu.getConnection();
    }

    @Override
    public boolean testConnection() throws Exception {
        this.establishConnection();
        if (this.accessToken != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public int modelRaid() throws Exception {
        this.establishConnection();
        StorageObject obj = hsu.getStorageObject();
        List<StorageObject> storageObjects = new ArrayList<StorageObject>();
        storageObjects.add(obj);
        // Any connection failure here appears only through the util, because modelRaid does not
        // check accessToken.
        return this.handleStorageObjects(storageObjects);
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled
        orderToHandleObjects.add(4);
        orderToHandleObjects.add(2);
        orderToHandleObjects.add(7);
        orderToHandleObjects.add(9);
        orderToHandleObjects.add(8);
        orderToHandleObjects.add(1);
        orderToHandleObjects.add(5);
    }

    @Override
    public void closeConnection() throws Exception {
        // Not required
    }

}
