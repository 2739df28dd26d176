/*
 * Models a device through the storage API base class. The constructor passes the device properties
 * up and at once opens a session with a util built from the inherited builder. testConnection
 * passes only when that builder holds a session token. modelRaid returns 0 without a session, else
 * hands the util's RAID result to handleStorageObject. setDefaultOrder fixes the order in which
 * object types are handled.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;

import java.util.Properties;

public class QNAPStorageAPI extends StorageApi {

    private static SANLogger out = new SANLogger(QNAPStorageAPI.class.getName());
    private QNAPStorageAPIUtil util = null;

    public QNAPStorageAPI(Properties deviceProps) throws Exception {
        super(deviceProps);

        establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        util = new QNAPStorageAPIUtil(builder);
        try {
            // A failed login is only logged, so construction still succeeds and testConnection
            // later decides by whether builder.sessionToken is set.
            util.getSessionForUser();
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    @Override
    public int modelRaid() throws Exception {
        if (!testConnection()) {
            return 0;
        }
        return handleStorageObject(util.modelRaid());
    }

    @Override
    public boolean testConnection() throws Exception {
        return builder.sessionToken != null;
    }

    @Override
    public void setDefaultOrder() {
        // object type ids in the order they are handled
        orderToHandleObjects.add(4);
        orderToHandleObjects.add(2);
        orderToHandleObjects.add(14);
        orderToHandleObjects.add(5);
        orderToHandleObjects.add(7);
        orderToHandleObjects.add(19);
        orderToHandleObjects.add(8);
        orderToHandleObjects.add(9);
        orderToHandleObjects.add(6);
    }

    @Override
    public void closeConnection() throws Exception {
        // Not required
    }
}
