/*
 * Starts four SMI-S device servers once for the class and checks what the host stores when it
 * discovers an array through each one and then polls it. The static devices list holds the servers
 * in DEVICES order, so the first argument of poll picks one by index: 0 Hitachi, 1 Fujitsu, 2
 * Huawei, 3 Symmetrix. poll writes a properties file, runs the host's discover and then its poll
 * for the given monitors, and reads back the rows stored under the array's name. Discover has to
 * come first, since poll looks the array up by that name. The inherited per-test emptying of the
 * tables means each test sees only the rows of its own polls.
 */
package com.me.opstor.utils.storageapi;

import static org.junit.jupiter.api.Assertions.*;

import devices.DeviceServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Hitachi VSP, Fujitsu ETERNUS, Huawei OceanStor and a Symmetrix through EMC's provider: added by the
// host's plain discover, then polled through StorageSMIPoller and the model's poller
class SMIPollerTest extends StorageTestSupport {
    /**
     * The position of each name here is the index that poll's device argument uses, so reordering
     * it pairs the tests' models and credentials with the wrong server.
     */
    static final String[] DEVICES = {"hitachi-vsp", "fujitsu-eternus", "huawei-oceanstor-smis", "emc-symmetrix-smis"};
    static final List<DeviceServer> devices = new ArrayList<>();
    @BeforeAll
    static void startDevices() throws Exception {
        for (String device : DEVICES) {
            devices.add(start(device));
        }
    }

    // adds the array of the device's provider under the name, then polls the monitors: MONITOR INSTANCE VALUE, in order
    static List<String> poll(int device, String model, String name, String user, String password, String... monitors) throws Exception {
        // The name is both the file name and the name key, so the array is stored under it and the
        // poll and query below find it; the credential is named after it with -smis appended.
        host("discover", arrayFile(name, devices.get(device), model, name + "-smis", user, password, "name", name));
        // The array starts with two arguments, the command and the array's name, followed by the
        // monitors, so three monitors make an array of five.
        String[] args = new String[monitors.length + 2];
        args[0] = "poll";
        args[1] = name;
        System.arraycopy(monitors, 0, args, 2, monitors.length);
        host(args);
        // ORDER BY 1 sorts the whole concatenated rows, so expected lists are alphabetical by
        // monitor and then by instance, not in the order the monitors were given.
        return rows("SELECT MONITOR || ' ' || INSTANCE || ' ' || POLLEDVALUE FROM StoragePolledData WHERE MONAME = '" + name + "' ORDER BY 1");
    }

    @Test
    void hitachiVspIsPolledThroughItsProvider() throws Exception {
        // Status monitors store the provider's state text as the value, such as Lost Communication
        // for the second port.
        assertEquals(List.of("SMI_Controller Throughput CTL1 445000000", "SMI_Controller Throughput CTL2 445000000", "SMI_Storagepool_Utilization DP_Pool_0 70.0",
                "SMI_Storagepool_Utilization DP_Pool_1 25.0", "Storage_SMI_Port_Status CL1-A OK", "Storage_SMI_Port_Status CL2-A Lost Communication"),
                poll(0, "42", "vsp-g370", "maintenance", "raid-maintenance", "SMI_Controller Throughput", "SMI_Storagepool_Utilization", "Storage_SMI_Port_Status"));
        // This repeats the poll with a wrong password under a new name. poll has to return
        // normally to reach its query, and the empty list shows that nothing was stored for that
        // name.
        assertEquals(List.of(), poll(0, "42", "vsp-wrong", "maintenance", "wrong", "SMI_Controller Throughput", "Storage_SMI_Port_Status"));
    }

    @Test
    void fujitsuEternusIsPolledThroughItsProvider() throws Exception {
        assertEquals(List.of("SMI_Disk_KBytesRead CE-Disk#0 1000000000", "SMI_Disk_KBytesRead CE-Disk#1 1000000000", "Storage_SMI_DISK_Status CE-Disk#0 OK",
                "Storage_SMI_DISK_Status CE-Disk#1 OK", "Storage_SMI_DISK_Status CE-Disk#2 Error", "Storage_SMI_Powersupply_Status CE-PSU#0 OK",
                "Storage_SMI_Powersupply_Status CE-PSU#1 Error"),
                poll(1, "43", "eternus-dx100", "root", "root", "SMI_Disk_KBytesRead", "Storage_SMI_DISK_Status", "Storage_SMI_Powersupply_Status"));
        assertEquals(List.of(), poll(1, "43", "eternus-wrong", "root", "wrong", "SMI_Disk_KBytesRead", "Storage_SMI_DISK_Status"));
    }

