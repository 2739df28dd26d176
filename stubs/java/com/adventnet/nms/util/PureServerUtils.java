// Stand-in for the host server's database facts: H2 runs in PostgreSQL mode.
package com.adventnet.nms.util;

public class PureServerUtils {

    public static String getDatabaseName() {
        return "postgresql";
    }
}
