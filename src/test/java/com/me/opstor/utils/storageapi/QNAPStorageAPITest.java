/*
 * Drives a NAS reached over its CGI/XML API, joined through QNAPStorageAPI and
 * QNAPStorageAPIPoller. Discovery must refuse both a wrong password and a closed port before it
 * stores the NAS with its disks, ports, chassis, pools, volumes and hardware. The status poll must
 * refresh the stored model in place without changing any counts, and must leave it untouched when
 * the NAS does not answer. Polling is checked across every monitor family.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The QNAP NAS of stubs/devices, on its CGI/XML API, joined through QNAPStorageAPI and QNAPStorageAPIPoller
class QNAPStorageAPITest extends StorageTestSupport {
    static final String ARRAY = "NAS-FS01_127.0.0.1";

    @BeforeAll
    static void startDevice() throws Exception {
        device = start("qnap");
    }

    /**
     * The trailing key/value pairs go into the credential file as extra properties, for example a
     * "port" override.
     */
    static String qnap(String password, String... more) throws Exception {
        return arrayFile("qnap", device, "33", "qnap-admin", "admin", password, more);
    }

    @Test
    void discoverStoresTheNasAndRefusesAWrongPassword() throws Exception {
        refused(qnap("wrong"));
        // nothing listening on the port
        refused(qnap("adm1n>qnap", "port", "1"));
        // Neither failed attempt stored anything.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ManagedObject"));
        host("discover", qnap("adm1n>qnap"));
        assertEquals(List.of("8"), rows("SELECT NO_OF_DRIVES FROM Raid"));
        // No RAIDController children, only disks and ports.
        assertEquals(List.of("DISK 8", "RAIDPort 3"), children(ARRAY));
        assertEquals(List.of("NAS Host", "TL-D800S"), rows("SELECT CHASSIS_NAME FROM STORAGECHASSIS ORDER BY 1"));
        assertEquals(List.of("Raid 1 READY", "Raid 2 DEGRADED"), rows("SELECT DISKPOOL_NAME, STATUS FROM STORAGEDISKPOOLDETAILS ORDER BY 1"));
        // Two pools, 3 volumes, 4 hardware rows, 2 memory rows and 1 host.
        assertEquals(List.of("2 3 4 2 1"), rows("SELECT (SELECT COUNT(*) FROM STORAGEPOOLDETAILS), (SELECT COUNT(*) FROM STORAGEVOLUMEINFO),"
                + " (SELECT COUNT(*) FROM STORAGEHARDWAREDETAILS), (SELECT COUNT(*) FROM STORAGEMEMORYDETAILS), (SELECT COUNT(*) FROM STORAGEHOSTNAME)"));
    }

    @Test
    void statusPollRemodelsTheNasInPlace() throws Exception {
        host("discover", qnap("adm1n>qnap"));
        // The pool states are overwritten so that the status poll's refresh can be seen.
        RelationalAPI.getInstance().execute("UPDATE STORAGEDISKPOOLDETAILS SET STATUS = 'stale'");
        // Counts are taken before the status poll; it must remodel rows in place rather than add
        // to them.
        Map<String, Integer> discovered = counts();
        host("status", ARRAY);
        assertEquals(discovered, counts());
        List<String> pools = List.of("Raid 1 READY", "Raid 2 DEGRADED");
        assertEquals(pools, rows("SELECT DISKPOOL_NAME, STATUS FROM STORAGEDISKPOOLDETAILS ORDER BY 1"));
        // a NAS that does not answer: the stored one stays as it was
        RelationalAPI.getInstance().execute("UPDATE CredentialProps SET PROPVAL = '1' WHERE PROPNAME = 'port'");
        host("status", ARRAY);
        // No rows are removed or added when the NAS fails to answer, and the refreshed states
        // stay.
        assertEquals(discovered, counts());
        assertEquals(pools, rows("SELECT DISKPOOL_NAME, STATUS FROM STORAGEDISKPOOLDETAILS ORDER BY 1"));
    }

    @Test
    void pollReadsEveryMonitorFamily() throws Exception {
        host("discover", qnap("adm1n>qnap"));
        // One poll covering usage, utilization, status and temperature monitors.
        host("poll", ARRAY, "RAID_CPUUSAGE", "RAID_MEMORYUSAGE", "Ethernet_RX", "Storagepool_Utilization", "Volume_Utilization",
                "Storage_StoragePool_Status", "Storage_Volume_Status", "Storage_DISK_Status", "Storage_Fan_Status",
                "Storage_Ethernet_Port_Status", "Storage_System_Temperature", "Storage_CPU_Temperature");
        assertEquals(List.of("Ethernet_RX 3", "RAID_CPUUSAGE 8", "RAID_MEMORYUSAGE 1", "Storage_CPU_Temperature 2", "Storage_DISK_Status 8",
                "Storage_Ethernet_Port_Status 3", "Storage_Fan_Status 4", "Storage_StoragePool_Status 2", "Storage_System_Temperature 2",
                "Storage_Volume_Status 3", "Storagepool_Utilization 2", "Volume_Utilization 3"),
                rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData GROUP BY MONITOR ORDER BY 1"));
        // Instances sort as strings, so disk 10 comes before disk 6.
        assertEquals(List.of("10 RW_ERROR", "6 GLOBAL_SPARE"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData"
                + " WHERE MONITOR = 'Storage_DISK_Status' AND POLLEDVALUE <> 'READY' ORDER BY 1"));
        // The port instance name carries its address, so it is matched by prefix. In the memory
        // check after it, 3215468 / 7977096 is 0.40308…, stored as a percent starting 40.30.
        // LEFT(…, 5) compares only those five characters, so the trailing digits do not matter.
        assertEquals(List.of("eth1(IP: 10.20.31.40) 83 Mbps"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'Ethernet_RX' AND INSTANCE LIKE 'eth1%'"));
        // memory in kB: 3215468 of 7977096 used
        assertEquals(List.of("40.30"), rows("SELECT LEFT(POLLEDVALUE, 5) FROM StoragePolledData WHERE MONITOR = 'RAID_MEMORYUSAGE'"));
    }
}
