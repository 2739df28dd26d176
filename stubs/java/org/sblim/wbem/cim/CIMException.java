// Stand-in for the SBLIM CIM client's error of a CIM operation, with its CIM status code.
package org.sblim.wbem.cim;

public class CIMException extends Exception {

    public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
    public static final String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
    public static final String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";

    public CIMException(String id, String message) {
        super(id + ": " + message);
    }
}
