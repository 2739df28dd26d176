/*
 * Connects NetappEUtil to the StorageApi flow. The base constructor builds the builder and the
 * handling order, this constructor then creates the utility, and discovery and status results are
 * stored through the base handlers.
 */
package com.me.opstor.utils.storageapi;

import java.util.Properties;

public class NetappEApi extends StorageApi {

    private NetappEUtil util = null;

    public NetappEApi(Properties deviceProps) throws Exception {
        super(deviceProps);

        // Must come after super: the util = null initializer runs after the superclass constructor
        // returns, so a util set earlier would be cleared.
        establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        util = new NetappEUtil(builder);
    }

    @Override
    public int modelRaid() throws Exception {
        return handleStorageObjects(util.modelRaid());
    }

    @Override
    public boolean testConnection() throws Exception {
        return util.testConnection();
    }

    @Override
    public int statusPoll() throws Exception {
        return handleStorageObject(util.statusPoll());
    }

    /**
     * Runs inside the StorageApi constructor. Per handleObjects, the ids stand for chassis,
     * controller, port, pool, volume, disk and hardware; types left out are not stored.
     */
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
    }

    @Override
    public void closeConnection() throws Exception {
        util.closeConnection();
    }

}
