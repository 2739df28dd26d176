package com.me.opstor.constants;

// Column OIDs of the Data Domain MIB (DATA-DOMAIN-MIB, enterprise 19746) that the Data Domain
// discovery walks, each list in the order the fields are read
public class StorageSNMPOID {

    // enclosureListTable: number, model, serial number, index (its place in the list)
    public static final String[] DATADOMAIN_ENCLOSURE_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.17.1.1.1.2", ".1.3.6.1.4.1.19746.1.17.1.1.1.3", ".1.3.6.1.4.1.19746.1.17.1.1.1.4",
        ".1.3.6.1.4.1.19746.1.17.1.1.1.1"};

    // systemPortsTable: port, connection type, link speed, hardware address
    public static final String[] DATADOMAIN_STORAGEPORTS_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.13.3.1.1.2", ".1.3.6.1.4.1.19746.1.13.3.1.1.3", ".1.3.6.1.4.1.19746.1.13.3.1.1.4",
        ".1.3.6.1.4.1.19746.1.13.3.1.1.6"};

    // diskPropertiesTable: enclosure, disk index, model, firmware, serial number, capacity, state
    public static final String[] DATADOMAIN_DISK_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.6.1.1.1.1", ".1.3.6.1.4.1.19746.1.6.1.1.1.2", ".1.3.6.1.4.1.19746.1.6.1.1.1.4",
        ".1.3.6.1.4.1.19746.1.6.1.1.1.5", ".1.3.6.1.4.1.19746.1.6.1.1.1.6", ".1.3.6.1.4.1.19746.1.6.1.1.1.7",
        ".1.3.6.1.4.1.19746.1.6.1.1.1.8"};

    // fileSystemSpaceTable: index, resource name, size, used, available (GiB), tier; then fileSystemStatus
    public static final String[] DATADOMAIN_FS_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.3.2.1.1.1", ".1.3.6.1.4.1.19746.1.3.2.1.1.3", ".1.3.6.1.4.1.19746.1.3.2.1.1.4",
        ".1.3.6.1.4.1.19746.1.3.2.1.1.5", ".1.3.6.1.4.1.19746.1.3.2.1.1.6", ".1.3.6.1.4.1.19746.1.3.2.1.1.9",
        ".1.3.6.1.4.1.19746.1.3.1.1"};

    // powerModuleTable: enclosure, module index, description, status
    public static final String[] DATADOMAIN_PS_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.1.1.1.1.1.1", ".1.3.6.1.4.1.19746.1.1.1.1.1.1.2", ".1.3.6.1.4.1.19746.1.1.1.1.1.1.3",
        ".1.3.6.1.4.1.19746.1.1.1.1.1.1.4"};

    // temperatureSensorTable: enclosure, sensor index, description, current value, status
    public static final String[] DATADOMAIN_TS_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.1.2.1.1.1.1", ".1.3.6.1.4.1.19746.1.1.2.1.1.1.2", ".1.3.6.1.4.1.19746.1.1.2.1.1.1.4",
        ".1.3.6.1.4.1.19746.1.1.2.1.1.1.5", ".1.3.6.1.4.1.19746.1.1.2.1.1.1.6"};

    // fanPropertiesTable: enclosure, fan index, description, level, status
    public static final String[] DATADOMAIN_FAN_ATTRIBUTES = {
        ".1.3.6.1.4.1.19746.1.1.3.1.1.1.1", ".1.3.6.1.4.1.19746.1.1.3.1.1.1.2", ".1.3.6.1.4.1.19746.1.1.3.1.1.1.4",
        ".1.3.6.1.4.1.19746.1.1.3.1.1.1.5", ".1.3.6.1.4.1.19746.1.1.3.1.1.1.6"};
}
