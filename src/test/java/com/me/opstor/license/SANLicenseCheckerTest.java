/*
 * Exercises SANLicenseChecker's licence state and its disk and device counts over a small
 * inventory that is rebuilt before each test. The inventory is written through TopoAPI into the
 * tables that devices() clears. With no licence present, the expiry, enabled state and remaining
 * days all take their refused values. The other tests cover the date arithmetic, the managed and
 * unmanaged split, the licence-view filters and the stored addon setting.
 */
package com.me.opstor.license;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SANLicenseCheckerTest {
    /**
     * The checker is a singleton shared by all tests; only the last test changes a stored setting,
     * and it sets it back before it ends.
     */
    private final SANLicenseChecker checker = SANLicenseChecker.getInstance();

    /**
     * Takes alternating keys and values, so the argument count must be even; the last key would
     * otherwise have no value to read.
     */
    static void add(String... keyValues) throws Exception {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        ManagedObject mo = new ManagedObject();
        mo.setProperties(props);
        ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
    }

    @BeforeEach
    void devices() throws Exception {
        RelationalAPI db = RelationalAPI.getInstance();
        // Emptying the three tables keeps objects added by an earlier test out of the counts.
        db.execute("DELETE FROM ManagedObject");
        db.execute("DELETE FROM OpManagerObject");
        db.execute("DELETE FROM ManagedObjectProps");
        add("name", "primera", "type", "HPE Primera", "category", "RAID");
        add("name", "primera_d1", "type", "DISK", "parentKey", "primera");
        add("name", "primera_d2", "type", "DISK", "parentKey", "primera");
        // 'spare' is unmanaged but in state 5, and the counts still include its disk; 'retired' is
        // unmanaged with no state, and only the count over all devices includes it.
        add("name", "spare", "type", "Dell PowerVault MD", "category", "RAID", "managed", "false", "state", "5");
        add("name", "spare_d1", "type", "DISK", "parentKey", "spare", "managed", "false", "state", "5");
        add("name", "retired", "type", "Dell PowerVault MD", "category", "RAID", "managed", "false");
        add("name", "retired_d1", "type", "DISK", "parentKey", "retired", "managed", "false");
        // The tape library has no disks, yet the managed split and the licence view each count it
        // as one unit.
        add("name", "tape", "type", "Tape", "category", "TapeLibrary");
    }

    @Test
    void licenceIsRefused() {
        assertNull(checker.getAddonExpiryDate());
        assertFalse(checker.isAddonEnabled());
        // -1 is the refused value for remaining days.
        assertEquals(-1, checker.getStorageAddonRemainingDays());
        assertEquals(false, checker.enableStorageAddOn(null).get("registered"));
    }

    @Test
    void remainingDaysOfAGivenDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The date ten days ahead is formatted without a time of day, so the whole-day difference
        // can come out as 9 or 10 depending on when the test runs.
        long days = checker.getStorageAddonRemainingDays(format.format(new Date(System.currentTimeMillis() + 10L * 86400000)));
        assertTrue(days == 10 || days == 9, "days " + days);
        // A past date, unparsable text and null all give -1.
        assertEquals(-1, checker.getStorageAddonRemainingDays("2001-01-01"));
        assertEquals(-1, checker.getStorageAddonRemainingDays("someday"));
        assertEquals(-1, checker.getStorageAddonRemainingDays(null));
    }

    @Test
    void disksOfManagedAndState5DevicesCount() throws Exception {
        // 3 is primera's two disks plus spare's one; retired's disk is left out.
        assertEquals(3, checker.getCountOfAddedDisks());
        Map<String, Long> managed = checker.getStorageDeviceDiskCount(true);
        assertEquals(Map.of("primera", 2L, "spare", 1L), managed);
        Map<String, Long> all = checker.getStorageDeviceDiskCount(false);
        assertEquals(Map.of("primera", 2L, "spare", 1L, "retired", 1L), all);
    }

    @Test
    void managedSplitCountsDisksAndTapeLibraries() throws Exception {
        // Adds a third, unmanaged disk under primera.
        add("name", "primera_d3", "type", "DISK", "parentKey", "primera", "managed", "false");
        Map<String, Long> split = checker.getManagedDiskMap();
        // primera's unmanaged disk makes its row UnManaged; the tape library counts as one
        assertEquals(2L + 1 + 1, split.get("Managed"));
        // 1 + 1 is the new unmanaged disk and retired's disk, while spare's state-5 disk stays on
        // the Managed side.
        assertEquals(1L + 1, split.get("UnManaged"));
    }

    @Test
    void licenceViewFilters() {
        // With no filters the view has three rows, one of them the tape library; the RAID filter
        // below narrows this to two.
        List<Map<String, String>> all = checker.getStorageManagedDeviceForLicenseView(null, null);
        assertEquals(3, all.size());
        List<Map<String, String>> raid = checker.getStorageManagedDeviceForLicenseView("RAID", null);
        assertEquals(2, raid.size());
        // The first argument is a comma-separated list of categories and the second matches the
        // type text regardless of case, so 'powervault' matches spare alone and retired stays out.
        List<Map<String, String>> byType = checker.getStorageManagedDeviceForLicenseView("RAID,TapeLibrary", "powervault");
        assertEquals(1, byType.size());
        assertEquals("spare", byType.get(0).get("name"));
        // diskCount is stored as a Long in a map typed with String values, so the map is read raw.
        assertEquals(1L, ((Map) byType.get(0)).get("diskCount"));
        List<Map<String, String>> tape = checker.getStorageManagedDeviceForLicenseView("TapeLibrary", null);
        // A tape library reports a disk count of 1.
        assertEquals(1L, ((Map) tape.get(0)).get("diskCount"));
    }

    @Test
    void editEnableStorageAddonStoresTheSetting() throws Exception {
        // The setting is written to SystemSettings under EnableStorageInfoMessage as the text
        // 'true'.
        checker.editEnableStorageAddon(true);
        try (ResultSet rs = NmsUtil.relapi.getPreparedStatement("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'EnableStorageInfoMessage'").executeQuery()) {
            assertTrue(rs.next());
            assertEquals("true", rs.getString(1));
        }
        // Sets the value back so that later tests see the setting off.
        checker.editEnableStorageAddon(false);
    }
}
