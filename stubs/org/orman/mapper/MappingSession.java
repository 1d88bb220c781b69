// Stands in for the orman ORM (not served): the registered entities and the database they live in.
package org.orman.mapper;

import android.database.sqlite.SQLiteDatabase;

import org.orman.dbms.sqliteandroid.SQLiteAndroid;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MappingSession {

    public static class Configuration {
        private SchemaCreationPolicy creationPolicy = SchemaCreationPolicy.CREATE_IF_NOT_EXISTS;

        public void setCreationPolicy(SchemaCreationPolicy creationPolicy) {
            this.creationPolicy = creationPolicy;
        }
    }

    private static final Configuration configuration = new Configuration();
    private static final Set<Class<?>> entities = new LinkedHashSet<>();
    private static SQLiteAndroid database;
    private static boolean started;

    private MappingSession() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized void registerEntity(Class<?> type) {
        entities.add(type);
    }

    public static synchronized void registerDatabase(SQLiteAndroid db) {
        database = db;
    }

    /**
     * Opens the database (running its onCreate or onUpgrade) and makes each registered entity's
     * table per the creation policy.
     */
    public static synchronized void start() {
        SQLiteDatabase db = database.getWritableDatabase();
        boolean recreate = configuration.creationPolicy == SchemaCreationPolicy.CREATE;
        for (Class<?> type : entities) {
            Mapper mapper = Mapper.of(type);
            if (recreate) {
                db.execSQL("DROP TABLE IF EXISTS " + mapper.table);
            }
            db.execSQL(mapper.createSql(!recreate));
        }
        started = true;
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (!started) {
            throw new IllegalStateException("MappingSession.start() has not run");
        }
        return database.getWritableDatabase();
    }
}
