package br.com.valsatro.app.model.consts;

/**
 * Nutrients of a food. The ordinal is stored (nutritional_info.type) and indexes the nutrient
 * arrays and the food_add_ni<ordinal>_field views.
 */
public enum NutritionalInfoType {
    Energy("energy"),
    Carbohydrate("carbohydrate"),
    Protein("protein"),
    Fat("fat"),
    FatSat("fat_sat"),
    FatTrans("fat_trans"),
    Fiber("fiber"),
    Sugar("sugar"),
    Sodium("sodium"),
    Calcium("calcium"),
    Iron("iron");

    private final String key;

    NutritionalInfoType(String key) {
        this.key = key;
    }

    /** The nutrient's JSON key, as in FoodApi. */
    public String toKey() {
        return key;
    }
}
