/*
 * Keeps local food and exercise data in step with bundled data and the server, in two ways.
 * syncBootstrapBySqlFile wipes the bootstrap id range and replays SQL shipped as raw resources,
 * all inside one transaction, and reports progress per statement. syncSync, also reached through
 * the async sync wrappers, works in two phases. It first downloads every page of changes for every
 * model into private JSON files. Only after all downloads succeed does it read them back, hand
 * each page's items to the model's SyncableObject, and save a per-model timestamp under
 * sync_timestamp_<model> in the default SharedPreferences.
 */
package br.com.valsatro.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.model.Exercise;
import br.com.valsatro.app.model.Food;

import com.google.gson.internal.LinkedTreeMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncManager {

    /**
     * Starting timestamp for a model with no saved sync_timestamp_ value, and the fallback when a
     * final page carries no timestamp.
     */
    private static int SEED_T = 1473813361;

    /**
     * Called once after syncSync returns, on the background thread, whether or not the sync
     * succeeded, because syncSync catches its own failures.
     */
    public interface SyncListener {
        void onSyncCompleted();
    }

    /**
     * Turns one page of item maps into local data; the implementations registered below are Food
     * and Exercise.
     */
    public interface SyncableObject {
        void sync(List<LinkedTreeMap> objectsMaps);
    }

    /**
     * Receives progress as the number of statements run divided by the bootstrap_lines integer
     * resource.
     */
    public interface StatusUpdateListener {
        void onStatusUpdateListener(float progress);
    }

    /**
     * Signals a null response, success false, or a missing items list; syncSync catches it, so its
     * callers never see it.
     */
    public static class SyncException extends Exception {
        public SyncException() {
            super("Sync failed!");
        }
    }

    /**
     * Builds fresh instances on each call. Keys are model names used in the request, the file
     * names and the preference keys, and HashMap gives them no fixed iteration order.
     */
    private static Map<String, SyncableObject> getModelsDictionary() {
        Map<String, SyncableObject> models = new HashMap<>();

        models.put("foods", new Food());
        models.put("exercises", new Exercise());

        return models;
    }

    private static void writeToFile(String filename, String data) throws IOException {
        // MODE_PRIVATE overwrites any file of the same name in app-internal storage, so a page
        // left from an earlier run is replaced.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ValsaTroApplication.context.openFileOutput(filename, Context.MODE_PRIVATE));
        try {
            outputStreamWriter.write(data);
        } finally {
            outputStreamWriter.close();
        }
    }

    /**
     * Joins lines with no separator, which keeps JSON intact because JSON string values cannot
     * hold raw line breaks; a null stream yields an empty string.
     */
    private static String readFromFile(InputStream inputStream) throws IOException {
        String ret = "";

        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            ret = stringBuilder.toString();
        }

        return ret;
    }

    /**
     * For example, model "foods" and page 2 give "foods_2.json"; the write and read phases both
     * use this to agree on names.
     */
    private static String getFileName(String modelName, int page) {
        return (modelName + "_" + page + ".json");
    }

    /**
     * Updates the snapshot bootstrap
     *
     * @return void
     */
    public static void syncBootstrapBySqlFile(StatusUpdateListener statusListener) {
        // One counter spans all four files, so progress keeps growing across them instead of
        // restarting per file.
        int linesCount = 0;

        final int[] files = new int[] {
                R.raw.bootstrap_food, R.raw.bootstrap_measure, R.raw.bootstrap_nutritional_info, R.raw.bootstrap_exercise};

        SQLiteDatabase bootDB = ValsatroDatabase.getInstance().getWritableDatabase();
        // Deletes and inserts commit together or not at all, so a failure mid-way leaves the old
        // bootstrap rows in place.
        bootDB.beginTransaction();
        try {
        // Rows with ids below 1000000 are the bootstrap range and get replaced; rows at or above
        // it survive.
        bootDB.delete("exercise", "id < 1000000", null);
        bootDB.delete("food", "id < 1000000", null);
        bootDB.delete("measure", "id < 1000000", null);
        bootDB.delete("nutritional_info", "id < 1000000", null);

        int bootstrapRows = ValsaTroApplication.context.getResources().getInteger(R.integer.bootstrap_lines);

            for (int file : files) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ValsaTroApplication.context.getResources().openRawResource(file)));
                Log.d("TN-BOOTSTRAP", "file-" + file);
                while (reader.ready()) {
                    // Each line of a resource is run as one complete SQL statement.
                    String query = reader.readLine();
                    bootDB.execSQL(query);

                    if (statusListener != null) {
                        // Pre-increment makes the first report 1/bootstrapRows; with
                        // bootstrap_lines of 1000, the 250th statement reports 0.25.
                        statusListener.onStatusUpdateListener((float) ++linesCount / bootstrapRows);
                    }
                }
                reader.close();
            }

            // Raising each AUTOINCREMENT counter to 1000000 makes rows inserted later get ids
            // above the range a future bootstrap deletes; the seq < 1000000 condition leaves a
            // higher counter alone.
            bootDB.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 1000000 WHERE name = 'food' and seq < 1000000");
            bootDB.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 1000000 WHERE name = 'measure' and seq < 1000000");
            bootDB.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 1000000 WHERE name = 'nutritional_info' and seq < 1000000");
            bootDB.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 1000000 WHERE name = 'exercise' and seq < 1000000");


            // Reached only if every file ran. An IOException skips it, and so does an
            // SQLException, which propagates after finally. In both cases endTransaction rolls
            // back the deletes too.
            bootDB.setTransactionSuccessful();
        } catch (IOException ex) {
            Log.e("TN-BOOTSTRAP", ex.getMessage(), ex);
        } finally {
            bootDB.endTransaction();
        }

        Log.d("TN-WritableDatabase", "SyncManager.syncBootstrapBySqlFile() - end");
    }

    /**
     * Runs synchronization
     *
     * @return void
     */
    @Deprecated
    public static void sync() {
        sync(null);
    }

    /**
     * Runs synchronization
     *
     * @param listener Listener which gets called when {@link SyncManager} has finished running
     *
     * @return void
     */
    @Deprecated
    public static void sync(final SyncListener listener) {
        // AsyncTask.execute runs the work on AsyncTask's shared serial executor, off the calling
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                syncSync();
                if (listener != null) {
                    listener.onSyncCompleted();
                }
            }
        });
    }
    /**
     * <p>
     * This function runs synchronization. For each model, the pages returned by the sync endpoint
     * since the saved timestamp are saved as json files in the app internal directory.
     * <p>
     * After all pages have been downloaded, the saved files are parsed and handed to each
     * syncable object, and the new timestamp of the model is saved.
     * <p>
     * If any of the returned jsons is not valid, this function won't process the parsed models.
     * @return void
     *
     */
    @Deprecated
    public static void syncSync() {
        try {
            String endpoint;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ValsaTroApplication.context);
            Map<String, SyncableObject> models = getModelsDictionary();

            Map<String, Integer> modelPages = new HashMap<>();
            Map<String, Integer> modelTimestamps = new HashMap<>();

            // Phase one: download only. Nothing is parsed into models or saved to preferences
            // until every model's pages are fetched.
            for (String modelName : models.keySet()) {
                int timestamp = prefs.getInt("sync_timestamp_" + modelName, SEED_T);

                Log.d("TN-SYNC", "-----------------------------------");
                Log.d("TN-SYNC", "Sync...");
                Log.d("TN-SYNC", "Model: " + modelName);
                Log.d("TN-SYNC", "Saved (SharedPref): " + timestamp);

                int page = 0;
                while (true) {
                    endpoint = "sync?from_t=" + timestamp + "&model=" + modelName + "&p=" + page;
                    String content = ClientAPI.getUrl(endpoint);

                    if (content != null) {
                        LinkedTreeMap json = JsonUtil.fromString(content);
                        boolean success = JsonUtil.getBoolean(json, "success", false);

                        if (success) {
                            List<LinkedTreeMap> objectsMaps = JsonUtil.getList(json, "items");

                            if (objectsMaps != null) {
                                // A non-empty page is saved and the next is requested; the first
                                // empty page ends the model. Example: pages 0 and 1 have items and
                                // page 2 is empty. That writes foods_0.json and foods_1.json,
                                // records 2 pages, and takes the timestamp from page 2.
                                if (objectsMaps.size() != 0) {
                                    String filename = getFileName(modelName, page);
                                    writeToFile(filename, content);
                                    page++;
                                } else {
                                    modelPages.put(modelName, page);

                                    int modelTimestamp = JsonUtil.getInt(json, "timestamp", SEED_T);
                                    modelTimestamps.put(modelName, modelTimestamp);
                                    break;
                                }
                            } else {
                                throw new SyncException();
                            }
                        } else {
                            throw new SyncException();
                        }
                    } else {
                        // Any failed request, success false, or missing items aborts the whole
                        // sync before phase two, so no model gets new data or a new timestamp.
                        throw new SyncException();
                    }
                }
            }

            // Phase two: parse the saved files and advance timestamps.
            for (String modelName : models.keySet()) {
                SyncableObject parserObject = models.get(modelName);

                // The recorded value is the count of saved files, so pages 0 through count minus 1
                // are read back.
                for (int page = 0; page < modelPages.get(modelName); page++) {
                    String filename = getFileName(modelName, page);
                    String content = readFromFile(ValsaTroApplication.context.openFileInput(filename));

                    LinkedTreeMap json = JsonUtil.fromString(content);

                    List<LinkedTreeMap> objectsMaps = JsonUtil.getList(json, "items");

                    if (objectsMaps != null) {
                        parserObject.sync(objectsMaps);
                    } else {
                        throw new SyncException();
                    }
                }

                // The timestamp is saved only after all of this model's pages reach sync. If a
                // later model then fails, earlier models keep their new timestamps, and HashMap
                // order decides which models come first.
                int newModelTimestamp = modelTimestamps.get(modelName);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sync_timestamp_" + modelName, newModelTimestamp);
                // apply commits to memory at once and writes to disk in the background.
                editor.apply();
            }
        } catch (SyncException e) {
            e.printStackTrace();
            Log.e("TN-SYNC", e.getMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TN-SYNC", e.getMessage(), e);
        }
    }
}
