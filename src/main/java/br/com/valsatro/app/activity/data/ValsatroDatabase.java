/*
 * Keeps one shared database helper on top of the ORM's SQLite adapter, registering the model
 * entities with the mapping session and starting it when the helper is first built. When the
 * stored schema version changes, onUpgrade runs a chain of version-guarded steps that add missing
 * columns, reset sync fields, rebuild one table and copy saved alarm settings into the alarm
 * helpers, then hands off to the superclass. getColumns supports those steps by reading a table's
 * column names, so most columns are added only when they are absent. getData runs any query and
 * pairs its result with a status cursor, and getSettings opens the app's preference file.
 */
package br.com.valsatro.app.activity.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.alarms.ExerciseAlarm;
import br.com.valsatro.app.alarms.MealAlarm;
import br.com.valsatro.app.alarms.WaterAlarm;
import br.com.valsatro.app.model.DietExercise;
import br.com.valsatro.app.model.DietFoodGroup;
import br.com.valsatro.app.model.DietMeal;
import br.com.valsatro.app.model.DietWater;
import br.com.valsatro.app.model.Exercise;
import br.com.valsatro.app.model.ExerciseLog;
import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.FoodLog;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.Measure;
import br.com.valsatro.app.model.NutritionalInfo;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.WaterLog;
import br.com.valsatro.app.model.WeightLog;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.TNUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;
import org.orman.mapper.SchemaCreationPolicy;

public class ValsatroDatabase extends SQLiteAndroid
{
    /**
     * Passed to the superclass as the schema version; onUpgrade compares the stored version
     * against fixed thresholds, and each step runs when the stored version is below its threshold.
     */
    public static final int versionDB = 3312;
    public static final String filenameBD = "valsatro.db";
    /**
     * Name of the SharedPreferences file that getSettings opens.
     */
    public static final String filenameSettings = "br.com.valsatro";

    /**
     * Copied into the mapping configuration by the constructor, so reassigning it later (as
     * onUpgrade does for very old versions) only takes effect when a new instance is built, for
     * example through reset.
     */
    static SchemaCreationPolicy creationPolicy = SchemaCreationPolicy.CREATE_IF_NOT_EXISTS;
    /**
     * Kept so that getSettings can open preferences after construction.
     */
    public Context context;

