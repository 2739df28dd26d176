// Stand-in for the host server's credential profiles (tables CredentialProfile and CredentialProps):
// the discovery registers a profile by name, devices refer to it by name or ID.
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class FillCredentialDetails {

    private static PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement ps = RelationalAPI.getInstance().getPreparedStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    public synchronized Long addCredential(String name, Properties props) throws Exception {
        try (PreparedStatement ps = prepare("MERGE INTO CredentialProfile (NAME) KEY (NAME) VALUES (?)", name)) {
            ps.executeUpdate();
        }
        Long id = getCredentialID(name);
        try (PreparedStatement ps = prepare("DELETE FROM CredentialProps WHERE CREDENTIALID = ?", id)) {
            ps.executeUpdate();
        }
        for (String key : props.stringPropertyNames()) {
            try (PreparedStatement ps = prepare("INSERT INTO CredentialProps VALUES (?, ?, ?)", id, key, props.getProperty(key))) {
                ps.executeUpdate();
            }
        }
        return id;
    }

    public Long getCredentialID(String name) throws Exception {
        try (PreparedStatement ps = prepare("SELECT ID FROM CredentialProfile WHERE NAME = ?", name);
             ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getLong(1) : null;
        }
    }

    public Properties getCredential(String name) throws Exception {
        Properties props = new Properties();
        try (PreparedStatement ps = prepare("SELECT p.PROPNAME, p.PROPVAL FROM CredentialProps p JOIN CredentialProfile c"
                + " ON c.ID = p.CREDENTIALID WHERE c.NAME = ?", name);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                props.setProperty(rs.getString(1), rs.getString(2));
            }
        }
        return props;
    }
}
