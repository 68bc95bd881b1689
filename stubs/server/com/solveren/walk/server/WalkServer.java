/*
 * Stand-in for the app's own backend server, which cannot be had here: a small in-memory HTTP
 * server on 127.0.0.1. It answers the POSTs the app sends to BASE_DATA_SERVER_URL + versionCode +
 * "/user/..." (one form field jsonRequest, or none) from the users, statistics, friendships and
 * walls it holds, takes the S3-style PUT of a photo under its path and serves any stored file back
 * with a GET (photos, APK downloads). Push messages are not sent. Written from the app's callers.
 */
package com.solveren.walk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

public class WalkServer {

    public static final int PAGE_SIZE = 50;
    private static final String OK = "{\"result\":{\"success\":\"true\"}}";

    public static class User {
        public final String uuid = UUID.randomUUID().toString();
        public String name, pictureUrl, email, password, primaryEmail, facebookId, googlePlusId, gcmKey;
        public JSONObject stats, device;
        public final JSONObject metadata = new JSONObject();
        public final Map<String, Integer> dailySteps = new TreeMap<>();
        public final Set<String> emailHashes = new LinkedHashSet<>(), friends = new LinkedHashSet<>();
        public final Set<String> facebookFriends = new LinkedHashSet<>(), googlePlusFriends = new LinkedHashSet<>(),
                contactEmails = new LinkedHashSet<>();
    }

    public static class Reply {
        public final String uuid = UUID.randomUUID().toString();
        public final String author, text;
        public final long timePosted = System.currentTimeMillis() / 1000;
        public final Set<String> highFives = new LinkedHashSet<>();

        Reply(String author, String text) {
            this.author = author;
            this.text = text;
        }
    }

    public static class Post extends Reply {
        public final String recipient;
        public final Integer steps;
        public final String type;
        public final List<Reply> replies = new ArrayList<>();

        Post(String author, String recipient, JSONObject body) throws JSONException {
            super(author, body.getString("text"));
            this.recipient = recipient;
            this.steps = body.has("steps") ? body.getInt("steps") : null;
            this.type = body.optString("type", null);
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    /** group name -> (member uuid -> memberId) */
    public final Map<String, Map<String, String>> groups = new HashMap<>();
    /** path -> bytes of each file stored with a PUT */
    public final Map<String, byte[]> files = new HashMap<>();

    private final HttpServer server;

    private WalkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static WalkServer start(int port) throws IOException {
        return new WalkServer(port);
    }

    /** The base URL the app's settings take, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WalkServer walkServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Walk server at " + walkServer.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer = new byte[0];
        try {
            if (exchange.getRequestMethod().equals("PUT")) {
                files.put(path, body);
            } else if (exchange.getRequestMethod().equals("GET")) {
                answer = files.get(path);
                if (answer == null) throw new HttpError(404);
            } else {
                answer = answer(path.split("/"), readJsonRequest(new String(body, StandardCharsets.UTF_8)))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (HttpError e) {
            status = e.status;
            answer = new byte[0];
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static JSONObject readJsonRequest(String form) throws JSONException {
        for (String field : form.split("&")) {
            if (field.startsWith("jsonRequest=")) {
                return new JSONObject(URLDecoder.decode(field.substring(12), StandardCharsets.UTF_8));
            }
        }
        return new JSONObject();
    }

    /** p = {"", version, "user", uuid or signIn or allsteps, ...}: the calls under BASE_DATA_SERVER_URL + versionCode + "/user/". */
    private String answer(String[] p, JSONObject request) throws JSONException, HttpError {
        if (p.length < 4 || !p[1].matches("\\d+") || !p[2].equals("user")) throw new HttpError(404);
        if (p[3].equals("signIn") && p.length == 5) return signIn(p[4], request);
        if (p[3].equals("allsteps") && p.length == 4) return new JSONObject().put("result", totalSteps()).toString();
        User me = users.get(p[3]);
        if (me == null) throw new HttpError(404);
        String call = String.join("/", Arrays.copyOfRange(p, 4, p.length));
        String route = call.replaceFirst("^(post|sendPostTo)/[^/]+", "$1/*")
                .replaceFirst("^(post/\\*/comment)/[^/]+", "$1/*").replaceFirst("^gcm/upload/.+", "gcm/upload/*");
        switch (route) {
            case "sip/update":
                me.email = request.getString("email");
                me.password = request.getString("password");
                me.primaryEmail = request.optString("primaryEmail", me.primaryEmail);
                addAll(me.emailHashes, request.optJSONArray("userEmails"));
                matchFriends(me);
                return OK;
            case "people":
            case "peopleWithIds":
                return people(me, call, request);
            case "stepsinspired":
                return new JSONObject().put("result", stepsInspired(me)).toString();
            case "syncSteps":
                JSONArray days = request.getJSONArray("steps");
                for (int i = 0; i < days.length(); i++) {
                    me.dailySteps.put(days.getJSONObject(i).getString("date"), days.getJSONObject(i).getInt("steps"));
                }
                return OK;
            case "share":
                request.getLong("time"); // the app's readers of these statistics need it
                me.stats = request;
                return OK;
            case "facebook/upload":
                me.facebookId = request.optString("facebookId", me.facebookId);
                return uploadFriends(me, user -> user.facebookFriends, request.optJSONArray("facebookFriends"), request);
            case "googlePlus/upload":
                me.googlePlusId = request.optString("googlePlusId", me.googlePlusId);
                return uploadFriends(me, user -> user.googlePlusFriends, request.optJSONArray("googlePlusFriends"), request);
            case "contacts/upload":
                return uploadFriends(me, user -> user.contactEmails, request.optJSONArray("contactEmails"), request);
            case "metadata/update":
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    me.metadata.put(key, request.get(key));
                }
                return OK;
            case "device/update":
                me.device = request;
                return OK;
            case "profile/edit":
                me.name = request.optString("name", me.name);
                me.pictureUrl = request.optString("pictureUrl", me.pictureUrl);
                return OK;
            case "group/join":
                Map<String, String> members = groups.computeIfAbsent(request.getString("group"), g -> new LinkedHashMap<>());
                members.put(me.uuid, request.optString("memberId", ""));
                return new JSONObject().put("result", new JSONObject().put("group", request.getString("group"))
                        .put("members", members.size())).toString();
            case "gcm/upload/*":
                me.gcmKey = call.substring("gcm/upload/".length());
                return OK;
            case "posts":
                JSONArray wall = new JSONArray();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    if (posts.get(i).recipient.equals(me.uuid)) wall.put(toJson(posts.get(i)));
                }
                return new JSONObject().put("result", wall).toString();
            case "sendPostTo/*":
                if (!users.containsKey(p[5])) throw new HttpError(404);
                Post post = new Post(me.uuid, p[5], request);
                posts.add(post);
                return new JSONObject().put("result", new JSONObject().put("uuid", post.uuid)).toString();
            case "post/*/reply":
                Reply reply = new Reply(me.uuid, request.getString("text"));
                find(posts, p[5]).replies.add(reply);
                return new JSONObject().put("result", new JSONObject().put("uuid", reply.uuid)).toString();
            case "post/*/highfive":
                find(posts, p[5]).highFives.add(me.uuid);
                return OK;
            case "post/*/delete":
                Post deleted = find(posts, p[5]);
                if (!me.uuid.equals(deleted.recipient) && !me.uuid.equals(deleted.author)) throw new HttpError(403);
                posts.remove(deleted);
                return OK;
            case "post/*/comment/*/highfive":
                find(find(posts, p[5]).replies, p[7]).highFives.add(me.uuid);
                return OK;
            default:
                throw new HttpError(404);
        }
    }

