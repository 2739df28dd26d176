/*
 * Checks one HPE Primera array served by a device server that startDevice assigns to the inherited
 * device field, from which primera builds each discover file. Every test begins with emptied
 * tables, runs host commands (discover, status, poll, capacity) through StorageHost.main and then
 * reads the stored rows back with SQL. Discover comes first wherever a later command needs the
 * array, its credential or its components, since those commands look the array up by ARRAY. Two
 * tests reach past the host: one looks up the poller and credential through
 * StorageAPIUtil.getMODetailsForSMI, and the other reads the device templates from
 * StorageApiDBUtil.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.performance.StorageSMIPoller;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The HPE Primera array of stubs/devices, discovered and polled through the example host
class StorageApiTest extends StorageTestSupport {
    /**
     * primera passes no name key, so this is the name that discover stores the array under; its
     * address part matches the ipAddress that arrayFile writes.
     */
    static final String ARRAY = "primera-prod01_127.0.0.1";

    @BeforeAll
    static void startDevice() throws Exception {
        // The inherited @AfterAll stops this server and sets device back to null once the class
        // ends.
        device = start("hpe-primera");
    }

    static String primera(String password) throws Exception {
        // Every call writes the same primera.properties file, with model 30, credential
        // primera-api and user 3paradm. Only the password varies, and 3pardata is the one the
        // device accepts.
        return arrayFile("primera", device, "30", "primera-api", "3paradm", password);
    }

    @Test
    void discoverStoresTheArrayAndUpdatesItOnTheNextDiscover() throws Exception {
        host("discover", primera("3pardata"));
        assertEquals(List.of("RAID"), rows("SELECT CATEGORY FROM OpManagerObject WHERE NAME = '" + ARRAY + "'"));
        assertEquals(List.of("DISK 6", "RAIDPort 6"), children(ARRAY));
        // Capacities are stored in TB, and used plus free gives the total: 5.41796875 +
        // 5.052734375 = 10.470703125.
        assertEquals(List.of("6 10.470703125 5.41796875 5.052734375"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid"));
        assertEquals(List.of("SSD_r1", "SSD_r6"), rows("SELECT POOL_NAME FROM STORAGEPOOLDETAILS ORDER BY 1"));
        assertEquals(5, rows("SELECT VOLUME_NAME FROM STORAGEVOLUMEINFO").size());
        assertEquals(List.of("esx01", "linux01", "sqlsrv01"), rows("SELECT HOST_NAME FROM STORAGEHOSTNAME ORDER BY 1"));
        assertEquals(4, rows("SELECT LUNID FROM STORAGELUNDETAILS").size());
        assertEquals(6, rows("SELECT DEVICE_ID FROM StorageDiskDetails").size());
        // A second discover of the same array must update rows in place, so every table's row
        // count, compared as a sorted map, stays the same.
        Map<String, Integer> first = counts();
        host("discover", primera("3pardata"));
        assertEquals(first, counts());
    }

    @Test
    void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        // refused expects discover to throw with the message connection refused: nothing stored.
        refused(primera("wrong"));
        assertEquals(List.of("0 0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM CredentialProfile), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void aModelWithoutDataModellerIsAddedAsAPlainManagedObject() throws Exception {
        // Two plain files with no device behind them are discovered. The first adds md01 by model
        // 46 with a credential but no password, and the second adds a controller whose parentKey
        // ties it to md01.
        host("discover", file(dir, "md", "modelId", "46", "name", "md01", "ipAddress", "10.1.1.5", "credentialName", "md-cli", "username", "admin"));
        host("discover", file(dir, "ctrl", "name", "md01_ctrlA", "displayName", "Controller A", "type", "RAIDController", "parentKey", "md01"));
        ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName("md01");
        assertEquals("md-cli", mo.getProperties().getProperty("credentialName"));
        // The file gives no type, so discover filled it in from model 46.
        assertEquals("Dell PowerVault MD", mo.getProperties().getProperty("type"));
        assertEquals("admin", new FillCredentialDetails().getCredential("md-cli").getProperty("username"));
        assertEquals(List.of("RAIDController md01_ctrlA"), rows("SELECT TYPE, NAME FROM ManagedObject WHERE PARENTKEY = 'md01'"));
        // ready to be polled, with its credential; this model has no poller
        Properties details = StorageAPIUtil.getInstance().getMODetailsForSMI(new Vector<>(List.of(new PolledData("Storage_DISK_Status", "md01"))));
        assertEquals("admin", details.getProperty("username"));
        // Without a poller for model 46, the details carry the credential but no PollerName,
        // unlike the Primera, whose poller name the poll test checks.
        assertNull(details.getProperty("PollerName"));
    }

    @Test
    void statusPollMapsTheComponentStatesIntoTheSummaries() throws Exception {
        host("discover", primera("3pardata"));
        // Discover also fills the summaries, so they are cleared first; the rows checked below can
        // then only come from the status command.
        RelationalAPI.getInstance().execute("DELETE FROM StorageStatusSummary");
        // Each row reads COMPONENTID TOTAL ONLINE OFFLINE UNCONFIGURED. The totals 6, 6, 2 and 5
        // match the discovered ports, disks, pools and volumes, and component 2 counts the one
        // LOSS_SYNC port as offline.
        host("status", ARRAY);
        // ports: 5 READY, 1 LOSS_SYNC; disks, pools and volumes are all NORMAL
        assertEquals(List.of("2 6 5 1 0", "7 6 6 0 0", "8 2 2 0 0", "9 5 5 0 0"), rows("SELECT COMPONENTID, TOTAL_COMPONENT,"
                + " ONLINE_COMPONENT, OFFLINE_COMPONENT, UNCONFIGURED_COMPONENT FROM StorageStatusSummary ORDER BY 1"));
    }

    @Test
    void pollStoresTheValuesOfTheMonitorsThroughThePollerOfTheModel() throws Exception {
        host("discover", primera("3pardata"));
        assertEquals(HPEPRIMERAAPIPoller.class.getName(), StorageAPIUtil.getInstance().getMODetailsForSMI(
                new Vector<>(List.of(new PolledData("READ_PORT_IO", ARRAY)))).getProperty("PollerName"));
        // Of these eight monitors, NO_SUCH_MONITOR stores nothing, so the grouped counts below
        // list only seven.
        host("poll", ARRAY, "READ_PORT_IO", "TOTAL_DISK_IO", "Lun_QUEUELENGTH", "Storage_DISK_Status", "Storage_Port_Status",
                "Storage_Volume_Status", "Storage_StoragePool_Status", "NO_SUCH_MONITOR");
        assertEquals(List.of("Lun_QUEUELENGTH 4", "READ_PORT_IO 5", "Storage_DISK_Status 6", "Storage_Port_Status 6", "Storage_StoragePool_Status 2",
                "Storage_Volume_Status 5", "TOTAL_DISK_IO 6"), rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData GROUP BY MONITOR ORDER BY 1"));
        assertEquals(List.of("2845.6"), rows("SELECT POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'READ_PORT_IO' AND INSTANCE = '0:2:1'"));
        assertEquals(List.of("0:2:2 LOSS_SYNC"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'Storage_Port_Status' AND POLLEDVALUE <> 'READY'"));
        assertEquals(List.of("521.1"), rows("SELECT POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'TOTAL_DISK_IO' AND INSTANCE = '0'"));
        // a poll that stores nothing prints nothing
        assertEquals("", printed("poll", ARRAY, "NO_SUCH_MONITOR"));
        // Collecting with an empty list of polled data adds no row. The total stays 4 + 5 + 6 + 6
        // + 2 + 5 + 6 = 34, the sum of the per-monitor counts above.
        new StorageSMIPoller().collectData(new Vector());
        assertEquals(34, rows("SELECT ID FROM StoragePolledData").size());
    }

    @Test
    void capacityPollConvertsTheStoredCapacityToGigabytesAndSkipsAnUnmanagedArray() throws Exception {
        host("discover", primera("3pardata"));
        // Each stored TB value is multiplied by 1024 to give GB, as in 10.470703125 * 1024 = 10722
        // and 5.41796875 * 1024 = 5548. Utilization is used over configured: 5548 / 10722 * 100 =
        // 51.74407759746315.
        host("capacity", ARRAY, "RAID_CAPACITY", "RAID_CONFIGURED_CAPACITY", "RAID_USED_CAPACITY", "RAID_FREE_CAPACITY", "Capacity Utilization");
        // 10.470703125 TB raw and configured, 5.41796875 TB used, 5.052734375 TB free
        assertEquals(List.of("RAID_CAPACITY 10722", "RAID_CONFIGURED_CAPACITY 10722", "RAID_USED_CAPACITY 5548", "RAID_FREE_CAPACITY 5174",
                "Capacity Utilization 51.74407759746315"), rows("SELECT MONITOR, POLLEDVALUE FROM StoragePolledData ORDER BY ID"));
        // a full array
        RelationalAPI.getInstance().execute("UPDATE Raid SET USED_CAPACITY = CONFIG_CAPACITY");
        host("capacity", ARRAY, "Capacity Utilization");
        // Ordered by ID, the earlier utilization row is still there, and the new one follows it.
        assertEquals(List.of("51.74407759746315", "100.0"), rows("SELECT POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'Capacity Utilization' ORDER BY ID"));
        // a configured capacity without a value: the used capacity is still stored
        RelationalAPI.getInstance().execute("UPDATE Raid SET CONFIG_CAPACITY = NULL");
        host("capacity", ARRAY, "RAID_CONFIGURED_CAPACITY", "RAID_USED_CAPACITY");
        // The used capacity is now 10722 because the update above copied the configured capacity
        // into it.
        assertEquals(List.of("RAID_USED_CAPACITY 10722"), rows("SELECT MONITOR, POLLEDVALUE FROM StoragePolledData ORDER BY ID DESC LIMIT 1"));
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        ManagedObject mo = topo.getByName(ARRAY);
        Properties unmanaged = new Properties();
        unmanaged.setProperty("managed", "false");
        // The array is marked unmanaged through the topology API before the next capacity command.
        mo.setProperties(unmanaged);
        topo.updateObject(mo, true, true);
        host("capacity", ARRAY, "RAID_CAPACITY");
        // The seven rows trace to five from the first capacity command, one from the full-array
        // run and one from the run with no configured capacity. So the configured monitor stored
        // nothing in that run, and the unmanaged array stored nothing at all.
        assertEquals(7, rows("SELECT ID FROM StoragePolledData").size());
    }

    @Test
    void deviceTemplatesLeaveTheDeprecatedOnesOut() {
        Map templates = StorageApiDBUtil.getDeviceTemplates();
        List raid = (List) templates.get("raid");
        assertTrue(raid.contains("HPE Primera"));
        // Deprecated templates are left out of the raid list, as EMC Symmetrix is here.
        assertFalse(raid.contains("EMC Symmetrix"));
        // providerMap maps a template name to its provider type, which is StorageAPI for the
        // Primera.
        assertEquals("StorageAPI", ((Map) templates.get("providerMap")).get("HPE Primera"));
    }
}
