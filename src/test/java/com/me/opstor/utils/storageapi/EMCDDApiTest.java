package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.constants.StorageSNMPOID;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;
import devices.DeviceServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The Dell EMC Data Domain of stubs/devices (REST API and SNMP agent), discovered through the example host
class EMCDDApiTest extends StorageTestSupport {
    static final String ARRAY = "dd6900-prod01";
    @BeforeAll
    static void startDevice() throws Exception {
        device = DeviceServer.start("stubs/devices/dell-emc-datadomain.json", 0);
    }

    static String[] keyValues(String password, String community) {
        String port = String.valueOf(device.getPort());
        return new String[] {"modelId", "45", "name", ARRAY, "ipAddress", "127.0.0.1", "credentialName", "dd-api", "username", "sysadmin",
                "password", password, "protocol", "http", "port", port, "snmpCredentialName", "dd-snmp", "COMMUNITY", community,
                "snmpPort", port, "snmpVersion", "v2c", "snmpTimeout", "1"};
    }

    static Properties props(String password, String community) {
        String[] keyValues = keyValues(password, community);
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return props;
    }

    static String dataDomain(String password, String community) throws Exception {
        return file(dir, "dd", keyValues(password, community));
    }

    @Test
    void discoverStoresTheArrayWithItsChassisPortsDisksFileSystemsAndHardware() throws Exception {
        host("discover", dataDomain("dd-secret1", "dd-public"));
        assertEquals(List.of("DISK 4", "RAIDPort 4"), rows("SELECT TYPE, COUNT(*) FROM ManagedObject WHERE PARENTKEY = '" + ARRAY + "' GROUP BY TYPE ORDER BY TYPE"));
        assertEquals(List.of("4 62.94254076443576 21.36230459399485"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY FROM Raid"));
        assertEquals(List.of("DD6900 APM00212345678", "DS60 APM00213456789"), rows("SELECT MODEL, SERIAL_NO FROM STORAGECHASSIS ORDER BY 1"));
        assertEquals(List.of("/data: post-comp 69206526027366 3", "/ddvar 52828097740 Not Available", "/ddvar/core 845356938035 Not Available"),
                rows("SELECT FILE_NAME, TOTAL_CAPACITY, STATUS FROM STORAGEFILESYSTEMDETAILS ORDER BY 1"));
        // power modules, fans and sensors of both enclosures
        assertEquals(List.of("2 3", "3 4", "4 3"), rows("SELECT HARDWARETYPEID, COUNT(*) FROM STORAGEHARDWAREDETAILS GROUP BY 1 ORDER BY 1"));
        assertEquals(List.of("API dd-api", "SNMP dd-snmp"), rows("SELECT m.PROTOCOL, c.NAME FROM StorageCredentialMap m"
                + " JOIN CredentialProfile c ON c.ID = m.CREDENTIALID ORDER BY 1"));
    }

    @Test
    void aWrongPasswordOrAnSnmpAgentThatDoesNotAnswerIsRefused() throws Exception {
        for (String[] refused : new String[][] {{"wrong", "dd-public"}, {"dd-secret1", "other-community"}}) {
            Exception e = assertThrows(Exception.class, () -> host("discover", dataDomain(refused[0], refused[1])));
            assertEquals("connection refused: nothing stored", e.getMessage());
        }
        assertEquals(List.of("0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollReadsTheArrayAgainWithTheStoredCredentials() throws Exception {
        host("discover", dataDomain("dd-secret1", "dd-public"));
        Map<String, Integer> discovered = counts();
        host("status", ARRAY);
        // the SNMP credential read back: chassis, disks, file systems and hardware are read again, not dropped
        assertEquals(discovered, counts());
    }

    static List<String> walk(String version, String... oids) {
        Properties props = props("", "dd-public");
        props.setProperty("snmpVersion", version);
        SnmpTarget target = new SANUtil().buildSNMPTarget(props);
        target.setObjectIDList(oids);
        List<String> rows = new ArrayList<>();
        for (SnmpVarBind[] row : target.snmpGetAllVariableBindings()) {
            rows.add(String.join("|", SnmpUtil.processResponse(row)));
        }
        target.releaseResources();
        return rows;
    }

    @Test
    void anSnmpWalkGivesOneRowPerInstanceWithANullWhereAColumnHasEnded() {
        // sysName.0 ends at once, sysDescr has its one instance
        assertEquals(List.of("null|Data Domain OS 7.10.1.0-1016743"), walk("v2c", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.1"));
        // fileSystemStatus is a single value beside the three file systems
        assertEquals(List.of("1|/data: post-comp|64453.6|21875.2|42578.4|active|3", "2|/ddvar|49.2|12.6|34.1|active|null",
                "3|/ddvar/core|787.3|3.4|743.9|active|null"), walk("v2c", StorageSNMPOID.DATADOMAIN_FS_ATTRIBUTES));
        // the enclosures are the last table: SNMPv1 answers noSuchName past it, v2c endOfMibView
        List<String> enclosures = walk("v2c", StorageSNMPOID.DATADOMAIN_ENCLOSURE_ATTRIBUTES);
        assertEquals(List.of("1|DD6900|APM00212345678|1", "2|DS60|APM00213456789|2"), enclosures);
        assertEquals(enclosures, walk("v1", StorageSNMPOID.DATADOMAIN_ENCLOSURE_ATTRIBUTES));
    }

    @Test
    void portTypesFollowTheConnectionTypeAndASpareDiskIsUnconfigured() {
        StorageObject object = new EMCDDUtil(new StorageInstanceBuilder(props("dd-secret1", "dd-public"))).modelRaid();
        Map<String, Long> types = new TreeMap<>();
        object.portObject.values().forEach(port -> types.put(port.name, port.type));
        // ENET, FC-Tgt, SAS, and FC-Init as any other
        assertEquals(Map.of("0a", 2L, "1a", 4L, "2a", 3L, "3a", 1L), types);
        Map<String, String> disks = new TreeMap<>();
        object.diskObject.values().forEach(disk -> disks.put(disk.moName, disk.onlineStatus + " " + disk.healthStatus));
        assertEquals(Map.of("DISK1_1", "Online Ok", "DISK2_1", "Online Ok", "DISK1_2", "Online Ok", "DISK2_2", "Unconfigured spare"), disks);
    }
}
