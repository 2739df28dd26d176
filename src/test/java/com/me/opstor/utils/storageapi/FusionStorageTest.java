/*
 * Discovers two clusters of different models from device servers started once for the class. It
 * then checks the stored components, the summaries that status polls rebuild, the monitor values
 * that polls write, and the status code maps of StorageComponentStatus. Each discovery input comes
 * from a helper that fixes the model id and credential name, so only the password varies. A wrong
 * password is refused without changing any row count, and repeating a discovery leaves the counts
 * unchanged.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.me.opstor.status.StorageComponentStatus;
import devices.DeviceServer;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The Huawei FusionStorage and FusionStorage 8.x clusters of stubs/devices, through the example host
class FusionStorageTest extends StorageTestSupport {
    /**
     * The clusters are stored under these names, and the queries look up each cluster's MOID by
     * them.
     */
    static final String FS = "fsblock-dc1_127.0.0.1";
    static final String PACIFIC = "pacific-dc2_127.0.0.1";
    /**
     * Both servers run for every test of the class.
     */
    static DeviceServer fusion;
    static DeviceServer pacific;
    @BeforeAll
    static void startDevices() throws Exception {
        fusion = start("huawei-fusionstorage");
        pacific = start("huawei-fusionstorage8");
    }

    static String fusion(String password) throws Exception {
        return arrayFile("fusion", fusion, "36", "fs-api", "admin", password);
    }

    static String pacific(String password) throws Exception {
        return arrayFile("pacific", pacific, "51", "pacific-api", "admin", password);
    }

    /**
     * Counts one table's rows that belong to an array, matched through RAID_ID; the array name is
     * placed straight into the SQL text.
     */
    static List<String> count(String table, String array) throws Exception {
        return rows("SELECT COUNT(*) FROM " + table + " WHERE RAID_ID = (SELECT MOID FROM ManagedObject WHERE NAME = '" + array + "')");
    }

    @Test
    void discoverFusionStorageStoresAndPrintsItsComponentsAndRefusesAWrongPassword() throws Exception {
        String out = printed("discover", fusion("FusionStor@2024"));
        // The output lists the array and each child with its type; a port's name joins its address
        // with the name of its node.
        assertTrue(out.contains("array " + FS) && out.contains("RAIDPort 192.0.2.132:3260.fsnode02_127.0.0.1"), out);
        assertEquals(List.of("DISK 6", "RAIDPort 3"), children(FS));
        // Capacities are in TB, and config capacity 10.5 = used 5.875 + free 4.625.
        assertEquals(List.of("6 10.5 5.875 4.625"), rows("SELECT NO_OF_DRIVES, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid"));
        // Each pair is a table and the number of rows it must hold for this cluster.
        for (String[] table : new String[][] {{"STORAGENODEDETAILS", "3"}, {"STORAGEPOOLDETAILS", "2"}, {"STORAGEHARDWAREDETAILS", "4"},
                {"STORAGEVOLUMEINFO", "3"}, {"STORAGESNAPSHOTDETAILS", "2"}, {"STORAGEHOSTGROUP", "2"}, {"STORAGEHOSTNAME", "3"}, {"STORAGEPORTINITIATOR", "9"}}) {
            assertEquals(List.of(table[1]), count(table[0], FS), table[0]);
        }
        // Each node gets the drives and ports assigned to it, and a node can have none.
        assertEquals(List.of("fsnode01 3 1", "fsnode02 3 2", "fsnode03 0 0"), rows("SELECT NODE_NAME, NO_OF_DRIVES, NO_OF_PORTS FROM STORAGENODEDETAILS ORDER BY 1"));
        // MB to bytes; a remaining life of 61320 hours is 2555 days
        assertEquals(List.of("pool_ssd 5497558138880 1924145348608"), rows("SELECT POOL_NAME, TOTAL_CAPACITY, USED_CAPACITY FROM STORAGEPOOLDETAILS WHERE POOLID = '0'"));
        assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM StorageDiskDetails WHERE SERIAL_NUMBER = 'SSDA0101' AND ADDITIONAL_DATA LIKE '%\"remainingLifeDays\":2555%'"));
        // Counts are taken before the repeat discovery, so both the repeat and the refused
        // discovery are compared with them.
        Map<String, Integer> first = counts();
        host("discover", fusion("FusionStor@2024"));
        assertEquals(first, counts());
        refused(fusion("wrong"));
        assertEquals(first, counts());
    }

    @Test
    void discoverFusionStorage8xNamesItsDisksAfterTheArrayAndRefusesAWrongPassword() throws Exception {
        String out = printed("discover", pacific("Pacific@2024"));
        // This model's disks are named after the array's MOID, so the MOID is read back first.
        String moid = rows("SELECT MOID FROM ManagedObject WHERE NAME = '" + PACIFIC + "'").get(0);
        assertTrue(out.contains("array " + PACIFIC) && out.contains("DISK " + moid + "_PSN0101"), out);
        assertEquals(List.of(moid + "_PSN0101", moid + "_PSN0102", moid + "_PSN0201", moid + "_PSN0202"),
                rows("SELECT NAME FROM ManagedObject WHERE TYPE = 'DISK' ORDER BY 1"));
        for (String[] table : new String[][] {{"STORAGEPORTDETAILS", "2"}, {"STORAGENODEDETAILS", "3"}, {"STORAGEPOOLDETAILS", "2"},
                {"STORAGEHARDWAREDETAILS", "4"}, {"STORAGEHOSTNAME", "2"}}) {
            assertEquals(List.of(table[1]), count(table[0], PACIFIC), table[0]);
        }
        refused(pacific("wrong"));
    }

    @Test
    void statusPollOfEachStoresTheSummariesAgain() throws Exception {
        host("discover", fusion("FusionStor@2024"));
        host("discover", pacific("Pacific@2024"));
        // Summaries are deleted after both discoveries, so each poll alone must rebuild its
        // cluster's rows.
        RelationalAPI.getInstance().execute("DELETE FROM StorageStatusSummary");
        host("status", FS);
        host("status", PACIFIC);
        // For every row, online + offline + unconfigured equals total.
        String summary = "SELECT COMPONENTID, TOTAL_COMPONENT, ONLINE_COMPONENT, OFFLINE_COMPONENT, UNCONFIGURED_COMPONENT FROM StorageStatusSummary"
                + " WHERE RAID_ID = (SELECT MOID FROM ManagedObject WHERE NAME = '%s') ORDER BY 1";
        // ports, nodes, disks, pools, volumes
        assertEquals(List.of("2 3 2 1 0", "3 3 2 1 0", "7 6 4 2 0", "8 2 1 1 0", "9 3 2 1 0"), rows(String.format(summary, FS)));
        // This cluster has no volume row (component 9), and one of its disks is unconfigured
        // rather than offline.
        assertEquals(List.of("2 2 2 0 0", "3 3 2 1 0", "7 4 3 0 1", "8 2 2 0 0"), rows(String.format(summary, PACIFIC)));
    }

    @Test
    void pollStoresTheValuesOfTheMonitorsThroughThePollerOfEachModel() throws Exception {
        host("discover", fusion("FusionStor@2024"));
        host("discover", pacific("Pacific@2024"));
        // TOTAL_DISK_IO and NO_SUCH_MONITOR store nothing for this model, and the other monitors
        // are still written.
        host("poll", FS, "Storage_DISK_Status", "Storage_Port_Status", "Storage_Node_Status", "Storage_Volume_Status",
                "Storage_StoragePool_Status", "StoragePool_Used_Capacity", "StoragePool_Utilization", "TOTAL_DISK_IO", "NO_SUCH_MONITOR");
        // The counts per monitor follow the objects: 6 disks, 3 ports, 3 nodes, 3 volumes and 2
        // pools.
        assertEquals(List.of("StoragePool_Used_Capacity 2", "StoragePool_Utilization 2", "Storage_DISK_Status 6", "Storage_Node_Status 3",
                "Storage_Port_Status 3", "Storage_StoragePool_Status 2", "Storage_Volume_Status 3"),
                rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData WHERE MONAME = '" + FS + "' GROUP BY MONITOR ORDER BY 1"));
        // 4325376 MB used of 5767168 MB
        assertEquals(List.of("StoragePool_Used_Capacity 4224.0", "StoragePool_Utilization 75.0", "Storage_StoragePool_Status degraded"),
                rows("SELECT MONITOR, POLLEDVALUE FROM StoragePolledData WHERE INSTANCE = 'pool_sas' ORDER BY 1"));
        // Asks for every key of Fusion8xStorageUtil.INDICATORS, plus the disk status and an
        // unknown monitor.
        host(Stream.concat(Stream.of("poll", PACIFIC, "Storage_DISK_Status", "NO_SUCH_MONITOR"), Fusion8xStorageUtil.INDICATORS.keySet().stream()).toArray(String[]::new));
        // 7 disk monitors of 4 disks, 7 pool monitors of 2 pools, the disk status
        assertEquals(List.of("15 46"), rows("SELECT COUNT(DISTINCT MONITOR), COUNT(*) FROM StoragePolledData WHERE MONAME = '" + PACIFIC + "'"));
        // the latest value of each object
        assertEquals(List.of("pnode01:0-1 0.38", "pnode02:0-2 0"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData"
                + " WHERE MONITOR = 'TOTAL_DISK_ResponseTime' AND INSTANCE IN ('pnode01:0-1', 'pnode02:0-2') ORDER BY 1"));
    }

    @Test
    void theStatusMapsOfTheDevice() throws Exception {
        // disk codes 0 healthy, 1 faulty, 2 sub-healthy, 101 removed from pool, unknown; pool codes 5 migrating, 7 degraded, 8 reconstructing
        for (int model : new int[] {36, 51}) {
            // Summary objects 7 and 8 are the disk and pool summaries, matching component ids 7
            // and 8 in the summary table. For both models, a sub-healthy disk counts as offline
            // like a faulty one, a disk removed from its pool counts as unconfigured, and an
            // unknown code counts as online. A migrating pool counts as online, and degraded and
            // reconstructing pools count as offline.
            StorageComponentStatus scs = new StorageComponentStatus(model);
            StorageObject obj = new StorageObject();
            assertEquals(List.of(0, 1, 1, 2, 0), Stream.of("0", "1", "2", "101", "99").map(s -> scs.setComponentStatus(obj.getStorageStatusSummaryObject(7), s)).toList());
            assertEquals(List.of(0, 0, 1, 1), Stream.of("0", "5", "7", "8").map(s -> scs.setComponentStatus(obj.getStorageStatusSummaryObject(8), s)).toList());
        }
    }
}