    /**
     * Reads a table's column names from the result shape of a one-row select, so it works even
     * when the table has no rows. Returns null when the query throws, for example when the table
     * does not exist. Some callers call contains on the result directly and so need the table to
     * exist, while others test for null first.
     */
    public static List<String> getColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = null;
        Cursor cursor = null;
        try {
            // The table name is concatenated into the SQL, so it must be a plain identifier; every
            // caller here passes a fixed literal.
            cursor = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (cursor != null)
                columns = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the query succeeded or threw.
            if (cursor != null)
                cursor.close();
        }
        return columns;
    }


    /**
     * Lazily built singleton, shared by getInstance and reset.
     */
    static ValsatroDatabase instance = null;
    /**
     * Synchronized so concurrent first calls build only one helper; the application context is
     * used, so the helper does not keep any shorter-lived context alive.
     */
    public static synchronized ValsatroDatabase getInstance(){
        if(instance == null){
            instance = new ValsatroDatabase(ValsaTroApplication.context);
        }
        return instance;
    }

    /**
     * Drops the cached helper and builds a new one, which runs the constructor again: it reapplies
     * the current creationPolicy, registers every entity again and restarts the mapping session.
     */
    public static ValsatroDatabase reset(){
        instance = null;
        return getInstance();
    }

    /**
     * Private so that instances only come from getInstance. The creation policy is set first, then
     * the entities and this database are registered, and start is called last.
     */
    private ValsatroDatabase(Context context)
    {
        super(context, filenameBD, versionDB);
        this.context = context;

        // Reads the static policy at this moment; changes made to the field afterwards do not
        // reach this session.
        MappingSession.getConfiguration().setCreationPolicy(creationPolicy);

        MappingSession.registerEntity(WeightLog.class);
        MappingSession.registerEntity(Measure.class);
        MappingSession.registerEntity(NutritionalInfo.class);
        MappingSession.registerEntity(Food.class);
        MappingSession.registerEntity(FoodLog.class);
        MappingSession.registerEntity(DietFoodGroup.class);
        MappingSession.registerEntity(DietMeal.class);
        MappingSession.registerEntity(DietWater.class);
        MappingSession.registerEntity(Profile.class);
        MappingSession.registerEntity(MealLog.class);
        MappingSession.registerEntity(Exercise.class);
        MappingSession.registerEntity(ExerciseLog.class);
        MappingSession.registerEntity(WaterLog.class);
        MappingSession.registerEntity(DietExercise.class);

        // Makes this helper the database the mapping session works against.
        MappingSession.registerDatabase(this);
        MappingSession.start();
    }

    /**
     * The version checks are separate ifs, not else-ifs, so one upgrade runs every step whose
     * condition holds, in textual order. Example: from version 12, the steps for below 11 and
     * below 12 are skipped, the step for exactly 13 is skipped, and the steps for below 13, 15, 16
     * and so on all run. From version 13, the reset step runs instead of the below-13 step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("Shadow", "Upgrading DB from " + oldVersion + " to " + newVersion);
        // This branch only changes the static policy and runs no SQL itself.
        if(newVersion < 10){
            creationPolicy = SchemaCreationPolicy.CREATE;
            //Apagar tudo e criar tudo do zero
        } else {
            if(oldVersion < 11){
                // Not guarded by a column check, so it relies on oldVersion matching the real
                // schema; if the column already exists, the ALTER throws.
                db.execSQL("ALTER TABLE food ADD COLUMN frequency_of_use INTEGER");
            }
            if(oldVersion < 12){
                // The result is used without a null check, so the profile table must exist here.
                // The presence of email stands for all four columns, which are added together.
                List<String> columns = getColumns(db, "profile");
                if(!columns.contains("email")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN email VARCHAR(100)");
                    db.execSQL("ALTER TABLE profile ADD COLUMN ideal_weight VARCHAR(50)");
                    db.execSQL("ALTER TABLE profile ADD COLUMN general_goal VARCHAR(50)");
                    db.execSQL("ALTER TABLE profile ADD COLUMN info_nutritionist VARCHAR(50)");
                }
            }
            // Only an install at exactly version 13 takes this path. It clears the sync stamps,
            // API ids and token so that records appear unsynced, then flags that a restore is
            // needed.
            if(oldVersion == 13){
                db.execSQL("UPDATE diet_meal SET sync_at = NULL");
                db.execSQL("UPDATE diet_water SET sync_at = NULL");
                db.execSQL("UPDATE food SET sync_at = NULL, id_api = 0");
                db.execSQL("UPDATE food_log SET sync_at = NULL, id_api = 0");
                db.execSQL("UPDATE water_log SET sync_at = NULL, id_api = 0");
                db.execSQL("UPDATE weight_log SET sync_at = NULL, id_api = 0");
                db.execSQL("UPDATE profile SET api_token = NULL, sync_at = NULL");
                TNUtil.INSTANCE.setNeedRestore();
            }
            // Adds the sync and API columns with no existence checks, so every one of these tables
            // must exist and must lack these columns.
            if(oldVersion < 13){
                db.execSQL("ALTER TABLE profile ADD COLUMN password TEXT");
                db.execSQL("ALTER TABLE profile ADD COLUMN api_token TEXT");
                db.execSQL("ALTER TABLE profile ADD COLUMN purchased_restore INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE profile ADD COLUMN purchased_export INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE profile ADD COLUMN is_new INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE profile ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE profile ADD COLUMN updated_at TEXT");

                db.execSQL("ALTER TABLE diet_meal ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE diet_meal ADD COLUMN updated_at TEXT");

                db.execSQL("ALTER TABLE diet_water ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE diet_water ADD COLUMN updated_at TEXT");

                db.execSQL("ALTER TABLE food ADD COLUMN id_api INTEGER");
                db.execSQL("ALTER TABLE food ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE food ADD COLUMN updated_at TEXT");
                db.execSQL("ALTER TABLE food ADD COLUMN deleted_at TEXT");

                db.execSQL("ALTER TABLE food_log ADD COLUMN id_api INTEGER");
                db.execSQL("ALTER TABLE food_log ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE food_log ADD COLUMN updated_at TEXT");
                db.execSQL("ALTER TABLE food_log ADD COLUMN deleted_at TEXT");

                db.execSQL("ALTER TABLE water_log ADD COLUMN id_api INTEGER");
                db.execSQL("ALTER TABLE water_log ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE water_log ADD COLUMN updated_at TEXT");
                db.execSQL("ALTER TABLE water_log ADD COLUMN deleted_at TEXT");

                db.execSQL("ALTER TABLE weight_log ADD COLUMN id_api INTEGER");
                db.execSQL("ALTER TABLE weight_log ADD COLUMN sync_at TEXT");
                db.execSQL("ALTER TABLE weight_log ADD COLUMN updated_at TEXT");
                db.execSQL("ALTER TABLE weight_log ADD COLUMN deleted_at TEXT");
            }
            if(oldVersion < 15){
                db.execSQL("ALTER TABLE food ADD COLUMN description_shadow VARCHAR(250)");
            }
            // Existing diet_water rows get a recommendation of 2000 through the column default.
            if(oldVersion < 16){
                db.execSQL("ALTER TABLE profile ADD COLUMN email_nutritionist VARCHAR(250)");
                db.execSQL("ALTER TABLE diet_water ADD COLUMN recommendation INTEGER DEFAULT 2000");
            }

            // The check on updated_at keeps this step from failing where the below-13 step already
            // added both columns; that one column decides for both.
            if(oldVersion < 38  && !getColumns(db, "diet_water").contains("updated_at")) {
                db.execSQL("ALTER TABLE diet_water ADD COLUMN updated_at TEXT");
                db.execSQL("ALTER TABLE diet_water ADD COLUMN sync_at TEXT");
            }

            // The presence of birthdate stands for all five profile columns added here.
            if(oldVersion < 47){
                List<String> columns = getColumns(db, "profile");
                if(!columns.contains("birthdate")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN birthdate TEXT");
                    db.execSQL("ALTER TABLE profile ADD COLUMN companyName TEXT");
                    db.execSQL("ALTER TABLE profile ADD COLUMN image INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE profile ADD COLUMN image_timestamp TEXT");
                    db.execSQL("ALTER TABLE profile ADD COLUMN image_sync INTEGER DEFAULT 0");
                }
            }

            if(oldVersion < 54){
                List<String> columns = getColumns(db, "profile");
                // A NOT NULL column added by ALTER needs a non-null default, which is why each of
                // these carries DEFAULT 1.
                if(!columns.contains("notify_liked")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN notify_liked INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE profile ADD COLUMN notify_comment INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE profile ADD COLUMN notify_conversation INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE profile ADD COLUMN notify_follow INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE profile ADD COLUMN notify_following INTEGER NOT NULL DEFAULT 1");
                }
            }

            // For rows with font = 0, id is copied into id_api, and rows that point at a food
            // through id_ibge are repointed to that food's id. Example: a food with id 500 and
            // id_ibge 42 sets food = 500 on every nutritional_info and measure row whose id_ibge
            // is 42.
            if(oldVersion < 66){
                db.execSQL("UPDATE food SET id_api=id WHERE font = 0");
                HashMap<Long, Long> servers_table = new HashMap<Long, Long>();
                // The single projection string "id, id_ibge" still yields two columns, because the
                // projection entries are joined into the SELECT text as written.
                Cursor cursor = db.query("food", new String[]{"id, id_ibge"}, "font = 0", null, null, null, null);
                int idColumnIndex = cursor.getColumnIndex("id");
                int id_ibge_ColumnIndex = cursor.getColumnIndex("id_ibge");
                while(cursor.moveToNext()){
                    long server_id = cursor.getLong(idColumnIndex);
                    long local_id = cursor.getLong(id_ibge_ColumnIndex);
                    // Both values come from the cursor as longs, so the concatenated SQL holds
                    // only numbers.
                    db.execSQL("UPDATE nutritional_info SET food=" + server_id + " WHERE id_ibge = " + local_id);
                    db.execSQL("UPDATE measure SET food=" + server_id + " WHERE id_ibge = " + local_id);
                }
                cursor.close();
            }
            // SQLite rejects adding a NOT NULL column without a non-null default, hence DEFAULT 0.
            if(oldVersion < 67 && !getColumns(db, "food").contains("search_score")){
                db.execSQL("ALTER TABLE food ADD COLUMN search_score INTEGER NOT NULL DEFAULT 0");
            }

            if(oldVersion < 75 && !getColumns(db, "profile").contains("diet_exercise")){
                db.execSQL("ALTER TABLE profile ADD COLUMN diet_exercise INTEGER NOT NULL DEFAULT 1");
            }

            // Each table is checked for existence (a non-null result) and for a missing locale
            // column before altering it; each check runs the probe query twice.
            if(oldVersion < 90){
                if(getColumns(db, "exercise") != null && !getColumns(db, "exercise").contains("locale")){
                    db.execSQL("ALTER TABLE exercise ADD COLUMN locale TEXT");
                }
                if(getColumns(db, "exercise_log") != null && !getColumns(db, "exercise_log").contains("locale")){
                    db.execSQL("ALTER TABLE exercise_log ADD COLUMN locale TEXT");
                }
                if(getColumns(db, "food") != null && !getColumns(db, "food").contains("locale")){
                    db.execSQL("ALTER TABLE food ADD COLUMN locale TEXT");
                }
                if(getColumns(db, "meal_log") != null && !getColumns(db, "meal_log").contains("locale")){
                    db.execSQL("ALTER TABLE meal_log ADD COLUMN locale TEXT");
                }
                if(getColumns(db, "measure") != null && !getColumns(db, "measure").contains("locale")){
                    db.execSQL("ALTER TABLE measure ADD COLUMN locale TEXT");
                }
                if(getColumns(db, "nutritional_info") != null && !getColumns(db, "nutritional_info").contains("locale")){
                    db.execSQL("ALTER TABLE nutritional_info ADD COLUMN locale TEXT");
                }
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("locale")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN locale TEXT");
                }
                // food is checked again for a different column, locale_from_id, independently of
                // its locale column.
                if(getColumns(db, "food") != null && !getColumns(db, "food").contains("locale_from_id")){
                    db.execSQL("ALTER TABLE food ADD COLUMN locale_from_id TEXT");
                }
            }

            if(oldVersion < 116){
                if(getColumns(db, "meal_log") != null && !getColumns(db, "meal_log").contains("image_syncing")){
                    db.execSQL("ALTER TABLE meal_log ADD COLUMN image_syncing TEXT");
                }
            }

            if (oldVersion < 120) {
                // relevance_meal_0 stands for all eight relevance columns, which are added
                // together.
                if (getColumns(db, "food") != null && !getColumns(db, "food").contains("relevance_meal_0")) {
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_0 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_1 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_2 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_3 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_4 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_5 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_6 INTEGER");
                    db.execSQL("ALTER TABLE food ADD COLUMN relevance_meal_7 INTEGER");
                }
                if (getColumns(db, "measure") != null && !getColumns(db, "measure").contains("relevance")) {
                    db.execSQL("ALTER TABLE measure ADD COLUMN relevance INTEGER");
                }
            }

            // Recreating the table with a fixed column list discards every existing exercise_log
            // row; this happens only if the table exists.
            if (oldVersion < 121) {
                if (getColumns(db, "exercise_log") != null) {
                    db.execSQL("DROP TABLE exercise_log");
                    db.execSQL("CREATE TABLE exercise_log (date TEXT, deleted_at TEXT, duration FLOAT, exercise INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, id_api INTEGER, locale TEXT, sync_at TEXT, updated_at TEXT)");
                }
            }

            // The profile columns are read without a null check, so profile must exist at this
            // point.
            if(oldVersion < 128) {
                if(!getColumns(db, "profile").contains("notify_inspirational")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN notify_inspirational INTEGER NOT NULL DEFAULT 1");
                }

                Cursor cursor = null;
                try {
                    // Ordering by id descending with limit 1 takes the newest settings row; alarm
                    // greater than 0 means on.
                    cursor = db.rawQuery("select alarm, alarm_hour, alarm_minutes from diet_exercise order by id desc limit 1;", null);
                    // moveToFirst is not checked, so this step expects at least one row. On an
                    // empty table getInt throws, and with no catch the exception leaves onUpgrade.
                    cursor.moveToFirst();
                    boolean on = cursor.getInt(0) > 0;
                    int hour = cursor.getInt(1);
                    int minutes = cursor.getInt(2);
                    ExerciseAlarm.Companion.setAlarm(on, hour, minutes);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                try {
                    // The latest diet_water row supplies the start, end and interval times passed
                    // to the water alarm; as above, an empty table makes getInt throw.
                    cursor = db.rawQuery("select alarm, alarm_hour_start, alarm_minutes_start, alarm_hour_end, alarm_minutes_end, alarm_hour_interval, alarm_minutes_interval from diet_water order by id desc limit 1;", null);
                    cursor.moveToFirst();
                    boolean on = cursor.getInt(0) > 0;
                    int hourStart = cursor.getInt(1);
                    int minutesStart = cursor.getInt(2);
                    int hourEnd = cursor.getInt(3);
                    int minutesEnd = cursor.getInt(4);
                    int hourInterval = cursor.getInt(5);
                    int minutesInterval = cursor.getInt(6);
                    WaterAlarm.Companion.setAlarm(on, hourStart, minutesStart, hourEnd, minutesEnd, hourInterval, minutesInterval);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // The stored meal column is matched against each position in Meal.values(), and
                // that same index is passed to MealAlarm. Each meal needs at least one diet_meal
                // row, or getInt throws.
                for(int i = 0; i < Meal.values().length; i++) {
                    try {
                        cursor = db.rawQuery("select alarm, alarm_hour, alarm_minutes from diet_meal where meal = " + i + " order by id desc limit 1;", null);
                        cursor.moveToFirst();
                        boolean on = cursor.getInt(0) > 0;
                        int hour = cursor.getInt(1);
                        int minutes = cursor.getInt(2);
                        MealAlarm.Companion.setAlarm(i, on, hour, minutes);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            if(oldVersion < 201){
                // The existence check makes this safe to repeat when profile already has
                // diet_amount.
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("diet_amount")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN diet_amount REAL DEFAULT 0");
                }
            }

            if(oldVersion < 203){
                // Each recommendation column is checked and added on its own, so a profile table
                // that has only some of them gains just the missing ones.
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("energy_recommendation")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN energy_recommendation REAL DEFAULT 0");
                }
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("net_carb_recommendation")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN net_carb_recommendation REAL DEFAULT 0");
                }
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("protein_recommendation")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN protein_recommendation REAL DEFAULT 0");
                }
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("fat_recommendation")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN fat_recommendation REAL DEFAULT 0");
                }
                if(getColumns(db, "profile") != null && !getColumns(db, "profile").contains("fiber_recommendation")){
                    db.execSQL("ALTER TABLE profile ADD COLUMN fiber_recommendation REAL DEFAULT 0");
                }
            }

            if(oldVersion < 233){
                // Existing measure rows get id_api 1 through the column default, while category
                // starts as null.
                if(getColumns(db, "food") != null && !getColumns(db, "food").contains("category")){
                    db.execSQL("ALTER TABLE food ADD COLUMN category TEXT");
                }
                if(getColumns(db, "measure") != null && !getColumns(db, "measure").contains("id_api")){
                    db.execSQL("ALTER TABLE measure ADD COLUMN id_api INTEGER DEFAULT 1");
                }
            }
        }
        // Runs after every step above, including when only the policy was changed.
        super.onUpgrade(db, oldVersion, newVersion);
    }
    /**
     * Builds a default water alarm row: on, starting at the breakfast default hour, ending at the
     * supper default hour, repeating every hour on the hour.
     */
    private static void insertDietWater(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("alarm", 1);
        values.put("alarm_hour_start", Meal.Breakfast.defaultHour);
        values.put("alarm_minutes_start", 0);
        values.put("alarm_hour_end", Meal.Supper.defaultHour);
        values.put("alarm_minutes_end", 0);
        values.put("alarm_hour_interval", 1);
        values.put("alarm_minutes_interval", 0);
        db.insert("diet_water", null, values);
    }


    /**
     * Inserts a diet_exercise row whose recommendation is 60; every other column takes its table
     * default.
     */
    private static void insertDietExercise(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("recommendation", 60);
        db.insert("diet_exercise", null, values);
    }

    /**
     * Runs an arbitrary query on the readable database from ValsatroDatabase, not from this
     * helper. It always returns two entries. Entry 0 holds the result cursor, moved to its first
     * row, or null when the query returns no rows. Entry 1 holds a one-column status cursor with
     * "Success" or the exception message.
     */
    public ArrayList<Cursor> getData(String Query){
        //Run the given query against the readable database
        SQLiteDatabase sqlDB = ValsatroDatabase.getInstance().getReadableDatabase();
        // The status column is spelled "mesage", and callers must read the status cursor by that
        // exact name.
        String[] columns = new String[] { "mesage" };
        //An array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots start as null because ArrayList.set needs an existing index; without these
        // adds, set(0) and set(1) would throw IndexOutOfBoundsException.
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query;
            //Execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);

            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            // The status is recorded before the row count is checked, so a query that returns no
            // rows still reports Success.
            alc.set(1,Cursor2);
            // Only a cursor with rows is handed back. An empty one is closed below, and slot 0
            // stays null.
            if (null != c && c.getCount() > 0) {

                alc.set(0,c);
                // Moving to the first row lets callers read values straight away.
                c.moveToFirst();

                return alc ;
            }
            if (null != c) c.close();
            return alc;
        } catch(SQLException sqlEx){
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            // Any other failure is reported the same way, through the status cursor, so the method
            // never throws to its caller from the query step.
            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }


    }

    //get the sharedPreferences
    public SharedPreferences getSettings()
    {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return context.getSharedPreferences(filenameSettings, 0);
    }
}
