// Stand-in for the SBLIM CIM client's property of an instance: its name and value.
package org.sblim.wbem.cim;

public class CIMProperty {

    private final String name;
    private final CIMValue value;

    public CIMProperty(String name, CIMValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public CIMValue getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
