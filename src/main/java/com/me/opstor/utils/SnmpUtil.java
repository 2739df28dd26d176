package com.me.opstor.utils;

import com.adventnet.snmp.snmp2.SnmpVarBind;

public class SnmpUtil {

    // The values of one row of an SNMP walk, null where the column has ended
    public static String[] processResponse(SnmpVarBind[] row) {
        String[] values = new String[row.length];
        for (int i = 0; i < row.length; i++) {
            values[i] = row[i] != null ? row[i].getVariable().toString() : null;
        }
        return values;
    }
}
