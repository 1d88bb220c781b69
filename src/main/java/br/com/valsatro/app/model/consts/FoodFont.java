package br.com.valsatro.app.model.consts;

/**
 * Where a food comes from. The ordinal is stored (food.font): 0 the base table, 1 a food the user
 * created.
 */
public enum FoodFont {
    Ibge,
    User;

    /**
     * The font named by the given string, ignoring case, or null when none is.
     */
    public static FoodFont getFontByString(String name) {
        for (FoodFont font : values()) {
            if (font.name().equalsIgnoreCase(name)) {
                return font;
            }
        }
        return null;
    }
}
