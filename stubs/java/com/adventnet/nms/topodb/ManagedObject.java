// Stand-in for the host server's managed object: a device or component in the topology,
// stored in the ManagedObject table (with its category in OpManagerObject and any other
// property in ManagedObjectProps).
package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

public class ManagedObject {
    Long moID;
    String name;
    String displayName;
    String type;
    String ipAddress;
    String parentKey;
    String category;
    boolean managed = true;
    int state = 1;
    Properties userProperties = new Properties();

    public void setProperties(Properties props) {
        for (Object key : props.keySet()) {
            String value = String.valueOf(props.get(key));
            switch (key.toString()) {
                case "name": name = value; break;
                case "displayName": displayName = value; break;
                case "type": type = value; break;
                case "ipAddress": ipAddress = value; break;
                case "parentKey": parentKey = value; break;
                case "category": category = value; break;
                case "managed": managed = Boolean.parseBoolean(value); break;
                case "state": state = Integer.parseInt(value); break;
                default: userProperties.setProperty(key.toString(), value);
            }
        }
    }

    public Properties getProperties() {
        Properties props = new Properties();
        props.putAll(userProperties);
        put(props, "name", name);
        put(props, "displayName", displayName);
        put(props, "type", type);
        put(props, "ipAddress", ipAddress);
        put(props, "parentKey", parentKey);
        put(props, "category", category);
        put(props, "managed", String.valueOf(managed));
        put(props, "state", String.valueOf(state));
        return props;
    }

    private static void put(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    public Long getMoID() {
        return moID;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public boolean getManaged() {
        return managed;
    }

    public void setUserProperty(String key, String value) {
        userProperties.setProperty(key, value);
    }

    public String[] getChildrenKeys() throws Exception {
        return ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getChildrenKeys(name);
    }
}
