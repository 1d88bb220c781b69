package br.com.valsatro.app.model;

import android.database.Cursor;

import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.api.model.FoodLogApi;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.util.JsonUtil;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A food eaten in a meal: amount times the measure.
 */
@Entity(table = "food_log")
public class FoodLog extends ModelSyncApi<FoodLog> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public Food food;
    public Measure measure;
    public float amount;
    public Meal meal;
    public Date date;
    public Date deletedAt;

    public static FoodLog getFoodLogById(int id) {
        return Model.fetchSingle(ModelQuery.select().from(FoodLog.class)
                .where("id = ?", String.valueOf(id)).limit(1).getQuery(), FoodLog.class);
    }

    /**
     * The server ids of the foods logged in this meal on this day.
     */
    public static List<Long> getAllFoodsIdInMeal(Date date, Meal meal) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = ValsatroDatabase.getInstance().getReadableDatabase().rawQuery(
                "SELECT DISTINCT food.id_api FROM food_log JOIN food ON food.id = food_log.food"
                        + " WHERE food_log.deleted_at IS NULL AND date(food_log.date) = ? AND food_log.meal = ?",
                new String[]{day(date), String.valueOf(meal.ordinal())});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Logs a server food item ("food", "measure", "amount", and "id" when it is already a log) in
     * the meal (ordinal) on date, and sends it to the backend.
     */
    public static void addUpdateFromJson(LinkedTreeMap map, int meal, Date date) {
        FoodLog foodLog = fromJson(map, meal, date);
        if (foodLog.id == 0) {
            foodLog.insert();
        } else {
            foodLog.update();
        }
    }

    /**
     * Stores a food log of the backend's diary (see addUpdateFromJson) as already synced. The diary
     * gives a food's nutrients for the "grams" eaten; the local food keeps them per 100 g.
     */
    public static void addUpdateFromJsonForDiary(LinkedTreeMap map, int meal, Date date) {
        float grams = JsonUtil.getFloat(map, "grams", 0f);
        if (grams > 0 && map.get("food") instanceof LinkedTreeMap) {
            LinkedTreeMap food = new LinkedTreeMap();
            food.putAll((LinkedTreeMap) map.get("food"));
            for (NutritionalInfoType type : NutritionalInfoType.values()) {
                float value = JsonUtil.getFloat(food, type.toKey(), -1f);
                if (value >= 0) {
                    food.put(type.toKey(), (double) (value * 100 / grams));
                }
            }
            LinkedTreeMap item = new LinkedTreeMap();
            item.putAll(map);
            item.put("food", food);
            map = item;
        }
        FoodLog foodLog = fromJson(map, meal, date);
        foodLog.syncAt = new Date();
        if (foodLog.id == 0) {
            foodLog.insertDB();
        } else {
            foodLog.updateDB();
        }
    }

    private static FoodLog fromJson(LinkedTreeMap map, int meal, Date date) {
        int idApi = JsonUtil.getInt(map, "id", 0);
        FoodLog foodLog = idApi > 0 ? find(FoodLog.class, idApi) : null;
        if (foodLog == null) {
            foodLog = new FoodLog();
            foodLog.idApi = idApi;
        }
        foodLog.food = Food.fromJson((LinkedTreeMap) map.get("food"));
        foodLog.measure = Measure.fromJson(foodLog.food, (LinkedTreeMap) map.get("measure"));
        foodLog.amount = JsonUtil.getFloat(map, "amount", 1f);
        foodLog.meal = Meal.valueOf(meal);
        foodLog.date = date;
        return foodLog;
    }

    @Override
    public String getRoute() {
        return "food_logs";
    }

    @Override
    public Object getObjectApi() {
        return new FoodLogApi(this);
    }
}
