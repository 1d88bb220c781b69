// Stand-in for the app's own backend, which can't be had: the feed, profiles, follows, groups and notifications.
package br.com.valsatro.server;

import br.com.valsatro.server.BackendServer.Account;
import br.com.valsatro.server.BackendServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The social routes. The feed is the users' published diary meals: the meal logs shown in the feed
 * (feed visibility 0) with a picture or foods, read from the same meal and food logs the diary
 * keeps; a post's id and feedHash are its meal log's id. Likes, comments, follows, the groups and
 * their messages, notifications (made when someone likes, comments or follows), the alerts answered
 * and reports are kept here, one Social per server; groups, alerts and the feed's shortcuts start
 * from {@link #SEED_FILE}. Lists come in pages (p from 0) of what there was at the cursor t.
 */
final class Social {

    static final String SEED_FILE = "stubs/server/br/com/valsatro/server/social.json";
    private static final Map<BackendServer, Social> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final List<String> ROOTS = Arrays.asList("feed", "alerts", "notifications", "groups", "profile");
    private static final int PAGE = 20;
    private static final String[] FOOD_VALUES = {"energy", "carbohydrate", "protein", "fat", "fiber"};

    private final BackendServer server;
    private final JsonObject seed;
    /** Post id -> who liked it; post id -> its comments (id, comment, at, author_id). */
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();
    private final Map<Integer, List<JsonObject>> comments = new HashMap<>();
    /** User id -> the ids the user follows. */
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** User id -> the user's notifications (from_id, alert, at, seen, uri), oldest first. */
    private final Map<Integer, List<JsonObject>> notifications = new HashMap<>();
    /** User id -> alert id -> the answer given. */
    private final Map<Integer, Map<Integer, String>> answers = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final TreeMap<Integer, Group> groups = new TreeMap<>();
    /** Message id -> the message as kept (with author_id and group_id). */
    private final Map<Integer, JsonObject> messages = new HashMap<>();
    /** Image id reserved -> {group id, user id}. */
    private final Map<Integer, int[]> pendingImages = new HashMap<>();
    private int nextId = 1;

    private static class Group {
        int id;
        String name;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> muted = new LinkedHashSet<>();
        /** Member -> the last message id read. */
        final Map<Integer, Integer> read = new HashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
    }

    /** A published meal: its owner, meal log, foods (as the feed lists them) and energy. */
    private static class Post {
        Account owner;
        JsonObject log;
        int id;
        int meal;
        String date;
        String image;
        final JsonArray foods = new JsonArray();
        double energy;
    }

    private Social(BackendServer server) {
        this.server = server;
        seed = server.seed(SEED_FILE);
        for (JsonElement element : seed.getAsJsonArray("groups")) {
            Group group = new Group();
            group.id = element.getAsJsonObject().get("id").getAsInt();
            group.name = element.getAsJsonObject().get("name").getAsString();
            groups.put(group.id, group);
        }
    }

    /** The reply to a social route, or null for a route served elsewhere. */
    static Reply answer(BackendServer server, Account me, String shape, long id, String[] segments,
                        Map<String, List<String>> query, String body) {
        if (!ROOTS.contains(segments[0])) {
            return null;
        }
        return STATES.computeIfAbsent(server, Social::new).serve(me, shape, segments, query, body);
    }

    private Reply serve(Account me, String shape, String[] segments, Map<String, List<String>> query, String body) {
        int page = (int) number(query, "p", 0);
        long t = number(query, "t", 0);
        int at = segments.length > 1 && segments[1].matches("\\d{1,9}") ? Integer.parseInt(segments[1]) : 0;
        int last = segments[segments.length - 1].matches("\\d{1,9}") ? Integer.parseInt(segments[segments.length - 1]) : 0;
        if (shape.startsWith("GET groups search") || shape.startsWith("GET profile search")) {
            String text = segments.length > 2 ? String.join("/", Arrays.copyOfRange(segments, 2, segments.length)) : "";
            return segments[0].equals("groups") ? groupList(me, g -> g.name.toLowerCase().contains(text.toLowerCase()), page)
                    : people(me, accounts().stream().filter(a -> a != me
                            && a.profile.get("name").getAsString().toLowerCase().contains(text.toLowerCase())).toList(), page);
        }
        if (shape.matches("GET feed \\d{1,9}-\\d{4}-\\d{2}-\\d{2}-\\d{1,9}")) {
            // the hash the app makes when it publishes a meal: "<user id>-<day>-<meal>"
            String[] hash = segments[1].split("-", 2);
            Account owner = account(Integer.parseInt(hash[0]));
            Post shown = owner == null ? null : posts(owner, Long.MAX_VALUE).stream()
                    .filter(post -> (post.date.substring(0, 10) + "-" + post.meal).equals(hash[1])).findFirst().orElse(null);
            return shown == null ? BackendServer.error(404, "no such post") : detail(shown, me);
        }
        switch (shape) {
            case "GET feed":
                return feed(me, query, System.currentTimeMillis() / 1000, 0, true);
            case "GET feed old":
                return feed(me, query, t == 0 ? System.currentTimeMillis() / 1000 : t, page, false);
            case "GET feed {id}":
                Post shown = post(at);
                return shown == null ? BackendServer.error(404, "no such post") : detail(shown, me);
            case "GET feed {id} likes":
                return post(at) == null ? BackendServer.error(404, "no such post")
                        : people(me, likes.getOrDefault(at, Set.of()).stream().map(this::account).toList(), page);
            case "POST feed {id} like":
            case "POST feed {id} unlike":
                Post liked = post(at);
                if (liked == null) {
                    return BackendServer.error(404, "no such post");
                }
                Set<Integer> who = likes.computeIfAbsent(at, p -> new LinkedHashSet<>());
                if (shape.endsWith(" like") && who.add(id(me))) {
                    notify(liked.owner, me, "curtiu sua refeição.", "feed/" + at);
                } else if (shape.endsWith(" unlike")) {
                    who.remove(id(me));
                }
                return BackendServer.success();
            case "POST feed {id} report":
                if (post(at) == null) {
                    return BackendServer.error(404, "no such post");
                }
                JsonObject report = new JsonObject();
                report.addProperty("post_id", at);
                report.addProperty("user_id", id(me));
                report.addProperty("at", now());
                reports.add(report);
                return BackendServer.success();
            case "POST feed {id} comments":
                Post commented = post(at);
                String text = field(body, "comment");
                if (commented == null || text == null || text.isBlank()) {
                    return BackendServer.error(commented == null ? 404 : 400, "no such post or no comment");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", nextId++);
                comment.addProperty("comment", text);
                comment.addProperty("at", now());
                comment.addProperty("author_id", id(me));
                comments.computeIfAbsent(at, p -> new ArrayList<>()).add(comment);
                notify(commented.owner, me, "comentou sua refeição: " + text, "feed/" + at);
                return BackendServer.success();
            case "DELETE feed {id} comments {id}":
                Post post = post(at);
                if (post == null) {
                    return BackendServer.error(404, "no such post");
                }
                List<JsonObject> list = comments.getOrDefault(at, new ArrayList<>());
                for (JsonObject kept : list) {
                    if (kept.get("id").getAsInt() == last) {
                        if (kept.get("author_id").getAsInt() != id(me) && post.owner != me) {
                            return BackendServer.error(403, "not your comment");
                        }
                        list.remove(kept);
                        return BackendServer.success();
                    }
                }
                return BackendServer.error(404, "no such comment");
            case "POST alerts {id} answer":
                if (alert(at) == null) {
                    return BackendServer.error(404, "no such alert");
                }
                answers.computeIfAbsent(id(me), u -> new HashMap<>()).put(at, String.valueOf(field(body, "answer")));
                return BackendServer.success();
            case "GET notifications":
                return notifications(me, page);
            case "GET profile {id}":
                return profile(me, at, t, page);
            case "POST profile {id} follow":
            case "POST profile {id} unfollow":
                Account other = account(at);
                if (other == null || other == me) {
                    return BackendServer.error(other == null ? 404 : 422, "no such profile to follow");
                }
                follow(me, other, shape.endsWith(" follow"));
                return BackendServer.success();
            case "POST profile mass_follow":
                for (JsonElement user : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("user_ids")) {
                    Account followed = account(user.getAsInt());
                    if (followed != null && followed != me) {
                        follow(me, followed, true);
                    }
                }
                return BackendServer.success();
            case "GET profile suggest_follows_in_groups":
                return suggestions(me);
            case "GET profile {id} followers":
            case "GET profile {id} followings":
                if (account(at) == null) {
                    return BackendServer.error(404, "no such profile");
                }
                List<Account> linked = shape.endsWith("followings") ? following(at)
                        : accounts().stream().filter(a -> following(id(a)).stream().anyMatch(f -> id(f) == at)).toList();
                return people(me, linked, page);
        }
        return segments[0].equals("groups") ? groups(me, shape, at, last, page, t, body) : null;
    }

    // ---- feed

    private Reply feed(Account me, Map<String, List<String>> query, long t, int page, boolean first) {
        String filter = BackendServer.first(query, "filter");
        long min = number(query, "min", 0);
        long max = number(query, "max", Long.MAX_VALUE);
        String period = BackendServer.first(query, "period");
        LocalDate since = period == null ? null : switch (period) {
            case "day", "today" -> LocalDate.now();
            case "week" -> LocalDate.now().minusDays(7);
            case "month" -> LocalDate.now().minusMonths(1);
            default -> null;
        };
        List<Post> posts = new ArrayList<>();
        for (Account account : accounts()) {
            for (Post post : posts(account, t)) {
                if ((filter == null || post.meal >= filter.length() || filter.charAt(post.meal) != '0')
                        && post.energy >= min && post.energy <= max
                        && (since == null || !LocalDate.parse(post.date.substring(0, 10)).isBefore(since))) {
                    posts.add(post);
                }
            }
        }
        posts.sort(Comparator.comparing((Post post) -> post.date).thenComparing(post -> post.id).reversed());
        if ("1".equals(BackendServer.first(query, "sort"))) {
            posts.sort(Comparator.comparing((Post post) -> likes.getOrDefault(post.id, Set.of()).size()).reversed());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("t", t);
        reply.add("filter_shortcuts", seed.get("filter_shortcuts"));
        reply.add("items", items(posts, page, me));
        if (first) {
            Set<String> answered = new LinkedHashSet<>();
            String sent = BackendServer.first(query, "answers");
            if (sent != null) {
                answered.addAll(Arrays.asList(sent.split(",")));
            }
            answers.getOrDefault(id(me), Map.of()).keySet().forEach(a -> answered.add(String.valueOf(a)));
            for (JsonElement alert : seed.getAsJsonArray("alerts")) {
                if (!answered.contains(alert.getAsJsonObject().get("id").getAsString())) {
                    reply.add("alert", alert);
                    break;
                }
            }
        }
        return new Reply(200, reply);
    }

    /** The account's published meals stored by t, newest first. */
    private List<Post> posts(Account owner, long t) {
        List<Post> posts = new ArrayList<>();
        for (JsonObject log : owner.route("meal_logs").values()) {
            Post post = meal(owner, log);
            if (post != null && Diary.feedVisibility(log) == 0 && (!post.image.isEmpty() || post.foods.size() > 0)
                    && owner.storedAt.getOrDefault(post.id, 0L) <= t) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparing((Post post) -> post.date).thenComparing(post -> post.id).reversed());
        return posts;
    }

    /** The published meal with the id, or null. */
    private Post post(int id) {
        for (Account account : accounts()) {
            for (Post post : posts(account, Long.MAX_VALUE)) {
                if (post.id == id) {
                    return post;
                }
            }
        }
        return null;
    }

    /** A meal log with its day's foods of that meal, as the diary shows them; null for a log without day or meal. */
    private Post meal(Account owner, JsonObject log) {
        String date = Diary.string(log, "date");
        if (date == null || date.length() < 10 || !log.has("meal")) {
            return null;
        }
        Post post = new Post();
        post.owner = owner;
        post.log = log;
        post.id = log.has("id") ? log.get("id").getAsInt() : 0;
        post.meal = log.get("meal").getAsInt();
        post.date = date.length() >= 19 ? date.substring(0, 19).replace('T', ' ') : Diary.stored(null, Diary.day(date));
        post.image = Diary.string(log, "image") == null ? "" : Diary.string(log, "image");
        for (JsonObject foodLog : owner.route("food_logs").values()) {
            String day = Diary.string(foodLog, "date");
            if (day == null || day.length() < 10 || !Diary.day(day).equals(Diary.day(date)) || !foodLog.has("meal")
                    || foodLog.get("meal").getAsInt() != post.meal || !foodLog.has("food_id") || !foodLog.has("amount")) {
                continue;
            }
            int foodId = foodLog.get("food_id").getAsInt();
            JsonObject food = owner.route("foods").containsKey(foodId) ? owner.route("foods").get(foodId) : server.seedFood(foodId);
            JsonObject measure = food == null ? null : Diary.measure(food, foodLog.has("measure_id") ? foodLog.get("measure_id").getAsInt() : 0);
            if (measure == null) {
                continue;
            }
            JsonObject eaten = Diary.eaten(foodLog, food, measure);
            JsonObject values = eaten.getAsJsonObject("food");
            JsonObject row = new JsonObject();
            row.add("description", values.get("description"));
            row.add("amount", eaten.get("amount"));
            row.add("measure", measure.get("description"));
            row.add("weight", eaten.get("grams"));
            for (String key : FOOD_VALUES) {
                row.addProperty(key, values.has(key) && values.get(key).isJsonPrimitive() ? values.get(key).getAsDouble() : 0);
            }
            post.energy += row.get("energy").getAsDouble();
            post.foods.add(row);
        }
        return post;
    }

    private JsonObject item(Post post, Account viewer) {
        JsonObject item = new JsonObject();
        item.addProperty("id", post.id);
        item.addProperty("feedHash", String.valueOf(post.id));
        item.addProperty("meal", post.meal);
        if (!post.image.isEmpty()) {
            item.addProperty("image", post.image);
        }
        item.addProperty("energy", Math.round(post.energy));
        item.addProperty("date", post.date);
        for (String key : new String[]{"comment", "place", "address"}) {
            if (Diary.string(post.log, key) != null) {
                item.addProperty(key, Diary.string(post.log, key));
            }
        }
        item.addProperty("liked", likes.getOrDefault(post.id, Set.of()).contains(id(viewer)));
        item.addProperty("likes_count", likes.getOrDefault(post.id, Set.of()).size());
        item.addProperty("comments_count", comments.getOrDefault(post.id, List.of()).size());
        item.add("profile", person(post.owner, viewer));
        return item;
    }

    private JsonArray items(List<Post> posts, int page, Account viewer) {
        JsonArray items = new JsonArray();
        for (int i = page * PAGE; i < Math.min(posts.size(), (page + 1) * PAGE); i++) {
            items.add(item(posts.get(i), viewer));
        }
        return items;
    }

    /** One post with its foods, comments (oldest first) and likes. */
    private Reply detail(Post post, Account me) {
        JsonObject item = item(post, me);
        item.add("foods", post.foods);
        JsonArray said = new JsonArray();
        for (JsonObject kept : comments.getOrDefault(post.id, List.of())) {
            JsonObject comment = kept.deepCopy();
            comment.add("profile", person(account(comment.remove("author_id").getAsInt()), me));
            said.add(comment);
        }
        item.add("comments", said);
        JsonArray liked = new JsonArray();
        for (int user : likes.getOrDefault(post.id, Set.of())) {
            JsonObject like = new JsonObject();
            like.add("profile", person(account(user), me));
            liked.add(like);
        }
        item.add("likes", liked);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("item", item);
        return new Reply(200, reply);
    }

    private JsonObject alert(int id) {
        for (JsonElement alert : seed.getAsJsonArray("alerts")) {
            if (alert.getAsJsonObject().get("id").getAsInt() == id) {
                return alert.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- profiles, follows, notifications

    /** The profile as the social screens show it, with the viewer's following. */
    private JsonObject person(Account account, Account viewer) {
        JsonObject person = new JsonObject();
        if (account == null) {
            return person;
        }
        List<Post> posts = posts(account, Long.MAX_VALUE);
        person.addProperty("id", id(account));
        person.add("name", account.profile.get("name"));
        person.addProperty("image", Diary.string(account.profile, "image") == null ? "" : Diary.string(account.profile, "image"));
        if (Diary.string(account.profile, "general_goal") != null) {
            person.add("general_goal", account.profile.get("general_goal"));
        }
        person.addProperty("following", follows.getOrDefault(id(viewer), Set.of()).contains(id(account)));
        person.addProperty("followers_count", accounts().stream().filter(a -> follows.getOrDefault(id(a), Set.of()).contains(id(account))).count());
        person.addProperty("followings_count", follows.getOrDefault(id(account), Set.of()).size());
        person.addProperty("items_count", posts.size());
        JsonArray images = new JsonArray();
        posts.stream().map(post -> post.image).filter(image -> !image.isEmpty()).limit(3).forEach(images::add);
        person.add("images", images);
        return person;
    }

    private Reply people(Account me, List<Account> accounts, int page) {
        JsonArray results = new JsonArray();
        for (int i = page * PAGE; i < Math.min(accounts.size(), (page + 1) * PAGE); i++) {
            results.add(person(accounts.get(i), me));
        }
        return results(results);
    }

    private Reply profile(Account me, int id, long t, int page) {
        Account account = account(id);
        if (account == null) {
            return BackendServer.error(404, "no such profile");
        }
        long cursor = page == 0 || t == 0 ? System.currentTimeMillis() / 1000 : t;
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("t", cursor);
        reply.add("profile", person(account, me));
        reply.add("items", items(posts(account, cursor), page, me));
        return new Reply(200, reply);
    }

    private void follow(Account me, Account other, boolean follow) {
        Set<Integer> followed = follows.computeIfAbsent(id(me), u -> new LinkedHashSet<>());
        if (!follow) {
            followed.remove(id(other));
        } else if (followed.add(id(other))) {
            notify(other, me, "começou a seguir você.", "profile/" + id(me));
        }
    }

    private List<Account> following(int id) {
        return follows.getOrDefault(id, Set.of()).stream().map(this::account).toList();
    }

    /** Per group, its members the user doesn't follow yet, all checked to follow. */
    private Reply suggestions(Account me) {
        JsonArray list = new JsonArray();
        for (Group group : groups.values()) {
            JsonArray users = new JsonArray();
            for (int member : group.members) {
                if (member != id(me) && !follows.getOrDefault(id(me), Set.of()).contains(member)) {
                    JsonObject user = person(account(member), me);
                    user.addProperty("default", true);
                    users.add(user);
                }
            }
            if (users.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", group.name);
                entry.add("users", users);
                list.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("groups", list);
        return new Reply(200, reply);
    }

    private void notify(Account to, Account from, String what, String uri) {
        if (to == from) {
            return;
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("from_id", id(from));
        notification.addProperty("alert", from.profile.get("name").getAsString() + " " + what);
        notification.addProperty("at", now());
        notification.addProperty("seen", false);
        notification.addProperty("uri", uri);
        notifications.computeIfAbsent(id(to), u -> new ArrayList<>()).add(notification);
    }

    /** A page of the user's notifications, newest first; those shown are seen from then on. */
    private Reply notifications(Account me, int page) {
        List<JsonObject> mine = new ArrayList<>(notifications.getOrDefault(id(me), List.of()));
        Collections.reverse(mine);
        JsonArray results = new JsonArray();
        for (int i = page * PAGE; i < Math.min(mine.size(), (page + 1) * PAGE); i++) {
            JsonObject notification = mine.get(i).deepCopy();
            JsonObject from = person(account(notification.remove("from_id").getAsInt()), me);
            notification.add("profile", from);
            results.add(notification);
            mine.get(i).addProperty("seen", true);
        }
        return results(results);
    }

    // ---- groups

    private Reply groups(Account me, String shape, int at, int last, int page, long t, String body) {
        Group group = groups.get(at);
        boolean member = group != null && group.members.contains(id(me));
        switch (shape) {
            case "GET groups":
                return groupList(me, g -> g.members.contains(id(me)), page);
            case "POST groups":
                String name = field(body, "name");
                if (name == null || name.isBlank()) {
                    return BackendServer.error(400, "name is required");
                }
                Group made = new Group();
                made.id = Math.max(10000, groups.lastKey() + 1);
                made.name = name.trim();
                groups.put(made.id, made);
                join(made, me);
                JsonObject created = new JsonObject();
                created.addProperty("success", true);
                created.add("group", group(made, me));
                return new Reply(200, created);
            case "GET groups messages {id}":
            case "DELETE groups messages {id}":
                JsonObject message = messages.get(last);
                if (message == null) {
                    return BackendServer.error(404, "no such message");
                }
                if (shape.startsWith("GET")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("success", true);
                    item.add("item", message(message, me));
                    return new Reply(200, item);
                }
                if (message.get("author_id").getAsInt() != id(me)) {
                    return BackendServer.error(403, "not your message");
                }
                messages.remove(last);
                groups.get(message.get("group_id").getAsInt()).messages.remove(message);
                return BackendServer.success();
        }
        if (group == null) {
            return BackendServer.error(404, "no such group");
        }
        switch (shape) {
            case "POST groups {id} join":
                join(group, me);
                return BackendServer.success();
            case "POST groups {id} leave":
                group.members.remove(id(me));
                group.muted.remove(id(me));
                return BackendServer.success();
            case "GET groups {id} members":
                return people(me, group.members.stream().map(this::account).toList(), page);
        }
        if (!member) {
            return BackendServer.error(403, "not a member of the group");
        }
        switch (shape) {
            case "GET groups {id}":
                int cursor = t > 0 ? (int) t : group.messages.isEmpty() ? 0 : group.messages.get(group.messages.size() - 1).get("id").getAsInt();
                List<JsonObject> shown = new ArrayList<>(group.messages);
                shown.removeIf(m -> m.get("id").getAsInt() > cursor);
                Collections.reverse(shown);
                JsonArray results = new JsonArray();
                for (int i = page * PAGE; i < Math.min(shown.size(), (page + 1) * PAGE); i++) {
                    results.add(message(shown.get(i), me));
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.addProperty("t", cursor);
                reply.add("group", group(group, me));
                reply.add("results", results);
                return new Reply(200, reply);
            case "POST groups {id} mute":
            case "POST groups {id} unmute":
                if (shape.endsWith(" mute")) {
                    group.muted.add(id(me));
                } else {
                    group.muted.remove(id(me));
                }
                return BackendServer.success();
            case "POST groups {id} read":
                group.read.put(id(me), nextId - 1);
                return BackendServer.success();
            case "POST groups {id} comments":
                String text = field(body, "comment");
                if (text == null || text.isBlank()) {
                    return BackendServer.error(400, "comment is required");
                }
                return said(group, me, "comment", html(text), "");
            case "POST groups {id} meals":
                return sendMeal(group, me, JsonParser.parseString(body).getAsJsonObject());
            case "POST groups {id} images":
                pendingImages.put(nextId, new int[]{group.id, id(me)});
                JsonObject pending = new JsonObject();
                pending.addProperty("success", true);
                pending.addProperty("id", nextId++);
                return new Reply(200, pending);
            case "PUT groups {id} images {id}":
                int[] reserved = pendingImages.get(last);
                String url = field(body, "url");
                if (reserved == null || reserved[0] != group.id || reserved[1] != id(me) || url == null) {
                    return BackendServer.error(404, "no such pending image");
                }
                pendingImages.remove(last);
                return said(group, me, "comment", "", url);
        }
        return null;
    }

    private Reply groupList(Account me, java.util.function.Predicate<Group> which, int page) {
        List<Group> found = groups.values().stream().filter(which).toList();
        JsonArray results = new JsonArray();
        for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++) {
            results.add(group(found.get(i), me));
        }
        return results(results);
    }

    private JsonObject group(Group group, Account me) {
        JsonObject shown = new JsonObject();
        shown.addProperty("id", group.id);
        shown.addProperty("name", group.name);
        if (group.members.contains(id(me))) {
            shown.addProperty("state", "member");
        }
        shown.addProperty("notify", !group.muted.contains(id(me)));
        shown.addProperty("members_count", group.members.size());
        int read = group.read.getOrDefault(id(me), Integer.MAX_VALUE);
        shown.addProperty("unread_count", group.messages.stream()
                .filter(m -> m.get("id").getAsInt() > read && m.get("author_id").getAsInt() != id(me)).count());
        if (!group.messages.isEmpty()) {
            shown.add("last_message_at", group.messages.get(group.messages.size() - 1).get("created_at"));
        }
        return shown;
    }

    private void join(Group group, Account me) {
        if (group.members.add(id(me))) {
            group.read.put(id(me), nextId - 1);
            post(group, me, "system", me.profile.get("name").getAsString() + " entrou no grupo.", "");
        }
    }

    private JsonObject post(Group group, Account author, String type, String text, String image) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId++);
        message.addProperty("content_type", type);
        message.addProperty("text", text);
        message.addProperty("image", image);
        message.addProperty("thumb", image);
        message.addProperty("created_at", now());
        message.addProperty("author_id", id(author));
        message.addProperty("group_id", group.id);
        group.messages.add(message);
        messages.put(message.get("id").getAsInt(), message);
        return message;
    }

    private Reply said(Group group, Account me, String type, String text, String image) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("comment", message(post(group, me, type, text, image), me));
        return new Reply(200, reply);
    }

    /** The user's meal of the day sent, as a comment: its name, foods and energy, with its picture. */
    private Reply sendMeal(Group group, Account me, JsonObject sent) {
        String day = Diary.day(sent.get("date").getAsString());
        int meal = sent.get("meal").getAsInt();
        JsonObject log = null;
        for (JsonObject kept : me.route("meal_logs").values()) {
            String date = Diary.string(kept, "date");
            if (date != null && date.startsWith(day) && kept.has("meal") && kept.get("meal").getAsInt() == meal) {
                log = kept;
            }
        }
        if (log == null) {
            log = new JsonObject();
            log.addProperty("date", Diary.stored(null, day));
            log.addProperty("meal", meal);
        }
        Post post = meal(me, log);
        if (post.foods.size() == 0 && post.image.isEmpty()) {
            return BackendServer.error(404, "nothing logged in that meal");
        }
        List<String> foods = new ArrayList<>();
        for (JsonElement food : post.foods) {
            foods.add(food.getAsJsonObject().get("description").getAsString());
        }
        String text = "<b>" + (meal < Diary.MEAL_NAMES.length ? Diary.MEAL_NAMES[meal] : "Refeição") + "</b>"
                + (foods.isEmpty() ? "" : "<br>" + html(String.join(", ", foods)) + "<br>" + Math.round(post.energy) + " kcal");
        return said(group, me, "comment", text, post.image);
    }

    /** A kept message as the app reads it: its author's profile in place of the ids. */
    private JsonObject message(JsonObject kept, Account viewer) {
        JsonObject message = kept.deepCopy();
        message.remove("group_id");
        message.add("author", person(account(message.remove("author_id").getAsInt()), viewer));
        return message;
    }

    // ---- helpers

    /** The accounts, in id order (ids are given 1, 2, … at register). */
    private List<Account> accounts() {
        return server.accounts;
    }

    private Account account(int id) {
        return server.byField("id", String.valueOf(id));
    }

    private static int id(Account account) {
        return account.profile.get("id").getAsInt();
    }

    private static Reply results(JsonArray results) {
        Reply reply = BackendServer.results(results);
        reply.body.getAsJsonObject().addProperty("t", System.currentTimeMillis() / 1000);
        return reply;
    }

    private static String now() {
        return LocalDateTime.now().format(BackendServer.DATE_TIME);
    }

    private static long number(Map<String, List<String>> query, String name, long fallback) {
        String value = BackendServer.first(query, name);
        return value == null || !value.matches("-?\\d{1,18}") ? fallback : Long.parseLong(value);
    }

    /** A text field of a JSON body, null when absent. */
    private static String field(String body, String name) {
        JsonElement parsed = body == null || body.isBlank() ? null : JsonParser.parseString(body);
        return parsed == null || !parsed.isJsonObject() ? null : Diary.string(parsed.getAsJsonObject(), name);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
