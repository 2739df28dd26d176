// Stand-in for the host server's database access: an embedded H2 database in PostgreSQL mode.
// The JDBC URL comes from the system property opstor.db (tests use an in-memory database),
// by default a file under the home's data/ folder. A new database gets the host's schema
// (stubs/host-schema.sql) and the add-on's schema (conf/storage-schema.sql).
package com.adventnet.db.api;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class RelationalAPI {
    private static RelationalAPI api = null;
    private final String url = System.getProperty("opstor.db",
            "jdbc:h2:file:" + PureUtils.rootDir + "data" + File.separator + "opstor;MODE=PostgreSQL");
    private Connection shared = null;

    public static synchronized RelationalAPI getInstance() {
        if (api == null) {
            api = new RelationalAPI();
        }
        return api;
    }

    public Connection getConnection() throws Exception {
        shared();
        return DriverManager.getConnection(url);
    }

    private synchronized Connection shared() throws Exception {
        if (shared == null) {
            shared = DriverManager.getConnection(url);
            createSchema(shared);
        }
        return shared;
    }

    private void createSchema(Connection con) throws Exception {
        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = 'MANAGEDOBJECT'")) {
            rs.next();
            if (rs.getInt(1) > 0) {
                return;
            }
            for (String script : new String[] {"stubs/host-schema.sql", "conf/storage-schema.sql"}) {
                File file = new File(PureUtils.rootDir + script);
                if (file.exists()) {
                    st.execute("RUNSCRIPT FROM '" + file.getAbsolutePath().replace("'", "''") + "'");
                }
            }
        }
    }

    public DataSet executeQuery(SelectQuery query, Connection con) throws Exception {
        Statement st = con.createStatement();
        return new DataSet(st, st.executeQuery(new Ansi92SQLGenerator().getSQLForSelect(query)));
    }

    public int execute(String sql) throws Exception {
        try (Statement st = shared().createStatement()) {
            return st.executeUpdate(sql);
        }
    }

    public synchronized long nextId() {
        try (Statement st = shared().createStatement();
             ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR ROWID_SEQ")) {
            rs.next();
            return rs.getLong(1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public PreparedStatement getPreparedStatement(String sql) throws Exception {
        return shared().prepareStatement(sql);
    }
}
