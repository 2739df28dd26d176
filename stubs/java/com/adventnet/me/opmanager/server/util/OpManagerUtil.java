// Stand-in for the host server's web session helper: marks the session as storage-enabled.
package com.adventnet.me.opmanager.server.util;

import javax.servlet.http.HttpSession;

public class OpManagerUtil {
    private static OpManagerUtil instance = new OpManagerUtil();

    public static OpManagerUtil getInstance() {
        return instance;
    }

    public void setStorageInSession(HttpSession session) {
        session.setAttribute("isStorageEnabled", "true");
    }
}
