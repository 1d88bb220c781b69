/*
 * Carries a meal log between the local MealLog model and the server's Gson JSON. The
 * MealLogApi(MealLog) constructor builds an upload object, clone copies a response into an
 * existing MealLog, and the nested classes wrap many logs under a meal_logs key for batch upload
 * or batch delete. Enums travel as ordinals, so the order of the Meal and LevelVisibility
 * constants must match what the server uses.
 */
package br.com.valsatro.app.api.model;

import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.consts.LevelVisibility;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class MealLogApi {
    public int id;

    @SerializedName("app_id")
    public int idDevice;

    public Date date;
    public int meal;
    public String foods;
    public String comment;
    public String place;
    public float latitude;
    public float longitude;

    @SerializedName("image_timestamp")
    public Date imageTimestamp;

    @SerializedName("feed_hash")
    public String feedHash;

    public int visibility;

    public String locale;

    public MealLogApi() {
    }

    public void clone(MealLog mealLog) {
        mealLog.idApi = this.id;
        mealLog.idApi = this.id;

        // A missing date or image timestamp leaves the value already on mealLog as it is rather
        // than clearing it.
        if (this.date != null) {
            mealLog.date = TNUtil.INSTANCE.utcEquivalentDate(this.date);
        }

        // The meal and visibility fields arrive as integers and are turned back into enum
        // constants by their valueOf(int) helpers.
        mealLog.meal = Meal.valueOf(this.meal);
        mealLog.foods = this.foods;
        mealLog.comment = this.comment;
        mealLog.place = this.place;
        mealLog.latitude = this.latitude;
        mealLog.longitude = this.longitude;
        if (imageTimestamp != null) {
            mealLog.imageTimestamp = TNUtil.INSTANCE.utcEquivalentDate(this.imageTimestamp);
        }
        mealLog.feedHash = this.feedHash;
        mealLog.visibility = LevelVisibility.valueOf(this.visibility);
        mealLog.locale = this.locale;
    }


    public static class ListMealLogApi {
        @SerializedName("meal_logs")
        MealLogApi[] mealLogs;

        public ListMealLogApi(List<MealLog> listMealLog) {
            mealLogs = new MealLogApi[listMealLog.size()];
            int i = 0;
            for (MealLog mealLog : listMealLog) {
                mealLogs[i] = new MealLogApi(mealLog);
                i++;
            }
        }
    }

    public static class ListDestroyMealLogApi {
        @SerializedName("_method")
        String method = "delete";

        @SerializedName("meal_logs")
        int[] mealLogIds;

        public ListDestroyMealLogApi(List<MealLog> listMealLog) {
            // Holds server ids (idApi) in list order, sent next to _method set to delete.
            mealLogIds = new int[listMealLog.size()];
            int i = 0;
            for (MealLog mealLog : listMealLog) {
                mealLogIds[i] = mealLog.idApi;
                i++;
            }
        }
    }

    public MealLogApi(MealLog mealLog) {
        this.idDevice = mealLog.id;
        this.id = mealLog.idApi;
        this.date = mealLog.date;
        this.meal = mealLog.meal.ordinal();
        this.foods = mealLog.foods;
        this.comment = mealLog.comment;
        this.place = mealLog.place;
        this.latitude = mealLog.latitude;
        this.longitude = mealLog.longitude;
        this.imageTimestamp = mealLog.imageTimestamp;
        this.feedHash = mealLog.feedHash;
        // A null visibility is sent as 0, the ordinal of the first LevelVisibility constant.
        this.visibility = mealLog.visibility == null ? 0 : mealLog.visibility.ordinal();
        this.locale = mealLog.locale;
    }
}
