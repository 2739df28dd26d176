// Stand-in for the AdventNet SNMP API's SnmpTarget bean (a commercial library no public registry
// serves): the members the add-on calls, doing SNMP v1/v2c through SNMP4J.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpTarget {

    public static final int VERSION1 = 0;
    public static final int VERSION2C = 1;

    private String targetHost;
    private int targetPort = 161;
    private String community = "public";
    private int snmpVersion = VERSION1;
    private int timeout = 5;
    private String[] objectIDList = new String[0];
    private String errorString = "";
    private Snmp session;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    // in seconds
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setObjectIDList(String[] objectIDList) {
        this.objectIDList = objectIDList;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Walks the OIDs of the list together with GETNEXT: one row per step, holding a null for each OID
     * whose subtree has ended, until all have ended. Null when the agent does not answer or fails.
     */
    public SnmpVarBind[][] snmpGetAllVariableBindings() {
        try {
            if (session == null) {
                session = new Snmp(new DefaultUdpTransportMapping());
                session.listen();
            }
            CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(InetAddress.getByName(targetHost), targetPort), new OctetString(community));
            target.setVersion(snmpVersion == VERSION1 ? SnmpConstants.version1 : SnmpConstants.version2c);
            target.setTimeout(timeout * 1000L);
            target.setRetries(0);
            OID[] roots = new OID[objectIDList.length];
            OID[] current = new OID[objectIDList.length];
            List<Integer> open = new ArrayList<>();
            for (int i = 0; i < roots.length; i++) {
                roots[i] = new OID(objectIDList[i]);
                current[i] = roots[i];
                open.add(i);
            }
            List<SnmpVarBind[]> rows = new ArrayList<>();
            while (!open.isEmpty()) {
                PDU request = new PDU();
                request.setType(PDU.GETNEXT);
                for (int i : open) {
                    request.add(new VariableBinding(current[i]));
                }
                PDU response = session.send(request, target).getResponse();
                if (response == null) {
                    errorString = "Request timed out to " + targetHost + ":" + targetPort;
                    return null;
                }
                if (response.getErrorStatus() == PDU.noSuchName) {
                    // SNMPv1: the OID at the error index is past the end of the agent's MIB
                    open.remove(response.getErrorIndex() - 1);
                    continue;
                }
                if (response.getErrorStatus() != PDU.noError) {
                    errorString = response.getErrorStatusText();
                    return null;
                }
                SnmpVarBind[] row = new SnmpVarBind[roots.length];
                List<Integer> stillOpen = new ArrayList<>();
                for (int k = 0; k < open.size(); k++) {
                    int i = open.get(k);
                    VariableBinding vb = response.get(k);
                    if (!vb.isException() && vb.getOid().startsWith(roots[i])) {
                        row[i] = new SnmpVarBind(vb);
                        current[i] = vb.getOid();
                        stillOpen.add(i);
                    }
                }
                open = stillOpen;
                if (!open.isEmpty()) {
                    rows.add(row);
                }
            }
            return rows.toArray(new SnmpVarBind[0][]);
        } catch (Exception e) {
            errorString = e.toString();
            return null;
        }
    }

    public void releaseResources() {
        try {
            if (session != null) {
                session.close();
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        session = null;
    }
}
