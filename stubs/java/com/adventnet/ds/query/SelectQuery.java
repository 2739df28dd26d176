// Stand-in for the host server's select query.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void addSortColumn(SortColumn sortColumn);

    void setCriteria(Criteria criteria);

    Table getTable();

    List<Column> getSelectColumns();

    List<Join> getJoins();

    List<SortColumn> getSortColumns();

    Criteria getCriteria();
}
