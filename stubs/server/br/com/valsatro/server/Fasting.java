// Stand-in for the app's own backend, which can't be had: intermittent fasting.
package br.com.valsatro.server;

import static br.com.valsatro.server.BackendServer.error;
import static br.com.valsatro.server.BackendServer.first;

import br.com.valsatro.server.BackendServer.Account;
import br.com.valsatro.server.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/**
 * The protocols of {@link #FASTING_FILE}, each making a plan (the file's plan with the protocol's
 * title, colours and period every day): the one asked for by protocol_id, else the one the user
 * started, else the file's default; the user shown a plan is at "detail" while nothing is tracked.
 * One tracked fast a user (Account.fasting: its "title", protocol and expected minutes, "status"
 * and, once begun, "started_at"): a free fast of the hours offered, or the plan's period of the day
 * once its protocol is started, waiting ("chronometer"), "fasting", then "eating" until the next one. Saved
 * fasts make the history; a fast completes when it lasted its expected minutes. Instants are read
 * as the app sends them ("...Z", or "+0000" as given back) and given in UTC with "+0000"; the plan's
 * times of day are the server's local ones.
 */
final class Fasting {

    static final String FASTING_FILE = "stubs/server/br/com/valsatro/server/fasting.json";
    private static final DateTimeFormatter INSTANT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final String FASTING = "fasting";
    private static final String WAITING = "chronometer";
    private static final String EATING = "eating";
    private static final String DETAIL = "detail";
    /** The fasts of the history's chart. */
    private static final int LAST_PERIODS = 7;

    private Fasting() {
    }

    static Reply answer(BackendServer server, Account me, String shape, Map<String, List<String>> query, String body) {
        JsonObject seed = server.seed(FASTING_FILE);
        JsonObject sent = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (shape) {
            case "GET fasting protocols":
                reply.add("fasting_protocols", seed.getAsJsonArray("protocols"));
                return new Reply(200, reply);
            case "GET fasting trackings free_options":
                reply.add("possible_durations", seed.getAsJsonArray("free_hours"));
                reply.addProperty("success", true);
                return new Reply(200, reply);
            case "GET user_fasting_plans details":
                JsonObject shown = plan(seed, me, query);
                if (shown == null) {
                    return error(404, "no such protocol");
                }
                me.fastingDetail = true;
                reply.addProperty("success", true);
                reply.add("user_fasting_plan", shown);
                return new Reply(200, reply);
            case "GET fasting trackings current":
                return current(seed, me);
            case "POST fasting trackings start_protocol":
                JsonObject started = plan(seed, me, query);
                if (started == null) {
                    return error(404, "no such protocol");
                }
                me.fastingPlan = started;
                me.fastingProtocol = true;
                me.fasting = planned(seed, me, WAITING);
                return current(seed, me);
            case "POST fasting trackings free start":
                int minutes = sent.get("expected_duration_in_minutes").getAsInt();
                if (minutes <= 0) {
                    return error(400, "no duration");
                }
                String start = Diary.string(sent, "started_at");
                start = start == null || start.isEmpty() ? Diary.string(sent, "should_end_at") : start;
                me.fasting = tracking(seed.get("free_title").getAsString() + " " + minutes / 60 + "h", minutes, minutes, FASTING);
                me.fasting.addProperty("started_at", text(start == null || start.isEmpty() ? OffsetDateTime.now() : instant(start)));
                return current(seed, me);
            case "PUT fasting trackings current start":
                if (me.fasting == null && me.fastingProtocol) {
                    me.fasting = planned(seed, me, WAITING);
                }
                if (me.fasting == null || FASTING.equals(me.fasting.get("status").getAsString())) {
                    return error(409, me.fasting == null ? "no fast to start" : "already fasting");
                }
                me.fasting.addProperty("status", FASTING);
                me.fasting.addProperty("started_at", text(instant(sent.get("started_at").getAsString())));
                return current(seed, me);
            case "PUT fasting trackings current started_at":
                if (!fasting(me)) {
                    return error(409, "not fasting");
                }
                me.fasting.addProperty("started_at", text(instant(sent.get("started_at").getAsString())));
                return current(seed, me);
            case "PUT fasting trackings current save":
                if (!fasting(me)) {
                    return error(409, "not fasting");
                }
                me.fasts.add(fast(me, sent));
                me.fasting = me.fastingProtocol ? planned(seed, me, EATING) : null;
                return current(seed, me);
            case "PUT fasting trackings current delete":
                if (me.fasting == null) {
                    return error(404, "no fast tracked");
                }
                me.fasting = me.fastingProtocol ? planned(seed, me, EATING) : null;
                return current(seed, me);
            case "PUT fasting trackings current abort":
                me.fasting = null;
                me.fastingProtocol = false;
                reply.addProperty("success", "protocol aborted");
                return new Reply(200, reply);
            case "GET fasting trackings history":
                reply.addProperty("success", true);
                reply.add("history", history(seed, me));
                return new Reply(200, reply);
        }
        return null;
    }

