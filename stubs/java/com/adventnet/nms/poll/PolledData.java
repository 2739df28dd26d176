// Stand-in for the host server's poll data: one monitor (its name) of one device (its parent object).
package com.adventnet.nms.poll;

public class PolledData {
    private final String name;
    private final String parentObj;

    public PolledData(String name, String parentObj) {
        this.name = name;
        this.parentObj = parentObj;
    }

    public String getName() {
        return name;
    }

    public String getParentObj() {
        return parentObj;
    }
}
