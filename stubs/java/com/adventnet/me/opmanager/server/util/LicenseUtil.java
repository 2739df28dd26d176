// Stand-in for the host server's licence facts. No licence is installed here: every
// add-on answers "not licensed" (no expiry date), whatever key, setting or date there is.
package com.adventnet.me.opmanager.server.util;

public class LicenseUtil {
    private static LicenseUtil instance = new LicenseUtil();

    public static LicenseUtil getInstance() {
        return instance;
    }

    public String getAddonExpiryDate(String addon) {
        return null;
    }
}
