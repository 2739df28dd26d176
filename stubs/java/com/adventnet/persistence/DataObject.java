// Stand-in for the host server's data object: rows grouped by table.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {
    Map<String, List<Row>> rows = new LinkedHashMap<>();

    public void addRow(Row row) {
        rows.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
    }

    private List<Row> list(String tableName) {
        return rows.getOrDefault(tableName.toUpperCase(), new ArrayList<>());
    }

    public Iterator<Row> getRows(String tableName) {
        return list(tableName).iterator();
    }

    public Row getFirstRow(String tableName) {
        List<Row> l = list(tableName);
        return l.isEmpty() ? null : l.get(0);
    }

    public int size(String tableName) {
        return list(tableName).size();
    }
}
