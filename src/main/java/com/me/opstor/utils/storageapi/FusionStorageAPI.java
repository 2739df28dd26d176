/*
 * Connects to a device through FusionStorageUtil and turns what it reports into a StorageObject
 * for the inherited handleStorageObjects. testConnection and modelRaid each call
 * establishConnection first. That call builds a new util from the inherited builder and stores the
 * token it gets. closeConnection uses whichever util was built last, so one of those calls must
 * come before it. setDefaultOrder fills the inherited handling order.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FusionStorageAPI extends StorageApi {

    private final SANLogger out = new SANLogger(FusionStorageAPI.class.getName());
    private FusionStorageUtil fsu;
    /**
     * Set by every establishConnection. A null value means getConnection returned no token, and
     * testConnection then reports false.
     */
    private String token;

    public FusionStorageAPI(Properties deviceProps) throws Exception {
        super(deviceProps);
    }

    @Override
    public void establishConnection() throws Exception {
        fsu = new FusionStorageUtil(builder);
        token = fsu.getConnection();
    }

    @Override
    public boolean testConnection() throws Exception {
        establishConnection();
        if (token != null) {
            return true;
        }
        return false;
    }

    @Override
    public int modelRaid() throws Exception {
        establishConnection();
        StorageObject obj = fsu.gethuaweiStorageObject();
        List<StorageObject> storageObjects = new ArrayList<StorageObject>();
        storageObjects.add(obj);
        // The list always holds exactly one element: the object fetched from the util just above.
        return this.handleStorageObjects(storageObjects);
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled
        orderToHandleObjects.add(7);
        orderToHandleObjects.add(3);
        orderToHandleObjects.add(2);
        orderToHandleObjects.add(5);
        orderToHandleObjects.add(12);
        orderToHandleObjects.add(8);
        orderToHandleObjects.add(9);
        orderToHandleObjects.add(13);
        orderToHandleObjects.add(6);
        orderToHandleObjects.add(24);
    }

    @Override
    public void closeConnection() throws Exception {
        fsu.closeConnection();
    }
}
