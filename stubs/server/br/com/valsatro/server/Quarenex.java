// Stand-in for the API of the app's quarenex modules, which can't be had: programs, the program's day and journey.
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * At the server root, as the quarenex modules' Retrofit services call it: POST "/resource.action"
 * with a JSON body, for the user whose quarenex_auth_token the header "Authorization: Bearer" carries.
 * The programs of {@link #PROGRAMS_FILE}: programs.discover (by category), programs.search (every
 * tag a filter), programs.detail and programs.start (the user's program, from today); the program's
 * day, today's or a given one (diary.journey), and all its days (journey.get). Answers are
 * {"success": true, "result": ...} or {"success": false, "error": {"message": ...}}; nothing marks a
 * day's item done, so progress is always 0.
 */
final class Quarenex {

    static final String PROGRAMS_FILE = "stubs/server/br/com/valsatro/server/quarenex.json";
    private static final String DETAIL_ROUTE = "valsatro://programs.detail?id=";
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd/MM");

    private Quarenex() {
    }

    static Reply answer(BackendServer server, HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            return refusal(405, "Método não permitido");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
            String path = exchange.getRequestURI().getPath();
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
                default:
                    return refusal(404, "Não encontrado: " + path);
            }
        }
    }

    /** One section per category, in the seed's order, of the programs' cards. */
    private static Reply discover(BackendServer server) {
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        for (JsonElement element : programs(server)) {
            JsonObject program = element.getAsJsonObject();
            JsonObject card = summary(program, "subtitle", program.get("subtitle").getAsString());
            sections.computeIfAbsent(program.get("category").getAsString(), category -> new JsonArray()).add(card);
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
        int n = !given ? today : asked == null ? 0 : asked;
        if (n < 1 || n > duration) {
            return refusal(200, "Dia não encontrado");
        }
        JsonArray items = new JsonArray();
        int i = 0;
        for (JsonElement element : program.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", n * 10 + ++i);
            element.getAsJsonObject().entrySet().forEach(field -> item.add(field.getKey(), field.getValue()));
            item.addProperty("checked", false);
            item.addProperty("locked", n > today);
            items.add(item);
        }
        JsonObject more = new JsonObject();
        more.addProperty("type", "more");
        more.addProperty("title", "Mais");
        items.add(more);

        JsonObject day = new JsonObject();
        day.addProperty("day", "Dia " + n);
        day.addProperty("date", me.programStart.plusDays(n - 1).format(DAY_MONTH));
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

    private static JsonArray programs(BackendServer server) {
        return server.seed(PROGRAMS_FILE).getAsJsonArray("programs");
    }

    private static JsonObject program(BackendServer server, Integer id) {
        for (JsonElement program : programs(server)) {
            if (id != null && program.getAsJsonObject().get("id").getAsInt() == id) {
                return program.getAsJsonObject();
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
