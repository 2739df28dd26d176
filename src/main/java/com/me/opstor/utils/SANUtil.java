package com.me.opstor.utils;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.common.SANLogger;

import java.util.Properties;

public class SANUtil {

    private static SANLogger out = new SANLogger(SANUtil.class.getName());

    // A name that is already a managed object name, or null when there is none
    public static String convertToMoName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return name.trim();
    }

    // The managed object name of a device or component: its name, qualified by the array's address
    public static String convertToMoName(String name, String ipAddress) {
        return name + "_" + ipAddress;
    }

    // Adds (or updates) the managed object in the topology
    public static ManagedObject createMO(Properties moProps) throws Exception {
        ManagedObject mo = new ManagedObject();
        mo.setProperties(moProps);
        ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
        out.info("Managed object added: " + mo.getName());
        return mo;
    }

    // A power reading in milliwatts, in watts
    public double milliwattstoWatts(int milliwatts) {
        return milliwatts / 1000.0;
    }
}
