// Stand-in for the SBLIM CIM client's instance: its object path and its properties by name.
package org.sblim.wbem.cim;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class CIMInstance {

    private final CIMObjectPath objectPath;
    private final Map<String, CIMProperty> properties = new LinkedHashMap<>();

    public CIMInstance(CIMObjectPath objectPath, Vector<CIMProperty> properties) {
        this.objectPath = objectPath;
        for (CIMProperty property : properties) {
            this.properties.put(property.getName(), property);
        }
    }

    public CIMObjectPath getObjectPath() {
        return objectPath;
    }

    /** The property of that name, or null when the instance has none. */
    public CIMProperty getProperty(String name) {
        return properties.get(name);
    }

    public String toString() {
        return "instance of " + objectPath + " " + properties.values();
    }
}
