// Stand-in for the host server's home directory: the system property opstor.home, or the
// working directory, with a trailing separator.
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {
    public static String rootDir = System.getProperty("opstor.home", System.getProperty("user.dir")) + File.separator;
}
