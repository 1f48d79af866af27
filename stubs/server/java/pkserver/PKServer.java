/*
 * Replacement for the game platform's server, which can't be had: the app's API, its photo,
 * package and play domains, all on this machine (see the app's string resources). Games,
 * banners, settings and photos come from the data folder; users, tokens, favourites, history,
 * scores, registrations, feedback, device tokens and usage logs are kept in memory. Request
 * signatures (?sig=) are not checked; the token request checks the user's secret.
 */
package pkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKServer {
    public static final int PORT = 18080;
    private static PKServer running;

    /** A user's account and what the server keeps for it. */
    public static class User {
        public final int userId;
        public final String secret;
        public final JSONObject profile;
        public String token = "";
        /** gameId to the favourite's timestamp; removed ones are kept in unfavoured. */
        public final Map<String, String> favourites = new LinkedHashMap<>();
        public final Map<String, String> unfavoured = new LinkedHashMap<>();
        public final Map<String, String> history = new LinkedHashMap<>();
        /** gameId to {achievementData, achievementDisplay, ts}. */
        public final Map<String, JSONObject> scores = new HashMap<>();
        public int favouriteVersion;

        User(int userId, String secret, JSONObject profile) {
            this.userId = userId;
            this.secret = secret;
            this.profile = profile;
        }
    }

    private final File data;
    private final HttpServer http;
    private JSONArray games;
    /**
     * The settings the app asks for: general, and checkversion (the newest version of the app, and
     * the status an older app gets).
     */
    public JSONObject config;
    public final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> accounts = new HashMap<>();
    /** Devices the server no longer signs in. */
    public final Set<String> rejectedDevices = new HashSet<>();
    /** activityId/userId/gameId to the best uploaded score. */
    public final Map<String, Integer> activityScores = new HashMap<>();
    public final List<String> registrations = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    public final Map<Integer, String> deviceTokens = new HashMap<>();
    public final List<JSONObject> pvLogs = new ArrayList<>();
    public final List<String> requests = new ArrayList<>();
    /** The Range each package request asked for. */
    public final List<String> ranges = new ArrayList<>();
    /** Set for a server that ignores Range and always sends the whole package. */
    public volatile boolean ignoresRanges;
    /** Paths the server answers only once released, as over a slow network. */
    private final Set<String> held = new HashSet<>();
    /** Paths the server answers with an error, as when it is down for them. */
    public final Set<String> failing = new HashSet<>();
    private int nextUserId = 10001;

    /** Starts the server once for this process, or returns the one already running. */
    public static synchronized PKServer start() throws IOException {
        if (running == null) {
            running = new PKServer(new File(System.getProperty("pkserver.data", "stubs/server/data")));
        }
        return running;
    }

    private PKServer(File data) throws IOException {
        this.data = data;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pkserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Back to the data folder's state, with no users. */
    public synchronized void reset() {
        try {
            games = new JSONArray(read(new File(data, "games.json")));
            config = new JSONObject(read(new File(data, "config.json")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        accounts.clear();
        rejectedDevices.clear();
        activityScores.clear();
        registrations.clear();
        feedback.clear();
        deviceTokens.clear();
        pvLogs.clear();
        requests.clear();
        ranges.clear();
        ignoresRanges = false;
        failing.clear();
        release();
    }

    public synchronized JSONObject findGame(String gameId) {
        for (int i = 0; i < games.length(); i++) {
            if (games.optJSONObject(i).optString("gameId").equals(gameId)) {
                return games.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user signed in with this platform account, made on first use. */
    public synchronized User account(String source, String openId, String name) throws JSONException {
        String key = source + "/" + openId;
        Integer id = accounts.get(key);
        if (id == null) {
            id = nextUserId++;
            JSONObject profile = new JSONObject().put("userId", id).put("name", name == null ? "Player " + id : name)
                    .put("gender", 0).put("avatar", "avatar/" + id + ".png");
            users.put(id, new User(id, UUID.randomUUID().toString(), profile));
            accounts.put(key, id);
        }
        return users.get(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            boolean fail;
            synchronized (this) {
                requests.add(path);
                fail = failing.contains(path);
                while (held.contains(path)) {
                    wait();
                }
            }
            if (fail) {
                send(ex, 503, new byte[0], "text/plain");
            } else if (path.startsWith("photo/")) {
                sendFile(ex, new File(data, "photos/" + path.substring(6)), "image/png");
            } else if (path.startsWith("download/")) {
                sendPackage(ex, packageOf(path.substring(9)));
            } else if (path.startsWith("core/")) {
                sendPackage(ex, zip(new File(data, "core")));
            } else if (path.startsWith("play/")) {
                sendFile(ex, new File(data, "games/" + path.substring(5)), "text/html");
            } else {
                JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                Object answer;
                synchronized (this) {
                    answer = api(path, request, ex.getRequestHeaders().getFirst("x-pk-ua"));
                }
                if (answer instanceof Integer) {
                    ex.getResponseHeaders().add("x-pk-ret", String.valueOf(answer));
                    send(ex, 200, new byte[0], "application/json");
                } else {
                    send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** The answer to an API call: JSON, or an Integer for an x-pk-ret code. */
    private Object api(String path, JSONObject q, String userAgent) throws Exception {
        User user = users.get(q.optInt("userId"));
        switch (path) {
            case "config/getServerConfigs": {
                // the stored status (1, or 2 for a forced update) only for an app older than the newest
                JSONObject answer = new JSONObject(config.toString());
                JSONObject newest = answer.getJSONArray("settings").getJSONObject(1);
                String build = userAgent == null ? "" : userAgent.replaceAll(".*ClientBuild/(\\S+).*", "$1");
                if (!older(build, newest.getString("version"))) {
                    newest.put("status", 0);
                }
                return answer;
            }
            case "account/login": {
                if ("device".equals(q.optString("source")) && rejectedDevices.contains(q.optString("deviceId"))) {
                    return new JSONObject().put("userId", 0).put("secret", "").put("user", new JSONObject());
                }
                boolean isNew = !accounts.containsKey(q.optString("source") + "/" + q.optString("openId"));
                User u = account(q.optString("source"), q.optString("openId"), q.optString("name", null));
                return new JSONObject().put("userId", u.userId).put("secret", u.secret).put("isNew", isNew).put("user", u.profile);
            }
            case "account/requestToken":
                if (user == null || !md5(user.secret).equals(q.optString("pwd"))) {
                    return 812;
                }
                user.token = UUID.randomUUID().toString();
                return new JSONObject().put("token", user.token);
            case "event/uploadPVLog":
                JSONArray logs = q.optJSONArray("logs");
                for (int i = 0; logs != null && i < logs.length(); i++) {
                    pvLogs.add(logs.getJSONObject(i));
                }
                return new JSONObject();
        }
        if (user == null) {
            return 800;
        }
        switch (path) {
            case "account/updateDeviceToken":
                deviceTokens.put(user.userId, q.getString("deviceToken"));
                return new JSONObject();
            case "WebGame/getGameList": {
                int size = q.optInt("sz", 10), page = q.optInt("pn");
                JSONArray list = new JSONArray();
                for (int i = page * size; i < Math.min(games.length(), (page + 1) * size); i++) {
                    list.put(games.get(i));
                }
                return new JSONObject().put("games", list).put("ts", System.currentTimeMillis()).put("hasNew", 1);
            }
            case "banner/getBanners": {
                JSONObject banners = new JSONObject(read(new File(data, "banners.json")));
                return banners;
            }
            case "WebGame/getAutoFillNames": {
                JSONArray names = new JSONArray();
                for (JSONObject g : matching(q.optString("keyWord"))) {
                    names.put(g.getString("name"));
                }
                return new JSONObject().put("names", names);
            }
            case "webGame/searchGames":
                return new JSONObject().put("games", new JSONArray(matching(q.optString("keyWord"))));
            case "webGame/checkGamesUpdate": {
                JSONArray ids = q.getJSONArray("gameIds"), pmts = q.getJSONArray("pmts"), changed = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject g = findGame(ids.getString(i));
                    if (g != null && !g.getString("pmt").equals(pmts.optString(i))) {
                        changed.put(g);
                    }
                }
                return new JSONObject().put("games", changed);
            }
            case "userGame/syncArchiveList":
                return syncFavourites(user, q);
            case "userGame/addHistory": {
                JSONArray list = q.getJSONArray("history");
                for (int i = 0; i < list.length(); i++) {
                    user.history.put(list.getJSONObject(i).getString("gameId"), list.getJSONObject(i).optString("ts"));
                }
                return new JSONObject();
            }
            case "userGame/getHistoryList": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : user.history.entrySet()) {
                    list.put(achievementGame(user, e.getKey(), e.getValue()));
                }
                return new JSONObject().put("games", list);
            }
            case "userGame/clearHistory":
                user.history.clear();
                return new JSONObject();
            case "userGame/syncGameAchievement": {
                JSONArray list = q.getJSONArray("achievements"), best = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject a = list.getJSONObject(i);
                    JSONObject old = user.scores.get(a.getString("gameId"));
                    if (old == null || old.getDouble("achievementData") < a.getDouble("achievementData")) {
                        user.scores.put(a.getString("gameId"), a);
                    }
                    best.put(user.scores.get(a.getString("gameId")));
                }
                return new JSONObject().put("achievements", best);
            }
            case "activity/uploadActivityAchievement": {
                JSONArray list = q.getJSONArray("achievements"), result = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject a = list.getJSONObject(i);
                    String key = q.get("activityId") + "/" + user.userId + "/" + a.getString("gameId");
                    int score = Math.max(a.getInt("achievementData"), activityScores.getOrDefault(key, Integer.MIN_VALUE));
                    activityScores.put(key, score);
                    result.put(new JSONObject().put("gameId", a.getString("gameId")).put("originalData", score));
                }
                return new JSONObject().put("achievements", result);
            }
            case "activity/registerActivity":
                registrations.add(q.optString("activityId") + "/" + user.userId);
                return new JSONObject();
            case "feedback/submit":
                feedback.add(user.userId + ": " + q.getString("content"));
                return new JSONObject();
        }
        return 404;
    }

    /** Whether dotted version a is older than b; a missing or odd part counts as 0. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized void hold(String path) {
        held.add(path);
    }

    public synchronized void release() {
        held.clear();
        notifyAll();
    }

    /** The server loses the user, as when its account is closed. */
    public synchronized void forgetUser(int userId) {
        users.remove(userId);
        accounts.values().remove(userId);
    }

    private List<JSONObject> matching(String keyWord) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (!keyWord.isEmpty() && g.getString("name").toLowerCase().contains(keyWord.toLowerCase())) {
                found.add(g);
            }
        }
        return found;
    }

    /** Applies the client's added and removed favourites and answers with the user's list. */
    private JSONObject syncFavourites(User user, JSONObject q) throws JSONException {
        JSONArray add = q.optJSONArray("addGames"), del = q.optJSONArray("delGames");
        for (int i = 0; add != null && i < add.length(); i++) {
            user.favourites.put(add.getJSONObject(i).getString("gameId"), add.getJSONObject(i).optString("timestamp"));
            user.unfavoured.remove(add.getJSONObject(i).getString("gameId"));
        }
        for (int i = 0; del != null && i < del.length(); i++) {
            user.favourites.remove(del.getJSONObject(i).getString("gameId"));
            user.unfavoured.put(del.getJSONObject(i).getString("gameId"), del.getJSONObject(i).optString("timestamp"));
        }
        if ((add != null && add.length() > 0) || (del != null && del.length() > 0)) {
            user.favouriteVersion++;
        }
        JSONArray list = new JSONArray(), deleted = new JSONArray();
        for (Map.Entry<String, String> e : user.favourites.entrySet()) {
            list.put(achievementGame(user, e.getKey(), e.getValue()));
        }
        for (Map.Entry<String, String> e : user.unfavoured.entrySet()) {
            deleted.put(new JSONObject().put("gameId", e.getKey()).put("timestamp", e.getValue()));
        }
        return new JSONObject().put("games", list).put("delGames", deleted).put("v", String.valueOf(user.favouriteVersion));
    }

    private JSONObject achievementGame(User user, String gameId, String ts) throws JSONException {
        JSONObject game = findGame(gameId);
        JSONObject g = new JSONObject(game == null ? new JSONObject().put("gameId", gameId).toString() : game.toString());
        g.put("latestPlayTS", ts);
        JSONObject score = user.scores.get(gameId);
        if (score != null) {
            g.put("achievementData", score.getDouble("achievementData")).put("achievementDisplay", score.optString("achievementDisplay"));
        }
        return g;
    }

    /** The zip of the game whose downloadLink is the path. */
    private byte[] packageOf(String link) throws Exception {
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (g.getString("downloadLink").equals(link)) {
                return zip(new File(data, "games/" + g.getString("gameId")));
            }
        }
        return null;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                out.putNextEntry(new ZipEntry(files[i].getName()));
                out.write(Files.readAllBytes(files[i].toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Sends the package from the byte the client's Range asks for; 416 when it has it all. */
    private void sendPackage(HttpExchange ex, byte[] pkg) throws IOException {
        if (pkg == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            ranges.add(range);
        }
        int from = range == null || ignoresRanges ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= pkg.length) {
            contentRange(ex, "bytes */" + pkg.length);
            send(ex, 416, new byte[0], "application/octet-stream");
            return;
        }
        if (!ignoresRanges) {
            contentRange(ex, "bytes " + from + "-" + (pkg.length - 1) + "/" + pkg.length);
        }
        // As many servers do, whether or not the body is compressed.
        ex.getResponseHeaders().add("Vary", "Accept-Encoding");
        byte[] part = new byte[pkg.length - from];
        System.arraycopy(pkg, from, part, 0, part.length);
        send(ex, from == 0 ? 200 : 206, part, "application/octet-stream");
    }

    /**
     * Sends the header under the name Content-Range as written. The JDK server would send it as
     * Content-range, and the JVM's URL connection, unlike Android's, looks header names up by case.
     */
    @SuppressWarnings("unchecked")
    private static void contentRange(HttpExchange ex, String value) throws IOException {
        try {
            Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put("Content-Range", List.of(value));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file.isFile()) {
            send(ex, 200, Files.readAllBytes(file.toPath()), type);
        } else {
            send(ex, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
