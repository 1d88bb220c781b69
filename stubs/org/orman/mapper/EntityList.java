// Stands in for the orman ORM (not served): the Child rows whose onField column holds the Parent's id.
package org.orman.mapper;

import java.util.AbstractList;
import java.util.List;

/**
 * Read on first use, by the parent's id at that time, and kept: changes to its entities stay in
 * memory until each one is updated.
 */
public class EntityList<Parent, Child> extends AbstractList<Child> {

    private final Parent holder;
    private final Class<Child> type;
    private final String onField;
    private List<Child> items;

    public EntityList(Parent holder, Class<Child> type, String onField) {
        this.holder = holder;
        this.type = type;
        this.onField = onField;
    }

    private List<Child> items() {
        if (items == null) {
            long id = Mapper.of(holder.getClass()).id(holder);
            items = Model.fetchQuery(ModelQuery.select().from(type)
                    .where(Mapper.columnName(onField) + " = ?", String.valueOf(id))
                    .orderBy(Mapper.of(type).primaryKeyColumn).getQuery(), type);
        }
        return items;
    }

    @Override
    public Child get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }
}
