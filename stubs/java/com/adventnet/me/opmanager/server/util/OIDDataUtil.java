// Stand-in for the host server's device template data: the category of a device template,
// from the template tables (DevicePackage, DevicePackageToCategory, CategoryDefinition).
// A name that is no template (a category itself) is its own category.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class OIDDataUtil {
    private static OIDDataUtil instance = new OIDDataUtil();

    public static OIDDataUtil getInstance() {
        return instance;
    }

    public String getCategoryName(String deviceType) throws Exception {
        try (PreparedStatement ps = RelationalAPI.getInstance().getPreparedStatement("SELECT cd.CATEGORYNAME FROM DevicePackage dp"
                + " INNER JOIN DevicePackageToCategory dc ON dc.DEVICETYPEID = dp.DEVICETYPEID"
                + " INNER JOIN CategoryDefinition cd ON cd.CATEGORYID = dc.CATEGORYID WHERE dp.DEVICETYPE = ?")) {
            ps.setString(1, deviceType);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : deviceType;
            }
        }
    }
}
