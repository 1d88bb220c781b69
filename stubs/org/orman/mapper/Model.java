// Stands in for the orman ORM (not served): base of the entities, saved to and read from their tables.
package org.orman.mapper;

import android.database.Cursor;

import org.orman.sql.Query;

import java.util.ArrayList;
import java.util.List;

public abstract class Model<T> {

    protected Model() {
        Mapper.of(getClass()).initLists(this);
    }

    /**
     * Adds this entity as a new row; an id of 0 is replaced by the one SQLite gives the row.
     */
    public void insert() {
        Mapper mapper = Mapper.of(getClass());
        long id = MappingSession.getDatabase().insertOrThrow(mapper.table, null, mapper.toValues(this));
        mapper.setId(this, id);
    }

    /**
     * Writes this entity over the row with its id.
     */
    public void update() {
        Mapper mapper = Mapper.of(getClass());
        MappingSession.getDatabase().update(mapper.table, mapper.toValues(this),
                mapper.primaryKeyColumn + " = ?", new String[]{String.valueOf(mapper.id(this))});
    }

    /**
     * The first entity the query selects, or null when it selects none.
     */
    public static <E> E fetchSingle(Query query, Class<E> type) {
        List<E> entities = fetchQuery(query, type);
        return entities.isEmpty() ? null : entities.get(0);
    }

    public static <E> List<E> fetchAll(Class<E> type) {
        return fetchQuery(ModelQuery.select().from(type).getQuery(), type);
    }

    public static <E> List<E> fetchQuery(Query query, Class<E> type) {
        Mapper mapper = Mapper.of(type);
        List<E> entities = new ArrayList<>();
        Cursor cursor = MappingSession.getDatabase().rawQuery(query.getSql(), query.getArgs());
        try {
            while (cursor.moveToNext()) {
                entities.add(mapper.fromCursor(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return entities;
    }
}
