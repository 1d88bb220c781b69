// Stands in for the orman ORM (not served): builds a SELECT of one entity's rows.
package org.orman.mapper;

import org.orman.sql.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelQuery {

    private String table;
    private String where;
    private String orderBy;
    private final List<String> args = new ArrayList<>();
    private Integer limit;

    private ModelQuery() {
    }

    public static ModelQuery select() {
        return new ModelQuery();
    }

    public ModelQuery from(Class<?> type) {
        table = Mapper.of(type).table;
        return this;
    }

    /**
     * selection is SQL over the column names with a ? for each of args.
     */
    public ModelQuery where(String selection, String... args) {
        where = selection;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public ModelQuery orderBy(String order) {
        orderBy = order;
        return this;
    }

    public ModelQuery limit(int count) {
        limit = count;
        return this;
    }

    public Query getQuery() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
        List<String> values = new ArrayList<>(args);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ?");
            values.add(String.valueOf(limit));
        }
        return new Query(sql.toString(), values.toArray(new String[0]));
    }
}
