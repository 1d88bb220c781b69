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
import java.io.UncheckedIOException;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The backend on 127.0.0.1, serving under {@link #API_PATH}: accounts, the models the app sends
 * up (kept per user and route, given ids) and sends back through sync and restore, the diet plan
 * the meetings of the seed file {@link #MEETINGS_FILE}, and the foods, recipes and menus of
 * {@link #FOODS_FILE}, from which food searches and suggested menus are answered, the terms of
 * {@link #AGREEMENTS_FILE} with who accepted them, the diary's days and meals (read from and kept in
 * those models' logs), weights, barcodes and the exercises of {@link #EXERCISES_FILE}. Requests carry
 * X-API-KEY, the token given at register. Diets, fasting and trainings are {@link Plans}' and the
 * coupons under /api/v4 {@link Coupons}', the quarenex modules' API at the root {@link Quarenex}'. A seed's "/media/" paths are given as URLs of this server,
 * which serves them, through Quarenex, from the files of {@link Quarenex#MEDIA_FOLDER}. Everything is kept in memory; no user is ever a subscriber.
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
    /** The exercise catalogue (id, description, met). */
    static final String EXERCISES_FILE = "stubs/server/br/com/valsatro/server/exercises.json";
    /** The daily exercise minutes until the user sets them, as the app's DietExercise. */
    private static final double DEFAULT_EXERCISE_MINUTES = 60;
    /** Share of the day's energy of each suggested meal, by Meal ordinal (Breakfast .. Supper). */
    static final double[] MEAL_SHARES = {0.25, 0.1, 0.3, 0.1, 0.2, 0.05};
    private static final double LOW_CARB_MAX = 15;
    private static final double MAX_AMOUNT = 4;

    private static final List<String> MODEL_ROUTES = Arrays.asList(
            "weight_logs", "foods", "water_logs", "exercise_logs", "food_logs", "meal_logs");
    private static final int PAGE_SIZE = 50;
    /** The days of each suggested menu (SuggestionDaysFragment). */
    private static final int MENU_DAYS = 7;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] BIRTHDATE_FORMATS = {"uuuu-MM-dd", "dd/MM/uuuu", "MM/dd/uuuu"};

    private final Gson gson = new Gson();
    private final HttpServer http;
    final List<Account> accounts = new ArrayList<>();
    private final List<JsonObject> meetings = new ArrayList<>();
    private final Map<Long, Set<Integer>> watchers = new HashMap<>();
    private final JsonObject foodSeed;
    private final List<String> referrers = new ArrayList<>();
    private final JsonArray agreements;
    private final JsonObject plans;
    private final JsonArray exercises;
    /** When the seeds were read, in seconds: the catalogue's time for sync. */
    final long startedAt = System.currentTimeMillis() / 1000;
    /** Device key, and e-mail when sent -> the accepting request. */
    private final Map<String, JsonObject> acceptances = new HashMap<>();
    /** The seed files read, by path. */
    private final Map<String, JsonObject> seeds = new HashMap<>();
    /** Token of users/encrypted_email -> that e-mail. */
    private final Map<String, String> emailTokens = new HashMap<>();
    private final Random random = new Random();
    int nextRecordId = 1000001;

    static class Account {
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
        /** Day set -> the daily exercise minutes from that day on. */
        final TreeMap<String, Double> exerciseGoals = new TreeMap<>();
        /** Day -> the Google Fit figures sent for it. */
        final Map<String, JsonObject> googleFit = new HashMap<>();
        /** Barcode -> the "name" the user gave it and the "food_id" of that name, when one matched. */
        final Map<String, JsonObject> barcodes = new HashMap<>();
        /** The plan of Plans.DIETS_FILE chosen, or null. */
        JsonObject diet;
        /** The fast tracked now (see Fasting), or null. */
        JsonObject fasting;
        /** Whether the fasting plan's protocol was started and not aborted. */
        boolean fastingProtocol;
        /** The plan of the protocol last started (see Fasting), or null. */
        JsonObject fastingPlan;
        /** Whether the user was shown a protocol's plan. */
        boolean fastingDetail;
        /** The fasts saved, oldest first. */
        final List<JsonObject> fasts = new ArrayList<>();
        /** Promotion id -> its booking (Coupons). */
        final Map<String, JsonObject> bookings = new HashMap<>();
        /** The id of the program of Quarenex.PROGRAMS_FILE enrolled in, or null. */
        Integer program;
        /** The day that program was started (its day 1). */
        LocalDate programStart;
        /** Dialog key -> the value the user last answered (Quarenex's dialogs.answer). */
        final Map<String, JsonElement> answers = new LinkedHashMap<>();
        /** Key (or "image") -> the bytes of the image last uploaded under it (Quarenex's images.upload). */
        final Map<String, byte[]> images = new LinkedHashMap<>();
        /** The answers of the last call with a specialist asked (mobile, date, subject), or null. */
        JsonObject call;

        TreeMap<Integer, JsonObject> route(String route) {
            return records.computeIfAbsent(route, r -> new TreeMap<>());
        }
    }

    static class Reply {
        final int status;
        final JsonElement body;
        /** A page, sent as text/html instead of the body. */
        String html;
        /** A file, sent as these bytes with the Content-Type {@link #type} instead of the body. */
        byte[] bytes;
        String type;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** What a context answers to a request. */
    private interface Answer {
        Reply answer(HttpExchange exchange) throws IOException;
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(API_PATH, exchange -> handle(exchange, this::answer));
        http.createContext(Coupons.PATH, exchange -> handle(exchange, request -> Coupons.answer(this, request)));
        http.createContext("/", exchange -> handle(exchange, request -> Quarenex.answer(this, request)));
        JsonObject seed = seed(MEETINGS_FILE);
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonElement element : seed.getAsJsonArray("meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            LocalDateTime begin = now.plusHours(meeting.remove("starts_in_hours").getAsLong());
            meeting.addProperty("begin_at", begin.format(DATE_TIME));
            meeting.addProperty("end_at", begin.plusMinutes(meeting.remove("duration_minutes").getAsLong()).format(DATE_TIME));
            meetings.add(meeting);
        }
        meetings.sort((a, b) -> a.get("begin_at").getAsString().compareTo(b.get("begin_at").getAsString()));
        foodSeed = seed(FOODS_FILE);
        foodSeed.getAsJsonArray("foods").forEach(food -> food.getAsJsonObject().addProperty("font", "ibge"));
        exercises = seed(EXERCISES_FILE).getAsJsonArray("exercises");
        agreements = seed(AGREEMENTS_FILE).getAsJsonArray("agreements");
        plans = seed(PLANS_FILE);
    }

    /** A seed file (read once), its "/media/" paths made URLs of this server. */
    synchronized JsonObject seed(String file) {
        return seeds.computeIfAbsent(file, path -> {
            try {
                return JsonParser.parseString(Files.readString(Paths.get(path))
                        .replace("\"/media/", "\"" + baseUrl() + "/media/")).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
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

    /** The answer the user with this e-mail gave to the quarenex dialog of the key, or null. */
    public synchronized JsonElement answer(String email, String key) {
        Account account = byField("email", email);
        return account == null ? null : account.answers.get(key);
    }

    /** The last call with a specialist the user with this e-mail asked for, or null. */
    public synchronized JsonObject call(String email) {
        Account account = byField("email", email);
        return account == null ? null : account.call;
    }

    /** The request with which this device key or e-mail accepted the terms, or null. */
    public synchronized JsonObject acceptance(String deviceKeyOrEmail) {
        return acceptances.get(deviceKeyOrEmail);
    }

    /** The e-mail a users/encrypted_email token was made for, or null. */
    public synchronized String emailOfToken(String token) {
        return emailTokens.get(token);
    }

    /** The ids of the users who watched a meeting. */
    public synchronized Set<Integer> watchers(long meetingId) {
        return new HashSet<>(watchers.getOrDefault(meetingId, new HashSet<>()));
    }

    private void handle(HttpExchange exchange, Answer answer) throws IOException {
        Reply reply;
        try {
            reply = answer.answer(exchange);
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.html != null ? reply.html.getBytes(StandardCharsets.UTF_8)
                : reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type
                : (reply.html != null ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, reply.body == null && reply.html == null && reply.bytes == null ? -1 : bytes.length);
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
            if (segment.matches("\\d{1,18}")) {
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
                // signed in, the JSON of Profile's sync (while it has no id of the server yet)
                return me != null && body.trim().startsWith("{") ? updateProfile(me, JsonParser.parseString(body).getAsJsonObject())
                        : register(form(body), exchange.getRequestHeaders().getFirst("LOCALE"));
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
            case "GET suggestions purchase_list":
                return purchaseList();
        }

        if (me == null) {
            return error(401, "invalid X-API-KEY");
        }
        Reply planned = Plans.answer(this, me, shape.toString(), id, segments, query, body);
        if (planned != null) {
            return planned;
        }
        Reply social = Social.answer(this, me, shape.toString(), id, segments, query, body);
        if (social != null) {
            return social;
        }
        switch (shape.toString()) {
            case "GET subscription plans":
                return new Reply(200, plans);
            case "GET users me":
                return new Reply(200, profile(me));
            case "PUT users {id}":
                return id == me.profile.get("id").getAsLong() ? updateProfile(me, JsonParser.parseString(body).getAsJsonObject())
                        : error(403, "not your profile");
            case "POST users encrypted_email":
                String email = JsonParser.parseString(body).getAsJsonObject().get("email").getAsString();
                if (!email.equalsIgnoreCase(me.profile.get("email").getAsString())) {
                    return error(403, "not your e-mail");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                emailTokens.put(token, email);
                JsonObject encrypted = new JsonObject();
                encrypted.addProperty("token", token);
                return new Reply(200, encrypted);
            case "GET users me nutrition":
                if (me.plan == null) {
                    return error(404, "no diet yet");
                }
                JsonObject nutrition = new JsonObject();
                nutrition.add("plan", me.plan);
                return new Reply(200, nutrition);
            case "GET users me diet":
                // the diet set on the server (a plan chosen, a recommendation link) is recovered; else success
                // false, and the app asks for a new diet from its answers, which may have changed
                return me.diet == null ? error(200, "no diet set") : result(me.plan);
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
                        search.has("page") ? search.get("page").getAsInt() : 0,
                        first(query, "filter") == null ? 0 : Integer.parseInt(first(query, "filter")));
            case "GET foods {id}":
                JsonObject food = "true".equals(first(query, "ibge")) ? seedFood(id) : food(me, id);
                return food == null ? error(404, "no such food") : new Reply(200, Diary.item(food));
            case "GET foods {id} tip":
                // the seed has no tips
                return food(me, id) == null ? error(404, "no such food") : new Reply(204, null);
            case "POST foods barcode":
                return saveBarcode(me, JsonParser.parseString(body).getAsJsonObject());
            case "GET exercises":
                JsonObject catalogue = new JsonObject();
                catalogue.add("exercises", exercises);
                return new Reply(200, catalogue);
            case "PUT users me exercise_duration":
                me.exerciseGoals.put(LocalDate.now().toString(),
                        JsonParser.parseString(body).getAsJsonObject().get("exercise_duration").getAsDouble());
                return success();
            case "POST google_fit":
                JsonObject fit = JsonParser.parseString(body).getAsJsonObject();
                me.googleFit.put(LocalDate.parse(fit.get("date").getAsString()).toString(), fit);
                return success();
            case "GET weights":
                return weights(me, Integer.parseInt(first(query, "page")));
            case "POST weights":
                int weightId = nextRecordId++;
                store(me, "weight_logs", weightId, weightLog(new JsonObject(), JsonParser.parseString(body).getAsJsonObject()));
                return idReply(weightId);
            case "PUT weights {id}":
                JsonObject weightLog = me.route("weight_logs").get((int) id);
                if (weightLog == null) {
                    return error(404, "no such weight");
                }
                JsonObject changedWeight = weightLog(weightLog.deepCopy(), JsonParser.parseString(body).getAsJsonObject());
                store(me, "weight_logs", (int) id, changedWeight);
                JsonObject weightReply = new JsonObject();
                weightReply.add("amount", changedWeight.get("weight"));
                return new Reply(200, weightReply);
            case "DELETE weights {id}":
                return delete(me, "weight_logs", (int) id) ? idReply((int) id) : error(404, "no such weight");
            case "GET foods {id} recipe":
                return recipe("food_id", id);
            case "GET recipes {id}":
                return recipe("id", id);
            case "GET recipes":
                return recipeCategories();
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
        boolean get = shape.toString().startsWith("GET ");
        if (route.equals("suggestions") && segments.length >= 3 && segments[1].equals("day")) {
            if (segments.length == 3 && get) {
                return suggestionDay(me, segments[2], first(query, "diet_type"), first(query, "energy"));
            }
            if (segments.length == 5 && get) {
                return suggestionList(me, segments[2], segments[3], segments[4]);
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
        if (route.equals("suggestions") && segments.length >= 3 && get && segments[2].matches("\\d+")) {
            if (segments.length == 3) {
                return suggestionDays(segments[1]);
            }
            if (segments.length == 4 && segments[3].equals("random")) {
                return suggestionList(me, "day " + (1 + random.nextInt(MENU_DAYS)), segments[1], segments[2]);
            }
            if (segments.length == 4 && segments[3].matches("\\d+") && Integer.parseInt(segments[3]) <= MENU_DAYS) {
                return suggestionList(me, "day " + segments[3], segments[1], segments[2]);
            }
        }
        if (route.equals("recipes") && segments.length == 3 && get) {
            return recipes(segments[1], segments[2]);
        }
        if (route.equals("diary") && segments.length >= 2) {
            String date = LocalDate.parse(segments[1]).toString();
            String method = exchange.getRequestMethod();
            if (segments.length == 2 && method.equals("GET")) {
                return new Reply(200, diaryDay(me, date));
            }
            if (segments.length == 2 && method.equals("POST")) {
                return updateDay(me, date, JsonParser.parseString(body).getAsJsonObject());
            }
            if (segments.length >= 4 && segments[2].equals("meals") && segments[3].matches("[0-7]")) {
                int meal = Integer.parseInt(segments[3]);
                if (segments.length == 4 && method.equals("GET")) {
                    return new Reply(200, meal(me, date, meal));
                }
                if (segments.length == 4 && method.equals("PUT")) {
                    updateMeal(me, date, meal, JsonParser.parseString(body).getAsJsonObject());
                    return new Reply(200, meal(me, date, meal));
                }
                if (segments.length == 5 && segments[4].equals("copy") && method.equals("POST")) {
                    return copyMeal(me, date, meal, JsonParser.parseString(body).getAsJsonObject().get("date").getAsString());
                }
            }
        }
        if (route.equals("foods") && segments.length >= 3 && segments[1].equals("barcode") && shape.toString().startsWith("GET ")) {
            if (segments.length == 3) {
                return new Reply(200, Diary.barcodeItem(barcodeFood(me, segments[2])));
            }
            if (segments.length == 4 && segments[3].equals("name")) {
                return barcodeName(me, segments[2]);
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

    /**
     * Page (from 0) of the foods whose description holds the text: for filter 0 the seed foods and
     * the user's own, 1 the user's own, 2 those the user logged.
     */
    private Reply searchFoods(Account me, String text, int page, int filter) {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> foods = new ArrayList<>();
        if (filter == 2) {
            Set<Integer> logged = new LinkedHashSet<>();
            for (JsonObject log : me.route("food_logs").values()) {
                if (log.has("food_id")) {
                    logged.add(log.get("food_id").getAsInt());
                }
            }
            for (int foodId : logged) {
                if (food(me, foodId) != null) {
                    foods.add(food(me, foodId));
                }
            }
        } else {
            if (filter == 0) {
                foodSeed.getAsJsonArray("foods").forEach(food -> foods.add(food.getAsJsonObject()));
            }
            foods.addAll(me.route("foods").values());
        }
        for (JsonObject food : foods) {
            if (food.has("description") && food.get("description").getAsString().toLowerCase().contains(text.toLowerCase())) {
                found.add(food);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(Diary.item(found.get(i)));
        }
        return new Reply(200, items);
    }

    /** The user's food with the id, else the seed's, else null. */
    JsonObject food(Account me, long id) {
        JsonObject food = me.route("foods").get((int) id);
        return food != null ? food : seedFood(id);
    }

    /** Keeps the name given to a barcode, and the seed or user food of that name if there is one. */
    private Reply saveBarcode(Account me, JsonObject sent) {
        String code = Diary.string(sent, "BarCode");
        String name = Diary.string(sent, "foodName");
        if (code == null || code.isEmpty()) {
            return error(400, "BarCode is required");
        }
        JsonObject entry = new JsonObject();
        if (name != null) {
            entry.addProperty("name", name);
            List<JsonObject> foods = new ArrayList<>(me.route("foods").values());
            foodSeed.getAsJsonArray("foods").forEach(food -> foods.add(food.getAsJsonObject()));
            for (JsonObject food : foods) {
                if (food.has("description") && food.get("description").getAsString().equalsIgnoreCase(name.trim())) {
                    entry.add("food_id", food.get("id"));
                    break;
                }
            }
        }
        me.barcodes.put(code, entry);
        return success();
    }

    /** The food the user saved for the barcode, else the seed food with it, else null. */
    private JsonObject barcodeFood(Account me, String code) {
        JsonObject entry = me.barcodes.get(code);
        if (entry != null && entry.has("food_id") && food(me, entry.get("food_id").getAsLong()) != null) {
            return food(me, entry.get("food_id").getAsLong());
        }
        for (JsonElement food : foodSeed.getAsJsonArray("foods")) {
            if (code.equals(Diary.string(food.getAsJsonObject(), "barcode"))) {
                return food.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name the user gave the barcode, else its seed food's; success false for an unknown code. */
    private Reply barcodeName(Account me, String code) {
        JsonObject entry = me.barcodes.get(code);
        JsonObject food = barcodeFood(me, code);
        String name = entry != null && entry.has("name") ? entry.get("name").getAsString()
                : food != null ? food.get("description").getAsString() : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("success", name != null);
        if (name != null) {
            reply.addProperty("description", name);
        }
        return new Reply(200, reply);
    }

    /** The diary day: its water, exercises and meals from the user's logs of that day, and the exercise goal. */
    private JsonObject diaryDay(Account me, String date) {
        JsonArray waters = new JsonArray();
        for (JsonObject log : logsOf(me, "water_logs", date)) {
            JsonObject water = new JsonObject();
            water.add("amount", log.get("amount"));
            water.addProperty("date", Diary.instant(log.get("date").getAsString()));
            waters.add(water);
        }
        JsonArray done = new JsonArray();
        for (JsonObject log : logsOf(me, "exercise_logs", date)) {
            JsonObject exercise = new JsonObject();
            int exerciseId = log.has("exercise_id") ? log.get("exercise_id").getAsInt() : 0;
            exercise.addProperty("id", exerciseId);
            exercise.addProperty("description", "");
            for (JsonElement element : exercises) {
                if (element.getAsJsonObject().get("id").getAsInt() == exerciseId) {
                    exercise.add("description", element.getAsJsonObject().get("description"));
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("date", Diary.instant(log.get("date").getAsString()));
            entry.add("duration", log.get("duration"));
            entry.add("exercise", exercise);
            done.add(entry);
        }
        Map.Entry<String, Double> goal = me.exerciseGoals.floorEntry(date);
        double minutes = goal == null ? DEFAULT_EXERCISE_MINUTES : goal.getValue();
        JsonObject goals = new JsonObject();
        goals.add("exercises", new JsonObject());
        goals.getAsJsonObject("exercises").addProperty("duration", minutes);
        JsonObject plan = new JsonObject();
        plan.addProperty("exercise_duration", minutes);
        JsonObject meals = new JsonObject();
        for (int meal = 0; meal < Diary.MEAL_KEYS.length; meal++) {
            meals.add(Diary.MEAL_KEYS[meal], meal(me, date, meal));
        }
        JsonObject day = new JsonObject();
        day.addProperty("date", date);
        day.add("waters", waters);
        day.add("exercises", done);
        day.add("goals", goals);
        day.add("plan", plan);
        day.add("meals", meals);
        day.add("features", new JsonArray());
        return day;
    }

    /** The meal of a day: its meal log and its food logs, those of unknown foods left out. */
    JsonObject meal(Account me, String date, int meal) {
        JsonArray foods = new JsonArray();
        for (JsonObject log : mealLogs(me, "food_logs", date, meal)) {
            JsonObject food = log.has("food_id") ? food(me, log.get("food_id").getAsLong()) : null;
            JsonObject measure = food == null ? null : Diary.measure(food, log.has("measure_id") ? log.get("measure_id").getAsInt() : 0);
            if (measure != null && log.has("amount")) {
                foods.add(Diary.eaten(log, food, measure));
            }
        }
        List<JsonObject> mealLogs = mealLogs(me, "meal_logs", date, meal);
        return Diary.meal(meal, mealLogs.isEmpty() ? null : mealLogs.get(0), foods);
    }

    /**
     * Takes in the day sent: its water and exercise lists (entries marked "removed" left out) become
     * the day's logs, and each meal sent is stored as updateMeal does.
     */
    private Reply updateDay(Account me, String date, JsonObject sent) {
        if (sent.has("waters") && sent.get("waters").isJsonArray()) {
            List<JsonObject> logs = new ArrayList<>();
            for (JsonElement element : sent.getAsJsonArray("waters")) {
                JsonObject water = element.getAsJsonObject();
                if (Diary.string(water, "removed") == null) {
                    JsonObject log = new JsonObject();
                    log.add("amount", water.get("amount"));
                    log.addProperty("date", Diary.stored(Diary.string(water, "date"), date));
                    logs.add(log);
                }
            }
            replaceLogs(me, "water_logs", date, logs);
        }
        if (sent.has("exercises") && sent.get("exercises").isJsonArray()) {
            List<JsonObject> logs = new ArrayList<>();
            for (JsonElement element : sent.getAsJsonArray("exercises")) {
                JsonObject exercise = element.getAsJsonObject();
                if (Diary.string(exercise, "removed") == null) {
                    JsonObject log = new JsonObject();
                    log.add("exercise_id", exercise.getAsJsonObject("exercise").get("id"));
                    log.add("duration", exercise.get("duration"));
                    log.addProperty("date", Diary.stored(Diary.string(exercise, "date"), date));
                    logs.add(log);
                }
            }
            replaceLogs(me, "exercise_logs", date, logs);
        }
        if (sent.has("meals") && sent.get("meals").isJsonObject()) {
            for (int meal = 0; meal < Diary.MEAL_KEYS.length; meal++) {
                JsonElement mealSent = sent.getAsJsonObject("meals").get(Diary.MEAL_KEYS[meal]);
                if (mealSent != null && mealSent.isJsonObject()) {
                    updateMeal(me, date, meal, mealSent.getAsJsonObject());
                }
            }
        }
        return new Reply(200, diaryDay(me, date));
    }

    /** Makes the logs the day's records of the route, keeping the records equal to one of them. */
    private void replaceLogs(Account me, String route, String date, List<JsonObject> logs) {
        List<JsonObject> old = logsOf(me, route, date);
        for (JsonObject log : logs) {
            JsonObject kept = null;
            for (JsonObject record : old) {
                if (log.entrySet().stream().allMatch(field -> field.getValue().equals(record.get(field.getKey())))) {
                    kept = record;
                    break;
                }
            }
            if (kept == null) {
                store(me, route, nextRecordId++, log);
            }
            old.remove(kept);
        }
        for (JsonObject record : old) {
            delete(me, route, record.get("id").getAsInt());
        }
    }

    /**
     * Stores a meal as the diary sends it: its comment, picture (none without "image") and feed
     * visibility on the meal log, made when there is something to keep; and, when "foods" is sent,
     * those foods as the meal's food logs, the ones marked "removed_at" deleted.
     */
    private void updateMeal(Account me, String date, int meal, JsonObject sent) {
        List<JsonObject> mealLogs = mealLogs(me, "meal_logs", date, meal);
        JsonObject mealLog = mealLogs.isEmpty() ? null : mealLogs.get(0);
        String comment = Diary.string(sent, "comment");
        String image = Diary.string(sent, "image");
        int visibility = sent.has("visibility") ? sent.get("visibility").getAsInt() : Diary.feedVisibility(mealLog);
        if (mealLog != null || image != null || visibility == 0 || (comment != null && !comment.isEmpty())) {
            JsonObject log = mealLog == null ? new JsonObject() : mealLog.deepCopy();
            if (mealLog == null) {
                log.addProperty("date", Diary.stored(null, date));
                log.addProperty("meal", meal);
            }
            if (comment != null) {
                log.addProperty("comment", comment);
            }
            log.remove("image");
            if (image != null) {
                log.addProperty("image", image);
            }
            log.addProperty("visibility", Diary.levelVisibility(visibility));
            if (!log.equals(mealLog)) {
                store(me, "meal_logs", mealLog == null ? nextRecordId++ : mealLog.get("id").getAsInt(), log);
            }
        }
        if (sent.has("foods") && sent.get("foods").isJsonArray()) {
            List<JsonObject> old = mealLogs(me, "food_logs", date, meal);
            for (JsonElement element : sent.getAsJsonArray("foods")) {
                JsonObject food = element.getAsJsonObject();
                if (Diary.string(food, "removed_at") != null) {
                    continue;
                }
                JsonObject record = null;
                for (JsonObject log : old) {
                    if (food.has("id") && log.get("id").equals(food.get("id"))) {
                        record = log;
                    }
                }
                old.remove(record);
                JsonObject log = record == null ? new JsonObject() : record.deepCopy();
                if (record == null) {
                    log.addProperty("meal", meal);
                    log.addProperty("date", Diary.stored(null, date));
                }
                log.add("food_id", food.getAsJsonObject("food").get("id"));
                log.add("measure_id", food.getAsJsonObject("measure").get("id"));
                log.add("amount", food.get("amount"));
                if (!log.equals(record)) {
                    store(me, "food_logs", record == null ? nextRecordId++ : record.get("id").getAsInt(), log);
                }
            }
            for (JsonObject log : old) {
                delete(me, "food_logs", log.get("id").getAsInt());
            }
        }
    }

    /** Adds a copy of each food of the meal to the same meal of the target day, and answers that day. */
    private Reply copyMeal(Account me, String date, int meal, String target) {
        String day = LocalDate.parse(target).toString();
        for (JsonObject log : mealLogs(me, "food_logs", date, meal)) {
            JsonObject copy = log.deepCopy();
            copy.remove("app_id");
            copy.addProperty("date", Diary.stored(log.get("date").getAsString(), day));
            store(me, "food_logs", nextRecordId++, copy);
        }
        return new Reply(200, diaryDay(me, day));
    }

    /** The user's records of a route dated on the day, in time order. */
    private List<JsonObject> logsOf(Account me, String route, String date) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonObject log : me.route(route).values()) {
            String logDate = log.has("date") && !log.get("date").isJsonNull() ? log.get("date").getAsString() : "";
            if (logDate.length() >= 10 && Diary.day(logDate).equals(date)) {
                logs.add(log);
            }
        }
        logs.sort(Comparator.comparing(log -> log.get("date").getAsString()));
        return logs;
    }

    /** The user's records of a route dated on the day and of the meal. */
    private List<JsonObject> mealLogs(Account me, String route, String date, int meal) {
        List<JsonObject> logs = logsOf(me, route, date);
        logs.removeIf(log -> !log.has("meal") || log.get("meal").getAsInt() != meal);
        return logs;
    }

    /** Page (from 1) of the user's weighings, newest first. */
    private Reply weights(Account me, int page) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonObject log : me.route("weight_logs").values()) {
            if (log.has("weight") && Diary.string(log, "date") != null) {
                logs.add(log);
            }
        }
        logs.sort(Comparator.comparing((JsonObject log) -> log.get("date").getAsString()).thenComparing(log -> log.get("id").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(logs.size(), page * PAGE_SIZE); i++) {
            JsonObject weight = new JsonObject();
            weight.add("id", logs.get(i).get("id"));
            weight.add("amount", logs.get(i).get("weight"));
            weight.addProperty("date", Diary.instant(logs.get(i).get("date").getAsString()));
            list.add(weight);
        }
        JsonObject reply = new JsonObject();
        reply.add("weight_list", list);
        return new Reply(200, reply);
    }

    /** The weight log with the amount (kg) and date of a weighing, kept as the app's weight_logs. */
    private static JsonObject weightLog(JsonObject log, JsonObject weighing) {
        log.add("weight", weighing.get("amount"));
        String date = Diary.string(weighing, "date");
        if (date != null) {
            log.addProperty("date", Diary.stored(date, Diary.day(date)));
        }
        return log;
    }

    private static Reply idReply(int id) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        return new Reply(200, reply);
    }

    /** The seed recipe whose field (id or food_id) is the value, with its food and context. */
    private Reply recipe(String field, long value) {
        for (JsonElement element : foodSeed.getAsJsonArray("recipes")) {
            JsonObject recipe = element.getAsJsonObject().deepCopy();
            if (recipe.get(field).getAsLong() == value) {
                JsonObject reply = new JsonObject();
                reply.add("context", recipe.remove("context"));
                JsonObject food = seedFood(recipe.get("food_id").getAsLong());
                recipe.add("food", Diary.food(food));
                recipe.getAsJsonObject("food").add("measures", Diary.measures(food));
                reply.add("results", new JsonArray());
                reply.getAsJsonArray("results").add(recipe);
                return new Reply(200, reply);
            }
        }
        return error(404, "no such recipe");
    }

    /** The contexts (diet and category) of the seed recipes, each once. */
    private Reply recipeCategories() {
        JsonArray categories = new JsonArray();
        for (JsonElement recipe : foodSeed.getAsJsonArray("recipes")) {
            if (!categories.contains(recipe.getAsJsonObject().get("context"))) {
                categories.add(recipe.getAsJsonObject().get("context"));
            }
        }
        return results(categories);
    }

    /** The seed recipes of a diet and category with their food's values; 404 for none. */
    private Reply recipes(String diet, String category) {
        JsonArray found = new JsonArray();
        for (JsonElement element : foodSeed.getAsJsonArray("recipes")) {
            JsonObject context = element.getAsJsonObject().getAsJsonObject("context");
            if (context.get("diet").getAsString().equals(diet) && context.get("category").getAsString().equals(category)) {
                JsonObject recipe = Diary.food(seedFood(element.getAsJsonObject().get("food_id").getAsLong()));
                for (String key : new String[]{"id", "description", "image", "ingredients", "steps", "servings"}) {
                    recipe.add(key, element.getAsJsonObject().get(key));
                }
                found.add(recipe);
            }
        }
        return found.size() == 0 ? error(404, "no recipes") : results(found);
    }

    JsonObject seedFood(long id) {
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

    /**
     * The meals suggested for a day (a date, or "day n" of a menu) for a diet ("low_carb" or
     * "valsatro") and energy, as the list screens read them; 404 for another diet.
     */
    private Reply suggestionList(Account me, String day, String diet, String energy) {
        if (!diet.equals(DietPlan.LOW_CARB) && !diet.equals("valsatro")) {
            return error(404, "no such diet");
        }
        JsonArray results = new JsonArray();
        for (int meal = 0; meal < MEAL_SHARES.length; meal++) {
            results.add(suggestedMeal(me, day, meal, Double.parseDouble(energy), diet.equals(DietPlan.LOW_CARB)));
        }
        return results(results);
    }

    /** The days of a diet's menu. */
    private Reply suggestionDays(String diet) {
        if (!diet.equals(DietPlan.LOW_CARB) && !diet.equals("valsatro")) {
            return error(404, "no such diet");
        }
        JsonArray days = new JsonArray();
        for (int day = 1; day <= MENU_DAYS; day++) {
            JsonObject item = new JsonObject();
            item.addProperty("day", day);
            item.addProperty("title", "Dia " + day);
            days.add(item);
        }
        return results(days);
    }

    double dayEnergy(Account me, String energy) {
        if (energy != null) {
            return Double.parseDouble(energy);
        }
        if (me.menu != null && me.menu.get("measure").getAsString().equals("kcal")) {
            return me.menu.get("value").getAsDouble();
        }
        return me.plan != null && me.plan.has("energy") ? me.plan.get("energy").getAsDouble() : 2000;
    }

    boolean lowCarb(Account me, String dietType) {
        if (dietType != null) {
            return dietType.equals("low_carb") || dietType.equals("1");
        }
        return me.menu != null && me.menu.get("methodology").getAsString().equals("low_carb");
    }

    /**
     * Two seed foods that suit the meal (low in carbs for low carb), taken in turn by day and by
     * changes of that meal, in amounts of their first measure (at most 4) near the meal's share of energy.
     */
    JsonObject suggestedMeal(Account me, String date, int meal, double dayEnergy, boolean lowCarb) {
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
            JsonObject food = suited.get((start + i) % suited.size());
            JsonObject measure = food.getAsJsonArray("measures").get(0).getAsJsonObject();
            double gramsEnergy = food.get("energy").getAsDouble() * measure.get("amount").getAsDouble() / 100;
            double amount = Math.min(MAX_AMOUNT, Math.max(0.5, Math.round(2 * dayEnergy * MEAL_SHARES[meal] / count / gramsEnergy) / 2.0));
            JsonObject suggested = new JsonObject();
            JsonObject suggestedMeasure = new JsonObject();
            suggestedMeasure.add("id", measure.get("id"));
            suggestedMeasure.addProperty("measure", measure.get("description").getAsString());
            suggestedMeasure.add("amount", measure.get("amount"));
            suggested.add("food", Diary.food(food));
            suggested.add("measure", suggestedMeasure);
            suggested.addProperty("amount", amount);
            foods.add(suggested);
        }
        JsonObject item = new JsonObject();
        item.addProperty("meal", meal);
        item.add("foods", foods);
        return item;
    }

    /**
     * The page of what to buy for the week's menu (its days, at the energy of a user without a
     * plan, as the web view that asks sends no key): each food and measure with its amount summed.
     */
    private Reply purchaseList() {
        Account nobody = new Account();
        Map<String, Double> amounts = new TreeMap<>();
        for (int day = 1; day <= MENU_DAYS; day++) {
            for (int meal = 0; meal < MEAL_SHARES.length; meal++) {
                for (JsonElement element : suggestedMeal(nobody, "day " + day, meal, dayEnergy(nobody, null), false).getAsJsonArray("foods")) {
                    JsonObject food = element.getAsJsonObject();
                    amounts.merge(food.getAsJsonObject("food").get("description").getAsString() + " ("
                            + food.getAsJsonObject("measure").get("measure").getAsString() + ")", food.get("amount").getAsDouble(), Double::sum);
                }
            }
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Lista de compras da semana</h1><ul>");
        amounts.forEach((item, amount) -> page.append("<li>").append(String.format(Locale.ROOT, "%s: %.1f", item, amount)).append("</li>"));
        Reply reply = new Reply(200, null);
        reply.html = page.append("</ul></body></html>").toString();
        return reply;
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
        account.profile.addProperty("quarenex_auth_token", UUID.randomUUID().toString().replace("-", ""));
        if (locale != null) {
            account.profile.addProperty("locale", locale);
        }
        // A new account gets every notice, as the app's Profile starts them.
        for (String notice : new String[]{"liked", "comment", "conversation", "follow", "following", "inspirational", "lives"}) {
            account.profile.addProperty("notify_" + notice, true);
        }
        accounts.add(account);
        JsonObject reply = profile(account);
        reply.addProperty("created", true);
        return new Reply(200, reply);
    }

    /** The user's profile with the numbers of the diet plan; never a subscriber. */
    JsonObject profile(Account account) {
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

    /**
     * Takes in the profile the app sends (ProfileApi) but the account's own fields, its gender
     * "male" or "female"; answers the profile.
     */
    private Reply updateProfile(Account me, JsonObject sent) {
        for (String key : new String[]{"id", "email", "authentication_token", "quarenex_auth_token", "is_subscriber", "created", "features"}) {
            sent.remove(key);
        }
        String gender = Diary.string(sent, "gender");
        if (gender != null && !gender.matches("male|female")) {
            return error(422, "unknown gender");
        }
        sent.entrySet().forEach(field -> me.profile.add(field.getKey(), field.getValue()));
        return new Reply(200, profile(me));
    }

    /** A new plan from the numbers sent, which also become the user's profile numbers; it replaces a plan set. */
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
        me.diet = null;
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

    Reply store(Account me, String route, int id, JsonObject object) {
        object.addProperty("id", id);
        me.route(route).put(id, object);
        me.storedAt.put(id, System.currentTimeMillis() / 1000);
        return new Reply(200, object);
    }

    /** Whether the user had a record of the route with the id, now gone. */
    static boolean delete(Account me, String route, int id) {
        me.storedAt.remove(id);
        return me.route(route).remove(id) != null;
    }

    /**
     * Page p (from 0) of the user's objects of a model stored since from_t, or of the exercise
     * catalogue; an empty page ends it.
     */
    private Reply sync(Account me, long fromT, String model, int page) {
        JsonArray changed = new JsonArray();
        if (model.equals("exercises") && startedAt >= fromT) {
            changed.addAll(exercises);
        }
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

    Account byField(String field, String value) {
        for (Account account : accounts) {
            if (value != null && value.equals(account.profile.get(field).getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** The fields of a form body or a query string, each with its values in order. */
    static Map<String, List<String>> form(String text) {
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

    static String first(Map<String, List<String>> fields, String name) {
        List<String> values = fields.get(name);
        return values == null ? null : values.get(0);
    }

    static Reply result(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("result", result);
        return new Reply(200, reply);
    }

    /** The list screens' reply: success and the list as "results". */
    static Reply results(JsonArray results) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("results", results);
        return new Reply(200, reply);
    }

    static Reply success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return new Reply(200, reply);
    }

    static Reply error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return new Reply(status, reply);
    }
}
