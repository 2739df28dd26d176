/*
 * Drives two devices of one vendor, a standalone array (model 34) and a cluster (model 35), each
 * on its own device server. Discovery of each is checked for its components, parent links and
 * table counts, and a second discover must leave the counts unchanged. The status tests read
 * per-array summary rows, which may be split by subcomponent. The poll tests check that each model
 * is bound to its own poller class and that values are stored converted.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PolledData;
import devices.DeviceServer;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The Huawei OceanStor array and cluster of stubs/devices, discovered and polled through the example host
class HuaweiStorageApiTest extends StorageTestSupport {
    static final String ARRAY = "oceanstor-prod01_127.0.0.1";
    static final String CLUSTER = "oceanstor-cluster01_127.0.0.1";
    /**
     * Device servers for the two models, started once and reused by every test.
     */
    static DeviceServer array;
    static DeviceServer cluster;
    @BeforeAll
    static void startDevices() throws Exception {
        array = start("huawei-oceanstor");
        cluster = start("huawei-oceanstor-cluster");
    }

    /**
     * The credential file and credential name both carry the model id, so the two models'
     * credentials do not clash when both are discovered in one test.
     */
    static String device(String modelId, DeviceServer device, String password) throws Exception {
        return arrayFile("huawei" + modelId, device, modelId, "huawei-api" + modelId, "admin", password);
    }

    @Test
    void discoverStoresTheArrayWithItsComponentsAndUpdatesItOnTheNextDiscover() throws Exception {
        host("discover", device("34", array, "Admin@storage1"));
        assertEquals(List.of("DISK 4", "RAIDController 2", "RAIDPort 4"), children(ARRAY));
        // the placeholders of the disks' names become the array's managed object id and name
        String moid = rows("SELECT MOID FROM ManagedObject WHERE NAME = '" + ARRAY + "'").get(0);
        // Array disks are named as the disk id, "_", the array's MOID, "_" and the array name.
        assertTrue(rows("SELECT NAME FROM ManagedObject WHERE TYPE = 'DISK'").contains("CTE0.3_" + moid + "_" + ARRAY));
        // capacities in sectors of 512 bytes: 20 TB raw, 16 TB in pools, 8 TB used, 8 TB free
        assertEquals(List.of("4 20.0 16.0 8.0 8.0"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid"));
        // each LUN under its pool, each snapshot under its LUN
        assertEquals(List.of("lun_esx01 SP_SSD", "lun_esx02 SP_SSD", "lun_sql SP_SSD"), rows("SELECT l.LUN_NAME, p.POOL_NAME FROM STORAGELUNDETAILS l"
                + " JOIN STORAGEPOOLDETAILS p ON l.PARENTCOMPONENTDETAILID = p.ID AND l.PARENTCOMPONENTID = 8 ORDER BY 1"));
        // Component id 15 marks a LUN parent, as 8 marks a pool parent in the join above.
        assertEquals(List.of("lun_esx01_snap01 lun_esx01", "lun_sql_snap01 lun_sql"), rows("SELECT s.SNAPSHOT_NAME, l.LUN_NAME FROM STORAGESNAPSHOTDETAILS s"
                + " JOIN STORAGELUNDETAILS l ON s.PARENTCOMPONENTDETAILID = l.ID AND s.PARENTCOMPONENTID = 15 ORDER BY 1"));
        // Row counts after the first discover, kept to compare with the counts after the second.
        Map<String, Integer> first = counts();
        // Expected counts, listed in the order of the table names in the stream.
        assertEquals(List.of(2, 2, 3, 2, 3, 2, 2, 2, 6, 2, 2), Stream.of("STORAGEDISKPOOLDETAILS", "STORAGEPOOLDETAILS", "STORAGELUNDETAILS", "STORAGELUNGROUPDETAILS",
                "STORAGEHOSTNAME", "STORAGEHOSTGROUP", "STORAGEFILESYSTEMDETAILS", "STORAGESHAREDINFO", "STORAGEHARDWAREDETAILS", "STORAGEMAPPINGVIEW",
                "STORAGESNAPSHOTDETAILS").map(first::get).toList());
        // A second discover with the same credentials must update the stored rows in place,
        // leaving every count equal to the first.
        host("discover", device("34", array, "Admin@storage1"));
        assertEquals(first, counts());
    }

    @Test
    void discoverStoresTheClusterWithItsNodesAndTheirMemory() throws Exception {
        host("discover", device("35", cluster, "Admin@storage1"));
        assertEquals(List.of("DISK 4", "RAIDController 2", "RAIDPort 2"), children(CLUSTER));
        // Cluster disk names use the disk id, a "." and the cluster name, with no MOID as in the
        // array's disk names.
        assertTrue(rows("SELECT NAME FROM ManagedObject WHERE TYPE = 'DISK'").contains("CTE1.1.oceanstor-cluster01_127.0.0.1"));
        // Per node, 7696581394432 bytes is 7 × 1024^4 (7 TiB) in total and 3298534883328 bytes is
        // 3 TiB used; node-2 is the degraded one. The memory below is 256 × 1024^3 = 274877906944
        // bytes per controller.
        assertEquals(List.of("node-1 2 1 Normal 7696581394432 3298534883328", "node-2 2 1 Degraded 7696581394432 3298534883328"),
                rows("SELECT NODE_NAME, NO_OF_DRIVES, NO_OF_PORTS, STATUS, TOTAL_CAPACITY, USED_CAPACITY FROM STORAGENODEDETAILS ORDER BY 1"));
        // 256 GB of memory in each controller, under its controller
        assertEquals(List.of("CTE0.A memory 274877906944 CTE0.A", "CTE1.A memory 274877906944 CTE1.A"), rows("SELECT m.MEMORY_NAME, m.SIZE, c.CONTROLLER_NAME"
                + " FROM STORAGEMEMORYDETAILS m JOIN RaidController c ON m.PARENTCOMPONENTDETAILID = c.DEVICE_ID AND m.PARENTCOMPONENTID = 1 ORDER BY 1"));
        // file system snapshots under their file systems
        assertEquals(List.of("fs_backup_daily fs_backup", "fs_media_daily fs_media"), rows("SELECT s.SNAPSHOT_NAME, f.FILE_NAME FROM STORAGESNAPSHOTDETAILS s"
                + " JOIN STORAGEFILESYSTEMDETAILS f ON s.PARENTCOMPONENTDETAILID = f.ID AND s.PARENTCOMPONENTID = 17 ORDER BY 1"));
        // counts() is read again after the cluster discover, so these are that discover's own
        // totals.
        assertEquals(List.of(2, 2, 6, 2), Stream.of("STORAGEFILESYSTEMDETAILS", "STORAGESHAREDINFO", "STORAGEHARDWAREDETAILS", "STORAGEMAPPINGVIEW")
                .map(counts()::get).toList());
    }

    @Test
    void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        // Both models refuse the wrong password.
        for (Object[] model : new Object[][] {{"34", array}, {"35", cluster}}) {
            refused(device((String) model[0], (DeviceServer) model[1], "wrong"));
        }
        // The credential profile is not kept either when the login fails.
        assertEquals(List.of("0 0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM CredentialProfile), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollMapsTheComponentStatesIntoTheSummaries() throws Exception {
        host("discover", device("34", array, "Admin@storage1"));
        host("discover", device("35", cluster, "Admin@storage1"));
        // Both discovers wrote summaries, so these are cleared so that only the status polls' rows
        // remain.
        RelationalAPI.getInstance().execute("DELETE FROM StorageStatusSummary");
        host("status", ARRAY);
        host("status", CLUSTER);
        // Joining on RAID_ID = MOID keeps one array's rows, ordered by component and then
        // subcomponent, with -1 where a row has no subcomponent. For example, the array's "2 -1 4
        // 3 1" is 4 ports, 3 online and 1 offline for the link-down port.
        String summary = "SELECT s.COMPONENTID, s.SUBCOMPONENTID, s.TOTAL_COMPONENT, s.ONLINE_COMPONENT, s.OFFLINE_COMPONENT FROM StorageStatusSummary s"
                + " JOIN ManagedObject m ON s.RAID_ID = m.MOID WHERE m.NAME = '%s' ORDER BY 1, 2";
        // array: a link-down port, a disk about to fail, a faulty power supply, a host without redundant link, a degraded pool
        assertEquals(List.of("1 -1 2 2 0", "2 -1 4 3 1", "5 2 2 2 0", "5 3 2 1 1", "5 5 2 2 0", "6 -1 3 2 1", "7 -1 4 3 1", "8 -1 2 1 1", "15 -1 3 3 0",
                "17 -1 2 2 0", "19 -1 2 2 0"), rows(String.format(summary, ARRAY)));
        // cluster: a faulty disk and a degraded node
        assertEquals(List.of("1 -1 2 2 0", "2 -1 2 2 0", "3 -1 2 1 1", "5 2 2 2 0", "5 3 2 2 0", "5 5 2 2 0", "7 -1 4 3 1", "17 -1 2 2 0"),
                rows(String.format(summary, CLUSTER)));
    }

    @Test
    void pollStoresTheConvertedValuesThroughThePollerOfEachModel() throws Exception {
        host("discover", device("34", array, "Admin@storage1"));
        host("discover", device("35", cluster, "Admin@storage1"));
        StorageAPIUtil util = StorageAPIUtil.getInstance();
        // Each model is bound to its own poller class, resolved from the array's stored record.
        assertEquals(HuaweiStorageAPIPoller.class.getName(), util.getMODetailsForSMI(new Vector<>(List.of(new PolledData("x", ARRAY)))).getProperty("PollerName"));
        assertEquals(HuaweiClusterAPIPoller.class.getName(), util.getMODetailsForSMI(new Vector<>(List.of(new PolledData("x", CLUSTER)))).getProperty("PollerName"));
        // The unknown monitor yields no rows and does not stop the rest. Service times are stored
        // in milliseconds, so 0.85 is 850 microseconds.
        host("poll", ARRAY, "READ_PORT_KBYTES", "TOTAL_PORT_SERVICETIME", "Disk_Utilization", "Lun_ReadIO", "Controller_CPU_Usage", "Storage_DISK_Status",
                "Storage_Port_Status", "Storage_Volume_Status", "Storage_StoragePool_Status", "NO_SUCH_MONITOR");
        // Lun_ReadIO is also asked of the cluster, which has no LUNs and so stores nothing for it.
        // The cluster's rows are read back by ID, in the order they were written, and the faulty
        // disk CTE1.1 reports 0 KB/s.
        host("poll", CLUSTER, "TOTAL_DISK_Kbytes", "Lun_ReadIO", "Storage_DISK_Status");
        // MB/s in KB/s, microseconds in milliseconds
        assertEquals(List.of("READ_PORT_KBYTES 256000", "Storage_Port_Status Link up", "TOTAL_PORT_SERVICETIME 0.85"), rows("SELECT MONITOR, POLLEDVALUE FROM StoragePolledData"
                + " WHERE MONAME = '" + ARRAY + "' AND INSTANCE = 'CTE0.A.IOM1.P0' ORDER BY 1"));
        // Counts for the array only; there is no row for the unknown monitor.
        assertEquals(List.of("Controller_CPU_Usage 2", "Disk_Utilization 4", "Lun_ReadIO 3", "READ_PORT_KBYTES 4", "Storage_DISK_Status 4", "Storage_Port_Status 4",
                "Storage_StoragePool_Status 2", "Storage_Volume_Status 3", "TOTAL_PORT_SERVICETIME 4"),
                rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData WHERE MONAME = '" + ARRAY + "' GROUP BY MONITOR ORDER BY 1"));
        // The only abnormal values, one each for a disk, a port and a pool.
        assertEquals(List.of("Storage_DISK_Status CTE0.3 About to fail", "Storage_Port_Status CTE0.B.IOM1.P0 Link down", "Storage_StoragePool_Status SP_NAS Degraded"),
                rows("SELECT MONITOR, INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONAME = '" + ARRAY + "' AND POLLEDVALUE IN ('About to fail', 'Link down', 'Degraded')"
                + " ORDER BY 1"));
        // the cluster has no LUNs
        assertEquals(List.of("TOTAL_DISK_Kbytes CTE0.0 153600", "TOTAL_DISK_Kbytes CTE0.1 151552", "TOTAL_DISK_Kbytes CTE1.0 143360", "TOTAL_DISK_Kbytes CTE1.1 0",
                "Storage_DISK_Status CTE0.0 Normal", "Storage_DISK_Status CTE0.1 Normal", "Storage_DISK_Status CTE1.0 Normal", "Storage_DISK_Status CTE1.1 Faulty"),
                rows("SELECT MONITOR, INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONAME = '" + CLUSTER + "' ORDER BY ID"));
    }
}
