// Stand-in for the app's own REST backend, which can't be had: only the endpoints the app calls.
package br.com.valsatro.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The backend on 127.0.0.1, serving under {@link #API_PATH}: accounts, the models the app sends
 * up (kept per user and route, given ids) and sends back through sync and restore, the diet plan
 * the meetings of the seed file {@link #MEETINGS_FILE}, and the foods, recipes and menus of
 * {@link #FOODS_FILE}, from which food searches and suggested menus are answered, and the terms of
 * {@link #AGREEMENTS_FILE} with who accepted them. Requests carry
 * X-API-KEY, the token given at register. Everything is kept in memory; no user is ever a subscriber.
 */
public class BackendServer {

    public static final String API_PATH = "/api/v1";

    /** The seed meetings, read relative to the working directory (the project's root). */
    static final String MEETINGS_FILE = "stubs/server/br/com/valsatro/server/meetings.json";
    /** The seed foods (with the meals they suit), recipes and suggestion menus. */
    static final String FOODS_FILE = "stubs/server/br/com/valsatro/server/foods.json";
    /** The seed terms to accept, per app and platform. */
    static final String AGREEMENTS_FILE = "stubs/server/br/com/valsatro/server/political_agreement.json";
    /** The subscription packages offered (their store ids) and the arguments shown beside them. */
    static final String PLANS_FILE = "stubs/server/br/com/valsatro/server/subscription_plans.json";
    /** Share of the day's energy of each suggested meal, by Meal ordinal (Breakfast .. Supper). */
    private static final double[] MEAL_SHARES = {0.25, 0.1, 0.3, 0.1, 0.2, 0.05};
    private static final double LOW_CARB_MAX = 15;
    private static final double MAX_AMOUNT = 4;

    private static final List<String> MODEL_ROUTES = Arrays.asList(
            "weight_logs", "foods", "water_logs", "exercise_logs", "food_logs", "meal_logs");
    private static final int PAGE_SIZE = 50;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] BIRTHDATE_FORMATS = {"uuuu-MM-dd", "dd/MM/uuuu", "MM/dd/uuuu"};

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final List<Account> accounts = new ArrayList<>();
    private final List<JsonObject> meetings = new ArrayList<>();
    private final Map<Long, Set<Integer>> watchers = new HashMap<>();
    private final JsonObject foodSeed;
    private final List<String> referrers = new ArrayList<>();
    private final JsonArray agreements;
    private final JsonObject plans;
    /** Device key, and e-mail when sent -> the accepting request. */
    private final Map<String, JsonObject> acceptances = new HashMap<>();
    private int nextRecordId = 1000001;

    private static class Account {
        String password;
        /** The user as ProfileApi reads it. */
        final JsonObject profile = new JsonObject();
        JsonObject plan;
        /** The suggestion menu chosen (name, methodology, value, measure, deeplink). */
        JsonObject menu;
        /** "date meal" -> how many times that suggested meal was changed. */
        final Map<String, Integer> mealChanges = new HashMap<>();
        /** Route -> id -> the object as sent, with its "id". */
        final Map<String, TreeMap<Integer, JsonObject>> records = new HashMap<>();
        /** Record id -> when it was last stored, in seconds. */
        final Map<Integer, Long> storedAt = new HashMap<>();

        TreeMap<Integer, JsonObject> route(String route) {
            return records.computeIfAbsent(route, r -> new TreeMap<>());
        }
    }

    private static class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private BackendServer(int port) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(MEETINGS_FILE))).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonElement element : seed.getAsJsonArray("meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            LocalDateTime begin = now.plusHours(meeting.remove("starts_in_hours").getAsLong());
            meeting.addProperty("begin_at", begin.format(DATE_TIME));
            meeting.addProperty("end_at", begin.plusMinutes(meeting.remove("duration_minutes").getAsLong()).format(DATE_TIME));
            meetings.add(meeting);
        }
        meetings.sort((a, b) -> a.get("begin_at").getAsString().compareTo(b.get("begin_at").getAsString()));
        foodSeed = JsonParser.parseString(Files.readString(Paths.get(FOODS_FILE))).getAsJsonObject();
        agreements = JsonParser.parseString(Files.readString(Paths.get(AGREEMENTS_FILE))).getAsJsonObject().getAsJsonArray("agreements");
        plans = JsonParser.parseString(Files.readString(Paths.get(PLANS_FILE))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(API_PATH, this::handle);
    }

    /** Starts a server on the port, or on any free port for 0. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:port"; the app's base is this plus API_PATH. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The objects the user with this e-mail sent to a route, in id order. */
    public synchronized List<JsonObject> stored(String email, String route) {
        Account account = byField("email", email);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.route(route).values());
    }

    /** The request with which this device key or e-mail accepted the terms, or null. */
    public synchronized JsonObject acceptance(String deviceKeyOrEmail) {
        return acceptances.get(deviceKeyOrEmail);
    }

    /** The ids of the users who watched a meeting. */
    public synchronized Set<Integer> watchers(long meetingId) {
        return new HashSet<>(watchers.getOrDefault(meetingId, new HashSet<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        }
        byte[] bytes = reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, List<String>> query = form(exchange.getRequestURI().getRawQuery());
        Account me = byField("authentication_token", exchange.getRequestHeaders().getFirst("X-API-KEY"));

        // The path under API_PATH as "METHOD segment ...", a number segment written {id}.
        String[] segments = exchange.getRequestURI().getPath().substring(API_PATH.length()).replaceAll("^/+|/+$", "").split("/");
        StringBuilder shape = new StringBuilder(exchange.getRequestMethod());
        long id = 0;
        for (String segment : segments) {
            if (segment.matches("\\d+")) {
                id = Long.parseLong(segment);
                segment = "{id}";
            }
            shape.append(' ').append(segment);
        }

        switch (shape.toString()) {
            case "GET users check_email":
                return checkEmail(first(query, "email"));
            case "POST users login":
                return login(form(body));
            case "POST users":
                return register(form(body), exchange.getRequestHeaders().getFirst("LOCALE"));
            case "POST users reset_password":
                return byField("email", first(form(body), "email")) == null ? error(404, "unknown e-mail") : success();
            case "POST users facebook":
                return error(401, "facebook sign-in is not available");
            case "GET meetings":
                return currentMeetings(Integer.parseInt(first(query, "limit")));
            case "GET meetings next":
                return meetingsNear(Long.parseLong(first(query, "id")), Integer.parseInt(first(query, "limit")), true);
            case "GET meetings previous":
                return meetingsNear(Long.parseLong(first(query, "id")), Integer.parseInt(first(query, "limit")), false);
            case "POST referrers":
                return referrer(JsonParser.parseString(body).getAsJsonObject().get("referrer").getAsString());
            case "POST political_agreement":
                return politicalAgreement(JsonParser.parseString(body).getAsJsonObject());
            case "GET meetings {id}":
                int index = meetingIndex(id);
                return index < 0 ? error(404, "no such meeting") : new Reply(200, meetings.get(index));
        }

        if (me == null) {
            return error(401, "invalid X-API-KEY");
        }
        switch (shape.toString()) {
            case "GET subscription plans":
                return new Reply(200, plans);
            case "GET users me":
                return new Reply(200, profile(me));
            case "GET users me nutrition":
                if (me.plan == null) {
                    return error(404, "no diet yet");
                }
                JsonObject nutrition = new JsonObject();
                nutrition.add("plan", me.plan);
                return new Reply(200, nutrition);
            case "GET users me diet":
                // success false (the app then asks for a new diet) while the user has none
                return me.plan == null ? error(200, "no diet yet") : result(me.plan);
            case "POST users me diet":
                return generateDiet(me, JsonParser.parseString(body).getAsJsonObject());
            case "PUT users me diet_amount":
                JsonObject amount = JsonParser.parseString(body).getAsJsonObject();
                me.plan = DietPlan.withAmount(amount.get("diet").getAsString(), amount.get("diet_recommendation").getAsDouble(), me.plan);
                return result(me.plan);
            case "POST meetings {id} watch":
                if (meetingIndex(id) < 0) {
                    return error(404, "no such meeting");
                }
                watchers.computeIfAbsent(id, m -> new HashSet<>()).add(me.profile.get("id").getAsInt());
                return new Reply(204, null);
            case "GET sync":
                return sync(me, Long.parseLong(first(query, "from_t")), first(query, "model"), Integer.parseInt(first(query, "p")));
            case "GET restore pages":
                int pages = 0;
                for (String route : MODEL_ROUTES) {
                    pages += Math.max(1, pages(me.route(route).size()));
                }
                JsonObject restore = new JsonObject();
                restore.addProperty("total_pages", pages);
                return new Reply(200, restore);
            case "POST foods search":
                JsonObject search = JsonParser.parseString(body).getAsJsonObject();
                return searchFoods(me, search.has("query") ? search.get("query").getAsString() : "",
                        search.has("page") ? search.get("page").getAsInt() : 0);
            case "GET foods {id} recipe":
                return recipe("food_id", id);
            case "GET recipes {id}":
                return recipe("id", id);
            case "GET suggestions menus":
                JsonObject menus = new JsonObject();
                menus.add("results", foodSeed.getAsJsonArray("menus"));
                return new Reply(200, menus);
            case "POST suggestions generate":
                return chooseMenu(me, JsonParser.parseString(body).getAsJsonObject());
            case "POST sync offline":
                return storeOffline(me, JsonParser.parseString(body).getAsJsonObject());
            case "DELETE foods {id}":
                return me.route("foods").remove((int) id) == null ? error(404, "no such food") : success();
        }

        String route = segments[0];
        if (route.equals("suggestions") && segments.length >= 3 && segments[1].equals("day")) {
            if (segments.length == 3 && shape.toString().startsWith("GET ")) {
                return suggestionDay(me, segments[2], first(query, "diet_type"), first(query, "energy"));
            }
            if (segments.length == 4 && segments[3].equals("change_meal") && shape.toString().startsWith("POST ")) {
                int meal = JsonParser.parseString(body).getAsJsonObject().get("meal").getAsInt();
                me.mealChanges.merge(segments[2] + " " + meal, 1, Integer::sum);
                JsonObject changed = suggestedMeal(me, segments[2], meal, dayEnergy(me, null), lowCarb(me, null));
                JsonObject items = new JsonObject();
                items.add("items", new JsonArray());
                items.getAsJsonArray("items").add(changed);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("result", changed);
                reply.add("results", items);
                return new Reply(200, reply);
            }
        }
        if (segments.length == 2 && route.equals("restore") && MODEL_ROUTES.contains(segments[1])) {
            return restorePage(me.route(segments[1]), Integer.parseInt(first(query, "page")));
        }
        if (MODEL_ROUTES.contains(route) && shape.toString().equals("POST " + route)) {
            return store(me, route, nextRecordId++, JsonParser.parseString(body).getAsJsonObject());
        }
        if (MODEL_ROUTES.contains(route) && shape.toString().equals("PUT " + route + " {id}")) {
            return me.route(route).containsKey((int) id)
                    ? store(me, route, (int) id, JsonParser.parseString(body).getAsJsonObject())
                    : error(404, "no such record");
        }
        return error(404, "not served: " + shape);
    }

    /** An id for the install referrer, and its campaign (utm_campaign, else utm_source, else "organic"). */
    private Reply referrer(String referrer) {
        if (!referrers.contains(referrer)) {
            referrers.add(referrer);
        }
        Map<String, List<String>> utm = form(referrer);
        String campaign = first(utm, "utm_campaign") != null ? first(utm, "utm_campaign") : first(utm, "utm_source");
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("referrer_id", referrers.indexOf(referrer) + 1);
        reply.addProperty("campaign", campaign == null ? "organic" : campaign);
        return new Reply(200, reply);
    }

    /**
     * The app and platform's terms; a request with terms accepts them, kept per device key and
     * e-mail (409 when they are not the current ones).
     */
    private Reply politicalAgreement(JsonObject request) {
        for (JsonElement element : agreements) {
            JsonObject agreement = element.getAsJsonObject();
            if (agreement.get("app").equals(request.get("app")) && agreement.get("platform").equals(request.get("platform"))) {
                JsonElement terms = request.get("terms");
                if (terms != null && !terms.isJsonNull()) {
                    if (!terms.equals(agreement.get("terms"))) {
                        return error(409, "not the current terms");
                    }
                    acceptances.put(request.get("devicekey").getAsString(), request);
                    if (request.has("email")) {
                        acceptances.put(request.get("email").getAsString(), request);
                    }
                }
                return new Reply(200, agreement);
            }
        }
        return error(404, "no terms for this app and platform");
    }

    /** Page (from 0) of the seed foods and the user's own foods whose description holds the text. */
    private Reply searchFoods(Account me, String text, int page) {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> foods = new ArrayList<>();
        foodSeed.getAsJsonArray("foods").forEach(food -> foods.add(food.getAsJsonObject()));
        foods.addAll(me.route("foods").values());
        for (JsonObject food : foods) {
            if (food.has("description") && food.get("description").getAsString().toLowerCase().contains(text.toLowerCase())) {
                found.add(food);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            JsonObject food = found.get(i).deepCopy();
            JsonObject item = new JsonObject();
            item.add("measures", food.has("measures") ? food.remove("measures") : new JsonArray());
            food.remove("meals");
            item.add("food", food);
            items.add(item);
        }
        return new Reply(200, items);
    }

    /** The seed recipe whose field (id or food_id) is the value, with its food and context. */
    private Reply recipe(String field, long value) {
        for (JsonElement element : foodSeed.getAsJsonArray("recipes")) {
            JsonObject recipe = element.getAsJsonObject().deepCopy();
            if (recipe.get(field).getAsLong() == value) {
                JsonObject reply = new JsonObject();
                reply.add("context", recipe.remove("context"));
                recipe.add("food", seedFood(recipe.get("food_id").getAsLong()));
                reply.add("results", new JsonArray());
                reply.getAsJsonArray("results").add(recipe);
                return new Reply(200, reply);
            }
        }
        return error(404, "no such recipe");
    }

    private JsonObject seedFood(long id) {
        for (JsonElement food : foodSeed.getAsJsonArray("foods")) {
            if (food.getAsJsonObject().get("id").getAsLong() == id) {
                return food.getAsJsonObject();
            }
        }
        return null;
    }

    /** Keeps the menu and level chosen; 422 for a methodology or level not offered. */
    private Reply chooseMenu(Account me, JsonObject choice) {
        for (JsonElement element : foodSeed.getAsJsonArray("menus")) {
            JsonObject menu = element.getAsJsonObject();
            if (menu.get("methodology").getAsString().equals(choice.get("methodology").getAsString())
                    && menu.getAsJsonArray("values").contains(new JsonPrimitive(choice.get("value").getAsInt()))) {
                me.menu = menu.deepCopy();
                me.menu.remove("values");
                me.menu.addProperty("value", choice.get("value").getAsDouble());
                me.mealChanges.clear();
                return success();
            }
        }
        return error(422, "no such menu");
    }

    /** The day's meals from the seed foods, for the energy and diet asked, else the user's menu or plan. */
    private Reply suggestionDay(Account me, String date, String dietType, String energy) {
        JsonObject results = new JsonObject();
        JsonArray items = new JsonArray();
        for (int meal = 0; meal < MEAL_SHARES.length; meal++) {
            items.add(suggestedMeal(me, date, meal, dayEnergy(me, energy), lowCarb(me, dietType)));
        }
        results.add("items", items);
        results.add("menu", me.menu);
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return new Reply(200, reply);
    }

    private double dayEnergy(Account me, String energy) {
        if (energy != null) {
            return Double.parseDouble(energy);
        }
        if (me.menu != null && me.menu.get("measure").getAsString().equals("kcal")) {
            return me.menu.get("value").getAsDouble();
        }
        return me.plan != null && me.plan.has("energy") ? me.plan.get("energy").getAsDouble() : 2000;
    }

    private boolean lowCarb(Account me, String dietType) {
        if (dietType != null) {
            return dietType.equals("low_carb") || dietType.equals("1");
        }
        return me.menu != null && me.menu.get("methodology").getAsString().equals("low_carb");
    }

    /**
     * Two seed foods that suit the meal (low in carbs for low carb), taken in turn by day and by
     * changes of that meal, in amounts of their first measure (at most 4) near the meal's share of energy.
     */
    private JsonObject suggestedMeal(Account me, String date, int meal, double dayEnergy, boolean lowCarb) {
        List<JsonObject> suited = new ArrayList<>();
        for (JsonElement element : foodSeed.getAsJsonArray("foods")) {
            JsonObject food = element.getAsJsonObject();
            if (food.getAsJsonArray("meals").contains(new JsonPrimitive(meal))
                    && (!lowCarb || food.get("carbohydrate").getAsDouble() <= LOW_CARB_MAX)) {
                suited.add(food);
            }
        }
        int start = Math.floorMod(date.hashCode() + me.mealChanges.getOrDefault(date + " " + meal, 0), Math.max(1, suited.size()));
        JsonArray foods = new JsonArray();
        int count = Math.min(2, suited.size());
        for (int i = 0; i < count; i++) {
            JsonObject food = suited.get((start + i) % suited.size()).deepCopy();
            JsonObject measure = food.getAsJsonArray("measures").get(0).getAsJsonObject();
            double gramsEnergy = food.get("energy").getAsDouble() * measure.get("amount").getAsDouble() / 100;
            double amount = Math.min(MAX_AMOUNT, Math.max(0.5, Math.round(2 * dayEnergy * MEAL_SHARES[meal] / count / gramsEnergy) / 2.0));
            JsonObject suggested = new JsonObject();
            JsonObject suggestedMeasure = new JsonObject();
            suggestedMeasure.addProperty("measure", measure.get("description").getAsString());
            suggestedMeasure.add("amount", measure.get("amount"));
            food.remove("meals");
            food.remove("measures");
            suggested.add("food", food);
            suggested.add("measure", suggestedMeasure);
            suggested.addProperty("amount", amount);
            foods.add(suggested);
        }
        JsonObject item = new JsonObject();
        item.addProperty("meal", meal);
        item.add("foods", foods);
        return item;
    }

    /** The logs and foods the app kept offline, stored like those it sends one by one. */
    private Reply storeOffline(Account me, JsonObject request) {
        for (String route : Arrays.asList("food_logs", "water_logs", "exercise_logs", "meal_logs", "foods")) {
            if (request.has(route)) {
                for (JsonElement element : request.getAsJsonArray(route)) {
                    JsonObject object = element.getAsJsonObject();
                    int idApi = object.has("id_api") ? object.get("id_api").getAsInt() : object.has("id") ? object.get("id").getAsInt() : 0;
                    store(me, route, me.route(route).containsKey(idApi) ? idApi : nextRecordId++, object);
                }
            }
        }
        return success();
    }

    private Reply checkEmail(String email) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("exists", byField("email", email) != null);
        reply.add("optins", new JsonArray());
        return new Reply(200, reply);
    }

    /** 400 without the fields, 403 for an unknown e-mail or a wrong password. */
    private Reply login(Map<String, List<String>> form) {
        String email = first(form, "email");
        String password = first(form, "password");
        if (email == null || password == null) {
            return error(400, "e-mail and password are required");
        }
        Account account = byField("email", email);
        if (account == null || !account.password.equals(password)) {
            return error(403, "wrong e-mail or password");
        }
        return new Reply(200, profile(account));
    }

    /** 400 without the fields, 422 for an invalid e-mail, 409 for one in use. */
    private Reply register(Map<String, List<String>> form, String locale) {
        String email = first(form, "email");
        String password = first(form, "password");
        String name = first(form, "name");
        if (email == null || password == null || name == null || email.isEmpty() || password.isEmpty() || name.isEmpty()) {
            return error(400, "e-mail, password and name are required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(422, "invalid e-mail");
        }
        if (byField("email", email) != null) {
            return error(409, "e-mail in use");
        }
        Account account = new Account();
        account.password = password;
        account.profile.addProperty("id", accounts.size() + 1);
        account.profile.addProperty("email", email);
        account.profile.addProperty("name", name);
        account.profile.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        if (locale != null) {
            account.profile.addProperty("locale", locale);
        }
        accounts.add(account);
        JsonObject reply = profile(account);
        reply.addProperty("created", true);
        return new Reply(200, reply);
    }

    /** The user's profile with the numbers of the diet plan; never a subscriber. */
    private JsonObject profile(Account account) {
        JsonObject profile = account.profile.deepCopy();
        profile.addProperty("is_subscriber", false);
        if (account.plan != null) {
            profile.add("diet_amount", account.plan.get("diet_recommendation"));
            profile.add("energy_recommendation", account.plan.get("energy"));
            profile.add("net_carb_recommendation", account.plan.get("carb"));
            profile.add("protein_recommendation", account.plan.get("protein"));
            profile.add("fat_recommendation", account.plan.get("fat"));
            profile.add("fiber_recommendation", account.plan.get("fiber"));
        }
        return profile;
    }

    /** A new plan from the numbers sent, which also become the user's profile numbers. */
    private Reply generateDiet(Account me, JsonObject params) {
        LocalDate birthdate = birthdate(params.get("birthdate").getAsString());
        if (birthdate == null) {
            return error(400, "invalid birthdate");
        }
        boolean male = "m".equals(params.get("gender").getAsString());
        double height = params.get("height").getAsDouble();
        double weight = params.get("weight").getAsDouble();
        double idealWeight = params.get("ideal_weight").getAsDouble();
        int age = Period.between(birthdate, LocalDate.now()).getYears();

        me.profile.addProperty("gender", male ? "male" : "female");
        me.profile.addProperty("height", Math.round(height));
        me.profile.addProperty("weight", weight);
        me.profile.addProperty("ideal_weight", idealWeight);
        me.profile.addProperty("age", age);
        me.profile.addProperty("birthdate", birthdate.atStartOfDay().format(DATE_TIME));
        me.plan = DietPlan.of(params.get("diet").getAsString(), DietPlan.energy(male, weight, height, age, idealWeight));
        return result(me.plan);
    }

    private static LocalDate birthdate(String text) {
        for (String format : BIRTHDATE_FORMATS) {
            try {
                return LocalDate.parse(text, DateTimeFormatter.ofPattern(format).withResolverStyle(ResolverStyle.STRICT));
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        return null;
    }

    private Reply store(Account me, String route, int id, JsonObject object) {
        object.addProperty("id", id);
        me.route(route).put(id, object);
        me.storedAt.put(id, System.currentTimeMillis() / 1000);
        return new Reply(200, object);
    }

    /** Page p (from 0) of the user's objects of a model stored since from_t; an empty page ends it. */
    private Reply sync(Account me, long fromT, String model, int page) {
        JsonArray changed = new JsonArray();
        for (JsonObject object : me.route(model).values()) {
            if (me.storedAt.get(object.get("id").getAsInt()) >= fromT) {
                changed.add(object);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(changed.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(changed.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("items", items);
        reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return new Reply(200, reply);
    }

    /** Page (from 1) of a route's objects, with the route's page count. */
    private Reply restorePage(TreeMap<Integer, JsonObject> records, int page) {
        List<JsonObject> all = new ArrayList<>(records.values());
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            items.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("total_pages", pages(all.size()));
        return new Reply(200, reply);
    }

    private static int pages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** The first meetings, in time order, from the first one not over yet. */
    private Reply currentMeetings(int limit) {
        String now = LocalDateTime.now().format(DATE_TIME);
        int from = 0;
        while (from < meetings.size() && meetings.get(from).get("end_at").getAsString().compareTo(now) < 0) {
            from++;
        }
        return meetingList(from, Math.min(meetings.size(), from + limit));
    }

    /** The meetings right after (or right before) the one with that id. */
    private Reply meetingsNear(long id, int limit, boolean after) {
        int index = meetingIndex(id);
        if (index < 0) {
            return meetingList(0, 0);
        }
        return after ? meetingList(index + 1, Math.min(meetings.size(), index + 1 + limit))
                : meetingList(Math.max(0, index - limit), index);
    }

    private Reply meetingList(int from, int to) {
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(meetings.get(i));
        }
        return new Reply(200, list);
    }

    private int meetingIndex(long id) {
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).get("id").getAsLong() == id) {
                return i;
            }
        }
        return -1;
    }

    private Account byField(String field, String value) {
        for (Account account : accounts) {
            if (value != null && value.equals(account.profile.get(field).getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** The fields of a form body or a query string, each with its values in order. */
    private static Map<String, List<String>> form(String text) {
        Map<String, List<String>> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static String first(Map<String, List<String>> fields, String name) {
        List<String> values = fields.get(name);
        return values == null ? null : values.get(0);
    }

    private static Reply result(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("result", result);
        return new Reply(200, reply);
    }

    private static Reply success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return new Reply(200, reply);
    }

    private static Reply error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return new Reply(status, reply);
    }
}
