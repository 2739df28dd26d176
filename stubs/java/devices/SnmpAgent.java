// Stand-in for a storage device's SNMP agent (the Data Domain's): answers GETNEXT
// on 127.0.0.1 through SNMP4J from the "snmp" part of the device's data file (its community, single
// values and table rows); a request with another community gets no answer.
package devices;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder {

    private final TreeMap<OID, Variable> values = new TreeMap<>();
    private final OctetString community;
    private final Snmp snmp;

    /**
     * "values": OID to value; "tables": entry OID to its "columns" (numbers) and "rows" (instance
     * index to the row's values, one per column). A number is an INTEGER, anything else a string.
     */
    SnmpAgent(JSONObject data, int port) throws IOException {
        community = new OctetString(data.getString("community"));
        JSONObject scalars = data.optJSONObject("values", new JSONObject());
        for (String oid : scalars.keySet()) {
            values.put(new OID(oid), variable(scalars.get(oid)));
        }
        JSONObject tables = data.optJSONObject("tables", new JSONObject());
        for (String entry : tables.keySet()) {
            JSONArray columns = tables.getJSONObject(entry).getJSONArray("columns");
            JSONObject rows = tables.getJSONObject(entry).getJSONObject("rows");
            for (String index : rows.keySet()) {
                for (int i = 0; i < columns.length(); i++) {
                    values.put(new OID(entry + "." + columns.getInt(i) + "." + index), variable(rows.getJSONArray(index).get(i)));
                }
            }
        }
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    private static Variable variable(Object value) {
        return value instanceof Integer ? new Integer32((Integer) value) : new OctetString(value.toString());
    }

    public void stop() {
        try {
            snmp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        event.setProcessed(true);
        if (request == null || !community.equals(new OctetString(event.getSecurityName()))) {
            return;
        }
        List<? extends VariableBinding> asked = request.getVariableBindings();
        List<VariableBinding> answers = new ArrayList<>();
        if (request.getType() != PDU.GETNEXT) {
            return;
        }
        for (VariableBinding vb : asked) {
            answers.add(next(vb.getOid()));
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        response.setVariableBindings(answers);
        for (int i = 0; i < answers.size() && event.getMessageProcessingModel() == MessageProcessingModel.MPv1; i++) {
            if (answers.get(i).isException()) {
                // SNMPv1 has no exception values: the request comes back with noSuchName at its index
                response.setVariableBindings(asked);
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(),
                    event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            // the manager is gone
        }
    }

    // The next value in OID order, or the end of the MIB
    private VariableBinding next(OID oid) {
        Map.Entry<OID, Variable> next = values.higherEntry(oid);
        return next != null ? new VariableBinding(next.getKey(), next.getValue()) : new VariableBinding(oid, Null.endOfMibView);
    }
}
