package com.me.opstor.utils.storageapi;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.StorageHost;
import devices.DeviceServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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

// Runs the example host on the test database, with a device stand-in that a test class starts
// (device), and reads the database back
public class StorageTestSupport {
    protected static DeviceServer device;
    @TempDir
    protected static File dir;

    @BeforeEach
    protected void emptyTables() throws Exception {
        emptyDatabase();
    }

    @AfterAll
    static void stopDevice() {
        if (device != null) {
            device.stop();
            device = null;
        }
    }

    // every table but the host's device templates and settings
    public static void emptyDatabase() throws Exception {
        RelationalAPI db = RelationalAPI.getInstance();
        db.execute("SET REFERENTIAL_INTEGRITY FALSE");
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
            counts.put(table, Integer.parseInt(rows("SELECT COUNT(*) FROM " + table).get(0)));
        }
        return counts;
    }

    public static void host(String... args) throws Exception {
        StorageHost.main(args);
    }

    // a properties file for the host's discover
    public static String file(File dir, String name, String... keyValues) throws Exception {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        File file = new File(dir, name + ".properties");
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        return file.getPath();
    }
}
