// Stand-in for the SBLIM CIM client's namespace: the address of the CIM server
// (http(s)://host:port) and the namespace of the operations.
package org.sblim.wbem.cim;

public class CIMNameSpace {

    private final String hostURL;
    private final String nameSpace;

    public CIMNameSpace(String hostURL, String nameSpace) {
        this.hostURL = hostURL;
        this.nameSpace = nameSpace;
    }

    public String getHostURL() {
        return hostURL;
    }

    public String getNameSpace() {
        return nameSpace;
    }
}
