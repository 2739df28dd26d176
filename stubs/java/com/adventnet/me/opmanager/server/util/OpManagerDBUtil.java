// Stand-in for the host server's database helpers. Every user here is an administrator,
// so no business-view filter is added to a query.
package com.adventnet.me.opmanager.server.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class OpManagerDBUtil {
    private static OpManagerDBUtil instance = new OpManagerDBUtil();

    public static OpManagerDBUtil getInstance() {
        return instance;
    }

    public String getQueryFilterIfBVUser(String column, String userName) {
        return "";
    }

    public void closeResultSetAndPreparedStmt(ResultSet rs, PreparedStatement ps) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
