// Stand-in for the host server's topology object (a managed object with an IP address).
package com.adventnet.nms.topodb;

public class TopoObject extends ManagedObject {

    public String getIpAddress() {
        return ipAddress;
    }
}
