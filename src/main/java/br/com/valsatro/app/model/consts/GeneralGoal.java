/*
 * Lists the user's general goals, each tied to a stored string by its ordinal and to a localized
 * title. It converts in both directions through databaseValues, and it shows its title wherever
 * the enum is turned into text.
 */
package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public enum GeneralGoal {
    LoseWeight(R.string.general_goal_lose_weight),
    GainMuscleMass(R.string.general_goal_gain_muscle_mass),
    ImprovingNutrition(R.string.general_goal_improving_nutrition);

    /** The stored strings, by ordinal. */
    public static final String[] databaseValues = {"lose_weight", "gain_muscle_mass", "improving_nutrition"};

    private final int titleRes;

    GeneralGoal(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * The goal stored under the given string, or null when it is unknown.
     */
    public static GeneralGoal fromDatabaseString(String value) {
        for (GeneralGoal goal : values()) {
            // The loop relies on databaseValues following the constants' order: "gain_muscle_mass"
            // sits at index 1, which is GainMuscleMass's ordinal, so that goal is returned.
            if (databaseValues[goal.ordinal()].equals(value)) {
                return goal;
            }
        }
        return null;
    }

    public String toDatabaseString() {
        return databaseValues[ordinal()];
    }

    public String getKey() {
        return toDatabaseString();
    }

    public String getTitle() {
        return ValsaTroApplication.context.getString(titleRes);
    }

    @Override
    public String toString() {
        // Adapters and string concatenation get the localized title here, not the constant's name.
        return getTitle();
    }
}
