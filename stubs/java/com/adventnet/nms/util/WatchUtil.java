// Stand-in for the host server's network helper: the DNS name of an address.
package com.adventnet.nms.util;

import java.net.InetAddress;

public class WatchUtil {

    public static String getDNSName(String ipAddress) throws Exception {
        return InetAddress.getByName(ipAddress).getCanonicalHostName();
    }
}
