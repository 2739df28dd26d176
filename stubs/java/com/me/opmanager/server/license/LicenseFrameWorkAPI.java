// Stand-in for the host server's licence framework: no module is present in the licence.
package com.me.opmanager.server.license;

public class LicenseFrameWorkAPI {
    private static LicenseFrameWorkAPI instance = new LicenseFrameWorkAPI();

    public static LicenseFrameWorkAPI getInstance() {
        return instance;
    }

    public boolean isModulePresent(String module) {
        return false;
    }
}
