// Stands in for the orman ORM (not served): how one entity class maps onto its table's columns.
package org.orman.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.OneToMany;
import org.orman.mapper.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Columns are the public, non-static, non-transient fields of the class and its superclasses, named
 * in snake_case (idApi is id_api). Numbers, booleans (0/1), enums (ordinal) and references to other
 * entities (their id) are INTEGER or REAL; Strings and Dates ("yyyy-MM-dd HH:mm:ss.SSS", local
 * time, so SQLite's date() reads them) are TEXT. The primary key is the first column.
 */
final class Mapper {

    private static final Map<Class<?>, Mapper> MAPPERS = new HashMap<>();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    final String table;
    final Field primaryKey;
    final String primaryKeyColumn;
    private final boolean autoIncrement;
    private final List<Field> columns = new ArrayList<>();
    private final List<Field> lists = new ArrayList<>();

    static synchronized Mapper of(Class<?> type) {
        Mapper mapper = MAPPERS.get(type);
        if (mapper == null) {
            mapper = new Mapper(type);
            MAPPERS.put(type, mapper);
        }
        return mapper;
    }

    static String columnName(String fieldName) {
        StringBuilder name = new StringBuilder();
        for (char c : fieldName.toCharArray()) {
            if (Character.isUpperCase(c)) {
                name.append('_').append(Character.toLowerCase(c));
            } else {
                name.append(c);
            }
        }
        return name.toString();
    }

    private Mapper(Class<?> type) {
        table = type.getAnnotation(Entity.class).table();
        Field key = null;
        Set<String> names = new HashSet<>();
        // Subclass first, so a field hides a superclass field of the same name.
        for (Class<?> c = type; c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)
                        || Modifier.isTransient(modifiers) || !names.add(field.getName())) {
                    continue;
                }
                if (field.isAnnotationPresent(OneToMany.class)) {
                    lists.add(field);
                } else if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                } else {
                    sqlType(field.getType());
                    columns.add(field);
                }
            }
        }
        if (key == null) {
            throw new IllegalStateException(type.getName() + " has no @PrimaryKey field");
        }
        primaryKey = key;
        primaryKeyColumn = columnName(key.getName());
        autoIncrement = key.getAnnotation(PrimaryKey.class).autoIncrement();
        columns.add(0, key);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == Date.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class
                || type == Boolean.class || type.isEnum() || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        throw new IllegalStateException("No column type for " + type.getName());
    }

    String createSql(boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append(table).append(" (");
        for (Field field : columns) {
            if (field != primaryKey) {
                sql.append(", ");
            }
            sql.append(columnName(field.getName())).append(' ').append(sqlType(field.getType()));
            if (field == primaryKey) {
                sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    long id(Object entity) {
        try {
            return ((Number) primaryKey.get(entity)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void setId(Object entity, long id) {
        try {
            if (primaryKey.getType() == long.class || primaryKey.getType() == Long.class) {
                primaryKey.set(entity, id);
            } else {
                primaryKey.set(entity, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives each null @OneToMany field of a new entity its EntityList.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    void initLists(Object entity) {
        try {
            for (Field field : lists) {
                if (field.get(entity) == null) {
                    OneToMany relation = field.getAnnotation(OneToMany.class);
                    field.set(entity, new EntityList(entity, relation.toType(), relation.onField()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An id of 0 is left out, so SQLite gives the row a new one.
     */
    ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                String column = columnName(field.getName());
                Object value = field.get(entity);
                if (field == primaryKey && id(entity) == 0) {
                    continue;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Enum) {
                    values.put(column, ((Enum<?>) value).ordinal());
                } else if (value instanceof Date) {
                    values.put(column, new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value));
                } else if (value instanceof Model) {
                    values.put(column, of(value.getClass()).id(value));
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Reads the current row. A referenced entity is fetched by its id; a column the cursor lacks
     * leaves its field as the constructor set it.
     */
    <E> E fromCursor(Cursor cursor, Class<E> type) {
        try {
            E entity = type.getDeclaredConstructor().newInstance();
            for (Field field : columns) {
                int index = cursor.getColumnIndex(columnName(field.getName()));
                if (index < 0) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (cursor.isNull(index)) {
                    if (!fieldType.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (fieldType == short.class || fieldType == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (fieldType == float.class || fieldType == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (fieldType == double.class || fieldType == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (fieldType == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (fieldType == Date.class) {
                    field.set(entity, parseDate(cursor.getString(index)));
                } else if (fieldType.isEnum()) {
                    Object[] constants = fieldType.getEnumConstants();
                    int ordinal = cursor.getInt(index);
                    field.set(entity, ordinal < constants.length ? constants[ordinal] : null);
                } else {
                    Mapper referenced = of(fieldType);
                    field.set(entity, Model.fetchSingle(ModelQuery.select().from(fieldType)
                            .where(referenced.primaryKeyColumn + " = ?", cursor.getString(index))
                            .limit(1).getQuery(), fieldType));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