    private static boolean fasting(Account me) {
        return me.fasting != null && FASTING.equals(me.fasting.get("status").getAsString());
    }

    private static JsonObject tracking(String title, int protocolMinutes, int expectedMinutes, String status) {
        JsonObject tracking = new JsonObject();
        tracking.addProperty("title", title);
        tracking.addProperty("protocol_duration_in_minutes", protocolMinutes);
        tracking.addProperty("expected_duration_in_minutes", expectedMinutes);
        tracking.addProperty("status", status);
        return tracking;
    }

    /** The plan of the protocol_id sent (not 0), else the user's; null for a protocol not offered. */
    private static JsonObject plan(JsonObject seed, Account me, Map<String, List<String>> query) {
        String sent = first(query, "protocol_id");
        return sent == null || sent.equals("0") ? userPlan(seed, me) : plan(seed, Long.parseLong(sent));
    }

    /** The plan of the protocol the user started, else of the default protocol. */
    private static JsonObject userPlan(JsonObject seed, Account me) {
        return me.fastingPlan != null ? me.fastingPlan : plan(seed, seed.get("default_protocol").getAsLong());
    }

    private static JsonObject plan(JsonObject seed, long protocolId) {
        for (JsonElement element : seed.getAsJsonArray("protocols")) {
            JsonObject protocol = element.getAsJsonObject();
            if (protocol.get("id").getAsLong() == protocolId) {
                JsonObject plan = seed.getAsJsonObject("plan").deepCopy();
                for (String key : new String[]{"title", "description", "bg_color1", "bg_color2"}) {
                    plan.add(key, protocol.get(key));
                }
                JsonObject daily = protocol.getAsJsonArray("periods").get(0).getAsJsonObject();
                JsonArray periods = new JsonArray();
                for (int weekDay = 1; weekDay <= 7; weekDay++) {
                    JsonObject period = new JsonObject();
                    period.addProperty("week_day", weekDay);
                    period.add("protocol_duration_in_minutes", daily.get("duration_in_minutes"));
                    period.add("expected_duration_in_minutes", daily.get("duration_in_minutes"));
                    period.add("should_start_at", daily.get("hour_starts"));
                    period.addProperty("started_at", "");
                    period.add("should_end_at", daily.get("hour_ends"));
                    periods.add(period);
                }
                plan.add("periods", periods);
                return plan;
            }
        }
        return null;
    }

    /** The fast of the user's plan's period of today. */
    private static JsonObject planned(JsonObject seed, Account me, String status) {
        JsonObject plan = userPlan(seed, me);
        JsonObject period = period(plan, LocalDate.now());
        return tracking(plan.get("title").getAsString(), period.get("protocol_duration_in_minutes").getAsInt(),
                period.get("expected_duration_in_minutes").getAsInt(), status);
    }

    /** The plan's period of the day's week day. */
    private static JsonObject period(JsonObject plan, LocalDate day) {
        for (JsonElement period : plan.getAsJsonArray("periods")) {
            if (period.getAsJsonObject().get("week_day").getAsInt() == day.getDayOfWeek().getValue()) {
                return period.getAsJsonObject();
            }
        }
        throw new IllegalStateException("the plan has no period on " + day.getDayOfWeek());
    }

    /** The fast being saved: from the start and end sent (else the tracked start and now). */
    private static JsonObject fast(Account me, JsonObject sent) {
        String start = Diary.string(sent, "started_at");
        String end = Diary.string(sent, "finished_at");
        OffsetDateTime startedAt = instant(start == null || start.isEmpty() ? me.fasting.get("started_at").getAsString() : start);
        OffsetDateTime finishedAt = end == null || end.isEmpty() ? OffsetDateTime.now() : instant(end);
        int minutes = sent.has("minutes_completed") && sent.get("minutes_completed").getAsInt() > 0
                ? sent.get("minutes_completed").getAsInt() : (int) Duration.between(startedAt, finishedAt).toMinutes();
        JsonObject fast = new JsonObject();
        fast.addProperty("id", me.fasts.size() + 1);
        fast.add("title", me.fasting.get("title"));
        fast.add("goal", me.fasting.get("expected_duration_in_minutes"));
        fast.addProperty("minutes", Math.max(0, minutes));
        fast.addProperty("started_at", text(startedAt));
        fast.addProperty("finished_at", text(finishedAt));
        return fast;
    }

    private static boolean completed(JsonObject fast) {
        return fast.get("minutes").getAsInt() >= fast.get("goal").getAsInt();
    }

