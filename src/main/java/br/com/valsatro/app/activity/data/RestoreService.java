/*
 * Copies the user's data from the server into the local SQLite database on a background worker and
 * reports progress through broadcasts. run checks connectivity and reads the server's total page
 * count. It then wipes local logs and the food rows with font=1, fetches the profile and each
 * record type page by page, and finally regenerates the diet. Each restore method walks pages
 * until the server's page count, inserts or updates rows by server id, and bumps the shared
 * restoredPages counter so updateProgress can turn it into a percentage. A SocketTimeoutException
 * restarts the whole sequence, including the wipe; any other exception ends with an error
 * broadcast.
 */
package br.com.valsatro.app.activity.data;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.api.model.ExerciseLogApi;
import br.com.valsatro.app.api.model.FoodApi;
import br.com.valsatro.app.api.model.FoodLogApi;
import br.com.valsatro.app.api.model.ListApi;
import br.com.valsatro.app.api.model.MealLogApi;
import br.com.valsatro.app.api.model.ProfileApi;
import br.com.valsatro.app.api.model.WaterLogApi;
import br.com.valsatro.app.api.model.WeightLogApi;
import br.com.valsatro.app.model.ExerciseLog;
import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.FoodLog;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.Measure;
import br.com.valsatro.app.model.ModelSyncApi;
import br.com.valsatro.app.model.NutritionalInfo;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.WaterLog;
import br.com.valsatro.app.model.WeightLog;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RestoreService extends IntentService {
    /**
     * Constants for the broadcast intents: receivers filter on BROADCAST_ACTION and read
     * EXTENDED_DATA_STATUS, which holds FINISHED, ERROR, PROGRESS or a human-readable status text;
     * EXTENDED_DATA_PROGRESS is set only alongside PROGRESS.
     */
    public final class RestoreStatus {
        public static final String BROADCAST_ACTION = "br.com.valsatro.app.activity.data.RestoreService.BROADCAST";

        public static final String EXTENDED_DATA_STATUS = "br.com.valsatro.app.activity.data.RestoreService.STATUS";
        public static final String EXTENDED_DATA_PROGRESS = "br.com.valsatro.app.activity.data.RestoreService.PROGRESS";

        public static final String FINISHED = "finished";
        public static final String ERROR = "error";

        public static final String PROGRESS = "progress";
    }

    /**
     * totalPages is the server's page count over all sections and restoredPages counts pages
     * fetched in the current pass; attempt counts timeouts and only feeds the status text. Each
     * restore method declares a local totalPages that shadows the field.
     */
    private int totalPages = 0, restoredPages = 0, attempt;

    public RestoreService() {
        super("RestoreService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // IntentService calls this on its worker thread, so the blocking network and database
        // calls in run stay off the main thread.
        run();
    }

    public void run() {
        Intent localIntent = new Intent();
        localIntent.setAction(RestoreStatus.BROADCAST_ACTION);
        // The first status is a literal string rather than a string resource.
        localIntent.putExtra(RestoreStatus.EXTENDED_DATA_STATUS, "comecou o restore");

        this.sendBroadcast(localIntent);
        boolean done = false;
        // Reset per run so the retry suffix in updateStatus appears only after a timeout in this
        // run.
        attempt = 0;
        // When offline, only the error broadcast is sent and local data is not touched.
        if (TNUtil.isOnline()) {
            try {
                // the whole restore is retried after a timeout; any other error aborts it
                while (!done) {
                    try {
                        // Reset at the start of every pass so progress starts again from 0 after a
                        // timeout.
                        restoredPages = 0;
                        // If the response lacks total_pages, the value is 0 and updateProgress
                        // sends nothing for the whole pass.
                        totalPages = JsonUtil.getInt(ClientAPI.getProtocolUpThrows().getUsersRestorePages(), "total_pages", 0);
                        updateStatus(R.string.cleaning_data);
                        // Runs inside the retry loop, so a retry first wipes rows restored by the
                        // failed pass before fetching again.
                        clearData();
                        Log.d("TN-RESTORE", "totalPages = " + totalPages);
                        updateStatus(R.string.restoring_profile);
                        restoreProfile();
                        updateStatus(R.string.restoring_weight_records);
                        restoreWeightLogs();
                        updateStatus(R.string.restoring_food);
                        restoreFoods();
                        updateStatus(R.string.restoring_water_records);
                        restoreWaterLogs();
                        updateStatus(R.string.restoring_records_feeding);
                        // Food logs and meal logs share the same status text.
                        restoreFoodLogs();
                        updateStatus(R.string.restoring_records_feeding);
                        restoreMealLogs();
                        updateStatus(R.string.restoring_records_exercises);
                        restoreExerciseLogs();
                        updateStatus(R.string.update_base_meal);
                        // Runs after every section is stored, so the diet is built from the
                        // restored profile and logs.
                        Profile.getProfile().generateDiet();
                        finishRestoreSuccess();
                        // Set only after the success broadcast, so any exception before this point
                        // keeps the loop going or leaves it through the outer catch.
                        done = true;
                    } catch (SocketTimeoutException e) {
                        // Any section can throw this; the loop has no retry limit or delay, and
                        // the next pass's status texts carry the new attempt number.
                        attempt++;
                    }
                }
            } catch(Exception e2) {
                // Any exception other than a timeout, including one from clearData or
                // generateDiet, lands here and ends the run with ERROR.
                finishRestoreFail();
            }
        } else {
            finishRestoreFail();
        }
    }

    private void finishRestoreSuccess() {
        Intent localIntent = new Intent();
        localIntent.setAction(RestoreStatus.BROADCAST_ACTION);
        localIntent.putExtra(RestoreStatus.EXTENDED_DATA_STATUS, RestoreStatus.FINISHED);
        this.sendBroadcast(localIntent);
        // The force-restore flag is cleared only on success; finishRestoreFail leaves it
        // unchanged.
        TNUtil.setForceRestore(false);
    }

    private void finishRestoreFail() {
        Intent localIntent = new Intent();
        localIntent.setAction(RestoreStatus.BROADCAST_ACTION);
        localIntent.putExtra(RestoreStatus.EXTENDED_DATA_STATUS, RestoreStatus.ERROR);
        this.sendBroadcast(localIntent);
    }

    public void updateStatus(int status) {
        // status is a string resource id.
        String textStatus = ValsaTroApplication.context.getString(status);
        if (attempt > 0) {
            // After a timeout the text gets a second line. With attempt 2 it reads as the status
            // text, a newline, the attempt text, " 2 ", then the to_synchronize text.
            textStatus = ValsaTroApplication.context.getString(status) + "\n" + getString(R.string.attempt) + " " + attempt + " " + getString(R.string.to_synchronize);
        }
        Intent localIntent = new Intent();
        localIntent.setAction(RestoreStatus.BROADCAST_ACTION);
        localIntent.putExtra(RestoreStatus.EXTENDED_DATA_STATUS, textStatus);
        this.sendBroadcast(localIntent);
    }

    public void updateProgress() {
        // Skips the broadcast when the page count is unknown or zero, which also avoids dividing
        // by zero.
        if (totalPages <= 0) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction(RestoreStatus.BROADCAST_ACTION);
        localIntent.putExtra(RestoreStatus.EXTENDED_DATA_STATUS, RestoreStatus.PROGRESS);
        // Multiplying in float before dividing keeps small ratios from collapsing to 0. For
        // example, 3 of 8 pages gives 100f*3/8 = 37.5, which the cast truncates to 37.
        localIntent.putExtra(RestoreStatus.EXTENDED_DATA_PROGRESS, (int) ((100f * restoredPages) / totalPages));
        this.sendBroadcast(localIntent);
    }

    /**
     * Static, so it can run without a service instance. All deletes share one transaction, so they
     * commit together only after setTransactionSuccessful.
     */
    public static void clearData() {

        SQLiteDatabase myDataBase = ValsatroDatabase.getInstance().getWritableDatabase();
        myDataBase.beginTransaction();

        // Only food rows with font=1 are removed; other foods stay and may later be matched by id
        // in restoreFoods.
        myDataBase.delete("food", "font=1", null);
        // The "1=1" clause matches every row, emptying the table.
        myDataBase.delete("food_log", "1=1", null);
        myDataBase.delete("water_log", "1=1", null);
        myDataBase.delete("exercise_log", "1=1", null);
        myDataBase.delete("meal_log", "1=1", null);
        myDataBase.delete("weight_log", "1=1", null);
        myDataBase.setTransactionSuccessful();
        myDataBase.endTransaction();
    }

    public void restoreProfile() throws SocketTimeoutException {
        // Server fields are copied onto the local profile singleton, which is then stamped as
        // synced.
        ProfileApi profileApi = ClientAPI.getProtocolUpThrows().getProfile();
        Profile profile = Profile.getProfile();
        profileApi.clone(profile);
        profile.setSyncAt(new Date());
        profile.updateOneSignal();
    }

    public void restoreWeightLogs() throws SocketTimeoutException {
        // The local totalPages starts at 1 so the first page is always fetched. It is then
        // replaced by the count each response reports.
        int page = 1, totalPages = 1;
        ListApi<WeightLogApi> response;
        WeightLogApi responseDatum;
        Iterator<WeightLogApi> responseData;
        while (page <= totalPages) {
            response = ClientAPI.getProtocolUpThrows().getWeightLogs(page);
            responseData = response.items.iterator();
            // Reloaded per page, so entries stored from earlier pages take part in the comparison.
            // Entries within the same page are not compared with each other, because the list is
            // read before any of them is inserted.
            List<WeightLog> deviceWeightLog = WeightLog.getAll();
            boolean sameDay;
            while (responseData.hasNext()) {
                responseDatum = responseData.next();
                sameDay = false;
                // Since clearData empties weight_log first, matches can come only from entries
                // restored earlier in this pass. A server entry whose date falls on the same day
                // as any of them is skipped.
                for (WeightLog weightToCompare : deviceWeightLog) {
                    if (TNUtil.isSameDate(weightToCompare.date, responseDatum.date)) {
                        sameDay = true;
                    }
                }
                if(!sameDay){
                    // Looked up by server id: a new row is inserted, an existing one is
                    // overwritten and updated.
                    WeightLog weightLog = ModelSyncApi.find(WeightLog.class, responseDatum.id);
                    if (weightLog == null) {
                        weightLog = new WeightLog();
                        responseDatum.clone(weightLog);
                        weightLog.syncAt = new Date();
                        weightLog.insertDB();
                    } else {
                        responseDatum.clone(weightLog);
                        weightLog.syncAt = new Date();
                        weightLog.updateDB();
                    }
                }
            }
            // Taken from each response, so the loop follows the server's count even if it changes
            // between pages.
            totalPages = response.totalPages;
            page += 1;
            // Increments the shared field, which all sections add to.
            restoredPages += 1;
            updateProgress();
        }
    }

    public void restoreFoods() throws SocketTimeoutException {
        int page = 1, totalPages = 1;
        ListApi<FoodApi> response;
        FoodApi responseDatum;
        Iterator<FoodApi> responseData;


        while (page <= totalPages) {
            response = ClientAPI.getProtocolUpThrows().getFoods(page);
            responseData = response.items.iterator();

            while (responseData.hasNext()) {
                responseDatum = responseData.next();
                // Foods with font other than 1 survive clearData, so a server food can match an
                // existing row here and take the update branch.
                Food food = ModelSyncApi.find(Food.class, responseDatum.id);
                if (food == null) {
                    food = new Food();
                    Measure measure = new Measure();
                    // One NutritionalInfo per NutritionalInfoType, each linked to the new food, so
                    // clone can fill every type's value.
                    List<NutritionalInfo> nutritionalInfos = new ArrayList<>(NutritionalInfoType.values().length);
                    for(NutritionalInfoType e : NutritionalInfoType.values()){
                        NutritionalInfo nutritionalInfo = new NutritionalInfo();
                        nutritionalInfo.type = e;
                        nutritionalInfo.food = food;
                        nutritionalInfos.add(nutritionalInfo);
                    }
                    responseDatum.clone(food, measure, nutritionalInfos);
                    food.syncAt = new Date();
                    // The food is stored first, then its measure and each nutritional row.
                    food.insertDB();
                    measure.insert();
                    for(NutritionalInfo e : nutritionalInfos){
                        e.insert();
                    }
                } else {
                    // The stored default measure and nutritional list are reused; clone overwrites
                    // their values, and each is then updated in place.
                    Measure measure = food.getDefaultMeasure();
                    List<NutritionalInfo> nutritionalInfos = food.getNutritionalInfo();
                    responseDatum.clone(food, measure, nutritionalInfos);
                    food.syncAt = new Date();
                    food.updateDB();
                    measure.update();
                    for(NutritionalInfo e : nutritionalInfos){
                        e.update();
                    }
                }
            }
            totalPages = response.totalPages;
            page += 1;
            restoredPages += 1;
            updateProgress();
        }
    }

    public void restoreWaterLogs() throws SocketTimeoutException {
        int page = 1, totalPages = 1;
        ListApi<WaterLogApi> response;
        WaterLogApi responseDatum;
        Iterator<WaterLogApi> responseData;
        while (page <= totalPages) {
            response = ClientAPI.getProtocolUpThrows().getWaterLogs(page);
            responseData = response.items.iterator();
            while (responseData.hasNext()) {
                responseDatum = responseData.next();
                // Same insert-or-update by server id as the other sections, with no extra checks.
                WaterLog waterLog = ModelSyncApi.find(WaterLog.class, responseDatum.id);
                if (waterLog == null) {
                    waterLog = new WaterLog();
                    responseDatum.clone(waterLog);
                    waterLog.syncAt = new Date();
                    waterLog.insertDB();
                } else {
                    responseDatum.clone(waterLog);
                    waterLog.syncAt = new Date();
                    waterLog.updateDB();
                }
            }

            totalPages = response.totalPages;
            page += 1;
            restoredPages += 1;
            updateProgress();
        }
    }

    public void restoreExerciseLogs() throws SocketTimeoutException {
        int page = 1, totalPages = 1;
        ListApi<ExerciseLogApi> response;
        ExerciseLogApi responseDatum;
        Iterator<ExerciseLogApi> responseData;
        while (page <= totalPages) {
            response = ClientAPI.getProtocolUpThrows().getExerciseLogs(page);
            responseData = response.items.iterator();
            while (responseData.hasNext()) {
                responseDatum = responseData.next();
                ExerciseLog exerciseLog = ModelSyncApi.find(ExerciseLog.class, responseDatum.id);
                if (exerciseLog == null) {
                    exerciseLog = new ExerciseLog();
                    responseDatum.clone(exerciseLog);
                    // A new exercise log is stored only when clone resolved its exercise;
                    // otherwise the entry is dropped. addFrequency is called only on this insert
                    // path, not on updates.
                    if (exerciseLog.exercise != null) {
                        exerciseLog.exercise.addFrequency();
                        exerciseLog.syncAt = new Date();
                        exerciseLog.insertDB();
                    }
                } else {
                    // Updates of existing logs go ahead without checking the linked exercise.
                    responseDatum.clone(exerciseLog);
                    exerciseLog.syncAt = new Date();
                    exerciseLog.updateDB();
                }
            }
            totalPages = response.totalPages;
            page += 1;
            restoredPages += 1;
            updateProgress();
        }
    }

    public void restoreFoodLogs() throws SocketTimeoutException {
        int page = 1, totalPages = 1;
        ListApi<FoodLogApi> response;
        FoodLogApi responseDatum;
        Iterator<FoodLogApi> responseData;
        while (page <= totalPages) {
            response = ClientAPI.getProtocolUpThrows().getFoodLogs(page);
            responseData = response.items.iterator();
            while (responseData.hasNext()) {
                responseDatum = responseData.next();
                FoodLog foodLog = ModelSyncApi.find(FoodLog.class, responseDatum.id);
                if (foodLog == null) {
                    foodLog = new FoodLog();
                    responseDatum.clone(foodLog);
                    // As with exercise logs, a new food log without a resolved food is not stored,
                    // and only inserts call addFrequency.
                    if (foodLog.food != null) {
                        foodLog.food.addFrequency();
                        foodLog.syncAt = new Date();
                        foodLog.insertDB();
                    }
                } else {
                    responseDatum.clone(foodLog);
                    foodLog.syncAt = new Date();
                    foodLog.updateDB();
                }
            }
            totalPages = response.totalPages;
            page += 1;
            restoredPages += 1;
            updateProgress();
        }
    }

    public void restoreMealLogs() throws SocketTimeoutException {

        int page = 1, totalPages = 1;
        ListApi<MealLogApi> response;
        MealLogApi responseDatum;
        Iterator<MealLogApi> responseData;
        while (page <= totalPages) {
            response = ClientAPI.getProtocolUpThrows().getMealLogs(page);
            responseData = response.items.iterator();
            while (responseData.hasNext()) {
                responseDatum = responseData.next();
                // Meal logs use the plain insert-or-update path; this runs after restoreFoodLogs
                // in run.
                MealLog mealLog = ModelSyncApi.find(MealLog.class, responseDatum.id);
                if (mealLog == null) {
                    mealLog = new MealLog();
                    responseDatum.clone(mealLog);
                    mealLog.syncAt = new Date();
                    mealLog.insertDB();
                } else {
                    responseDatum.clone(mealLog);
                    mealLog.syncAt = new Date();
                    mealLog.updateDB();
                }
            }

            totalPages = response.totalPages;
            page += 1;
            // Each page of every section adds one to the shared counter before the progress
            // broadcast.
            restoredPages += 1;
            updateProgress();
        }
    }

}
