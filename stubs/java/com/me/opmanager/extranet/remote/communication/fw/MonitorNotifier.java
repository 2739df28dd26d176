// Stand-in for the host server's notifier of remote probes. It is only called on a central
// server (role 2); this host is standalone (role 0), so it never is, and it does nothing.
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;

public class MonitorNotifier {

    public static void sendUpdateQuery(UpdateQuery query, int module, int type) {
    }

    public static void sendDeleteCriteria(Criteria criteria, int module, int type) {
    }
}
