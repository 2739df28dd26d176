/*
 * Drives a disk array reached through its SMI-S provider under the CIM namespace set in the
 * credential file. Discovery is checked for the components walked from the storage system,
 * including capacities, controllers with their cards and memory, pools, volumes, chassis and
 * sensors. A status poll must refresh states that were changed in the database, and a poll must
 * store statistics, states and pool utilization.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The NetApp E-Series array of stubs/devices behind its SMI-S provider, through the example host
class NetappETest extends StorageTestSupport {
    /**
     * The array is stored under this identifier-based name, while its display name is the system's
     * own name.
     */
    static final String ARRAY = "600A098000F6371400000000605C1A2B_127.0.0.1";
    @BeforeAll
    static void startDevice() throws Exception {
        device = start("netapp-eseries");
    }

    /**
     * The credential file for model id "39" also names the CIM namespace the provider is queried
     * in.
     */
    static String eseries(String password) throws Exception {
        return arrayFile("eseries", device, "39", "eseries-smis", "smis", password, "namespace", "root/LsiArray13");
    }

    @Test
    void discoverStoresTheComponentsWalkedFromTheStorageSystem() throws Exception {
        host("discover", eseries("SANtricity1"));
        assertEquals(List.of("eseries-dc1"), rows("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = '" + ARRAY + "'"));
        // The Raid row gives GB as TB by dividing by 1024. Raw is 2000 / 1024 = 1.953125 and
        // configured is 960 / 1024 = 0.9375. Used and free are 600 and 360 GB, giving 0.5859375
        // and 0.3515625.
        assertEquals(List.of("DISK 3", "RAIDController 2", "RAIDPort 4"), children(ARRAY));
        // raw: the three disks (400 + 400 + 1200 GB); configured: the two concrete pools (600 + 360 GB), not the primordial one
        assertEquals(List.of("3 1.953125 0.9375 0.5859375 0.3515625"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid"));
        // Two ports per controller, matching the four RAIDPort children. Memory is read from
        // ProcessorMemorySize in ADDITIONAL_DATA: 8192 MB × 1048576 = 8589934592 bytes and 16384
        // MB gives 17179869184.
        assertEquals(List.of("Controller A OK 2", "Controller B Degraded 2"), rows("SELECT CONTROLLER_NAME, CONTROLLER_STATE, NO_OF_PORTS FROM RaidController ORDER BY 1"));
        // each controller's own card, its memory (MB) in bytes
        assertEquals(List.of("Controller A E2800 021823000456 8589934592", "Controller B E2800 021823000789 17179869184"),
                rows("SELECT c.CONTROLLER_NAME, p.MODEL, p.SERIAL_NO, REGEXP_SUBSTR(c.ADDITIONAL_DATA, '(?<=\"ProcessorMemorySize\":)-?[0-9]+') FROM RaidController c"
                        + " JOIN ProductInfo p ON p.DEVICE_ID = c.DEVICE_ID ORDER BY 1"));
        // Three pool rows, including one named Unassigned that holds no volumes.
        assertEquals(List.of("Unassigned 0", "ddp_logs 1", "vg_data 2"), rows("SELECT POOL_NAME, NO_OF_VOLUMES FROM STORAGEPOOLDETAILS ORDER BY 1"));
        assertEquals(List.of("vol_esx OK", "vol_logs Degraded", "vol_sql OK"), rows("SELECT VOLUME_NAME, STATUS FROM STORAGEVOLUMEINFO ORDER BY 1"));
        // Ordered by CHASSISID descending, so the storage chassis comes before the expansion
        // chassis.
        assertEquals(List.of("Storage Chassis", "Expansion Chassis"), rows("SELECT TYPE FROM STORAGECHASSIS ORDER BY CHASSISID DESC"));
        // Sensor readings keep their units in the stored value, while the fans on tray 99 read Not
        // Available.
        assertEquals(List.of("Controller A 12V 12.06Volts", "Controller A inlet 27.0Degrees C", "Fan 1 (tray 99) Not Available", "Fan 2 (tray 99) Not Available",
                "Power supply 1 913.0", "Power supply 2 913.0"),
                rows("SELECT HARDWARENAME, CURRENT_VALUE FROM STORAGEHARDWAREDETAILS ORDER BY 1"));
    }

    @Test
    void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        refused(eseries("wrong"));
        assertEquals(List.of("0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollReadsTheStatesAgain() throws Exception {
        host("discover", eseries("SANtricity1"));
        // Every controller state is overwritten, so only a status poll that rereads the device can
        // restore them.
        RelationalAPI.getInstance().execute("UPDATE RaidController SET CONTROLLER_STATE = 'stale'");
        host("status", ARRAY);
        assertEquals(List.of("Controller A OK", "Controller B Degraded"), rows("SELECT CONTROLLER_NAME, CONTROLLER_STATE FROM RaidController ORDER BY 1"));
        // The display name set by discovery survives the status poll.
        assertEquals(List.of("eseries-dc1"), rows("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = '" + ARRAY + "'"));
    }

    @Test
    void pollStoresStatisticsStatesAndPoolUtilization() throws Exception {
        host("discover", eseries("SANtricity1"));
        // Monitor names are passed exactly as stored, including the one with a space and the one
        // with "/sec".
        host("poll", ARRAY, "SMI_Disk_KBytesRead", "NETAPP_E_VOLUME_Reads/sec", "SMI_Port_IOPS", "SMI_Controller Throughput", "SMI_Storagepool_Utilization",
                "Storage_SMI_CONTROLLER_Status", "Storage_SMI_DISK_Health_Status", "Storage_SMI_Fan_Status");
        assertEquals(List.of("NETAPP_E_VOLUME_Reads/sec 2", "SMI_Controller Throughput 2", "SMI_Disk_KBytesRead 2", "SMI_Port_IOPS 2", "SMI_Storagepool_Utilization 3",
                "Storage_SMI_CONTROLLER_Status 3", "Storage_SMI_DISK_Health_Status 3", "Storage_SMI_Fan_Status 2"),
                rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData GROUP BY MONITOR ORDER BY 1"));
        // One IOPS row per port.
        assertEquals(List.of("Port A1 22345677", "Port B1 15000000"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'SMI_Port_IOPS' ORDER BY 1"));
        // Pool utilization is stored as a percent with full double precision: two thirds gives
        // 66.66666666666667.
        assertEquals(List.of("vg_data 66.66666666666667"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE INSTANCE = 'vg_data'"));
        // the controllers' states, then the array's
        assertEquals(List.of("Controller A OK", "Controller B Degraded", "eseries-dc1 OK"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'Storage_SMI_CONTROLLER_Status' ORDER BY ID"));
        // Only one disk is not OK.
        assertEquals(List.of("Drive 0,1 Minor failure"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'Storage_SMI_DISK_Health_Status' AND POLLEDVALUE <> 'OK'"));
    }
}
