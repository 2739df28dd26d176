// Stand-in for the host server's API helper: the user of the request (the administrator here).
package com.adventnet.me.opmanager.server.api;

public class APIUtil {
    private static APIUtil instance = new APIUtil();

    public static APIUtil getInstance() {
        return instance;
    }

    public String getUserName() {
        return "admin";
    }
}
