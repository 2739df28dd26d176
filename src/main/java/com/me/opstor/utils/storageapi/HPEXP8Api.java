/*
 * Adapts HPEXP8ApiUtil to StorageApi, building the util once in the constructor rather than on
 * each call. testConnection only reads the util's isConnected flag. modelRaid passes the util's
 * own modelling result to handleStorageObject. statusPoll marks the util's builder as a status
 * poll and then runs the same modelling.
 */
package com.me.opstor.utils.storageapi;

import java.util.Properties;

public class HPEXP8Api extends StorageApi {

    private HPEXP8ApiUtil util = null;

    public HPEXP8Api(Properties deviceProps) throws Exception {
        super(deviceProps);

        // Runs after super, so the inherited builder is already available. All other methods here
        // assume util is set.
        establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        util = new HPEXP8ApiUtil(builder);
    }

    @Override
    public int modelRaid() throws Exception {
        return handleStorageObject(util.modelRaid());

    }

    @Override
    public boolean testConnection() throws Exception {
        return util.isConnected;
    }

    @Override
    public int statusPoll() throws Exception {
        // Sets the flag on the builder the util holds, so the util's modelRaid sees it in the call
        // that follows.
        util.builder.isStatusPoll = true;
        return this.modelRaid();
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled
        orderToHandleObjects.add(2);
        orderToHandleObjects.add(7);
        orderToHandleObjects.add(8);
        orderToHandleObjects.add(9);
        orderToHandleObjects.add(13);
        orderToHandleObjects.add(15);
        orderToHandleObjects.add(12);
        orderToHandleObjects.add(5);
        orderToHandleObjects.add(1);
        orderToHandleObjects.add(101);
    }

    @Override
    public void closeConnection() throws Exception {
        // Not required
    }
    
}
