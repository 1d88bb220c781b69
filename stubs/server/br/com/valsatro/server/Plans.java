// Stand-in for the app's own backend, which can't be had: diet plans, diary links, trainings and fasting.
package br.com.valsatro.server;

import static br.com.valsatro.server.BackendServer.error;
import static br.com.valsatro.server.BackendServer.results;
import static br.com.valsatro.server.BackendServer.success;

import br.com.valsatro.server.BackendServer.Account;
import br.com.valsatro.server.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * The diet plans of {@link #DIETS_FILE} (the one chosen makes the user's plan, of its methodology
 * at the energy the user has), the links that add a food to the diary or set the diet, the user's
 * properties, the trainings of {@link #TRAININGS_FILE} and, through {@link Fasting}, fasting.
 */
final class Plans {

    static final String DIETS_FILE = "stubs/server/br/com/valsatro/server/diets.json";
    static final String TRAININGS_FILE = "stubs/server/br/com/valsatro/server/trainings.json";
    /** The daily energy of a user with neither a plan nor the numbers to work one out. */
    private static final double DEFAULT_ENERGY = 2000;

    private Plans() {
    }

    static Reply answer(BackendServer server, Account me, String shape, long id, String[] segments,
                        Map<String, List<String>> query, String body) {
        if (segments[0].equals("fasting") || segments[0].equals("user_fasting_plans")) {
            return Fasting.answer(server, me, shape, query, body);
        }
        switch (shape) {
            case "GET diets":
                JsonObject diets = new JsonObject();
                diets.add("diets", server.seed(DIETS_FILE).getAsJsonArray("diets"));
                return new Reply(200, diets);
            case "GET diets {id}":
                JsonObject diet = diet(server, id);
                if (diet == null) {
                    return error(404, "no such diet");
                }
                JsonObject detail = new JsonObject();
                detail.add("diet", diet);
                return new Reply(200, detail);
            case "POST plan set_diet":
                return setDiet(server, me, JsonParser.parseString(body).getAsJsonObject().get("diet_id").getAsLong(), false);
            case "POST set_recommendations":
                return setDiet(server, me, JsonParser.parseString(body).getAsJsonObject().get("id").getAsLong(), true);
            case "POST add_to_diary":
                return addToDiary(server, me, JsonParser.parseString(body).getAsJsonObject());
            case "GET users me properties":
                return properties(me);
            case "GET trainings":
                JsonArray trainings = new JsonArray();
                for (JsonElement training : server.seed(TRAININGS_FILE).getAsJsonArray("trainings")) {
                    trainings.add(summary(training.getAsJsonObject()));
                }
                return results(trainings);
            case "GET trainings {id}":
                return trainingDays(training(server, id));
            case "GET trainings {id} {id}":
                return trainingDay(training(server, Long.parseLong(segments[1])), id);
        }
        return null;
    }

    private static JsonObject diet(BackendServer server, long id) {
        for (JsonElement diet : server.seed(DIETS_FILE).getAsJsonArray("diets")) {
            if (diet.getAsJsonObject().get("id").getAsLong() == id) {
                return diet.getAsJsonObject();
            }
        }
        return null;
    }

    /** Makes the diet plan the user's; the link's call answers success and the plan. */
    private static Reply setDiet(BackendServer server, Account me, long dietId, boolean link) {
        JsonObject diet = diet(server, dietId);
        if (diet == null) {
            return error(404, "no such diet");
        }
        me.diet = diet;
        me.plan = DietPlan.of(diet.get("diet").getAsString(), energy(me));
        if (!link) {
            return new Reply(200, diet);
        }
        Reply reply = success();
        ((JsonObject) reply.body).add("diet", diet);
        return reply;
    }

    /** The energy of the user's plan, else the one of the profile's numbers, else the default. */
    private static double energy(Account me) {
        if (me.plan != null) {
            return me.plan.get("energy").getAsDouble();
        }
        JsonObject profile = me.profile;
        for (String key : new String[]{"weight", "height", "age", "gender"}) {
            if (Diary.string(profile, key) == null || profile.get(key).getAsString().matches("0(\\.0*)?")) {
                return DEFAULT_ENERGY;
            }
        }
        double idealWeight = Diary.string(profile, "ideal_weight") == null ? 0 : profile.get("ideal_weight").getAsDouble();
        return DietPlan.energy("male".equals(profile.get("gender").getAsString()), profile.get("weight").getAsDouble(),
                profile.get("height").getAsDouble(), profile.get("age").getAsInt(), idealWeight);
    }

    /**
     * Logs the food "id" in the meal "meal" (0 to 7) now: "amount" (else 1) of the measure
     * "measure_id" (else its first), as the diary's food logs.
     */
    private static Reply addToDiary(BackendServer server, Account me, JsonObject link) {
        JsonObject food = server.food(me, Long.parseLong(Diary.string(link, "id")));
        int meal = Integer.parseInt(Diary.string(link, "meal"));
        if (food == null) {
            return error(404, "no such food");
        }
        if (meal < 0 || meal >= Diary.MEAL_KEYS.length) {
            return error(400, "no such meal");
        }
        String measureId = Diary.string(link, "measure_id");
        JsonObject measure = Diary.measure(food, measureId == null ? 0 : Integer.parseInt(measureId));
        if (measure == null) {
            return error(422, "the food has no measure");
        }
        String amount = Diary.string(link, "amount");
        JsonObject log = new JsonObject();
        log.add("food_id", food.get("id"));
        log.add("measure_id", measure.get("id"));
        log.addProperty("amount", amount == null ? 1 : Double.parseDouble(amount));
        log.addProperty("meal", meal);
        log.addProperty("date", LocalDateTime.now().format(BackendServer.DATE_TIME));
        server.store(me, "food_logs", server.nextRecordId++, log);
        return success();
    }

    /** The user's attributes for the support chat. */
    private static Reply properties(Account me) {
        JsonObject properties = new JsonObject();
        properties.add("name", me.profile.get("name"));
        properties.add("email", me.profile.get("email"));
        properties.addProperty("diet", me.plan == null ? "" : me.plan.get("diet").getAsString());
        properties.addProperty("diet_plan", me.diet == null ? "" : me.diet.get("name").getAsString());
        properties.addProperty("fasting_protocol", me.fastingProtocol);
        properties.addProperty("fasts_saved", me.fasts.size());
        properties.addProperty("is_subscriber", false);
        JsonObject reply = new JsonObject();
        reply.add("properties", properties);
        return new Reply(200, reply);
    }

    private static JsonObject training(BackendServer server, long id) {
        for (JsonElement training : server.seed(TRAININGS_FILE).getAsJsonArray("trainings")) {
            if (training.getAsJsonObject().get("id").getAsLong() == id) {
                return training.getAsJsonObject();
            }
        }
        return null;
    }

    /** A training as the list shows it: its number of days and their average length in seconds. */
    private static JsonObject summary(JsonObject training) {
        JsonObject summary = training.deepCopy();
        JsonArray days = summary.remove("days").getAsJsonArray();
        summary.remove("exercise_id");
        long seconds = 0;
        for (JsonElement day : days) {
            for (JsonElement item : day.getAsJsonObject().getAsJsonArray("items")) {
                seconds += item.getAsJsonObject().get("duration").getAsLong();
            }
        }
        summary.addProperty("days", days.size());
        summary.addProperty("average_duration", days.size() == 0 ? 0 : seconds / days.size());
        summary.addProperty("locked", false);
        return summary;
    }

    private static Reply trainingDays(JsonObject training) {
        if (training == null) {
            return error(404, "no such training");
        }
        JsonArray days = new JsonArray();
        for (JsonElement element : training.getAsJsonArray("days")) {
            JsonObject day = new JsonObject();
            day.add("day", element.getAsJsonObject().get("day"));
            day.add("title", element.getAsJsonObject().get("title"));
            days.add(day);
        }
        Reply reply = results(days);
        ((JsonObject) reply.body).add("training", summary(training));
        return reply;
    }

    /** The timed items of a day, with the training's key and the exercise it logs. */
    private static Reply trainingDay(JsonObject training, long number) {
        for (JsonElement day : training == null ? new JsonArray() : training.getAsJsonArray("days")) {
            if (day.getAsJsonObject().get("day").getAsLong() == number) {
                JsonObject exercise = new JsonObject();
                exercise.add("id", training.get("exercise_id"));
                JsonObject played = new JsonObject();
                played.add("key", training.get("key"));
                played.add("description", training.get("description"));
                played.add("exercise", exercise);
                Reply reply = results(day.getAsJsonObject().getAsJsonArray("items"));
                ((JsonObject) reply.body).add("training", played);
                return reply;
            }
        }
        return error(404, "no such training day");
    }
}