    /** The tracked fast as CurrentFastingResponse, with the next start of the plan's protocol. */
    private static Reply current(JsonObject seed, Account me) {
        JsonObject fasting = me.fasting;
        JsonObject period = new JsonObject();
        period.addProperty("current_flag", fasting != null);
        period.addProperty("status", fasting != null ? fasting.get("status").getAsString() : me.fastingDetail ? DETAIL : "");
        period.addProperty("minutes_completed", 0);
        if (fasting != null && fasting.has("started_at")) {
            period.add("started_at", fasting.get("started_at"));
            period.addProperty("minutes_completed", Math.max(0,
                    Duration.between(instant(fasting.get("started_at").getAsString()), OffsetDateTime.now()).toMinutes()));
        }
        JsonObject tracking = fasting == null ? tracking(null, 0, 0, "") : fasting.deepCopy();
        tracking.remove("status");
        tracking.remove("started_at");
        tracking.add("period", period);
        int completed = 0;
        for (JsonObject fast : me.fasts) {
            completed += completed(fast) ? 1 : 0;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("succes", true);
        reply.add("current_tracking", tracking);
        reply.add("next_fasting_period", JsonNull.INSTANCE);
        if (me.fastingProtocol) {
            reply.add("next_fasting_period", new JsonObject());
            reply.getAsJsonObject("next_fasting_period").addProperty("should_start_at", text(nextStart(userPlan(seed, me))));
        }
        reply.add("last_fasting_period", JsonNull.INSTANCE);
        if (!me.fasts.isEmpty()) {
            reply.add("last_fasting_period", new JsonObject());
            reply.getAsJsonObject("last_fasting_period").add("finished_at", me.fasts.get(me.fasts.size() - 1).get("finished_at"));
        }
        reply.addProperty("fastings_completed", completed);
        reply.add("card_color", me.fastingProtocol ? userPlan(seed, me).get("bg_color1") : seed.get("free_color"));
        return new Reply(200, reply);
    }

    /** When the plan's next period starts, from now on. */
    private static OffsetDateTime nextStart(JsonObject plan) {
        OffsetDateTime now = OffsetDateTime.now();
        for (int days = 0; ; days++) {
            LocalDate day = LocalDate.now().plusDays(days);
            LocalTime time = LocalTime.parse(period(plan, day).get("should_start_at").getAsString());
            OffsetDateTime start = day.atTime(time).atZone(ZoneId.systemDefault()).toOffsetDateTime();
            if (start.isAfter(now)) {
                return start;
            }
        }
    }

    /** The saved fasts: counts, average (of the completed) and longest minutes, the last ones' bars and cards. */
    private static JsonObject history(JsonObject seed, Account me) {
        int completed = 0;
        int completedMinutes = 0;
        int longest = 0;
        JsonArray bars = new JsonArray();
        JsonArray cards = new JsonArray();
        for (int i = 0; i < me.fasts.size(); i++) {
            JsonObject fast = me.fasts.get(i);
            int minutes = fast.get("minutes").getAsInt();
            completed += completed(fast) ? 1 : 0;
            completedMinutes += completed(fast) ? minutes : 0;
            longest = Math.max(longest, minutes);
            if (i >= me.fasts.size() - LAST_PERIODS) {
                JsonObject bar = new JsonObject();
                bar.add("date", fast.get("started_at"));
                bar.add("goal", fast.get("goal"));
                bar.addProperty("accomplished", minutes);
                bars.add(bar);
            }
            JsonObject card = new JsonObject();
            card.add("id", fast.get("id"));
            card.add("periodLabel", fast.get("title"));
            card.add("startDate", fast.get("started_at"));
            card.add("endDate", fast.get("finished_at"));
            card.add("bgColor", seed.get(completed(fast) ? "completed_color" : "free_color"));
            card.addProperty("fastingDuration", (double) minutes);
            cards.add(card);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = cards.size() - 1; i >= 0; i--) {
            newestFirst.add(cards.get(i));
        }
        JsonObject history = new JsonObject();
        history.addProperty("completedFastings", completed);
        history.addProperty("averageDurationInMinutes", completed == 0 ? 0 : completedMinutes / completed);
        history.addProperty("incompletedFastings", me.fasts.size() - completed);
        history.addProperty("longestFasting", longest);
        history.add("lastPeriods", bars);
        history.add("lastPeriodCards", newestFirst);
        return history;
    }

    private static OffsetDateTime instant(String text) {
        return OffsetDateTime.parse(text.trim().replace("Z", "+0000"), INSTANT);
    }

    private static String text(OffsetDateTime instant) {
        return instant.withOffsetSameInstant(ZoneOffset.UTC).format(INSTANT);
    }
}
