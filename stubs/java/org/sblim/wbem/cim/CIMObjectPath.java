// Stand-in for the SBLIM CIM client's object path: a class name, and for an instance its key
// properties, written as Class.Key1="v1",Key2="v2" (keys in name order).
package org.sblim.wbem.cim;

import java.util.Map;
import java.util.TreeMap;

public class CIMObjectPath {

    private final String objectName;
    private final Map<String, CIMValue> keys = new TreeMap<>();

    public CIMObjectPath(String objectName) {
        this.objectName = objectName;
    }

    public void addKey(String name, CIMValue value) {
        keys.put(name, value);
    }

    public String getObjectName() {
        return objectName;
    }

    public String toString() {
        StringBuilder path = new StringBuilder(objectName);
        String separator = ".";
        for (Map.Entry<String, CIMValue> key : keys.entrySet()) {
            path.append(separator).append(key.getKey()).append("=\"").append(key.getValue()).append('"');
            separator = ",";
        }
        return path.toString();
    }
}
