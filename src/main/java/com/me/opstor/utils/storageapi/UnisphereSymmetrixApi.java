/*
 * Models a device through the storage API base class, with a util built from the inherited builder
 * at construction doing the work. testConnection asks that util. statusPoll runs the base class's
 * status poll only when the test passes, and returns 0 otherwise. modelRaid hands the util's RAID
 * result to handleStorageObject, and setDefaultOrder fixes the order in which object types are
 * handled.
 */
package com.me.opstor.utils.storageapi;

import java.util.Properties;

public class UnisphereSymmetrixApi extends StorageApi {

    private UnisphereSymmetrixUtil util = null;

    public UnisphereSymmetrixApi(Properties deviceProps) throws Exception {
        super(deviceProps);

        establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        util = new UnisphereSymmetrixUtil(builder);
    }

    @Override
    public int modelRaid() throws Exception {
        // No connection test runs here, unlike statusPoll; util is set by the constructor.
        return handleStorageObject(util.modelRaid());
    }

    @Override
    public boolean testConnection() throws Exception {
        return util.testConnection();
    }

    @Override
    public int statusPoll() throws Exception {
        return testConnection() ? super.statusPoll() : 0;
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled
        orderToHandleObjects.add(4);
        orderToHandleObjects.add(1);
        orderToHandleObjects.add(2);
        orderToHandleObjects.add(8);
        orderToHandleObjects.add(9);
        orderToHandleObjects.add(7);
        orderToHandleObjects.add(5);
        orderToHandleObjects.add(14);
    }

    @Override
    public void closeConnection() throws Exception {
        util.closeConnection();
    }

}
