/*
 * Lookup tables that turn the numeric codes a device API returns as strings into readable names,
 * or, for port protocol, into a numeric port type. Two further tables tell a statistics reader
 * which member of a sample, and which field inside it, hold each monitor's value. The code tables
 * are built once at class load through the map helper and are mutable HashMaps shared by every
 * caller, while the two statistics tables come from Map.of and List.of and so reject changes.
 * Codes are compared as strings, so a caller holding a number must convert it first, e.g. "3" and
 * not 3.
 */
package com.me.opstor.utils.storageapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members, used without an instance.
 */
public class HPEPrimeraConstants {

    // a lookup map from a device API's codes and values given in pairs (HashMap: unknown and null codes give null)
    static <V> Map<String, V> map(Object... codesAndValues) {
        Map<String, V> map = new HashMap<>();
        // Steps two at a time: index i is the code and i + 1 its value; an odd count of arguments
        // throws ArrayIndexOutOfBoundsException on the last code, and a repeated code keeps the
        // later value.
        for (int i = 0; i < codesAndValues.length; i += 2) {
            // The cast to V is unchecked, so a value of another type only fails with
            // ClassCastException where a caller reads it as V, while a code that is not a String
            // fails here.
            map.put((String) codesAndValues[i], (V) codesAndValues[i + 1]);
        }
        return map;
    }

    // port protocol -> the add-on's port type (4 FC, 9 iSCSI, 6 FCoE, 2 Ethernet, 3 SAS, 1 other)
    public static final Map<String, Long> PORT_PROTOCOL = map("1", 4L, "2", 9L, "3", 6L, "4", 2L, "5", 3L, "6", 1L);

    public static final Map<String, String> PORT_MODE = map("1", "SUSPENDED", "2", "TARGET", "3", "INITIATOR", "4", "PEER");

    public static final Map<String, String> PORT_LINKSTATE = map("1", "CONFIG_WAIT", "2", "ALPA_WAIT", "3", "LOGIN_WAIT", "4", "READY", "5", "LOSS_SYNC", "6", "ERROR_STATE",
            "7", "XXX", "8", "NONPARTICIPATE", "9", "COREDUMP", "10", "OFFLINE", "11", "FWDEAD", "12", "IDLE_FOR_RESET",
            "13", "DHCP_IN_PROGRESS", "14", "PENDING_RESET", "15", "NEW", "16", "DISABLED", "17", "DOWN", "18", "FAILED", "19", "PURGING");

    public static final Map<String, String> PORT_CONNECTIONTYPE = map("1", "HOST", "2", "DISK", "3", "FREE", "4", "IPORT", "5", "RCFC", "6", "PEER", "7", "RCIP", "8", "ISCSI", "9", "CNA", "10", "FS");

    /**
     * Code 3 means NEW here and 4 FAILED, unlike CPG_STATE where 3 is FAILED, so the two tables
     * cannot stand in for each other.
     */
    public static final Map<String, String> DISK_STATE = map("1", "NORMAL", "2", "DEGRADED", "3", "NEW", "4", "FAILED", "99", "UNKNOWN");

    public static final Map<String, String> DISK_TYPE = map("1", "FC", "2", "NL", "3", "SSD", "4", "SCM", "5", "QLC");

    public static final Map<String, String> DISK_MEDIATYPE = map("1", "MAGNETIC", "2", "SLC", "3", "MLC", "4", "cMLC", "99", "UNKNOWN");

    public static final Map<String, String> DISK_CONNECTIONTYPE = map("1", "FC", "2", "SATA", "3", "SAS", "4", "NVMe", "99", "UNKNOWN");

    // state of CPGs and of volumes (the same WSAPI codes)
    public static final Map<String, String> CPG_STATE = map("1", "NORMAL", "2", "DEGRADED", "3", "FAILED", "99", "UNKNOWN");

    // volume copyType
    public static final Map<String, String> VOLUME_TYPE = map("1", "BASE", "2", "PHYSICAL_COPY", "3", "VIRTUAL_COPY");

    /**
     * Codes 3 and 4 are OFF and NA here but NA and OFF in the deduplication table, so each state
     * needs its own table.
     */
    public static final Map<String, String> VOLUME_COMPRESSION_STATE = map("1", "YES", "2", "NO", "3", "OFF", "4", "NA");

    public static final Map<String, String> VOLUME_DEDUPLICATION_STATE = map("1", "YES", "2", "NO", "3", "NA", "4", "OFF");

    /**
     * Unknown is code 5 here, not the 99 used by the disk and CPG tables.
     */
    public static final Map<String, String> VOLUME_PROVISIONING_TYPE = map("1", "FULL", "2", "TPVV", "3", "SNP", "4", "PEER", "5", "UNKNOWN", "6", "TDVV", "7", "DDS");

    public static final Map<String, String> VLUN_TYPE = map("1", "EMPTY", "2", "PORT", "3", "HOST", "4", "MATCHED_SET", "5", "HOST_SET");

    // system reporter statistics: the member of a sample that holds each monitor's value
    public static final Map<String, List<String>> DATACOLLECTOR_TYPE = Map.of(
            "IO", List.of("READ_PORT_IO", "WRITE_PORT_IO", "TOTAL_PORT_IO",
                    "StorageAPI_Disk Reads/sec", "StorageAPI_Disk Writes/sec", "TOTAL_DISK_IO",
                    "Lun_ReadIO", "Lun_WriteIO", "TOTAL_LUN_IO"),
            "KBytes", List.of("READ_PORT_KBYTES", "WRITE_PORT_KBYTES", "TOTAL_PORT_KBYTES",
                    "READ_DISK_Kbytes", "WRITE_DISK_Kbytes", "TOTAL_DISK_Kbytes",
                    "Lun_Reads", "Lun_Writes", "TOTAL_LUN_Kbytes"),
            "serviceTimeMS", List.of("TOTAL_PORT_SERVICETIME", "TOTAL_DISK_ResponseTime", "Lun_IOResponseTime"),
            "IOSizeKB", List.of("TOTAL_PORT_IOSIZE", "TOTAL_DISK_IOSIZE", "TOTAL_LUN_IOSIZE"),
            "queueLength", List.of("PORT_queueLength", "Disk_QUEUELENGTH", "Lun_QUEUELENGTH"));

    // the field read inside that member (queueLength is a plain number and needs none)
    public static final Map<String, List<String>> DATAMONITOR_TYPE = Map.of(
            "read", List.of("READ_PORT_IO", "READ_PORT_KBYTES",
                    "StorageAPI_Disk Reads/sec", "READ_DISK_Kbytes",
                    "Lun_ReadIO", "Lun_Reads"),
            "write", List.of("WRITE_PORT_IO", "WRITE_PORT_KBYTES",
                    "StorageAPI_Disk Writes/sec", "WRITE_DISK_Kbytes",
                    "Lun_WriteIO", "Lun_Writes"),
            "total", List.of("TOTAL_PORT_IO", "TOTAL_PORT_KBYTES", "TOTAL_PORT_SERVICETIME", "TOTAL_PORT_IOSIZE",
                    "TOTAL_DISK_IO", "TOTAL_DISK_Kbytes", "TOTAL_DISK_ResponseTime", "TOTAL_DISK_IOSIZE",
                    "TOTAL_LUN_IO", "TOTAL_LUN_Kbytes", "Lun_IOResponseTime", "TOTAL_LUN_IOSIZE"));
}
