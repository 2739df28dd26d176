/*
 * Discovers, status-polls and polls one SMI-S provider that serves two Symmetrix arrays, all
 * stored under the single name UNISPHERE. The provider is one device server started for the class,
 * and unisphere builds the discover file for it with namespace root/emc. Discover stores both
 * arrays' components as children of that name, sums their capacities into Raid and keeps one
 * capacity summary row per array. Status rebuilds the component summaries, and poll stores
 * statistics keyed per array. Each test begins with empty tables and runs discover first, since
 * status and poll find the array by its name.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Unisphere's SMI-S provider of stubs/devices with its two Symmetrix arrays, through the example host
class UnisphereSymmetrixTest extends StorageTestSupport {
    static final String UNISPHERE = "unisphere-dc1";
    @BeforeAll
    static void startDevice() throws Exception {
        device = start("unisphere-symmetrix");
    }

    static String unisphere(String password) throws Exception {
        // This is model 40 with the provider's credential. Only the password varies, and
        // #1Password is the one the device accepts.
        return arrayFile("unisphere", device, "40", "unisphere-smis", "admin", password, "name", UNISPHERE, "displayName", "Unisphere DC1", "namespace", "root/emc");
    }

    /**
     * These are the expected summary rows as COMPONENTID SUBCOMPONENTID TOTAL ONLINE OFFLINE. The
     * discover and status tests share them, so status must rebuild exactly what discover stored,
     * including the three rows of component 5.
     */
    static final List<String> SUMMARIES = List.of("1 -1 2 1 1", "2 -1 3 2 1", "4 -1 2 2 0", "5 2 2 1 1", "5 3 2 2 0", "5 5 2 2 0", "7 -1 3 2 1", "8 -1 2 2 0",
            "9 -1 3 2 1", "14 -1 2 1 1");

    @Test
    void discoverStoresEachArraysComponentsAndCapacity() throws Exception {
        host("discover", unisphere("#1Password"));
        // Children of both arrays sit under the one name: three disks, two controllers and three
        // ports in all.
        assertEquals(List.of("DISK 3", "RAIDController 2", "RAIDPort 3"), children(UNISPHERE));
        // raw: the disks' blocks; configured, used and free: the two SRPs (6 and 3 TB)
        assertEquals(List.of("3 9.0 4.4 4.6"), rows("SELECT NO_OF_DRIVES, CONFIG_CAPACITY, ROUND(USED_CAPACITY, 2), ROUND(FREE_CAPACITY, 2) FROM Raid"));
        // These per-array rows are in bytes. Configured 6597069766656 is 6 * 2^40 and
        // 3298534883328 is 3 * 2^40, which sum to the 9.0 in Raid above, where used 4.4 plus free
        // 4.6 gives the same 9.0.
        assertEquals(List.of("SYMMETRIX-+-000197900123 {\"version\":\"5978.711.711\"} 7681511964672 6597069766656",
                "SYMMETRIX-+-000197900456 {\"version\":\"5977.1131.1131\"} 3840755982336 3298534883328"),
                rows("SELECT ELEMENTID, ADDITIONAL_DATA, RAW_CAPACITY, CONFIGURED_CAPACITY FROM StorageCapacitySummary ORDER BY 1"));
        assertEquals(List.of("FA-1D:4 4 OK", "FA-1D:5 4 Stopped", "SE-1E:8 2 OK"), rows("SELECT PORT_NAME, PORTTYPEID, STATUS FROM STORAGEPORTDETAILS ORDER BY 1"));
        // There are two hardware rows of type 5, one per array, named differently: plain SPS 1A,
        // and one prefixed with the second array's id.
        assertEquals(List.of("SPS 1A", "SYMMETRIX-+-000197900456_SPS-1A"), rows("SELECT HARDWARENAME FROM STORAGEHARDWAREDETAILS WHERE HARDWARETYPEID = '5' ORDER BY 1"));
        // component id, sub component id, total, online, offline
        assertEquals(SUMMARIES, rows("SELECT COMPONENTID, SUBCOMPONENTID, TOTAL_COMPONENT, ONLINE_COMPONENT, OFFLINE_COMPONENT FROM StorageStatusSummary ORDER BY 1, 2"));
    }

    @Test
    void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        refused(unisphere("wrong"));
        assertEquals(List.of("0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollCountsTheComponentStatesAgain() throws Exception {
        host("discover", unisphere("#1Password"));
        // Zeroing the counts leaves only the status command to restore them.
        RelationalAPI.getInstance().execute("UPDATE StorageStatusSummary SET TOTAL_COMPONENT = 0, ONLINE_COMPONENT = 0, OFFLINE_COMPONENT = 0");
        host("status", UNISPHERE);
        assertEquals(SUMMARIES, rows("SELECT COMPONENTID, SUBCOMPONENTID, TOTAL_COMPONENT, ONLINE_COMPONENT, OFFLINE_COMPONENT FROM StorageStatusSummary ORDER BY 1, 2"));
        // a provider that does not answer: the stored array stays as it was
        RelationalAPI.getInstance().execute("UPDATE CredentialProps SET PROPVAL = '1' WHERE PROPNAME = 'port'");
        // The credential's port is now 1, so the provider cannot be reached. The host call still
        // returns without throwing, and Raid and the summaries keep their values.
        host("status", UNISPHERE);
        assertEquals(List.of("3 9.0"), rows("SELECT NO_OF_DRIVES, CONFIG_CAPACITY FROM Raid"));
        assertEquals(SUMMARIES, rows("SELECT COMPONENTID, SUBCOMPONENTID, TOTAL_COMPONENT, ONLINE_COMPONENT, OFFLINE_COMPONENT FROM StorageStatusSummary ORDER BY 1, 2"));
    }

    @Test
    void pollStoresStatisticsBandwidthStatesAndCapacity() throws Exception {
        host("discover", unisphere("#1Password"));
        // Eight monitors cover controllers, volumes, arrays, disks, ports and pools. The array
        // bandwidth divides KB by the period in seconds: 1080000000 / 3600 = 300000.0 and
        // 144000000 / 1800 = 80000.0.
        host("poll", UNISPHERE, "SMI_Controller_ReadIOs", "SMI_Volume_ReadHitIOs", "SMI_Array_Bandwidth", "SMI_Disk_Read_Bandwidth", "Storage_SMI_Port_Status",
                "Storage_SMI_DISK_Status", "SMI_Storagepool_Utilization", "SMI_Array_Capacity_Utilization");
        assertEquals(List.of("SYMMETRIX--000197900123--FA-1D 46000000", "SYMMETRIX--000197900456--SE-1E 5800000"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'SMI_Controller_ReadIOs' ORDER BY 1"));
        // Only the number of volume rows is checked here, not their values.
        assertEquals(2, rows("SELECT ID FROM StoragePolledData WHERE MONITOR = 'SMI_Volume_ReadHitIOs'").size());
        // KB transferred over the statistics period: 1080000000 KB in an hour, 144000000 KB in half an hour (UTC-5 to UTC-4)
        assertEquals(List.of("SYMMETRIX--000197900123 300000.0", "SYMMETRIX--000197900456 80000.0"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'SMI_Array_Bandwidth' ORDER BY 1"));
        assertEquals(List.of("SYMMETRIX--000197900123--DA-1C:0 50.0", "SYMMETRIX--000197900123--DA-1C:1 75.0"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'SMI_Disk_Read_Bandwidth' ORDER BY 1"));
        // Among all Storage_SMI_ status rows, only the stopped port and the disk in error are not
        // OK.
        assertEquals(List.of("SYMMETRIX--000197900123--FA-1D--5 Stopped", "SYMMETRIX--000197900456_DA-1C:0 Error"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR LIKE 'Storage_SMI_%' AND POLLEDVALUE <> 'OK' ORDER BY 1"));
        // Both monitors end in Utilization. The array rows are keyed by serial alone and the pool
        // rows by the full SRP id, and each array's value equals that of its single SRP_1 row.
        assertEquals(List.of("000197900123 58", "000197900456 30", "SYMMETRIX-+-000197900123-+-SRP_1 58", "SYMMETRIX-+-000197900456-+-SRP_1 30"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR LIKE '%Utilization' ORDER BY 1"));
    }
}
