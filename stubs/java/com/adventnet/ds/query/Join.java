// Stand-in for the host server's query join: an inner join (type 2, the only one used).
package com.adventnet.ds.query;

public class Join {
    String baseTable;
    String joinTable;
    Criteria criteria;

    public Join(String baseTable, String joinTable, Criteria criteria, int type) {
        this.baseTable = baseTable;
        this.joinTable = joinTable;
        this.criteria = criteria;
    }

    public String toSQL() {
        return " INNER JOIN " + joinTable + " ON " + criteria.toSQL();
    }
}
