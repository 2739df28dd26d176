/*
 * Runs a backup appliance, started once for the class, through the host's discover, status and
 * poll commands, then checks the database rows each command leaves. Every test builds its
 * credential file with storeOnce and runs the command against the one shared device. The status
 * and poll tests discover first, because both commands act on the array record that discovery
 * stores. Results come back from rows as space-joined column values, sorted by each query so the
 * expected lists are stable.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PolledData;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The HPE StoreOnce appliance of stubs/devices, discovered, status-polled and polled through the example host
class HPEStoreOnceTest extends StorageTestSupport {
    /**
     * Managed object name of the array; port managed objects are named with a "." and this name
     * after the port name, as the RAIDPort query below checks.
     */
    static final String ARRAY = "storeonce-bk01_127.0.0.1";
    /**
     * The device is started once and shared by every test in the class, so no test may change how
     * it answers.
     */
    @BeforeAll
    static void startDevice() throws Exception {
        device = start("hpe-storeonce");
    }

    /**
     * Credential file for model id "32"; only the password varies, so the correct one discovers
     * and any other must be refused.
     */
    static String storeOnce(String password) throws Exception {
        return arrayFile("storeonce", device, "32", "storeonce-api", "Admin", password);
    }

    @Test
    void discoverStoresTheApplianceWithItsComponents() throws Exception {
        host("discover", storeOnce("St0re0nce!"));
        assertEquals(List.of("DISK 4", "RAIDController 2", "RAIDPort 2"), children(ARRAY));
        assertEquals(List.of("Drive Enclosure 1", "Drive Enclosure 2"), rows("SELECT CHASSIS_NAME FROM STORAGECHASSIS ORDER BY 1"));
        // Three hardware rows for each of the types 2, 3 and 4.
        assertEquals(List.of("2 3", "3 3", "4 3"), rows("SELECT HARDWARETYPEID, COUNT(*) FROM STORAGEHARDWAREDETAILS GROUP BY 1 ORDER BY 1"));
        // Three volumes, which the pool query further down splits two and one, each pool reporting
        // 43980465111040 bytes, that is 40 × 1024^4 = 40 TiB.
        assertEquals(List.of("Volume 1", "Volume 2", "Volume 3"), rows("SELECT VOLUME_NAME FROM STORAGEVOLUMEINFO ORDER BY 1"));
        assertEquals(List.of("50:01:43:80:12:0A:4B:00", "50:01:43:80:12:0A:4B:02"), rows("SELECT PORT_WWN FROM STORAGEPORTWWN ORDER BY 1"));
        assertEquals(List.of("FC Port 1.storeonce-bk01_127.0.0.1", "FC Port 2.storeonce-bk01_127.0.0.1"), rows("SELECT NAME FROM ManagedObject WHERE TYPE = 'RAIDPort' ORDER BY 1"));
        // the drives hang under their enclosures
        assertEquals(List.of("4 Drive Enclosure 2"), rows("SELECT d.PARENTCOMPONENTID, c.CHASSIS_NAME FROM StorageDiskDetails d"
                + " JOIN STORAGECHASSIS c ON c.ID = d.PARENTCOMPONENTDETAILID WHERE d.HEALTH_STATE = 'FAILED'"));
        // raw = 80 TiB configured + 20 TiB unconfigured storage
        assertEquals(List.of("4 100.0 80.0 30.0 50.0"), rows("SELECT NO_OF_DRIVES, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid"));
        // a pool holds the capacity of its volumes
        assertEquals(List.of("Pool 1 43980465111040 2", "Pool 2 43980465111040 1"), rows("SELECT POOL_NAME, TOTAL_CAPACITY, NO_OF_VOLUMES FROM STORAGEPOOLDETAILS ORDER BY 1"));
    }

    @Test
    void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        refused(storeOnce("wrong"));
        assertEquals(List.of("0 0"), rows("SELECT (SELECT COUNT(*) FROM ManagedObject), (SELECT COUNT(*) FROM Raid)"));
    }

    @Test
    void statusPollMapsTheComponentStatesIntoTheSummaries() throws Exception {
        host("discover", storeOnce("St0re0nce!"));
        // Discovery writes summaries too, so they are cleared here and only the rows the status
        // poll writes are left to check.
        RelationalAPI.getInstance().execute("DELETE FROM StorageStatusSummary");
        // In each summary row the total is online + offline + unconfigured, for example component
        // 5: 9 = 7 + 1 + 1.
        host("status", ARRAY);
        // OK online; DEGRADED and FAILED offline; UNKNOWN unconfigured; a port is online when its initiator is
        assertEquals(List.of("1 2 1 1 0", "2 2 1 1 0", "4 2 1 1 0", "5 9 7 1 1", "7 4 3 1 0", "8 2 1 1 0", "9 3 2 1 0"),
                rows("SELECT COMPONENTID, TOTAL_COMPONENT, ONLINE_COMPONENT, OFFLINE_COMPONENT, UNCONFIGURED_COMPONENT FROM StorageStatusSummary ORDER BY 1"));
    }

    @Test
    void pollStoresTheCatalystStoreAndStatusMonitors() throws Exception {
        host("discover", storeOnce("St0re0nce!"));
        // The poller is resolved from the array's stored record, so this shows discovery tied the
        // array to the catalyst-store poller class.
        assertEquals(HPEStorOnceAPIPoller.class.getName(), StorageAPIUtil.getInstance().getMODetailsForSMI(
                new Vector<>(List.of(new PolledData("CATALYST_ITEMS", ARRAY)))).getProperty("PollerName"));
        // NO_SUCH_MONITOR is passed on purpose: it yields no rows and does not stop the other
        // monitors. Byte values come back in GB of 1024^3 bytes, so 8192.0 is 8 × 1024^4 bytes and
        // 102400.0 is 100 × 1024^4 bytes.
        host("poll", ARRAY, "CATALYST_DEDUPE_RATIO", "CATALYST_DISK_USED", "CATALYST_USER_DATA", "CATALYST_ITEMS", "Storage_CatalystStore_Status",
                "Storage_Volume_Status", "Storage_StoragePool_Status", "Storage_DISK_Status", "NO_SUCH_MONITOR");
        // One row per polled instance, with nothing for the unknown monitor.
        assertEquals(List.of("CATALYST_DEDUPE_RATIO 3", "CATALYST_DISK_USED 3", "CATALYST_ITEMS 3", "CATALYST_USER_DATA 3", "Storage_CatalystStore_Status 3",
                "Storage_DISK_Status 4", "Storage_StoragePool_Status 2", "Storage_Volume_Status 3"), rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData GROUP BY 1 ORDER BY 1"));
        // bytes are stored as GB (1024^3 bytes)
        assertEquals(List.of("CATALYST_DEDUPE_RATIO 12.4", "CATALYST_DISK_USED 8192.0", "CATALYST_ITEMS 1520", "CATALYST_USER_DATA 102400.0", "Storage_CatalystStore_Status Online"),
                rows("SELECT MONITOR, POLLEDVALUE FROM StoragePolledData WHERE INSTANCE = 'VeeamStore' ORDER BY 1"));
        // Only instances in a failing or degraded state, one of each kind.
        assertEquals(List.of("Box 2 Bay 2 FAILED", "Pool 2 DEGRADED", "Volume 3 DEGRADED"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE POLLEDVALUE IN ('FAILED', 'DEGRADED') ORDER BY 1"));
    }
}