    /** Finds the user by the id of the sign-in method or makes one, then takes the profile given. */
    private String signIn(String method, JSONObject request) throws JSONException, HttpError {
        User user;
        if (method.equals("email")) {
            String email = request.getString("email");
            user = users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
            String password = request.optString("password", null);
            if (user != null && user.password != null && !user.password.equals(password)) {
                return "{\"errorCode\":\"WRONG_PASSWORD_ERROR\"}";
            }
            if (user == null) user = newUser();
            user.email = email;
            if (user.password == null) user.password = password;
        } else if (method.equals("facebook") || method.equals("googlePlus")) {
            boolean facebook = method.equals("facebook");
            String id = request.getString(method + "Id");
            user = users.values().stream().filter(u -> id.equals(facebook ? u.facebookId : u.googlePlusId))
                    .findFirst().orElseGet(this::newUser);
            if (facebook) user.facebookId = id; else user.googlePlusId = id;
        } else {
            throw new HttpError(404);
        }
        user.name = request.optString("name", user.name);
        user.primaryEmail = request.optString("primaryEmail", user.primaryEmail);
        if (request.has("pictureUrl")) {
            user.pictureUrl = URLDecoder.decode(request.getString("pictureUrl"), StandardCharsets.UTF_8);
        }
        addAll(user.emailHashes, request.optJSONArray("userEmails"));
        matchFriends(user);
        return new JSONObject().put("result", new JSONObject().put("uuid", user.uuid)).toString();
    }

    private User newUser() {
        User user = new User();
        users.put(user.uuid, user);
        return user;
    }

