package com.me.opstor.utils;

import java.util.Vector;

public class SMICommonUtil {

    // CIM_ManagedSystemElement.OperationalStatus, by code
    private static final String[] OPERATIONAL_STATUS = {"Unknown", "Other", "OK", "Degraded", "Stressed", "Predictive Failure", "Error",
            "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service", "No Contact", "Lost Communication", "Aborted",
            "Dormant", "Supporting Entity in Error", "Completed", "Power Mode", "Relocating"};

    // The primary status of an element: the text of the first value of its OperationalStatus
    public static String getOperationalStatus(Vector status) {
        if (status == null || status.isEmpty()) {
            return OPERATIONAL_STATUS[0];
        }
        int code = ((Number) status.get(0)).intValue();
        return code >= 0 && code < OPERATIONAL_STATUS.length ? OPERATIONAL_STATUS[code] : OPERATIONAL_STATUS[0];
    }
}
