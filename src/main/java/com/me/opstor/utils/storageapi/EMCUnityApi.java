/*
 * Storage API whose helper is created as soon as the object is built, so testConnection only reads
 * the helper's connected flag. modelRaid hands the helper's StorageObject to the base class, and
 * setDefaultOrder lists component type codes in the order they are to be handled.
 */
package com.me.opstor.utils.storageapi;

import java.util.Properties;

public class EMCUnityApi extends StorageApi {

    private EMCUnityApiUtil util = null;

    public EMCUnityApi(Properties deviceProps) throws Exception {
        super(deviceProps);
        // Connects during construction, so a connection failure makes the constructor throw.
        this.establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        this.util = new EMCUnityApiUtil(builder);
    }

    @Override
    public int modelRaid() throws Exception {
        return this.handleStorageObject(util.modelRaid());
    }

    @Override
    public boolean testConnection() throws Exception {
        return this.util.isConnected;
    }

    @Override
    public void setDefaultOrder() {
        this.orderToHandleObjects.add(4);
        this.orderToHandleObjects.add(1);
        this.orderToHandleObjects.add(7);
        this.orderToHandleObjects.add(2);
        this.orderToHandleObjects.add(8);
        this.orderToHandleObjects.add(17);
        this.orderToHandleObjects.add(15);
        this.orderToHandleObjects.add(12);
        this.orderToHandleObjects.add(6);
    }

    @Override
    public void closeConnection() throws Exception {
        this.util.closeConnection();
    }
}
