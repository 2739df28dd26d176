// Stand-in for the host server's licence registration. There is no licence server here:
// it refuses every add-on, whatever file or name it is given.
package com.adventnet.nms.util;

import java.io.File;

public class CheckLicense {
    private static CheckLicense instance = new CheckLicense();

    public static CheckLicense getInstance() {
        return instance;
    }

    public boolean enableAddon(File file, String addon) {
        return false;
    }
}
