// Stand-in for the host server's discovery helper: keeps the credential each storage device
// was discovered with, by protocol (table StorageCredentialMap).
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;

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
