// Stands in for the orman ORM (not served): an SQL text and the values bound to its ? marks.
package org.orman.sql;

public class Query {

    private final String sql;
    private final String[] args;

    public Query(String sql, String... args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }
}
