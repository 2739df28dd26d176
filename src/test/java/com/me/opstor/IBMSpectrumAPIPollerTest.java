/*
 * Checks against a stub device that a system added through discover is polled by the poller its
 * model names, and that the values land in StoragePolledData. start, host, arrayFile and rows come
 * from StorageTestSupport. The device starts once for the class, and each test adds the system
 * itself. One test checks routing, rows per monitor, per-node statistics, failing states and
 * utilization, and the other checks that bad credentials store nothing.
 */
package com.me.opstor;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.poll.PolledData;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageTestSupport;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The IBM Spectrum Virtualize system of stubs/devices: added by the host's plain discover, then polled
class IBMSpectrumAPIPollerTest extends StorageTestSupport {
    @BeforeAll
    static void startDevice() throws Exception {
        device = start("ibm-spectrum");
    }

    static void addSystem(String password) throws Exception {
        // Describes the system to the host's discover command; only the password differs between
        // tests.
        host("discover", arrayFile("spectrum", device, "38", "spectrum-api", "superuser", password, "name", "flash01"));
    }

    @Test
    void pollStoresTheValuesOfTheMonitorsThroughThePollerOfTheModel() throws Exception {
        addSystem("Flash#2024");
        // getMODetailsForSMI must find flash01 from a single polled data item and carry the poller
        // class name given for its model.
        assertEquals(IBMSpectrumAPIPoller.class.getName(), StorageAPIUtil.getInstance().getMODetailsForSMI(
                new Vector<>(List.of(new PolledData("CPU_Utilization", "flash01")))).getProperty("PollerName"));
        // NO_SUCH_MONITOR is asked for as well; the counts below hold no row for it while the
        // others still store theirs.
        host("poll", "flash01", "CPU_Utilization", "Volume_ResponseTime", "Drive_IOPS", "Storagepool_Utilization", "Storage_StoragePool_Status",
                "Storage_Volume_Status", "Storage_DISK_Status", "Storage_Port_Status", "NO_SUCH_MONITOR");
        // Rows per monitor, one per instance, grouped and sorted by monitor name.
        assertEquals(List.of("CPU_Utilization 2", "Drive_IOPS 2", "Storage_DISK_Status 4", "Storage_Port_Status 4", "Storage_StoragePool_Status 2",
                "Storage_Volume_Status 3", "Storagepool_Utilization 2", "Volume_ResponseTime 2"), rows("SELECT MONITOR, COUNT(*) FROM StoragePolledData GROUP BY 1 ORDER BY 1"));
        // each monitor takes its own statistic of lsnodestats, per node
        assertEquals(List.of("CPU_Utilization 23", "Drive_IOPS 3960", "Volume_ResponseTime 0.42"),
                rows("SELECT MONITOR, POLLEDVALUE FROM StoragePolledData WHERE INSTANCE = 'node1' ORDER BY 1"));
        // Only failing states are selected, so each status monitor must report its own failing
        // instance under that instance's name or id.
        assertEquals(List.of("3 degraded", "500507680C120A21 inactive_unconfigured", "Pool1 degraded", "vdisk_backup offline"),
                rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE POLLEDVALUE IN ('degraded', 'offline', 'inactive_unconfigured') ORDER BY 1"));
        // Pool0: 512.00GB of 2.00TB, Pool1: 3.00TB of 4.00TB
        assertEquals(List.of("Pool0 25.0", "Pool1 75.0"), rows("SELECT INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONITOR = 'Storagepool_Utilization' ORDER BY 1"));
    }

    @Test
    void aWrongPasswordYieldsNoValues() throws Exception {
        // With a wrong password not even some of the monitors may store a row.
        addSystem("wrong");
        host("poll", "flash01", "CPU_Utilization", "Storage_Volume_Status");
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM StoragePolledData"));
    }
}
