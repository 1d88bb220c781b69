package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

/**
 * Groups of the food pyramid. The ordinal indexes the diet portions and names the
 * diet_pyramid_<ordinal> views and foodGroup_<ordinal> help files.
 */
public enum FoodGroup {
    Cereals(R.string.food_group_0),
    Vegetables(R.string.food_group_1),
    Fruits(R.string.food_group_2),
    Dairy(R.string.food_group_3),
    Meat(R.string.food_group_4),
    Beans(R.string.food_group_5),
    Oils(R.string.food_group_6),
    Sugars(R.string.food_group_7);

    private final int titleRes;

    FoodGroup(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public String toString() {
        return ValsaTroApplication.context.getString(titleRes);
    }
}