    /** /people lists a page of everyone else, friends first, then by today's steps; /peopleWithIds the ids asked. */
    private String people(User me, String call, JSONObject request) throws JSONException {
        List<User> listed = new ArrayList<>();
        if (call.equals("peopleWithIds")) {
            JSONArray ids = request.optJSONArray("peopleIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (users.containsKey(ids.getString(i))) listed.add(users.get(ids.getString(i)));
            }
        } else {
            for (User user : users.values()) {
                if (user != me) listed.add(user);
            }
            listed.sort((a, b) -> me.friends.contains(a.uuid) != me.friends.contains(b.uuid)
                    ? (me.friends.contains(a.uuid) ? -1 : 1) : Integer.compare(today(b.stats), today(a.stats)));
            int from = Math.min(listed.size(), request.optInt("page", 0) * PAGE_SIZE);
            listed = listed.subList(from, Math.min(listed.size(), from + PAGE_SIZE));
        }
        JSONArray result = new JSONArray();
        for (User user : listed) {
            JSONObject profile = new JSONObject().putOpt("name", user.name).putOpt("picture_url", encode(user.pictureUrl));
            result.put(new JSONObject().put("uuid", user.uuid).put("is_friend", me.friends.contains(user.uuid))
                    .put("profile", profile).putOpt("steps", user.stats));
        }
        return new JSONObject().put("result", result).toString();
    }

    /** Today's steps of a snapshot, 0 when it was made on another day in its time zone. */
    private static int today(JSONObject stats) {
        if (stats == null) return 0;
        ZoneId zone = ZoneId.of(stats.optString("tz", "UTC"));
        boolean isToday = Instant.ofEpochMilli(stats.optLong("time")).atZone(zone).toLocalDate().equals(LocalDate.now(zone));
        return isToday ? stats.optInt("today", 0) : 0;
    }

    /** The steps of everyone, in the form of one user's statistics. */
    private JSONObject totalSteps() throws JSONException {
        int today = 0, week = 0, allTime = 0;
        for (User user : users.values()) {
            if (user.stats == null) continue;
            today += today(user.stats);
            week += user.stats.optInt("week", 0);
            allTime += user.stats.optInt("alltime", 0);
        }
        return new JSONObject().put("time", System.currentTimeMillis()).put("tz", "UTC")
                .put("today", today).put("week", week).put("alltime", allTime);
    }

    /** The all-time steps of the caller's friends. */
    private int stepsInspired(User me) {
        int steps = 0;
        for (String friend : me.friends) {
            JSONObject stats = users.get(friend).stats;
            steps += stats == null ? 0 : stats.optInt("alltime", 0);
        }
        return steps;
    }

    /** Keeps the uploaded friend ids for later sign-ins, makes friends and counts the users this upload names. */
    private String uploadFriends(User me, Function<User, Set<String>> list, JSONArray uploaded, JSONObject request)
            throws JSONException {
        User upload = new User();
        addAll(list.apply(upload), uploaded);
        addAll(list.apply(me), uploaded);
        addAll(me.emailHashes, request.optJSONArray("userEmails"));
        matchFriends(me);
        long found = users.values().stream().filter(user -> user != me && names(upload, user)).count();
        return new JSONObject().put("result", new JSONObject().put("success", "true").put("friends_found", found)).toString();
    }

    /** True when a's uploaded friend lists name b. */
    private static boolean names(User a, User b) {
        return a.facebookFriends.contains(b.facebookId) || a.googlePlusFriends.contains(b.googlePlusId)
                || !Collections.disjoint(a.contactEmails, b.emailHashes);
    }

    /** Makes friends of the user and everyone that either names the other. */
    private void matchFriends(User user) {
        for (User other : users.values()) {
            if (other != user && (names(user, other) || names(other, user))) {
                user.friends.add(other.uuid);
                other.friends.add(user.uuid);
            }
        }
    }

    private JSONObject person(String uuid) throws JSONException {
        User user = users.get(uuid);
        return new JSONObject().put("uuid", uuid).putOpt("name", user.name).putOpt("pictureUrl", encode(user.pictureUrl));
    }

    private JSONObject toJson(Reply reply) throws JSONException {
        JSONArray highFives = new JSONArray();
        for (String uuid : reply.highFives) highFives.put(person(uuid));
        return new JSONObject().put("uuid", reply.uuid).put("author", person(reply.author))
                .put("timePosted", reply.timePosted).put("text", reply.text).put("highFives", highFives);
    }

    private JSONObject toJson(Post post) throws JSONException {
        JSONArray replies = new JSONArray();
        for (Reply reply : post.replies) replies.put(toJson(reply));
        return toJson((Reply) post).put("recipient", person(post.recipient)).putOpt("steps", post.steps)
                .putOpt("type", post.type).put("comments", replies);
    }

    private static String encode(String url) {
        return url == null ? null : URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    private static void addAll(Set<String> set, JSONArray values) throws JSONException {
        for (int i = 0; values != null && i < values.length(); i++) set.add(values.getString(i));
    }

    private static <T extends Reply> T find(List<T> list, String uuid) throws HttpError {
        return list.stream().filter(item -> item.uuid.equals(uuid)).findFirst().orElseThrow(() -> new HttpError(404));
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status) {
            this.status = status;
        }
    }
}
