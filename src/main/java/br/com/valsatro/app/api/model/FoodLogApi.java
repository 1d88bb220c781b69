package br.com.valsatro.app.api.model;

import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.FoodLog;
import br.com.valsatro.app.model.Measure;
import br.com.valsatro.app.model.ModelSyncApi;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Wire form of a food log; food and measure travel as their server ids, meal as its ordinal.
 * Screens also pass it in Intents.
 */
public class FoodLogApi implements Serializable {

    public int id;

    @SerializedName("app_id")
    public int idDevice;

    @SerializedName("food_id")
    public int foodId;

    @SerializedName("measure_id")
    public int measureId;

    public float amount;
    public int meal;
    public Date date;

    public FoodLogApi() {
    }

    public FoodLogApi(FoodLog foodLog) {
        this.idDevice = foodLog.id;
        this.id = foodLog.idApi;
        this.foodId = foodLog.food.idApi;
        this.measureId = foodLog.measure.idApi;
        this.amount = foodLog.amount;
        this.meal = foodLog.meal.ordinal();
        this.date = foodLog.date;
    }

    /**
     * Copies the server fields onto a local food log, which becomes the stored row of that server
     * log if there is one. Food and measure are null when they are not stored here; a null date
     * keeps the local one.
     */
    public void clone(FoodLog foodLog) {
        FoodLog stored = this.id > 0 ? ModelSyncApi.find(FoodLog.class, this.id) : null;
        if (stored != null) {
            foodLog.id = stored.id;
        }
        foodLog.idApi = this.id;
        foodLog.food = ModelSyncApi.find(Food.class, this.foodId);
        foodLog.measure = ModelSyncApi.find(Measure.class, this.measureId);
        foodLog.amount = this.amount;
        foodLog.meal = Meal.valueOf(this.meal);
        if (this.date != null) {
            foodLog.date = TNUtil.INSTANCE.utcEquivalentDate(this.date);
        }
    }
}
