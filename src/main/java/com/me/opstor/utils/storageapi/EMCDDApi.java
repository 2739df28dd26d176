package com.me.opstor.utils.storageapi;

import java.util.Properties;

public class EMCDDApi extends StorageApi {

    private EMCDDUtil util = null;

    public EMCDDApi(Properties deviceProps) throws Exception {
        super(deviceProps);
        this.establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        this.util = new EMCDDUtil(builder);
    }

    @Override
    public int modelRaid() throws Exception {
        return this.handleStorageObject(util.modelRaid());
    }

    @Override
    public boolean testConnection() throws Exception {
        return this.util.testConnection();
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled: chassis first, the parent of disks and hardware
        this.orderToHandleObjects.add(4);
        this.orderToHandleObjects.add(2);
        this.orderToHandleObjects.add(7);
        this.orderToHandleObjects.add(17);
        this.orderToHandleObjects.add(5);
    }

    @Override
    public void closeConnection() throws Exception {
        // Not required: modelRaid releases the SNMP session
    }
}
