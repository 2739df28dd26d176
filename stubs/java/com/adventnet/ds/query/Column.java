// Stand-in for the host server's query column (table, column name, optional count()).
package com.adventnet.ds.query;

public class Column {
    String tableName;
    String columnName;
    boolean count;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public Column count() {
        Column c = new Column(tableName, columnName);
        c.count = true;
        return c;
    }

    public String getTableName() {
        return tableName;
    }

    public String toSQL() {
        String sql = tableName + "." + columnName;
        return count ? "CAST(COUNT(" + sql + ") AS INT)" : sql;
    }
}
