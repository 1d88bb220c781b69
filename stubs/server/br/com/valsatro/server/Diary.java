// Stand-in for the app's own backend, which can't be had: the diary's JSON.
package br.com.valsatro.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * How the diary, food and weight routes show the user's records. Days are "yyyy-MM-dd"; the logs
 * keep their dates as the app's model routes send them ("yyyy-MM-dd HH:mm:ss"), the diary and the
 * weights give them as "yyyy-MM-ddTHH:mm:ssZ". Foods are per 100 g; a food log shows its food with
 * the values of the grams eaten (amount times the measure's grams).
 */
final class Diary {

    /** A diary day's meal keys, by model.consts.Meal ordinal. */
    static final String[] MEAL_KEYS = {"breakfast", "morning_snack", "lunch", "afternoon_snack", "dinner",
            "night_snack", "pre_training_snack", "post_training_snack"};
    /** The meals' names, in the order of {@link #MEAL_KEYS}. */
    static final String[] MEAL_NAMES = {"Café da manhã", "Lanche da manhã", "Almoço", "Lanche da tarde", "Jantar",
            "Ceia", "Pré-treino", "Pós-treino"};
    /** A food's nutrient keys (the app's NutritionalInfoType). */
    private static final String[] NUTRIENTS = {"energy", "carbohydrate", "protein", "fat", "fat_sat", "fat_trans",
            "fiber", "sugar", "sodium", "calcium", "iron"};
    /** The time of a log sent with its day only. */
    private static final String NOON = "12:00:00";

    private Diary() {
    }

    /** The day of a stored or sent date. */
    static String day(String date) {
        return date.substring(0, 10);
    }

    /** A date sent in either form (or null), put on the day, as the logs keep it. */
    static String stored(String date, String day) {
        return day + " " + (date != null && date.length() >= 19 ? date.substring(11, 19) : NOON);
    }

    /** A kept date as the diary and the weights give it. */
    static String instant(String stored) {
        return day(stored) + "T" + (stored.length() >= 19 ? stored.substring(11, 19) : NOON) + "Z";
    }

    /** The text of a field, null when absent or null. */
    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A food as the app reads it, per 100 g, without its measures; the user's foods have font "user". */
    static JsonObject food(JsonObject food) {
        JsonObject copy = food.deepCopy();
        for (String key : new String[]{"meals", "measures", "measure", "barcode", "app_id"}) {
            copy.remove(key);
        }
        if (!copy.has("font")) {
            copy.addProperty("font", "user");
        }
        return copy;
    }

    /** The food's measures ("id", "description", "amount" in g), else its default one. */
    static JsonArray measures(JsonObject food) {
        JsonElement list = food.get("measures");
        if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
            return list.getAsJsonArray().deepCopy();
        }
        JsonArray measures = new JsonArray();
        if (food.has("measure") && food.get("measure").isJsonObject()) {
            measures.add(food.getAsJsonObject("measure").deepCopy());
        }
        return measures;
    }

    /** The food's measure with the id, else its first one; null for a food without measures. */
    static JsonObject measure(JsonObject food, int id) {
        JsonArray measures = measures(food);
        for (JsonElement measure : measures) {
            if (measure.getAsJsonObject().has("id") && measure.getAsJsonObject().get("id").getAsInt() == id) {
                return measure.getAsJsonObject();
            }
        }
        return measures.size() == 0 ? null : measures.get(0).getAsJsonObject();
    }

    /** A food search or look-up result: the food, its measures, no tags. */
    static JsonObject item(JsonObject food) {
        JsonObject alerts = new JsonObject();
        alerts.add("tags", new JsonArray());
        alerts.addProperty("visible", false);
        JsonObject item = new JsonObject();
        item.add("food", food(food));
        item.add("measures", measures(food));
        item.add("tags", new JsonArray());
        item.add("alert_tags", alerts);
        return item;
    }

    /** A barcode's food (or none) with its measures named by "measure". */
    static JsonObject barcodeItem(JsonObject food) {
        JsonObject item = new JsonObject();
        JsonArray measures = new JsonArray();
        if (food != null) {
            item.add("food", food(food));
            for (JsonElement element : measures(food)) {
                JsonObject measure = element.getAsJsonObject();
                measure.add("measure", measure.remove("description"));
                measures.add(measure);
            }
        }
        item.add("measures", measures);
        return item;
    }

    /** A food log as its meal lists it: amount, measure, grams and the food with the values of those grams. */
    static JsonObject eaten(JsonObject log, JsonObject food, JsonObject measure) {
        double amount = log.get("amount").getAsDouble();
        long grams = Math.round(amount * measure.get("amount").getAsDouble());
        JsonObject values = food(food);
        for (String key : NUTRIENTS) {
            if (values.has(key) && values.get(key).isJsonPrimitive()) {
                values.addProperty(key, Math.round(values.get(key).getAsDouble() * grams) / 100.0);
            }
        }
        values.add("measures", measures(food));
        JsonObject entry = new JsonObject();
        entry.add("id", log.get("id"));
        entry.addProperty("amount", amount);
        entry.addProperty("grams", grams);
        entry.add("measure", measure.deepCopy());
        entry.add("food", values);
        return entry;
    }

    /** A meal of a day from its meal log (null for none) and its foods; no comments or likes here. */
    static JsonObject meal(int meal, JsonObject mealLog, JsonArray foods) {
        JsonObject detail = new JsonObject();
        detail.addProperty("meal", meal);
        detail.addProperty("id", mealLog == null ? 0 : mealLog.get("id").getAsInt());
        String image = mealLog == null ? null : string(mealLog, "image");
        if (image != null) {
            detail.addProperty("image", image);
        }
        String comment = mealLog == null ? null : string(mealLog, "comment");
        detail.addProperty("comment", comment == null ? "" : comment);
        detail.addProperty("comments_count", 0);
        detail.addProperty("likes_count", 0);
        detail.addProperty("visibility", feedVisibility(mealLog));
        detail.add("foods", foods);
        return detail;
    }

    /** The diary's visibility (0 shown in the feed, 1 not) of a meal log's LevelVisibility (0 private, 1 public). */
    static int feedVisibility(JsonObject mealLog) {
        return mealLog != null && mealLog.has("visibility") && mealLog.get("visibility").getAsInt() == 1 ? 0 : 1;
    }

    /** The meal log's LevelVisibility of the diary's visibility. */
    static int levelVisibility(int feedVisibility) {
        return feedVisibility == 0 ? 1 : 0;
    }
}
