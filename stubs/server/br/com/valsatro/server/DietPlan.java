// Stand-in for the app's own backend, which can't be had: the daily diet plan it works out.
package br.com.valsatro.server;

import com.google.gson.JsonObject;

/**
 * A plain daily plan: energy from the Mifflin-St Jeor BMR times a sedentary activity factor,
 * 500 kcal less to lose weight or 300 more to gain, split into macros. The "low_carb" diet takes
 * 10% of the energy from carbs and counts its amount in carb grams; any other diet takes 50% and
 * counts its amount in kcal.
 */
final class DietPlan {

    static final String LOW_CARB = "low_carb";

    private static final double ACTIVITY_FACTOR = 1.2;
    private static final double MIN_ENERGY = 1200;

    private DietPlan() {
    }

    /** The daily energy for the person and the weight they aim at. */
    static double energy(boolean male, double weight, double height, int age, double idealWeight) {
        double bmr = 10 * weight + 6.25 * height - 5 * age + (male ? 5 : -161);
        double energy = bmr * ACTIVITY_FACTOR;
        if (idealWeight > 0 && idealWeight < weight) {
            energy -= 500;
        } else if (idealWeight > weight) {
            energy += 300;
        }
        return Math.max(energy, MIN_ENERGY);
    }

    /** The plan for a daily energy, carbs taking the diet's usual share. */
    static JsonObject of(String diet, double energy) {
        return of(diet, energy, energy * (LOW_CARB.equals(diet) ? 0.10 : 0.50) / 4);
    }

    /** The plan for a daily energy and carb grams: protein its share, fat the rest. */
    static JsonObject of(String diet, double energy, double carb) {
        boolean lowCarb = LOW_CARB.equals(diet);
        double protein = energy * (lowCarb ? 0.25 : 0.20) / 4;
        double fat = Math.max(0, energy - 4 * carb - 4 * protein) / 9;
        JsonObject plan = new JsonObject();
        plan.addProperty("diet", lowCarb ? LOW_CARB : "valsatro");
        plan.addProperty("diet_recommendation", Math.round(lowCarb ? carb : energy));
        plan.addProperty("energy", Math.round(energy));
        plan.addProperty("carb", Math.round(carb));
        plan.addProperty("protein", Math.round(protein));
        plan.addProperty("fat", Math.round(fat));
        plan.addProperty("fiber", Math.round(energy / 1000 * 14));
        return plan;
    }

    /**
     * The plan after the user set the diet's amount: kcal for the default diet, carb grams for
     * low carb, which keeps the energy of the current plan (or the one its 10% share implies).
     */
    static JsonObject withAmount(String diet, double amount, JsonObject current) {
        if (!LOW_CARB.equals(diet)) {
            return of(diet, amount);
        }
        double energy = current != null ? current.get("energy").getAsDouble() : amount * 4 / 0.10;
        return of(diet, energy, amount);
    }
}
