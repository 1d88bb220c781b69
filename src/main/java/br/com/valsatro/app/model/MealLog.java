package br.com.valsatro.app.model;

import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.api.model.MealLogApi;
import br.com.valsatro.app.model.consts.LevelVisibility;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.storage.StorageHandler;

import java.io.File;
import java.util.Date;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A meal of a day: its place, comment and photo. The photo is kept under the app's files and
 * uploaded to the "meals" storage.
 */
@Entity(table = "meal_log")
public class MealLog extends ModelSyncApi<MealLog> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public Date date;
    public Meal meal;
    public String foods;
    public String comment;
    public String place;
    public float latitude;
    public float longitude;
    public Date imageTimestamp;
    public String feedHash;
    public LevelVisibility visibility;
    public String locale;
    public Date deletedAt;

    public static MealLog getById(int id) {
        return Model.fetchSingle(ModelQuery.select().from(MealLog.class)
                .where("id = ?", String.valueOf(id)).limit(1).getQuery(), MealLog.class);
    }

    /**
     * The log of this meal on this day; a new one is stored when there is none.
     */
    public static MealLog getByDateAndMeal(Date date, Meal meal) {
        MealLog mealLog = Model.fetchSingle(ModelQuery.select().from(MealLog.class)
                .where("deleted_at IS NULL AND date(date) = ? AND meal = ?", day(date), String.valueOf(meal.ordinal()))
                .limit(1).getQuery(), MealLog.class);
        if (mealLog == null) {
            mealLog = new MealLog();
            mealLog.date = date;
            mealLog.meal = meal;
            mealLog.insertDB();
        }
        return mealLog;
    }

    private static File getImageFolder() {
        return new File(ValsaTroApplication.context.getFilesDir(), "MealLogs");
    }

    /**
     * Deletes the photos kept on the device.
     */
    public static void removeAllImages() {
        File[] files = getImageFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Unique among every user's photos: the profile id and this log's id.
     */
    public String getImageName() {
        return Profile.getProfile().id + "_" + id + ".jpg";
    }

    public File getImageFile() {
        File folder = getImageFolder();
        folder.mkdirs();
        return new File(folder, getImageName());
    }

    public String getStorageName() {
        return "meals";
    }

    /**
     * Uploads the photo, then stamps imageTimestamp and saves the log (sending it too). A failed
     * upload changes nothing.
     */
    public void uploadImage() {
        StorageHandler storageHandler = StorageHandler.get(ValsaTroApplication.context, getStorageName());
        if (storageHandler != null && getImageFile().exists()) {
            storageHandler.upload(getImageName(), getImageFile(), new StorageHandler.OnUploadCompleteListener() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        imageTimestamp = new Date();
                        update();
                    }
                }
            });
        }
    }

    @Override
    public String getRoute() {
        return "meal_logs";
    }

    @Override
    public Object getObjectApi() {
        return new MealLogApi(this);
    }
}
