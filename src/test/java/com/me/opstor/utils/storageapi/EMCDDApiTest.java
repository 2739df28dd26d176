package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The Dell EMC Data Domain of stubs/devices (REST API and SNMP agent), discovered through the example host
class EMCDDApiTest extends StorageTestSupport {
    static final String ARRAY = "dd6900-prod01";
    static final String FILE_SYSTEMS = "SELECT FILE_NAME, TOTAL_CAPACITY, STATUS FROM STORAGEFILESYSTEMDETAILS ORDER BY 1";
    @BeforeAll
    static void startDevice() throws Exception {
        device = start("dell-emc-datadomain");
    }

    /**
     * Model 45 needs both credentials: the API login and an SNMP v2c community on the stub's port.
     */
    static String dataDomain(String password, String community) throws Exception {
        return arrayFile("dd", device, "45", "dd-api", "sysadmin", password, "name", ARRAY, "snmpCredentialName", "dd-snmp", "COMMUNITY", community,
                "snmpPort", String.valueOf(device.getPort()), "snmpVersion", "v2c", "snmpTimeout", "1");
    }

    @Test
    void discoverStoresTheArrayWithItsChassisPortsDisksFileSystemsAndHardware() throws Exception {
        host("discover", dataDomain("dd-secret1", "dd-public"));
        assertEquals(List.of("DISK 4", "RAIDPort 4"), children(ARRAY));
        // Only rows with their status set are checked; the array's drive count matches its four
        // disks.
        assertEquals(List.of("4 62.94254076443576 21.36230459399485"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY FROM Raid"));
        assertEquals(List.of("DD6900 APM00212345678", "DS60 APM00213456789"), rows("SELECT MODEL, SERIAL_NO FROM STORAGECHASSIS ORDER BY 1"));
        // Only /data reports a status; the others store "Not Available".
        assertEquals(List.of("/data: post-comp 69206526027366 3", "/ddvar 52828097740 Not Available", "/ddvar/core 845356938035 Not Available"),
                rows(FILE_SYSTEMS));
        // port types by connection: ENET, FC-Tgt, SAS, and FC-Init as any other; the failed disk is offline, the spare unconfigured
        assertEquals(List.of("0a 2", "1a 4", "2a 3", "3a 1"), rows("SELECT PORT_NAME, PORTTYPEID FROM STORAGEPORTDETAILS ORDER BY 1"));
        assertEquals(List.of("DISK2_1 Offline failed", "DISK2_2 Unconfigured spare"), rows("SELECT m.NAME, ONLINE_STATE, HEALTH_STATE FROM StorageDiskDetails d"
                + " JOIN ManagedObject m ON m.MOID = d.DEVICE_ID WHERE ONLINE_STATE <> 'Online' ORDER BY 1"));
        // power modules, fans and sensors of both enclosures
        assertEquals(List.of("2 3", "3 4", "4 3"), rows("SELECT HARDWARETYPEID, COUNT(*) FROM STORAGEHARDWAREDETAILS GROUP BY 1 ORDER BY 1"));
        // Each credential is mapped to the array under its protocol.
        assertEquals(List.of("API dd-api", "SNMP dd-snmp"), rows("SELECT m.PROTOCOL, c.NAME FROM StorageCredentialMap m"
                + " JOIN CredentialProfile c ON c.ID = m.CREDENTIALID ORDER BY 1"));
    }

    @Test
    void aWrongPasswordOrAnSnmpAgentThatDoesNotAnswerIsRefused() throws Exception {
        // Each pair breaks one credential: first the password, then the community.
        for (String[] refused : new String[][] {{"wrong", "dd-public"}, {"dd-secret1", "other-community"}}) {
            refused(dataDomain(refused[0], refused[1]));
        }
        // A refused discovery leaves no ManagedObject or Raid row behind.
        assertEquals(List.of("0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollReadsTheArrayAgainWithTheStoredCredentials() throws Exception {
        // The baseline is taken first, so the final check catches only sessions this test left
        // open.
        long sessions = snmpSessions();
        host("discover", dataDomain("dd-secret1", "dd-public"));
        List<String> fileSystems = rows(FILE_SYSTEMS);
        // The rows are spoiled so the equality below holds only if the poll writes them again.
        RelationalAPI.getInstance().execute("UPDATE STORAGEFILESYSTEMDETAILS SET TOTAL_CAPACITY = 0, STATUS = 'stale'");
        Map<String, Integer> discovered = counts();
        host("status", ARRAY);
        // the SNMP credential read back: chassis, disks, file systems and hardware are read again, not dropped
        assertEquals(discovered, counts());
        assertEquals(fileSystems, rows(FILE_SYSTEMS));
        // the password changed on the array: the poll reads no array; no SNMP session is left open
        RelationalAPI.getInstance().execute("UPDATE CredentialProps SET PROPVAL = 'changed' WHERE PROPNAME = 'password'");
        host("status", ARRAY);
        assertEquals(sessions, snmpSessions());
    }

    // the SNMP sessions open: each listens on a thread of its own
    static long snmpSessions() {
        // A session left open keeps its transport thread, which raises this count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("DefaultUDPTransportMapping")).count();
    }
}
