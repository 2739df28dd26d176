// Stand-in for the host server's API database helper.
package com.adventnet.me.opmanager.server.api;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class APIDBUtil {
    private static APIDBUtil instance = new APIDBUtil();

    public static APIDBUtil getInstance() {
        return instance;
    }

    public ResultSet getResultSet(PreparedStatement ps) throws Exception {
        return ps.executeQuery();
    }
}
