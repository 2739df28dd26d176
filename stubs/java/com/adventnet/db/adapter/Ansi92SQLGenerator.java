// Stand-in for the host server's SQL generator: turns the query objects into SQL.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.UpdateQuery;

import java.util.Map;

public class Ansi92SQLGenerator {

    public String getSQLForSelect(SelectQuery query) {
        StringBuilder sql = new StringBuilder("SELECT ");
        int i = 0;
        for (Column column : query.getSelectColumns()) {
            sql.append(i++ > 0 ? ", " : "").append(column.toSQL());
        }
        sql.append(" FROM ").append(query.getTable().getTableName());
        for (Join join : query.getJoins()) {
            sql.append(join.toSQL());
        }
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(query.getCriteria().toSQL());
        }
        i = 0;
        for (SortColumn sort : query.getSortColumns()) {
            sql.append(i++ > 0 ? ", " : " ORDER BY ").append(sort.toSQL());
        }
        return sql.toString();
    }

    public String getSQLForUpdate(UpdateQuery query) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(query.getTableName()).append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> e : query.getUpdateColumns().entrySet()) {
            sql.append(i++ > 0 ? ", " : "").append(e.getKey()).append(" = ").append(Criteria.literal(e.getValue()));
        }
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(query.getCriteria().toSQL());
        }
        return sql.toString();
    }

    public String getSQLForDelete(Criteria criteria) {
        return "DELETE FROM " + criteria.getColumn().getTableName() + " WHERE " + criteria.toSQL();
    }
}
