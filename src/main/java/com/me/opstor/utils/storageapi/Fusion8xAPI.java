/*
 * Storage API whose helper and token are rebuilt on every testConnection and modelRaid call, since
 * both call establishConnection first. modelRaid wraps the single StorageObject from the helper in
 * a list for the base class.
 */
package com.me.opstor.utils.storageapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Fusion8xAPI extends StorageApi {

    private Fusion8xStorageUtil fsu;
    private String token;

    public Fusion8xAPI(Properties deviceProps) throws Exception {
        super(deviceProps);
    }

    @Override
    public void establishConnection() throws Exception {
        fsu = new Fusion8xStorageUtil(builder);
        // testConnection treats a null token as a failed connection.
        token = fsu.getConnection();
    }

    @Override
    public boolean testConnection() throws Exception {

        this.establishConnection();
        if (token != null) {
            return true;
        }
        return false;
    }

    @Override
    public int modelRaid() throws Exception {

        // Reconnects before modelling so the object is read through a fresh helper; the token is
        // not checked on this path.
        this.establishConnection();

        StorageObject obj = fsu.gethuaweiStorageObject();
        List<StorageObject> storageObjects = new ArrayList<>();
        storageObjects.add(obj);
        return this.handleStorageObjects(storageObjects);
    }

    @Override
    public void setDefaultOrder() {
        this.orderToHandleObjects.add(7);
        this.orderToHandleObjects.add(3);
        this.orderToHandleObjects.add(2);
        this.orderToHandleObjects.add(5);
        this.orderToHandleObjects.add(8);
        this.orderToHandleObjects.add(6);
    }

    @Override
    public void closeConnection() throws Exception {
        // Needs a prior testConnection or modelRaid, because fsu is still null before either.
        fsu.closeConnection();
    }

}
