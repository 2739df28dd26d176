// Stand-in for the host server's sort column.
package com.adventnet.ds.query;

public class SortColumn {
    Column column;
    boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public String toSQL() {
        return column.toSQL() + (ascending ? " ASC" : " DESC");
    }
}
