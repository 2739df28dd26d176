// Stand-in for the host server's persistence access on the H2 database.
package com.adventnet.persistence;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

public class DataAccess {

    public static DataObject get(SelectQuery query) throws Exception {
        DataObject dataObject = new DataObject();
        String tableName = query.getTable().getTableName();
        try (Connection con = RelationalAPI.getInstance().getConnection();
             Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(new Ansi92SQLGenerator().getSQLForSelect(query))) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Row row = new Row(tableName);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.set(md.getColumnLabel(i), rs.getObject(i));
                }
                dataObject.addRow(row);
            }
        }
        return dataObject;
    }

    public static void add(DataObject dataObject) throws Exception {
        for (List<Row> rows : dataObject.rows.values()) {
            for (Row row : rows) {
                String sql = "INSERT INTO " + row.tableName + " (" + String.join(", ", row.values.keySet()) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(row.values.size(), "?")) + ")";
                try (PreparedStatement ps = RelationalAPI.getInstance().getPreparedStatement(sql)) {
                    int i = 1;
                    for (Object value : row.values.values()) {
                        ps.setObject(i++, value);
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    public static int update(UpdateQuery query) throws Exception {
        return RelationalAPI.getInstance().execute(new Ansi92SQLGenerator().getSQLForUpdate(query));
    }

    public static int delete(Criteria criteria) throws Exception {
        return RelationalAPI.getInstance().execute(new Ansi92SQLGenerator().getSQLForDelete(criteria));
    }
}
