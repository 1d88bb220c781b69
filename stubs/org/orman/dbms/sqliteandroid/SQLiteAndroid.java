// Stands in for the orman ORM (not served): the SQLite database that MappingSession maps the entities onto.
package org.orman.dbms.sqliteandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteAndroid extends SQLiteOpenHelper {

    public SQLiteAndroid(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The tables are made by MappingSession.start(), per its creation policy.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Missing tables are made afterwards by MappingSession.start(); subclasses alter the ones that
     * exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
