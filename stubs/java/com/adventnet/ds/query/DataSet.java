// Stand-in for the host server's query result: a JDBC result set with its statement.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.Statement;

public class DataSet {
    private Statement statement;
    private ResultSet resultSet;

    public DataSet(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws Exception {
        return resultSet.next();
    }

    public Object getValue(int index) throws Exception {
        return resultSet.getObject(index);
    }

    public Object getValue(String column) throws Exception {
        return resultSet.getObject(column);
    }

    public void close() throws Exception {
        statement.close();
    }
}
