// Stand-in for the host server's persistence row: a table name and its column values.
package com.adventnet.persistence;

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
        return values.get(column.toUpperCase());
    }

    public void set(String column, Object value) {
        values.put(column.toUpperCase(), value);
    }

}
