/*
 * Discovers an array from a device server started once for the class, then checks what discovery
 * and status polling store in the storage tables. A wrong password must leave the tables empty.
 * The status poll runs after its summary table has been emptied, and it must rebuild one row per
 * component type from each component's health.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The Dell EMC Unity array of stubs/devices, discovered and status-polled through the example host
class EMCUnityApiTest extends StorageTestSupport {
    static final String ARRAY = "unity-prod01_127.0.0.1";
    @BeforeAll
    static void startDevice() throws Exception {
        // The server runs for every test of the class, and arrayFile builds a discovery input that
        // points at it.
        device = start("dell-unity");
    }

    static String unity(String password) throws Exception {
        // Fixes the model id and credential name, so that only the password varies between tests.
        return arrayFile("unity", device, "37", "unity-api", "admin", password);
    }

    @Test
    void discoverStoresTheArrayWithItsComponents() throws Exception {
        host("discover", unity("Unity#2024"));
        assertEquals(List.of("DISK 4", "RAIDController 2", "RAIDPort 4"), children(ARRAY));
        // raw capacity is that of the disks: 2 x 1969623564288 + 2 x 800165027840 bytes
        assertEquals(List.of("4 " + 5539577184256L / 1099511627776.0 + " 4.0 1.5 2.5"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid"));
        // The chassis rows keep their type and name; the DPE's name is the same as its type.
        assertEquals(List.of("DAE DAE 0 1", "DPE DPE"), rows("SELECT TYPE, CHASSIS_NAME FROM STORAGECHASSIS ORDER BY 1"));
        assertEquals(List.of("flash-pool", "hybrid-pool"), rows("SELECT POOL_NAME FROM STORAGEPOOLDETAILS ORDER BY 1"));
        assertEquals(List.of("cifs_shares", "nfs_home"), rows("SELECT FILE_NAME FROM STORAGEFILESYSTEMDETAILS ORDER BY 1"));
        // a LUN's online status is its health mapped: 10 DEGRADED offline (1)
        assertEquals(List.of("esx_ds01 Thin 0 455266533376", "exch_logs Thin 0 161061273600", "sql_data Thick 1 0"),
                rows("SELECT LUN_NAME, LUN_TYPE, ONLINE_STATUS, FREE_CAPACITY FROM STORAGELUNDETAILS ORDER BY 1"));
        // Two snapshots are stored.
        assertEquals(2, rows("SELECT SNAPSHOTID FROM STORAGESNAPSHOTDETAILS").size());
        assertEquals(List.of("esx01.example.com", "sqlsrv01.example.com"), rows("SELECT HOST_NAME FROM STORAGEHOSTNAME ORDER BY 1"));
        // Fibre Channel speeds come in Gbps, Ethernet speeds in Mbps
        assertEquals(List.of("SP A Ethernet Port 2 10.0 Gbps 2", "SP A FC Port 4 16 Gbps 4", "SP B Ethernet Port 2 1.0 Gbps 2", "SP B FC Port 4 16 Gbps 4"),
                rows("SELECT PORT_NAME, SPEED, PORTTYPEID FROM STORAGEPORTDETAILS ORDER BY 1"));
        // The stored creation time is the API timestamp converted to epoch milliseconds and
        // formatted with ReportUtil's default format.
        assertEquals(List.of(ReportUtil.getInstance().formatDefaultTime(Instant.parse("2025-03-14T02:00:00Z").toEpochMilli())),
                rows("SELECT CREATION_TIME FROM STORAGESNAPSHOTDETAILS WHERE SNAPSHOT_NAME = 'esx_ds01_daily'"));
    }

    @Test
    void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        // A refused discovery stores neither a managed object nor a Raid row.
        refused(unity("wrong"));
        assertEquals(List.of("0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollMapsTheHealthOfEachComponentTypeIntoTheSummaries() throws Exception {
        host("discover", unity("Unity#2024"));
        // Emptying the summaries first shows that the poll writes them itself rather than keeping
        // discovery's rows.
        RelationalAPI.getInstance().execute("DELETE FROM StorageStatusSummary");
        host("status", ARRAY);
        // health 5 OK and 7 OK_BUT online, 10 DEGRADED offline (one disk, one LUN), 0 UNKNOWN unconfigured (one host)
        assertEquals(List.of("1 2 2 0 0", "2 4 4 0 0", "4 2 2 0 0", "6 2 1 0 1", "7 4 3 1 0", "8 2 2 0 0", "15 3 2 1 0", "17 2 2 0 0"),
                rows("SELECT COMPONENTID, TOTAL_COMPONENT, ONLINE_COMPONENT, OFFLINE_COMPONENT, UNCONFIGURED_COMPONENT FROM StorageStatusSummary ORDER BY 1"));
        // The degraded disk is also offline in its detail row, and its health is written as
        // 'Degraded'.
        assertEquals(List.of("Offline Degraded SAS Flash"), rows("SELECT ONLINE_STATE, HEALTH_STATE, DISK_TYPE FROM StorageDiskDetails WHERE UID = 'dae_0_1_disk_1'"));
        // Only one port is not OK, and its status text is 'OK But'.
        assertEquals(List.of("SP B Ethernet Port 2 OK But"), rows("SELECT PORT_NAME, STATUS FROM STORAGEPORTDETAILS WHERE STATUS <> 'OK'"));
    }
}
