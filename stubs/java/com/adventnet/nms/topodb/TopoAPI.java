// Stand-in for the host server's topology API on the ManagedObject, OpManagerObject and
// ManagedObjectProps tables. Children are the objects whose PARENTKEY names their parent.
package com.adventnet.nms.topodb;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TopoAPI {

    private PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement ps = RelationalAPI.getInstance().getPreparedStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private void run(String sql, Object... args) throws Exception {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.executeUpdate();
        }
    }

    public synchronized ManagedObject addObject(ManagedObject mo) throws Exception {
        if (getByName(mo.name) == null) {
            run("INSERT INTO ManagedObject (NAME) VALUES (?)", mo.name);
        }
        updateObject(mo, true, true);
        return mo;
    }

    public synchronized void updateObject(ManagedObject mo, boolean notify, boolean persist) throws Exception {
        run("UPDATE ManagedObject SET DISPLAYNAME = ?, TYPE = ?, IPADDRESS = ?, MANAGED = ?, STATE = ?, PARENTKEY = ? WHERE NAME = ?",
                mo.getDisplayName(), mo.type, mo.ipAddress, String.valueOf(mo.managed), mo.state, mo.parentKey, mo.name);
        if (mo.category != null) {
            run("MERGE INTO OpManagerObject (NAME, CATEGORY) KEY (NAME) VALUES (?, ?)", mo.name, mo.category);
        }
        run("DELETE FROM ManagedObjectProps WHERE NAME = ?", mo.name);
        for (String key : mo.userProperties.stringPropertyNames()) {
            run("INSERT INTO ManagedObjectProps (NAME, PROPNAME, PROPVAL) VALUES (?, ?, ?)", mo.name, key, mo.userProperties.getProperty(key));
        }
        mo.moID = getByName(mo.name).moID;
    }

    public ManagedObject getByName(String name) throws Exception {
        TopoObject mo = null;
        try (PreparedStatement ps = prepare("SELECT mo.MOID, mo.DISPLAYNAME, mo.TYPE, mo.IPADDRESS, mo.MANAGED, mo.STATE, mo.PARENTKEY, oo.CATEGORY"
                + " FROM ManagedObject mo LEFT JOIN OpManagerObject oo ON oo.NAME = mo.NAME WHERE mo.NAME = ?", name);
             ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                mo = new TopoObject();
                mo.name = name;
                mo.moID = rs.getLong(1);
                mo.displayName = rs.getString(2);
                mo.type = rs.getString(3);
                mo.ipAddress = rs.getString(4);
                mo.managed = Boolean.parseBoolean(rs.getString(5));
                mo.state = rs.getInt(6);
                mo.parentKey = rs.getString(7);
                mo.category = rs.getString(8);
            }
        }
        if (mo != null) {
            try (PreparedStatement ps = prepare("SELECT PROPNAME, PROPVAL FROM ManagedObjectProps WHERE NAME = ?", name);
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    mo.userProperties.setProperty(rs.getString(1), rs.getString(2));
                }
            }
        }
        return mo;
    }

    public String[] getChildrenKeys(String name) throws Exception {
        List<String> keys = new ArrayList<>();
        try (PreparedStatement ps = prepare("SELECT NAME FROM ManagedObject WHERE PARENTKEY = ? ORDER BY MOID", name);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                keys.add(rs.getString(1));
            }
        }
        return keys.toArray(new String[0]);
    }
}
