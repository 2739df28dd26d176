/*
 * Drives a disk array that answers two providers on the same device server. The primary credential
 * is used for discovery and a secondary credential is stored for the poll path. The tests check
 * that a refused login stores nothing, and that volumes are only modelled by the status poll, not
 * by discovery. They also check that each poll monitor family is read through the secondary
 * provider.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;


import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The HPE XP8 array of stubs/devices: Configuration Manager (primary) and Performance Advisor (secondary)
class HPEXP8ApiTest extends StorageTestSupport {
    /**
     * Managed object name the array is stored under after discovery.
     */
    static final String ARRAY = "xp8-prod01_127.0.0.1";

    @BeforeAll
    static void startDevice() throws Exception {
        device = start("hpe-xp8");
    }

    /**
     * The extra key/value pairs describe the secondary provider and point it at the same device
     * port as the primary. Of these pairs, only secondaryIP comes back as an additional property.
     */
    static String xp8(String password) throws Exception {
        return arrayFile("xp8", device, "31", "xp8-cm", "maintenance", password, "secondaryProvider", "StorageAPI", "secondaryIP", "127.0.0.1",
                "secondaryCredentialName", "xp8-pa", "secondaryUsername", "paadmin", "secondaryPassword", "pa-secret",
                "secondaryProtocol", "http", "secondaryPort", String.valueOf(device.getPort()));
    }

    @Test
    void discoverStoresTheArrayWithBothCredentialsAndRefusesAWrongPassword() throws Exception {
        // Refused with no partial rows, checked before the successful discover so the store is
        // still empty.
        refused(xp8("wrong"));
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ManagedObject"));
        // a split time in UTC (Z) read as such, off UTC; a pair not split yet has none
        TimeZone zone = TimeZone.getDefault();
        // Split times are converted at discovery under the default zone, set here to UTC+9. A pair
        // not split yet stores epoch zero, which therefore reads 09:00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            host("discover", xp8("raid-maint"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(List.of("snap_esx_256,1 2025-03-14 10:00:05", "snap_esx_257,1 1970-01-01 09:00:00", "snap_ora_258,3 2025-03-14 02:00:12"),
                rows("SELECT SNAPSHOT_NAME, CREATION_TIME FROM STORAGESNAPSHOTDETAILS ORDER BY 1"));
        assertEquals(List.of("DISK 10", "RAIDController 2", "RAIDPort 4"), children(ARRAY));
        assertEquals(List.of("XP8_ST_Pool1", "XP8_THP_Pool0"), rows("SELECT POOL_NAME FROM STORAGEPOOLDETAILS ORDER BY 1"));
        // 7 host groups, 5 LUNs and 3 snapshots in one row.
        assertEquals(List.of("7 5 3"), rows("SELECT (SELECT COUNT(*) FROM STORAGEHOSTGROUP), (SELECT COUNT(*) FROM STORAGELUNDETAILS), (SELECT COUNT(*) FROM STORAGESNAPSHOTDETAILS)"));
        // the secondary provider is kept for the poll path
        assertEquals(List.of("secondaryIP 127.0.0.1"), rows("SELECT PROPNAME, PROPVAL FROM StorageAdditionalProps"));
        // The secondary credential is mapped to the array under the protocol SECONDARY, which
        // distinguishes it from the primary.
        assertEquals(List.of("SECONDARY"), rows("SELECT PROTOCOL FROM StorageCredentialMap m JOIN CredentialProfile c ON c.ID = m.CREDENTIALID WHERE c.NAME = 'xp8-pa'"));
    }

    @Test
    void statusPollModelsTheVolumesAndMapsTheStatesIntoTheSummaries() throws Exception {
        host("discover", xp8("raid-maint"));
        // Discovery alone stores no volumes.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM STORAGEVOLUMEINFO"));
        // After the status poll the summary rows use components 1, 2, 7, 8 and 9 for controllers,
        // ports, disks, pools and volumes. The disks read 10 = 8 online + 0 offline + 2
        // unconfigured.
        host("status", ARRAY);
        // The capacities are converted from the device's units: 980.00 G gives 980 GB and
        // 102400.00 M gives 102400 / 1024 = 100 GB. The query divides bytes by 1073741824 =
        // 1024^3.
        assertEquals(7, rows("SELECT VOLUME_NAME FROM STORAGEVOLUMEINFO").size());
        // 980.00 G and 102400.00 M, in GB
        assertEquals(List.of("100.0", "980.0"), rows("SELECT CAST(TOTAL_CAPACITY AS DOUBLE) / 1073741824 c FROM STORAGEVOLUMEINFO WHERE VOLUMEID IN ('0', '260') ORDER BY c"));
        // controllers Normal/Warning, ports 3 Normal 1 Warning, disks 8 DATA 2 SPARE/FREE, pools POLN/POLF, volumes 6 NML 1 BLK
        assertEquals(List.of("1 2 1 1 0", "2 4 3 1 0", "7 10 8 0 2", "8 2 1 1 0", "9 7 6 1 0"), rows("SELECT COMPONENTID, TOTAL_COMPONENT,"
                + " ONLINE_COMPONENT, OFFLINE_COMPONENT, UNCONFIGURED_COMPONENT FROM StorageStatusSummary ORDER BY 1"));
    }

    @Test
    void pollReadsEachMonitorFamilyThroughTheSecondaryProvider() throws Exception {
        host("discover", xp8("raid-maint"));
        // One poll covering IO counters for ports, RAID groups, hosts, volumes and pools, and
        // status monitors for ports, disks and pools.
        host("poll", ARRAY, "TOTAL_PORT_IO", "RAID_GROUP_IOPS", "HOST_TOTAL_IOPS", "Total_Volume_IOPS", "STORAGEPOOL_IOPS",
                "Storage_Port_Status", "Storage_DISK_Status", "Storage_StoragePool_Status");
        assertEquals(List.of("HOST_TOTAL_IOPS 3", "RAID_GROUP_IOPS 2", "STORAGEPOOL_IOPS 2", "Storage_DISK_Status 10", "Storage_Port_Status 4",
                "Storage_StoragePool_Status 2", "TOTAL_PORT_IO 4", "Total_Volume_IOPS 4"), rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData GROUP BY MONITOR ORDER BY 1"));
        assertEquals(List.of("5240.5"), rows("SELECT POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'TOTAL_PORT_IO' AND INSTANCE = 'CL1-A_FIBRE'"));
        // The only row for this instance is the pool status, which reads Full.
        assertEquals(List.of("Full"), rows("SELECT POLLEDVALUE FROM StoragePolledData WHERE INSTANCE = 'XP8_ST_Pool1'"));
    }
}
