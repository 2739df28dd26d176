// Stand-in for the host server's query table.
package com.adventnet.ds.query;

public class Table {
    String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
