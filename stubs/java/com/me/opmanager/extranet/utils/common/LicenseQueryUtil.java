// Stand-in for the host server's licence file distribution. A standalone server has no probes.
package com.me.opmanager.extranet.utils.common;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LicenseQueryUtil {
    private static LicenseQueryUtil instance = new LicenseQueryUtil();

    public static LicenseQueryUtil getInstance() {
        return instance;
    }

    public void copyFile(String from, String to, boolean replace) throws Exception {
        new File(to).getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void sendLicenseFileToAllProbe(String fileName) {
    }
}
