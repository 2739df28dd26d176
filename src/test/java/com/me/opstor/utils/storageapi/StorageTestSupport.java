package com.me.opstor.utils.storageapi;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.StorageHost;
import devices.DeviceServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Runs the example host on the test database, with the device stand-ins that a test class starts
// (device, the first), and reads the database back
public class StorageTestSupport {
    /**
     * This is set by classes with a single device. It is cleared after each class so that a
     * stopped server is not reused.
     */
    protected static DeviceServer device;
    /**
     * This holds every server that start() returned, whichever class keeps it, so stopDevices can
     * stop them all.
     */
    private static final List<DeviceServer> started = new ArrayList<>();
    /**
     * There is one directory per test class, shared by its tests. A file written under the same
     * name replaces the earlier one.
     */
    @TempDir
    protected static File dir;

    @BeforeEach
    protected void emptyTables() throws Exception {
        // The database outlives each test, so every test starts from empty tables.
        emptyDatabase();
    }

    // the device stand-in of stubs/devices/NAME.json on a free port, until the test class ends
    protected static DeviceServer start(String name) throws Exception {
        // Port 0 lets the system pick a port; arrayFile reads the real one back with getPort.
        DeviceServer server = DeviceServer.start("stubs/devices/" + name + ".json", 0);
        started.add(server);
        return server;
    }

    @AfterAll
    static void stopDevices() {
        started.forEach(DeviceServer::stop);
        started.clear();
        device = null;
    }

    // every table but the host's device templates and settings
    public static void emptyDatabase() throws Exception {
        RelationalAPI db = RelationalAPI.getInstance();
        // With integrity off, the tables can be emptied in any order.
        db.execute("SET REFERENTIAL_INTEGRITY FALSE");
        // Unquoted names appear in upper case in H2's schema. The kept tables hold the templates
        // and settings the host reads, which deviceTemplatesLeaveTheDeprecatedOnesOut needs.
        for (String table : rows("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"
                + " AND TABLE_NAME NOT IN ('SYSTEMSETTINGS', 'CATEGORYDEFINITION', 'DEVICEPACKAGE', 'DEVICEPACKAGETOCATEGORY', 'VENDORDETAILS', 'DEVICEPACKAGETOVENDOR')")) {
            db.execute("DELETE FROM " + table);
        }
        db.execute("SET REFERENTIAL_INTEGRITY TRUE");
    }

    // each row as its values joined by spaces
    public static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                // String.valueOf turns a null first column into "null", and append does the same
                // for later columns.
                StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(" ").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    // row count of every table
    public static Map<String, Integer> counts() throws Exception {
        Map<String, Integer> counts = new TreeMap<>();
        for (String table : rows("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
            // A TreeMap keeps the tables sorted, so a failing comparison lists them in name order.
            counts.put(table, Integer.parseInt(rows("SELECT COUNT(*) FROM " + table).get(0)));
        }
        return counts;
    }

    public static void host(String... args) throws Exception {
        // The host runs in this JVM on the same database, and whatever main throws reaches the
        // test.
        StorageHost.main(args);
    }

    // what the example host prints
    public static String printed(String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // stdout is restored in finally, so a host that throws does not leave output captured.
        System.setOut(new PrintStream(buffer, true));
        try {
            host(args);
        } finally {
            System.setOut(stdout);
        }
        return buffer.toString();
    }

    // a discover that the host refuses, storing nothing
    public static void refused(String file) {
        // Any exception type passes; only the message must match.
        assertEquals("connection refused: nothing stored", assertThrows(Exception.class, () -> host("discover", file)).getMessage());
    }

    // the managed objects under the array: TYPE COUNT
    public static List<String> children(String array) throws Exception {
        return rows("SELECT TYPE, COUNT(*) FROM ManagedObject WHERE PARENTKEY = '" + array + "' GROUP BY TYPE ORDER BY TYPE");
    }

    // a properties file for the host's discover of the array that a device stand-in serves (http on
    // 127.0.0.1) with the credential, then more keys and values
    public static String arrayFile(String name, DeviceServer server, String modelId, String credentialName, String username, String password,
            String... more) throws Exception {
        // The fixed keys come first. A key repeated in more replaces the fixed value, because
        // file() sets the keys in order.
        List<String> keyValues = new ArrayList<>(List.of("modelId", modelId, "ipAddress", "127.0.0.1", "credentialName", credentialName,
                "username", username, "password", password, "protocol", "http", "port", String.valueOf(server.getPort())));
        keyValues.addAll(List.of(more));
        return file(dir, name, keyValues.toArray(new String[0]));
    }

    // a properties file for the host's discover
    public static String file(File dir, String name, String... keyValues) throws Exception {
        Properties props = new Properties();
        // Keys and values come in pairs; an odd count leaves the last key without a value and
        // throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        File file = new File(dir, name + ".properties");
        try (OutputStream out = new FileOutputStream(file)) {
            // Properties.store escapes characters such as # and :, so a value like #1Password
            // reads back unchanged.
            props.store(out, null);
        }
        return file.getPath();
    }
}
