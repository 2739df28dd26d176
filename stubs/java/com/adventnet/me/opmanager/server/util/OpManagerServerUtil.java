// Stand-in for the host server's audit operation ids.
package com.adventnet.me.opmanager.server.util;

import java.util.HashMap;
import java.util.Map;

public class OpManagerServerUtil {
    public static Map auditOperations = new HashMap();
}
