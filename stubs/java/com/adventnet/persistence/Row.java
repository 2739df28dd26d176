// Stand-in for the host server's persistence row: a table name and its column values.
// A new row gets its generated ID when the ID is first read, before the row is added.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
    String tableName;
    Map<String, Object> values = new LinkedHashMap<>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String column) {
        if (column.equalsIgnoreCase("ID") && !values.containsKey("ID")) {
            values.put("ID", RelationalAPI.getInstance().nextId());
        }
        return values.get(column.toUpperCase());
    }

    public void set(String column, Object value) {
        values.put(column.toUpperCase(), value);
    }

}
