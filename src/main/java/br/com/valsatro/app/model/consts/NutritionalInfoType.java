package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

/**
 * Nutrients of a food. The ordinal is stored (nutritional_info.type) and indexes the nutrient
 * arrays and the food_add_ni<ordinal>_field views.
 */
public enum NutritionalInfoType {
    Energy("energy", R.string.diary_energy),
    Carbohydrate("carbohydrate", R.string.carbo),
    Protein("protein", R.string.diary_protein),
    Fat("fat", R.string.fats),
    FatSat("fat_sat", R.string.nutritional_info_fat_sat),
    FatTrans("fat_trans", R.string.nutritional_info_fat_trans),
    Fiber("fiber", R.string.fiber),
    Sugar("sugar", R.string.diary_sugar),
    Sodium("sodium", R.string.diary_sodium),
    Calcium("calcium", R.string.diary_calcium),
    Iron("iron", R.string.diary_iron);

    private final String key;
    private final int titleRes;

    NutritionalInfoType(String key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }

    /** The nutrient's JSON key, as in FoodApi. */
    public String toKey() {
        return key;
    }

    @Override
    public String toString() {
        return ValsaTroApplication.context.getString(titleRes);
    }
}
