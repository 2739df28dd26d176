package com.me.opstor.utils;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.me.opstor.common.SANLogger;

import java.util.List;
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

    // Runs the command and returns what it printed, standard output and error together
    public static String getProcessResponse(List<String> cmdAndArgs) throws Exception {
        Process process = new ProcessBuilder(cmdAndArgs).redirectErrorStream(true).start();
        String resp = new String(process.getInputStream().readAllBytes());
        out.fine("Exit code " + process.waitFor() + " of " + cmdAndArgs);
        return resp;
    }

    // Runs a command line through the system's command interpreter, which reports a command it cannot find
    public static String getProcessResponse(String command) throws Exception {
        if (System.getProperty("os.name").startsWith("Windows")) {
            return getProcessResponse(List.of("cmd", "/c", command));
        }
        return getProcessResponse(List.of("bash", "-c", command));
    }

    // The SNMP target of a device: its address, and snmpPort (161), COMMUNITY (public),
    // snmpVersion v1 or v2c (v2c) and snmpTimeout in seconds (5) from its properties
    public SnmpTarget buildSNMPTarget(Properties props) {
        SnmpTarget target = new SnmpTarget();
        try {
            target.setTargetHost(props.getProperty("ipAddress"));
            target.setTargetPort(Integer.parseInt(props.getProperty("snmpPort", "161")));
            target.setCommunity(props.getProperty("COMMUNITY", "public"));
            target.setSnmpVersion("v1".equalsIgnoreCase(props.getProperty("snmpVersion")) ? SnmpTarget.VERSION1 : SnmpTarget.VERSION2C);
            target.setTimeout(Integer.parseInt(props.getProperty("snmpTimeout", "5")));
        } catch (Exception e) {
            out.throwing(e);
            return null;
        }
        return target;
    }

    // A power reading in milliwatts, in watts
    public double milliwattstoWatts(int milliwatts) {
        return milliwatts / 1000.0;
    }
}
