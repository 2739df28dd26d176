// Stand-in for the host server's query join: type 2 inner, any other left outer.
package com.adventnet.ds.query;

public class Join {
    String baseTable;
    String joinTable;
    Criteria criteria;
    int type;

    public Join(String baseTable, String joinTable, Criteria criteria, int type) {
        this.baseTable = baseTable;
        this.joinTable = joinTable;
        this.criteria = criteria;
        this.type = type;
    }

    public String toSQL() {
        return (type == 2 ? " INNER JOIN " : " LEFT JOIN ") + joinTable + " ON " + criteria.toSQL();
    }
}
