// Stand-in for the SBLIM CIM client's property value: a scalar (String, Number, Boolean) or,
// for an array property, a Vector of scalars.
package org.sblim.wbem.cim;

public class CIMValue {

    private final Object value;

    public CIMValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
