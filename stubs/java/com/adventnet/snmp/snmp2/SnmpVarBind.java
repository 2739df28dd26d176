// Stand-in for the AdventNet SNMP API's variable binding (a commercial library no public registry
// serves): an object identifier with its value, as SNMP4J received it.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {

    private final VariableBinding binding;

    public SnmpVarBind(VariableBinding binding) {
        this.binding = binding;
    }

    public Variable getVariable() {
        return binding.getVariable();
    }
}