    @Test
    void huaweiOceanStorIsPolledThroughItsProvider() throws Exception {
        assertEquals(List.of("SMI_Volume_IOPS lun_erp 370000000", "SMI_Volume_IOPS lun_mail 150000000", "Storage_SMI_Volume_Status lun_erp OK",
                "Storage_SMI_Volume_Status lun_mail Degraded"),
                poll(2, "44", "oceanstor-5300", "admin", "Admin@storage", "SMI_Volume_IOPS", "Storage_SMI_Volume_Status"));
        assertEquals(List.of(), poll(2, "44", "oceanstor-wrong", "admin", "wrong", "SMI_Volume_IOPS", "Storage_SMI_Volume_Status"));
    }

    @Test
    void symmetrixIsPolledThroughEmcsProviderWithItsStatusPoll() throws Exception {
        // Symmetrix statistics have no ElementName: they go by InstanceID; the two arrays' components by their array too, volume 01A2B on both
        assertEquals(List.of("SMI_Port_IOPS SYMMETRIX-+-000196800789-+-FA-7E-+-0 430000000", "SMI_Port_IOPS SYMMETRIX-+-000196800789-+-FA-8E-+-0 430000000",
                "Storage_SMI_Port_Status SYMMETRIX--000196800789_FA-7E:0 OK", "Storage_SMI_Port_Status SYMMETRIX--000196800789_FA-8E:0 Stopped",
                "Storage_SMI_Port_Status SYMMETRIX--000196800790_FA-7E:0 Stopped", "Storage_SMI_Volume_Status SYMMETRIX--000196800789_01A2B OK",
                "Storage_SMI_Volume_Status SYMMETRIX--000196800789_01A2C OK", "Storage_SMI_Volume_Status SYMMETRIX--000196800790_01A2B Degraded"),
                poll(3, "41", "vmax-20k", "admin", "#1Password", "SMI_Port_IOPS", "Storage_SMI_Port_Status", "Storage_SMI_Volume_Status"));
        assertEquals(List.of(), poll(3, "41", "vmax-wrong", "admin", "wrong", "SMI_Port_IOPS", "Storage_SMI_Port_Status"));
    }

    @Test
    void sharedRulesOfTheSmisPollers() throws Exception {
        // Seven monitors are drawn from different makers' lists on the Huawei provider. The array
        // utilization expected below is used over total with the primordial pool left out: (12 +
        // 2) / (16 + 8) * 100 = 58.333333333333336.
        List<String> values = poll(2, "44", "oceanstor-5300", "admin", "Admin@storage", "SMI_Storage Throughput", "SMI_Port_IOPS",
                "SMI_Array_Capacity_Utilization", "SMI_Storagepool_Utilization", "Storage_SMI_Array_Status", "Storage_SMI_DISK_Health_Status", "NO_SUCH_MONITOR");
        // statistics by ElementType: 2 the array, 6 front-end ports
        assertTrue(values.containsAll(List.of("SMI_Storage Throughput OceanStor 5300 V5 520000000", "SMI_Port_IOPS CTE0.A.IOM0.P0 265000000")));
        // the array's capacity leaves the primordial pool out: 12 of 16 TB and 2 of 8 TB used; each pool counts
        assertTrue(values.containsAll(List.of("SMI_Array_Capacity_Utilization OceanStor 5300 V5 58.333333333333336", "SMI_Storagepool_Utilization DiskDomain001 80.0")));
        assertTrue(values.containsAll(List.of("Storage_SMI_Array_Status OceanStor 5300 V5 OK", "Storage_SMI_DISK_Health_Status CTE0.0 OK")));
        // The six rows checked above are only part of the result. This count fixes the total, so
        // any extra row, from NO_SUCH_MONITOR or another monitor, fails here.
        assertEquals(10, values.size());
        // the credential's namespace replaces the maker's
        host("discover", arrayFile("ns", devices.get(0), "42", "vsp-ns", "maintenance", "raid-maintenance", "name", "vsp-ns", "namespace", "root/emc"));
        host("poll", "vsp-ns", "SMI_Controller Throughput");
        // The same device and credentials were polled under the maker's namespace in the Hitachi
        // test, so an empty table here shows that the namespace key from the file was used
        // instead.
        assertEquals(List.of(), rows("SELECT ID FROM StoragePolledData WHERE MONAME = 'vsp-ns'"));
    }
}
