// Stand-in for the app's coupon backend, which can't be had: promotions near the user and their booking.
package br.com.valsatro.server;

import static br.com.valsatro.server.BackendServer.error;
import static br.com.valsatro.server.BackendServer.first;

import br.com.valsatro.server.BackendServer.Account;
import br.com.valsatro.server.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Under {@link #PATH} of the server root, as ListCouponsFragment and CouponAdapter call it, for the
 * user whose id the header x-user carries: the promotions of {@link #COUPONS_FILE} of a cuisine
 * within {@link #RADIUS_KM} of a point, nearest first, not expired (expires_in_days from the
 * server's start), and their booking, kept per user: booking one again answers 409 with the same code.
 */
final class Coupons {

    static final String PATH = "/api/v4";
    static final String COUPONS_FILE = "stubs/server/br/com/valsatro/server/coupons.json";
    private static final double RADIUS_KM = 50;
    private static final double EARTH_KM = 6371;

    private Coupons() {
    }

    static Reply answer(BackendServer server, HttpExchange exchange) {
        synchronized (server) {
            Account me = server.byField("id", exchange.getRequestHeaders().getFirst("x-user"));
            if (me == null) {
                return error(401, "unknown x-user");
            }
            String[] segments = exchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("^/+|/+$", "").split("/");
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && segments.length == 1 && segments[0].equals("promotions")) {
                Map<String, List<String>> query = BackendServer.form(exchange.getRequestURI().getRawQuery());
                return promotions(server, Double.parseDouble(first(query, "latitude")), Double.parseDouble(first(query, "longitude")),
                        first(query, "cuisine"));
            }
            if (method.equals("POST") && segments.length == 3 && segments[0].equals("promotion") && segments[2].equals("book")) {
                return book(server, me, segments[1]);
            }
            return error(404, "not served: " + method + " " + exchange.getRequestURI().getPath());
        }
    }

    /** The promotions not expired, with their expires_at. */
    private static List<JsonObject> current(BackendServer server) {
        LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochSecond(server.startedAt), ZoneId.systemDefault());
        List<JsonObject> promotions = new ArrayList<>();
        for (JsonElement element : server.seed(COUPONS_FILE).getAsJsonArray("promotions")) {
            JsonObject promotion = element.getAsJsonObject().deepCopy();
            LocalDateTime expires = start.plusDays(promotion.remove("expires_in_days").getAsLong());
            if (expires.isAfter(LocalDateTime.now())) {
                promotion.addProperty("expires_at", expires.format(BackendServer.DATE_TIME));
                promotions.add(promotion);
            }
        }
        return promotions;
    }

    private static Reply promotions(BackendServer server, double latitude, double longitude, String cuisine) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject promotion : current(server)) {
            if ((cuisine == null || cuisine.equals(promotion.get("cuisine").getAsString()))
                    && km(latitude, longitude, promotion) <= RADIUS_KM) {
                near.add(promotion);
            }
        }
        near.sort(Comparator.comparingDouble(promotion -> km(latitude, longitude, promotion)));
        JsonArray list = new JsonArray();
        near.forEach(list::add);
        return new Reply(200, list);
    }

    /** The great-circle distance from the point to the promotion's company. */
    private static double km(double latitude, double longitude, JsonObject promotion) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(promotion.get("company_latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(promotion.get("company_longitude").getAsDouble() - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(a));
    }

    private static Reply book(BackendServer server, Account me, String id) {
        JsonObject booked = me.bookings.get(id);
        if (booked != null) {
            return new Reply(409, booked);
        }
        for (JsonObject promotion : current(server)) {
            if (promotion.get("id").getAsString().equals(id)) {
                JsonObject booking = new JsonObject();
                booking.addProperty("code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                booking.add("id", promotion.get("id"));
                booking.addProperty("status", "booked");
                me.bookings.put(id, booking);
                return new Reply(200, booking);
            }
        }
        return error(404, "no such promotion");
    }
}
