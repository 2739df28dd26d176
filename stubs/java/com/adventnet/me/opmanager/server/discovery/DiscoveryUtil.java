// Stand-in for the host server's discovery helper: keeps the credential each storage device
// was discovered with, by protocol (table StorageCredentialMap), and gives its secondary and SNMP ones back.
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class DiscoveryUtil {
    private static final DiscoveryUtil instance = new DiscoveryUtil();

    public static DiscoveryUtil getInstance() {
        return instance;
    }

    private void map(long deviceId, Long credentialId, String protocol) throws Exception {
        try (PreparedStatement ps = RelationalAPI.getInstance().getPreparedStatement(
                "MERGE INTO StorageCredentialMap (DEVICEID, PROTOCOL, CREDENTIALID) KEY (DEVICEID, PROTOCOL) VALUES (?, ?, ?)")) {
            ps.setLong(1, deviceId);
            ps.setString(2, protocol);
            ps.setObject(3, credentialId);
            ps.executeUpdate();
        }
    }

    public Properties getStorageSecondaryCredential(long deviceId) throws Exception {
        return credential(deviceId, "SECONDARY");
    }

    public Properties getStorageSNMPCredential(long deviceId) throws Exception {
        return credential(deviceId, "SNMP");
    }

    private Properties credential(long deviceId, String protocol) throws Exception {
        Properties props = new Properties();
        try (PreparedStatement ps = RelationalAPI.getInstance().getPreparedStatement("SELECT p.PROPNAME, p.PROPVAL FROM CredentialProps p"
                + " JOIN StorageCredentialMap m ON m.CREDENTIALID = p.CREDENTIALID WHERE m.DEVICEID = ? AND m.PROTOCOL = ?")) {
            ps.setLong(1, deviceId);
            ps.setString(2, protocol);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    props.setProperty(rs.getString(1), rs.getString(2));
                }
            }
        }
        return props;
    }

    public void addToStorageAPICredentialMap(long deviceId, Long credentialId) throws Exception {
        map(deviceId, credentialId, "API");
    }

    public void addToStorageSNMPCredentialMap(long deviceId, Long credentialId) throws Exception {
        map(deviceId, credentialId, "SNMP");
    }

    public void addToStorageSMICredentialMap(long deviceId, Long credentialId) throws Exception {
        map(deviceId, credentialId, "SMI");
    }

    public void addToStorageCLICredentialMap(long deviceId, Long credentialId) throws Exception {
        map(deviceId, credentialId, "CLI");
    }

    public void addToStorageSecondaryCredentialMap(long deviceId, Long credentialId) throws Exception {
        map(deviceId, credentialId, "SECONDARY");
    }
}
