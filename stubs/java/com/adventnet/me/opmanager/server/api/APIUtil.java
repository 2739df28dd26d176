// Stand-in for the host server's API helper: the user of the request (the administrator here),
// and JSON to Map/List conversions (nested objects become Maps, arrays Lists).
package com.adventnet.me.opmanager.server.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class APIUtil {
    private static APIUtil instance = new APIUtil();

    public static APIUtil getInstance() {
        return instance;
    }

    public String getUserName() {
        return "admin";
    }

    public Map JSONObjectToMap(JSONObject json) {
        return json.toMap();
    }

    public List JSONArrayToList(JSONArray json) {
        return json.toList();
    }

    public String mapToJSON(Map map) {
        return new JSONObject(map).toString();
    }
}
