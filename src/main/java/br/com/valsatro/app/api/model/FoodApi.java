/*
 * Converts foods between the local Food model and the JSON shape exchanged with the server through
 * Gson, in both directions. The FoodApi(Food) constructor flattens a food, its default measure,
 * its other measures and its nutrient list into plain fields for upload. The clone method copies a
 * server response back into Food, Measure and NutritionalInfo objects supplied by the caller. The
 * nested list classes wrap several foods under a "foods" key for batch upload or batch delete.
 */
package br.com.valsatro.app.api.model;

import android.util.Log;

import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.Measure;
import br.com.valsatro.app.model.NutritionalInfo;
import br.com.valsatro.app.model.consts.FoodFont;

import com.google.gson.annotations.SerializedName;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class FoodApi {

    /**
     * Server-side id. The constructor fills it from Food.idApi and clone writes it back there,
     * while the local row id travels separately as app_id.
     */
    public int id;

    @SerializedName("app_id")
    public int idDevice;

    @SerializedName("category")
    public String category;
    public String description;

    public MeasureApi measure;
    public List<MeasureApi> measures;

    public String locale;

    @SerializedName("locale_from_id")
    public int localeFromId;

    // NUTRICIONAIS
    public Float iron, calcium, sodium;

    public Float sugar, fiber;

    @SerializedName("fat_trans")
    public Float fatTrans;

    @SerializedName("fat_sat")
    public Float fatSat;

    /**
     * Each nutrient stays null unless the constructor finds a matching NutritionalInfo whose
     * amount is not -1. By default Gson skips null fields when writing, so unknown nutrients are
     * not sent.
     */
    public Float fat, protein, energy, carbohydrate;

    public static class MeasureApi {

        public String locale;
        public String description;
        public float amount;
        public int id;

        public MeasureApi() {
        }

        /**
         * Copies amount, id and description but not locale, unlike clone below, so a measure built
         * this way serializes with no locale.
         */
        public MeasureApi(Measure measure) {
            this.amount = measure.amount;
            this.id = measure.id;
            this.description = measure.description;
        }

        public static MeasureApi clone(Measure measure) {
            MeasureApi m = new MeasureApi();
            m.amount = measure.amount;
            m.id = measure.id;
            m.description = measure.description;
            m.locale = measure.locale;
            return m;
        }

        public static List<MeasureApi> cloneList(List<Measure> listMeasure) {
            List<MeasureApi> listMeasureApi = new ArrayList<>();
            for (Measure measure : listMeasure) {
                listMeasureApi.add(MeasureApi.clone(measure));
            }
            return listMeasureApi;
        }
    }

    public static class ListFoodApi {
        @SerializedName("foods")
        FoodApi[] foods;

        public ListFoodApi(List<Food> listFood) {
            foods = new FoodApi[listFood.size()];
            int i = 0;
            for (Food food : listFood) {
                foods[i] = new FoodApi(food);
                i++;
            }
        }
    }

    /**
     * Serializes to a body with _method set to delete and the foods key holding each food's idApi
     * in list order, not the local id.
     */
    public static class ListDestroyFoodApi {
        @SerializedName("_method")
        String method = "delete";

        @SerializedName("foods")
        int[] foodIds;

        public ListDestroyFoodApi(List<Food> listFood) {
            foodIds = new int[listFood.size()];
            int i = 0;
            for (Food food : listFood) {
                foodIds[i] = food.idApi;
                i++;
            }
        }
    }

    public FoodApi() {
    }

    public FoodApi(Food food) {

        // With no raw measures the list is empty; otherwise every entry of getMeasures is cloned
        // together with its locale.
        List<MeasureApi> measures = food.getRawMeasures() == null ? new ArrayList<MeasureApi>() : MeasureApi.cloneList(food.getMeasures());

        this.idDevice = food.id;
        this.id = food.idApi;
        this.description = food.description;
        this.category = food.category;
        this.measure = new MeasureApi(food.getDefaultMeasure());
        this.measures = measures;
        this.locale = food.locale;
        this.localeFromId = food.localeFromId;

        for (NutritionalInfo info : food.getNutritionalInfo()) {
            // An amount of -1 is skipped, so that nutrient's field stays null, while any other
            // value, including 0, is stored as is. Nutrient types not named in the switch are
            // ignored.
            if (info.getAmount() == -1) continue;
            switch (info.type) {
                case Energy:
                    this.energy = info.getAmount();
                    break;
                case Carbohydrate:
                    this.carbohydrate = info.getAmount();
                    break;
                case Protein:
                    this.protein = info.getAmount();
                    break;
                case Fat:
                    this.fat = info.getAmount();
                    break;
                case FatSat:
                    this.fatSat = info.getAmount();
                    break;
                case FatTrans:
                    this.fatTrans = info.getAmount();
                    break;
                case Fiber:
                    this.fiber = info.getAmount();
                    break;
                case Sugar:
                    this.sugar = info.getAmount();
                    break;
                case Sodium:
                    this.sodium = info.getAmount();
                    break;
                case Calcium:
                    this.calcium = info.getAmount();
                    break;
                case Iron:
                    this.iron = info.getAmount();
                    break;
            }
        }
    }

    /**
     * Formats a nutrient for NutritionalInfo.amount. Null, zero and negative values become "-",
     * and any positive value becomes its Float text, so 12.5f gives "12.5" and 0f gives "-".
     */
    private String getValue(Float value) {
        return value != null && value > 0 ? "" + value : "-";
    }

    /**
     * Fills the three passed-in objects in place instead of returning new ones. The food is marked
     * as a user food and linked to the server id, the measure becomes its default measure, and
     * each entry of listNutritionalInfo takes its amount from the matching field.
     */
    public void clone(Food food, Measure measure, List<NutritionalInfo> listNutritionalInfo) {
        food.idApi = this.id;
        food.font = FoodFont.User;
        food.description = description;
        food.category = category;
        // Strip accents so the description can be searched in plain ASCII
        food.description_shadow = Normalizer.normalize(description, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        food.locale = locale;
        food.localeFromId = this.localeFromId;

        Log.d("TN-Debug", "Food");
        Log.d("TN-Debug", food.description);

        // A response without a measure gets an empty one, so the default measure below receives a
        // null description and amount 0 instead of throwing.
        if (this.measure == null) this.measure = new MeasureApi();

        measure.isDefault = true;
        measure.description = this.measure.description;
        measure.amount = this.measure.amount;
        measure.food = food;

        // Only entries already in the list are filled, so a nutrient type missing from the list is
        // dropped even if the server sent it.
        for (NutritionalInfo info : listNutritionalInfo) {
            switch (info.type) {
                case Energy:
                    info.amount = getValue(energy);
                    break;
                case Carbohydrate:
                    info.amount = getValue(carbohydrate);
                    break;
                case Protein:
                    info.amount = getValue(protein);
                    break;
                case Fat:
                    info.amount = getValue(fat);
                    break;
                case FatSat:
                    info.amount = getValue(fatSat);
                    break;
                case FatTrans:
                    info.amount = getValue(fatTrans);
                    break;
                case Fiber:
                    info.amount = getValue(fiber);
                    break;
                case Sugar:
                    info.amount = getValue(sugar);
                    break;
                case Sodium:
                    info.amount = getValue(sodium);
                    break;
                case Calcium:
                    info.amount = getValue(calcium);
                    break;
                case Iron:
                    info.amount = getValue(iron);
                    break;
            }
        }
    }
}
