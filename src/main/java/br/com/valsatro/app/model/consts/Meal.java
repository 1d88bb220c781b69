package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

/**
 * The meals of a day. The ordinal is what gets stored and sent, so the order must not change; it
 * also names the resources of each meal (Meal_0, meal_0_toolbar, switch_meal_0_enabled...).
 */
public enum Meal {
    Breakfast(R.string.Meal_0, 7),
    MorningSnack(R.string.Meal_1, 10),
    Lunch(R.string.Meal_2, 13),
    AfternoonSnack(R.string.Meal_3, 16),
    Dinner(R.string.Meal_4, 21),
    Supper(R.string.Meal_5, 23),
    PreTrain(R.string.Meal_6, 17),
    PosTrain(R.string.Meal_7, 19);

    private final int titleRes;
    public final int defaultHour;

    Meal(int titleRes, int defaultHour) {
        this.titleRes = titleRes;
        this.defaultHour = defaultHour;
    }

    public static Meal valueOf(int ordinal) {
        return values()[ordinal];
    }

    /**
     * The meal whose title is the given text, or null when none has it.
     */
    public static Meal value(String title) {
        for (Meal meal : values()) {
            if (meal.getTitle().equals(title)) {
                return meal;
            }
        }
        return null;
    }

    public int getValue() {
        return ordinal();
    }

    public String getTitle() {
        return ValsaTroApplication.context.getString(titleRes);
    }

    /**
     * The meal's picture in the diet's meal list (drawable meal_<ordinal>_big).
     */
    public int getResBigImg() {
        return ValsaTroApplication.context.getResources().getIdentifier("meal_" + ordinal() + "_big", "drawable",
                ValsaTroApplication.context.getPackageName());
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
