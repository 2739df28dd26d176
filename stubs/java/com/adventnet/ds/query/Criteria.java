// Stand-in for the host server's query criteria: comparators 0 equal, 8 IN, 9 NOT IN.
package com.adventnet.ds.query;

import java.lang.reflect.Array;

public class Criteria {
    Column column;
    Object value;
    int comparator;
    boolean caseSensitive = true;
    Criteria left;
    Criteria right;
    String operator;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this(column, value, comparator);
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        return new Criteria(this, "OR", other);
    }

    public Column getColumn() {
        return left != null ? left.getColumn() : column;
    }

    public String toSQL() {
        if (left != null) {
            return "(" + left.toSQL() + " " + operator + " " + right.toSQL() + ")";
        }
        boolean upper = !caseSensitive && value instanceof String;
        String lhs = upper ? "UPPER(" + column.toSQL() + ")" : column.toSQL();
        String rhs = upper ? "UPPER(" + literal(value) + ")" : literal(value);
        switch (comparator) {
            case 0:
                return value == null ? lhs + " IS NULL" : lhs + " = " + rhs;
            case 8:
            case 9:
                int n = Array.getLength(value);
                if (n == 0) {
                    return comparator == 8 ? "1=0" : "1=1";
                }
                StringBuilder sb = new StringBuilder(lhs).append(comparator == 8 ? " IN (" : " NOT IN (");
                for (int i = 0; i < n; i++) {
                    sb.append(i > 0 ? "," : "").append(literal(Array.get(value, i)));
                }
                return sb.append(")").toString();
            default:
                throw new IllegalArgumentException("comparator " + comparator);
        }
    }

    public static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Column) {
            return ((Column) value).toSQL();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
