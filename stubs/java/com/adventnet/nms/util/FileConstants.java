// Stand-in for the host server's file locations.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {
    public static String LIB_DIR = PureUtils.rootDir + "lib" + File.separator;
    public static String ADVENTNETLICENSE_XML = LIB_DIR + "AdventNetLicense.xml";
}
