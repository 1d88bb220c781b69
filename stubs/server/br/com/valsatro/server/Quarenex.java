// Stand-in for the API of the app's quarenex modules, which can't be had: programs, the program's day and journey,
// meditations, trainings and workouts, the media files their URLs name, eating, dialogs, image upload and the call chat.
package br.com.valsatro.server;

import static br.com.valsatro.server.BackendServer.result;
import static br.com.valsatro.server.BackendServer.success;

import br.com.valsatro.server.BackendServer.Account;
import br.com.valsatro.server.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * At the server root, as the quarenex modules' Retrofit services call it: POST "/resource.action"
 * with a JSON body, for the user whose quarenex_auth_token the header "Authorization: Bearer" carries.
 * The programs of {@link #PROGRAMS_FILE}: programs.discover (by category), programs.search (every
 * tag a filter), programs.detail and programs.start (the user's program, from today); the program's
 * day, today's or a given one (diary.journey), and all its days (journey.get). Its meditation
 * collections (meditations.discover by category, meditations.detail, meditations.play of one
 * meditation), its trainings (trainings.discover by category, trainings.detail) and workouts
 * (workouts.detail). Eating, from the diary's logs of today: the day's meals with their totals
 * against the diet plan (eating.day), a meal's foods (eating.details), removing one
 * (eating.removeFoodItem) and the shopping list of the week's suggested menu (eating.shoppingList).
 * The answers of the utility dialogs (dialogs.answer?key=...), the image sent as multipart/form-data
 * (images.upload), both kept per user, and the chat that asks a call with a specialist (chat.post),
 * answered from the answers sent. Answers are {"success": true, "result": ...} or {"success": false,
 * "error": {"message": ...}}, the chat's messages and input beside "success"; nothing marks a day's
 * item done, so progress is always 0. GET /media/name, without the header, answers the file of
 * {@link #MEDIA_FOLDER} the seeds' media URLs name; GET / the challenge page that the remote config
 * names, each program an app link to its detail.
 */
final class Quarenex {

    static final String PROGRAMS_FILE = "stubs/server/br/com/valsatro/server/quarenex.json";
    /** The files served under {@link #MEDIA_PATH}, read relative to the working directory like the seeds. */
    static final String MEDIA_FOLDER = "stubs/server/br/com/valsatro/server/media/";
    private static final String MEDIA_PATH = "/media/";
    private static final String DETAIL_ROUTE = "valsatro://programs.detail?id=";
    private static final String MEDITATIONS_ROUTE = "valsatro://meditations.detail?id=";
    private static final String PLAY_ROUTE = "valsatro://meditations.play?id=";
    private static final String TRAININGS_ROUTE = "valsatro://trainings.detail?id=";
    private static final String WORKOUT_ROUTE = "valsatro://workouts.detail?id=";
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd/MM");
    /** A chat's date as the user types it. */
    private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    /** The nutrients a meal totals, their titles and units, and the diet plan's goal and title of each. */
    private static final String[] NUTRIENTS = {"energy", "carbohydrate", "protein", "fat"};
    private static final String[] NUTRIENT_TITLES = {"Energia", "Carboidratos", "Proteínas", "Gorduras"};
    private static final String[] UNITS = {"kcal", "g", "g", "g"};
    private static final String[] GOALS = {"energy", "carb", "protein", "fat"};
    private static final String[] GOAL_TITLES = {"Calorias", "Carboidratos", "Proteínas", "Gorduras"};
    private static final String MEAL_ROUTE = "valsatro://eating.meal?type=";
    private static final String UPLOAD_PATH = "/images.upload";
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?;\\s*name=\"([^\"]*)\"");

    private Quarenex() {
    }

    static Reply answer(BackendServer server, HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith(MEDIA_PATH)) {
            return media(exchange);
        }
        if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/")) {
            return challenge(server);
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            return refusal(405, "Método não permitido");
        }
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String body = path.equals(UPLOAD_PATH) ? "" : new String(bytes, StandardCharsets.UTF_8);
        JsonObject request;
        try {
            request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return refusal(400, "Requisição inválida");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        synchronized (server) {
            Account me = auth != null && auth.startsWith("Bearer ")
                    ? server.byField("quarenex_auth_token", auth.substring("Bearer ".length()).trim()) : null;
            if (me == null) {
                return refusal(401, "Sessão expirada, entre novamente");
            }
            switch (path) {
                case "/programs.discover":
                    return discover(server);
                case "/programs.search":
                    return search(server);
                case "/programs.detail":
                    return detail(server, me, number(request, "id"));
                case "/programs.start":
                    return start(server, me, number(request, "id"));
                case "/diary.journey":
                    return day(server, me, request);
                case "/journey.get":
                    return journey(server, me);
                case "/meditations.discover":
                    return discover(server, "meditations", MEDITATIONS_ROUTE);
                case "/meditations.detail":
                    return meditations(server, number(request, "id"));
                case "/meditations.play":
                    return play(server, number(request, "id"));
                case "/trainings.discover":
                    return discover(server, "trainings", TRAININGS_ROUTE);
                case "/trainings.detail":
                    return training(server, number(request, "id"));
                case "/workouts.detail":
                    return workout(server, number(request, "id"));
                case "/eating.day":
                    return eatingDay(server, me);
                case "/eating.details":
                    return eatingDetails(server, me, request);
                case "/eating.removeFoodItem":
                    return removeFood(me, number(request, "id"));
                case "/eating.shoppingList":
                    return shoppingList(server, me);
                case "/dialogs.answer":
                    return dialogAnswer(me, exchange, request);
                case UPLOAD_PATH:
                    return upload(me, exchange.getRequestHeaders().getFirst("Content-Type"), bytes);
                case "/chat.post":
                    return chat(me, request);
                default:
                    return refusal(404, "Não encontrado: " + path);
            }
        }
    }

    /** One section per category, in the seed's order, of the programs' cards. */
    private static Reply discover(BackendServer server) {
        return sections(programs(server), program -> summary(program, "subtitle", program.get("subtitle").getAsString()));
    }

    /** One section per category, in the seed's order, of the cards of the seed's array: id, title, subtitle, route + id. */
    private static Reply discover(BackendServer server, String array, String route) {
        return sections(server.seed(PROGRAMS_FILE).getAsJsonArray(array), entry -> {
            JsonObject card = new JsonObject();
            card.add("id", entry.get("id"));
            card.add("title", entry.get("title"));
            card.add("subtitle", entry.get("subtitle"));
            card.addProperty("route", route + entry.get("id").getAsInt());
            return card;
        });
    }

    /** {"items": [{"title": category, "items": [card...]}...]}, the categories and cards in the entries' order. */
    private static Reply sections(JsonArray entries, Function<JsonObject, JsonObject> card) {
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            sections.computeIfAbsent(entry.get("category").getAsString(), category -> new JsonArray()).add(card.apply(entry));
        }
        JsonArray items = new JsonArray();
        sections.forEach((category, cards) -> {
            JsonObject section = new JsonObject();
            section.addProperty("title", category);
            section.add("items", cards);
            items.add(section);
        });
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result(result);
    }

    /** Every program, its description as plain text, and every tag (in the seed's order) as filter. */
    private static Reply search(BackendServer server) {
        Set<String> tags = new LinkedHashSet<>();
        JsonArray items = new JsonArray();
        for (JsonElement element : programs(server)) {
            JsonObject program = element.getAsJsonObject();
            program.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsString()));
            items.add(summary(program, "description", plain(program)));
        }
        JsonObject result = new JsonObject();
        result.add("filters", titles(tags));
        result.add("items", items);
        return result(result);
    }

    private static Reply detail(BackendServer server, Account me, Integer id) {
        JsonObject program = program(server, id);
        if (program == null) {
            return refusal(200, "Programa não encontrado");
        }
        JsonObject result = new JsonObject();
        result.add("id", program.get("id"));
        result.add("title", program.get("title"));
        result.add("description", program.get("description"));
        result.addProperty("inProgram", me.program != null);
        JsonObject footer = new JsonObject();
        footer.add("action", link("cto", "Começar programa", "program.enroll"));
        footer.add("explore", link("cto", "Ver outros programas", "valsatro://programs.search"));
        result.add("footer", footer);
        return result(result);
    }

    /** Enrolls the user in the program from today, leaving any other. */
    private static Reply start(BackendServer server, Account me, Integer id) {
        if (program(server, id) == null) {
            return refusal(200, "Programa não encontrado");
        }
        me.program = id;
        me.programStart = LocalDate.now();
        return success();
    }

    /** Day n (1-based) of the user's program, today's when not given; no result when not in a program. */
    private static Reply day(BackendServer server, Account me, JsonObject request) {
        JsonObject program = program(server, me.program);
        if (program == null) {
            return success();
        }
        int duration = program.get("duration").getAsInt();
        int today = today(me, duration);
        boolean given = request.has("day") && !request.get("day").isJsonNull();
        Integer asked = number(request, "day");
        int dayNumber = !given ? today : asked == null ? 0 : asked;
        if (dayNumber < 1 || dayNumber > duration) {
            return refusal(200, "Dia não encontrado");
        }
        JsonArray items = new JsonArray();
        int i = 0;
        for (JsonElement element : program.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", dayNumber * 10 + ++i);
            element.getAsJsonObject().entrySet().forEach(field -> item.add(field.getKey(), field.getValue()));
            item.addProperty("checked", false);
            item.addProperty("locked", dayNumber > today);
            items.add(item);
        }
        JsonObject more = new JsonObject();
        more.addProperty("type", "more");
        more.addProperty("title", "Mais");
        items.add(more);

        JsonObject day = new JsonObject();
        day.addProperty("day", "Dia " + dayNumber);
        day.addProperty("date", me.programStart.plusDays(dayNumber - 1).format(DAY_MONTH));
        day.addProperty("progress", "0 de " + i + " concluídos");
        day.addProperty("percentage", 0.0);
        JsonObject result = new JsonObject();
        result.add("day", day);
        result.add("items", items);
        result.add("more", menu("Mais", link("title", "Jornada", "valsatro://journey.calendar"),
                link("title", "Buscar programas", "valsatro://programs.search")));
        result.add("options", menu("Opções", link("title", "Trocar de programa", "valsatro://programs.discover"),
                link("title", "Jornada", "valsatro://journey.calendar")));
        result.add("journey", colors(program));
        return result(result);
    }

    /** Every day of the user's program: past, current (today's) or locked. */
    private static Reply journey(BackendServer server, Account me) {
        JsonObject program = program(server, me.program);
        if (program == null) {
            return refusal(200, "Você não está em um programa");
        }
        int duration = program.get("duration").getAsInt();
        int today = today(me, duration);
        int count = program.getAsJsonArray("items").size();
        JsonArray days = new JsonArray();
        for (int i = 1; i <= duration; i++) {
            LocalDate date = me.programStart.plusDays(i - 1);
            JsonObject day = new JsonObject();
            day.addProperty("id", i);
            day.addProperty("day", "Dia " + i);
            day.addProperty("date", date.format(DAY_MONTH));
            day.addProperty("dateIndex", date.toString());
            day.addProperty("state", i < today ? "past" : i == today ? "current" : "locked");
            day.addProperty("percentage", 0.0);
            day.addProperty("progress", "0 de " + count);
            days.add(day);
        }
        JsonObject journey = new JsonObject();
        journey.add("id", program.get("id"));
        journey.add("name", program.get("title"));
        journey.addProperty("description", plain(program));
        journey.addProperty("duration", duration + " dias");
        colors(program).entrySet().forEach(color -> journey.add(color.getKey(), color.getValue()));
        journey.addProperty("progress", "Dia " + today + " de " + duration);
        journey.addProperty("percentage", (float) today / duration);
        journey.addProperty("locked", false);
        JsonObject result = new JsonObject();
        result.add("days", days);
        result.add("journey", journey);
        return result(result);
    }

    /** A collection's meditations, each a row to play it. */
    private static Reply meditations(BackendServer server, Integer id) {
        JsonObject collection = byId(server.seed(PROGRAMS_FILE).getAsJsonArray("meditations"), id);
        if (collection == null) {
            return refusal(200, "Meditação não encontrada");
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : collection.getAsJsonArray("items")) {
            JsonObject meditation = element.getAsJsonObject();
            int key = meditation.get("id").getAsInt();
            items.add(row(key, meditation.get("title"), meditation.get("description"), PLAY_ROUTE + key));
        }
        return listing(collection, items.size() == 1 ? "1 meditação" : items.size() + " meditações", items);
    }

    /** The meditation of any collection with the id: id, title, description and mediaUrl. */
    private static Reply play(BackendServer server, Integer id) {
        for (JsonElement collection : server.seed(PROGRAMS_FILE).getAsJsonArray("meditations")) {
            JsonObject meditation = byId(collection.getAsJsonObject().getAsJsonArray("items"), id);
            if (meditation != null) {
                JsonObject result = new JsonObject();
                for (String field : new String[]{"id", "title", "description", "mediaUrl"}) {
                    result.add(field, meditation.get(field));
                }
                return result(result);
            }
        }
        return refusal(200, "Meditação não encontrada");
    }

    /** A training's workouts, in its order, each a row to the workout's detail. */
    private static Reply training(BackendServer server, Integer id) {
        JsonObject training = byId(server.seed(PROGRAMS_FILE).getAsJsonArray("trainings"), id);
        if (training == null) {
            return refusal(200, "Treino não encontrado");
        }
        JsonArray workouts = server.seed(PROGRAMS_FILE).getAsJsonArray("workouts");
        JsonArray items = new JsonArray();
        for (JsonElement workoutId : training.getAsJsonArray("workouts")) {
            JsonObject workout = byId(workouts, workoutId.getAsInt());
            int key = workout.get("id").getAsInt();
            items.add(row(key, workout.get("title"), workout.get("subtitle"), WORKOUT_ROUTE + key));
        }
        return listing(training, items.size() == 1 ? "1 treino" : items.size() + " treinos", items);
    }

    /** A workout, its items as the seed has them, headed by their total duration and count of exercises. */
    private static Reply workout(BackendServer server, Integer id) {
        JsonObject workout = byId(server.seed(PROGRAMS_FILE).getAsJsonArray("workouts"), id);
        if (workout == null) {
            return refusal(200, "Treino não encontrado");
        }
        int seconds = 0;
        int exercises = 0;
        for (JsonElement element : workout.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            seconds += item.get("duration").getAsInt();
            exercises += item.get("type").getAsString().equals("exercise") ? 1 : 0;
        }
        JsonArray header = new JsonArray();
        header.add(heading("Duração", seconds + " s"));
        header.add(heading("Exercícios", String.valueOf(exercises)));
        JsonObject result = new JsonObject();
        result.addProperty("id", String.valueOf(id));
        for (String field : new String[]{"title", "subtitle", "description", "audioUrl"}) {
            result.add(field, workout.get(field));
        }
        result.addProperty("horizontal", false);
        result.add("headerItems", header);
        result.addProperty("itemsLabel", "Exercícios");
        result.add("items", workout.getAsJsonArray("items").deepCopy());
        return result(result);
    }

    /** Today's meals with a food or a meal log, the day's totals (against the diet plan when set) and the meals to add. */
    private static Reply eatingDay(BackendServer server, Account me) {
        String today = LocalDate.now().toString();
        double[] totals = new double[NUTRIENTS.length];
        JsonArray meals = new JsonArray();
        JsonArray actions = new JsonArray();
        for (int i = 0; i < Diary.MEAL_KEYS.length; i++) {
            JsonObject meal = server.meal(me, today, i);
            double[] eaten = totals(meal);
            for (int n = 0; n < totals.length; n++) {
                totals[n] += eaten[n];
            }
            if (meal.getAsJsonArray("foods").size() > 0 || meal.get("id").getAsInt() != 0) {
                meals.add(eatingMeal(meal, eaten));
            }
            actions.add(link("title", Diary.MEAL_NAMES[i], MEAL_ROUTE + Diary.MEAL_KEYS[i]));
        }
        JsonObject result = new JsonObject();
        if (me.plan != null) {
            JsonArray recommendation = new JsonArray();
            for (int n = 0; n < GOALS.length; n++) {
                double goal = me.plan.get(GOALS[n]).getAsDouble();
                JsonObject entry = new JsonObject();
                entry.addProperty("title", GOAL_TITLES[n]);
                entry.addProperty("progress", Math.round(totals[n]) + " de " + Math.round(goal) + " " + UNITS[n]);
                entry.addProperty("percentage", goal == 0 ? 0.0 : totals[n] / goal);
                recommendation.add(entry);
            }
            result.add("recommendation", recommendation);
        } else {
            result.add("summary", nutrients(totals));
        }
        JsonObject types = new JsonObject();
        types.addProperty("title", "Adicionar refeição");
        types.add("actions", actions);
        result.add("types", types);
        result.add("meals", meals);
        return result(result);
    }

    /** Today's meal of the type sent, with its foods as rows, and every meal type to choose. */
    private static Reply eatingDetails(BackendServer server, Account me, JsonObject request) {
        JsonElement type = request.get("type");
        int index = type == null || !type.isJsonPrimitive() ? -1 : Arrays.asList(Diary.MEAL_KEYS).indexOf(type.getAsString());
        if (index < 0) {
            return refusal(200, "Refeição não encontrada");
        }
        JsonArray types = new JsonArray();
        for (int i = 0; i < Diary.MEAL_KEYS.length; i++) {
            JsonObject option = new JsonObject();
            option.addProperty("text", Diary.MEAL_NAMES[i]);
            option.addProperty("value", Diary.MEAL_KEYS[i]);
            types.add(option);
        }
        JsonObject meal = server.meal(me, LocalDate.now().toString(), index);
        JsonArray items = new JsonArray();
        for (JsonElement element : meal.getAsJsonArray("foods")) {
            JsonObject eaten = element.getAsJsonObject();
            JsonObject food = eaten.getAsJsonObject("food");
            JsonObject item = new JsonObject();
            item.addProperty("id", eaten.get("id").getAsInt());
            item.add("title", food.get("description"));
            item.addProperty("description", decimal(eaten.get("amount").getAsDouble()) + " "
                    + Diary.string(eaten.getAsJsonObject("measure"), "description") + " · " + eaten.get("grams").getAsLong()
                    + " g · " + Math.round(value(food, "energy")) + " kcal");
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("types", types);
        result.add("meal", eatingMeal(meal, totals(meal)));
        result.add("items", items);
        return result(result);
    }

    /** Deletes the user's food log with the id. */
    private static Reply removeFood(Account me, Integer id) {
        if (id == null || !me.route("food_logs").containsKey(id)) {
            return refusal(200, "Item não encontrado");
        }
        BackendServer.delete(me, "food_logs", id);
        return success();
    }

    /**
     * What the user's suggested menu asks for the days of this week, Monday to Sunday: each food's
     * amounts of its measure summed, listed under the first meal it is in.
     */
    private static Reply shoppingList(BackendServer server, Account me) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        double energy = server.dayEnergy(me, null);
        boolean lowCarb = server.lowCarb(me, null);
        Map<String, JsonObject> items = new LinkedHashMap<>();
        Map<String, Double> amounts = new HashMap<>();
        Map<String, Integer> firstMeals = new HashMap<>();
        for (int day = 0; day < 7; day++) {
            String date = monday.plusDays(day).toString();
            for (int meal = 0; meal < BackendServer.MEAL_SHARES.length; meal++) {
                for (JsonElement element : server.suggestedMeal(me, date, meal, energy, lowCarb).getAsJsonArray("foods")) {
                    JsonObject suggested = element.getAsJsonObject();
                    JsonObject food = suggested.getAsJsonObject("food");
                    String measure = suggested.getAsJsonObject("measure").get("measure").getAsString();
                    String key = food.get("id").getAsInt() + " " + measure;
                    if (!items.containsKey(key)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", food.get("id").getAsInt());
                        item.add("title", food.get("description"));
                        items.put(key, item);
                        firstMeals.put(key, meal);
                    }
                    double amount = amounts.merge(key, suggested.get("amount").getAsDouble(), Double::sum);
                    items.get(key).addProperty("quantity", decimal(amount) + " " + measure);
                }
            }
        }
        JsonArray categories = new JsonArray();
        for (int meal = 0; meal < BackendServer.MEAL_SHARES.length; meal++) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> item : items.entrySet()) {
                if (firstMeals.get(item.getKey()) == meal) {
                    list.add(item.getValue());
                }
            }
            if (list.size() > 0) {
                JsonObject category = new JsonObject();
                category.addProperty("title", Diary.MEAL_NAMES[meal]);
                category.add("items", list);
                categories.add(category);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("date", monday.format(DAY_MONTH) + " a " + monday.plusDays(6).format(DAY_MONTH));
        result.addProperty("title", "Lista de compras da semana");
        result.addProperty("description", "Tudo o que o seu cardápio da semana pede, em <b>" + items.size() + "</b> itens.");
        result.add("categories", categories);
        return result(result);
    }

    /** Keeps the "value" sent (a boolean or a text) as the user's answer to the dialog of the query's key. */
    private static Reply dialogAnswer(Account me, HttpExchange exchange, JsonObject request) {
        String key = BackendServer.first(BackendServer.form(exchange.getRequestURI().getRawQuery()), "key");
        if (key == null || key.isEmpty()) {
            return refusal(200, "Pergunta não encontrada");
        }
        JsonElement value = request.get("value");
        if (value == null || value.isJsonNull()) {
            return refusal(200, "Resposta não recebida");
        }
        me.answers.put(key, value);
        return success();
    }

    /** Keeps the multipart body's "image" part as the user's image of its "key" field, else of "image". */
    private static Reply upload(Account me, String contentType, byte[] body) {
        Map<String, byte[]> parts = parts(contentType, body);
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) {
            return refusal(200, "Imagem não recebida");
        }
        byte[] key = parts.get("key");
        me.images.put(key == null ? "image" : new String(key, StandardCharsets.UTF_8), image);
        return success();
    }

    /** The parts of a multipart/form-data body by their names, each part's bytes as sent; none without a boundary. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(text, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(text, delimiter, start);
            int headersEnd = indexOf(text, blankLine, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(text, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(text, headersEnd + blankLine.length, next));
            }
            at = next;
        }
        return parts;
    }

    /** Where the bytes first occur in the data from the index on, or -1. */
    private static int indexOf(byte[] data, byte[] bytes, int from) {
        for (int i = from; i <= data.length - bytes.length; i++) {
            int n = 0;
            while (n < bytes.length && data[i + n] == bytes[n]) {
                n++;
            }
            if (n == bytes.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The call-with-a-specialist chat, from the answers sent: asks the first one missing or not valid
     * (mobile, date, subject); with all, keeps them as the user's call and confirms it.
     */
    private static Reply chat(Account me, JsonObject request) {
        JsonElement sent = request.get("answers");
        JsonObject answers = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
        String mobile = answer(answers, "mobile");
        String date = answer(answers, "date");
        String subject = answer(answers, "subject");
        JsonArray messages = new JsonArray();
        JsonObject input = null;
        if (mobile == null) {
            String name = Diary.string(me.profile, "name");
            String first = name == null || name.isBlank() ? null : name.trim().split("\\s+")[0];
            messages.add((first == null ? "Olá!" : "Olá, " + first + "!") + " Vamos marcar sua chamada com um especialista.");
            messages.add("Qual é o seu celular com DDD?");
            input = input("mobile", "MOBILE", "(00) 00000-0000");
        } else if (mobile.replaceAll("\\D", "").length() != 10 && mobile.replaceAll("\\D", "").length() != 11) {
            messages.add("Esse número não parece certo. Digite o celular com DDD.");
            input = input("mobile", "MOBILE", "(00) 00000-0000");
        } else if (date == null) {
            messages.add("Em que dia prefere a chamada?");
            input = input("date", "DATE", "dd/mm/aaaa");
        } else if (!future(date)) {
            messages.add("Escolha uma data válida, de hoje em diante.");
            input = input("date", "DATE", "dd/mm/aaaa");
        } else if (subject == null) {
            messages.add("Qual o assunto da chamada?");
            input = input("subject", "TEXT", "Ex.: ajustar minha dieta");
        } else {
            me.call = answers.deepCopy();
            messages.add("Pronto! Um especialista vai ligar para " + mobile + " em " + date
                    + " para falar sobre " + subject + ".");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("messages", messages);
        if (input != null) {
            reply.add("input", input);
        }
        return new Reply(200, reply);
    }

    /** The chat's answer with the key, null when missing, not a text or blank. */
    private static String answer(JsonObject answers, String key) {
        JsonElement value = answers.get(key);
        return value == null || !value.isJsonPrimitive() || value.getAsString().isBlank() ? null : value.getAsString();
    }

    /** The chat's input for the answer with the key: its type and hint. */
    private static JsonObject input(String key, String type, String hint) {
        JsonObject input = new JsonObject();
        input.addProperty("key", key);
        input.addProperty("type", type);
        input.addProperty("hint", hint);
        return input;
    }

    /** Whether the text is a real dd/MM/yyyy date, today or later. */
    private static boolean future(String date) {
        try {
            return !LocalDate.parse(date.trim(), DAY_MONTH_YEAR).isBefore(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** A meal (see BackendServer.meal) as the eating screens show it: name, image, its totals, type and comment. */
    private static JsonObject eatingMeal(JsonObject meal, double[] totals) {
        int index = meal.get("meal").getAsInt();
        JsonObject shown = new JsonObject();
        shown.addProperty("name", Diary.MEAL_NAMES[index]);
        if (meal.has("image")) {
            shown.add("imageUrl", meal.get("image"));
        }
        shown.add("nutrients", nutrients(totals));
        shown.addProperty("type", Diary.MEAL_KEYS[index]);
        String comment = meal.get("comment").getAsString();
        if (!comment.isEmpty()) {
            shown.addProperty("description", comment);
        }
        return shown;
    }

    /** The {@link #NUTRIENTS} of a meal's foods (see BackendServer.meal), summed. */
    private static double[] totals(JsonObject meal) {
        double[] totals = new double[NUTRIENTS.length];
        for (JsonElement element : meal.getAsJsonArray("foods")) {
            JsonObject food = element.getAsJsonObject().getAsJsonObject("food");
            for (int n = 0; n < totals.length; n++) {
                totals[n] += value(food, NUTRIENTS[n]);
            }
        }
        return totals;
    }

    /** A food's number of the key, 0 when it has none. */
    private static double value(JsonObject food, String key) {
        JsonElement value = food.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsDouble() : 0;
    }

    /** [{"title": nutrient's title, "value": "N unit"}...] of the totals, rounded to whole numbers. */
    private static JsonArray nutrients(double[] totals) {
        JsonArray nutrients = new JsonArray();
        for (int n = 0; n < totals.length; n++) {
            JsonObject nutrient = new JsonObject();
            nutrient.addProperty("title", NUTRIENT_TITLES[n]);
            nutrient.addProperty("value", Math.round(totals[n]) + " " + UNITS[n]);
            nutrients.add(nutrient);
        }
        return nutrients;
    }

    /** A number as pt-BR writes it, at most two decimals: "1,5", "2". */
    private static String decimal(double number) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(new Locale("pt", "BR"))).format(number);
    }

    /** GET of a file of {@link #MEDIA_FOLDER} by its plain name, with the Content-Type of its extension; 404 otherwise. */
    private static Reply media(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            return refusal(405, "Método não permitido");
        }
        String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
        Path file = name.matches("[A-Za-z0-9_.-]+") && !name.contains("..") ? Paths.get(MEDIA_FOLDER, name) : null;
        if (file == null || !Files.isRegularFile(file)) {
            return refusal(404, "Arquivo não encontrado");
        }
        Reply reply = new Reply(200, null);
        reply.bytes = Files.readAllBytes(file);
        reply.type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        return reply;
    }

    /** The list screens' result: the entry's title and description, the subtitle given and the rows. */
    private static Reply listing(JsonObject entry, String subtitle, JsonArray rows) {
        JsonObject result = new JsonObject();
        result.add("title", entry.get("title"));
        result.addProperty("subtitle", subtitle);
        result.add("description", entry.get("description"));
        result.add("items", rows);
        return result(result);
    }

    /** {"title": title, "subtitle": subtitle}, an item of a header. */
    private static JsonObject heading(String title, String subtitle) {
        JsonObject heading = new JsonObject();
        heading.addProperty("title", title);
        heading.addProperty("subtitle", subtitle);
        return heading;
    }

    /** A list screen's row, keyed by the id, neither locked nor checked. */
    private static JsonObject row(int key, JsonElement title, JsonElement description, String route) {
        JsonObject row = new JsonObject();
        row.addProperty("key", String.valueOf(key));
        row.add("title", title);
        row.add("description", description);
        row.addProperty("route", route);
        row.addProperty("locked", false);
        row.addProperty("checked", false);
        return row;
    }

    /** The challenge page: a link into the app to each program of the seed and to all of them. */
    private static Reply challenge(BackendServer server) {
        StringBuilder page = new StringBuilder("<html><body><h1>Programas</h1><ul>");
        for (JsonElement program : programs(server)) {
            page.append("<li><a href=\"").append(DETAIL_ROUTE).append(program.getAsJsonObject().get("id").getAsInt()).append("\">")
                    .append(program.getAsJsonObject().get("title").getAsString()).append("</a></li>");
        }
        Reply reply = new Reply(200, null);
        reply.html = page.append("</ul><a href=\"valsatro://programs.discover\">Ver todos</a></body></html>").toString();
        return reply;
    }

    /** The seed's programs. */
    private static JsonArray programs(BackendServer server) {
        return server.seed(PROGRAMS_FILE).getAsJsonArray("programs");
    }

    /** The program with the id, or null. */
    private static JsonObject program(BackendServer server, Integer id) {
        return byId(programs(server), id);
    }

    /** The object of the list with the id, or null (also for a null id). */
    private static JsonObject byId(JsonArray list, Integer id) {
        for (JsonElement element : list) {
            if (id != null && element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The day of the program today is, from 1 on its start day, within 1..duration. */
    private static int today(Account me, int duration) {
        long days = ChronoUnit.DAYS.between(me.programStart, LocalDate.now()) + 1;
        return (int) Math.max(1, Math.min(duration, days));
    }

    /** A field sent as a number or a string of one; null when missing, JSON null or not a whole number. */
    private static Integer number(JsonObject request, String field) {
        JsonElement value = request.get(field);
        try {
            return value == null || value.isJsonNull() ? null : Integer.valueOf(value.getAsString().trim());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return null;
        }
    }

    /** A program's id, title, the field given, route to its detail and tags. */
    private static JsonObject summary(JsonObject program, String field, String value) {
        JsonObject card = new JsonObject();
        card.add("id", program.get("id"));
        card.add("title", program.get("title"));
        card.addProperty(field, value);
        card.addProperty("route", DETAIL_ROUTE + program.get("id").getAsInt());
        JsonArray tags = new JsonArray();
        program.getAsJsonArray("tags").forEach(tag -> tags.add(link("title", tag.getAsString(), null)));
        card.add("tags", tags);
        return card;
    }

    private static JsonArray titles(Set<String> titles) {
        JsonArray list = new JsonArray();
        titles.forEach(title -> list.add(link("title", title, null)));
        return list;
    }

    /** {label: text, "route": route}, without the route when null. */
    private static JsonObject link(String label, String text, String route) {
        JsonObject link = new JsonObject();
        link.addProperty(label, text);
        if (route != null) {
            link.addProperty("route", route);
        }
        return link;
    }

    private static JsonObject menu(String title, JsonObject... links) {
        JsonObject menu = new JsonObject();
        menu.addProperty("title", title);
        JsonArray items = new JsonArray();
        for (JsonObject link : links) {
            items.add(link);
        }
        menu.add("items", items);
        return menu;
    }

    private static JsonObject colors(JsonObject program) {
        JsonObject colors = new JsonObject();
        colors.add("backgroundColor", program.get("backgroundColor"));
        colors.add("titleColor", program.get("titleColor"));
        return colors;
    }

    /** The description without its HTML tags. */
    private static String plain(JsonObject program) {
        return program.get("description").getAsString().replaceAll("<[^>]*>", "");
    }

    /** {"success": false, "error": {"message": message}}. */
    private static Reply refusal(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("error", error);
        return new Reply(status, reply);
    }
}
