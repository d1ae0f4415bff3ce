// Stand-in for the app's own server, which can't be had: a small in-process HTTP server on
// 127.0.0.1:18089 that answers the relative addresses of res/values/addresses.xml from its data
// file (stubs/data/backend/data.json on the test class path) and from users kept in memory.
package com.mirara.creditdiscount.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** Page size of the lists that page by {id, bigger} (recommend, categories, favourites). */
    public static final int PAGE = 10;
    static final String OK = "00000", BAD_REQUEST = "10001", NO_SUCH_ACTIVITY = "10004",
            WRONG_PASSWORD = "01001";
    /** Under this system-properties key lives a Runnable that stops the server of this JVM, so a
     *  copy of this class in another class loader (another Robolectric sandbox) can take over. */
    private static final String STOPPER = "creditdiscount.backend.stop";
    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject app;
    private final Map<Integer, String> banks = new LinkedHashMap<>();
    private final Map<Integer, String> channels = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> shops = new HashMap<>();
    private final TreeMap<Integer, JSONObject> acts = new TreeMap<>();
    private final Map<String, User> users = new HashMap<>();      // by token
    private final Map<String, String> logins = new HashMap<>();   // device or phone key -> token
    private final Map<String, JSONObject> requests = new HashMap<>();
    private final Map<String, JSONObject> nextAnswers = new HashMap<>();
    private int nextUser = 1;
    private int appVersion;
    private final Runnable stopper = this::stop;

    private static class User {
        final int id;
        final JSONObject profile = new JSONObject();
        final List<Integer> banks = new ArrayList<>();
        final Set<Integer> favs = new HashSet<>();
        JSONArray likeTag = new JSONArray();
        String password = "";
        int version;

        User(int id) throws JSONException {
            this.id = id;
            profile.put("name", JSONObject.NULL).put("mobilePhone", JSONObject.NULL)
                    .put("email", JSONObject.NULL).put("sex", 0);
        }
    }

    /** Starts the server once per JVM (port 18089) and returns the running instance. */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        Object old = System.getProperties().get(STOPPER);
        if (old instanceof Runnable) ((Runnable) old).run();
        try {
            running = new BackendServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stand-in can't start on " + BASE, e);
        }
        System.getProperties().put(STOPPER, running.stopper);
        return running;
    }

    private BackendServer() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8));
        app = data.getJSONObject("app");
        appVersion = app.getInt("versionCode");
        fill(data.getJSONArray("banks"), banks);
        fill(data.getJSONArray("channels"), channels);
        JSONArray s = data.getJSONArray("shops");
        for (int i = 0; i < s.length(); i++) {
            JSONArray r = s.getJSONArray(i);
            shops.put(r.getInt(0), new JSONObject().put("id", r.getInt(0)).put("name", r.getString(1))
                    .put("image", image(r.getString(2))).put("address", r.getString(3))
                    .put("star", r.getInt(4)).put("averagePrice", r.getInt(5))
                    .put("dianpingUrl", BASE + "page/shop/" + r.getInt(0)));
        }
        JSONArray a = data.getJSONArray("activities");
        for (int i = 0; i < a.length(); i++) acts.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private static void fill(JSONArray rows, Map<Integer, String> into) throws JSONException {
        for (int i = 0; i < rows.length(); i++) into.put(rows.getJSONArray(i).getInt(0), rows.getJSONArray(i).getString(1));
    }

    /** Forgets users and tokens (with their banks, favourites, profile, liked tags), the recorded
     *  requests, and a version set by setAppVersion. */
    public synchronized void reset() {
        users.clear();
        logins.clear();
        requests.clear();
        nextAnswers.clear();
        nextUser = 1;
        appVersion = app.optInt("versionCode", 2);
    }

    /** The last JSON body posted to a relative address such as "user/login", or null. */
    public synchronized JSONObject lastRequest(String address) {
        return requests.get(address.replaceFirst("^/+", ""));
    }

    /** Answers the next request to a relative address such as "activity/recommend" with this JSON
     *  instead of its own (once), e.g. a faulty answer for the app's error paths. */
    public synchronized void answerNext(String address, JSONObject answer) {
        nextAnswers.put(address.replaceFirst("^/+", ""), answer);
    }

    /** The versionCode that appversion_file answers (default from the data file: 2). */
    public synchronized void setAppVersion(int versionCode) {
        appVersion = versionCode;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
            System.getProperties().remove(STOPPER, stopper);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            String token = param(ex.getRequestURI().getRawQuery(), "token");
            byte[] out;
            String type = "application/json; charset=utf-8";
            int status = 200;
            synchronized (this) {
                if (path.matches("img/[A-Za-z0-9_]+\\.png")) {
                    out = resource(path);
                    type = "image/png";
                } else if (path.equals("app/download")) {
                    out = resource(app.getString("package"));
                    type = "application/vnd.android.package-archive";
                } else if (path.equals("app/share") || path.startsWith("page/")) {
                    out = page(path);
                    type = "text/html; charset=utf-8";
                } else {
                    JSONObject req;
                    try {
                        req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                    } catch (JSONException e) {
                        req = null;
                    }
                    if (req != null) requests.put(path, req);
                    // (login makes its own user; any other address makes one for an unknown token)
                    JSONObject ans = nextAnswers.remove(path);
                    if (ans == null) ans = req == null ? code(BAD_REQUEST) : answer(path, req, path.equals("user/login") ? null : user(token));
                    if (ans == null) {
                        status = 404;
                        ans = code("40400");
                    }
                    out = ans.toString().getBytes(StandardCharsets.UTF_8);
                }
                if (out == null) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                }
            }
            send(ex, status, type, out);
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if ((eq < 0 ? kv : kv.substring(0, eq)).equals(name))
                    return eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---- the JSON addresses ----

    private JSONObject answer(String path, JSONObject req, User u) throws JSONException, IOException {
        switch (path) {
            case "user/login": return login(req);
            case "bank/list": {
                JSONArray list = new JSONArray();
                for (int id : banks.keySet()) list.put(bank(id));
                return list(list);
            }
            case "bank/update": {
                JSONArray brands = req.optJSONArray("brands");
                u.banks.clear();
                for (int i = 0; brands != null && i < brands.length(); i++) {
                    JSONObject b = brands.optJSONObject(i);
                    int id = b != null ? b.optInt("id", -1) : brands.optInt(i, -1);
                    if (banks.containsKey(id) && !u.banks.contains(id)) u.banks.add(id);
                }
                return code(OK).put("total", u.banks.size()).put("member", member(u));
            }
            case "activity/recommend": return activities(req, u, a -> u.banks.contains(a.optInt("bank")));
            case "activity/find": return activities(req, u, finder(req));
            case "activity/hot": return activities(req, u, a -> inCity(a, req.optString("city")) && a.optBoolean("hot"));
            case "favorite/list": return activities(req, u, a -> u.favs.contains(a.optInt("id")));
            case "channel/list": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> c : channels.entrySet())
                    list.put(new JSONObject().put("id", c.getKey()).put("name", c.getValue())
                            .put("icon", image("channel_" + c.getKey())));
                return list(list);
            }
            case "favorite/toggle": {
                int id = req.optInt("id", -1);
                if (!acts.containsKey(id)) return code(NO_SUCH_ACTIVITY).put("id", id).put("collected", false);
                if (!u.favs.remove(id)) u.favs.add(id);
                return code(OK).put("id", id).put("collected", u.favs.contains(id));
            }
            case "shop/list": {
                JSONObject a = acts.get(req.optInt("id", -1));
                JSONArray list = new JSONArray(), ids = a == null ? new JSONArray() : a.getJSONArray("shops");
                for (int i = 0; i < ids.length(); i++) list.put(shops.get(ids.getInt(i)));
                return list(list).put("responseCode", new JSONObject().put("code", a == null ? NO_SUCH_ACTIVITY : OK));
            }
            case "activity/share": {
                int id = req.optInt("id", -1);
                if (!acts.containsKey(id)) return code(NO_SUCH_ACTIVITY);
                return code(OK).put("data", new JSONObject().put("id", id)
                        .put("url", BASE + "page/activity/" + id).put("title", title(acts.get(id))));
            }
            case "user/update": {
                for (String k : new String[] {"name", "mobilePhone", "email", "sex"})
                    if (req.has(k)) u.profile.put(k, req.get(k));
                if (req.has("likeTag")) u.likeTag = req.optJSONArray("likeTag") != null
                        ? req.getJSONArray("likeTag") : new JSONArray();
                return code(OK).put("member", member(u));
            }
            case "activity/version": {
                u.version = req.optInt("version");
                int max = 0, newer = 0;
                for (JSONObject a : acts.values()) {
                    max = Math.max(max, a.getInt("version"));
                    if (a.getInt("version") > u.version) newer++;
                }
                return code(OK).put("version", max).put("newer", newer);
            }
            case "app/version":
                return code(OK).put("versionCode", appVersion).put("versionName", "1." + (appVersion - 1))
                        .put("size", resource(app.getString("package")).length)
                        .put("url", BASE + "app/download").put("notes", app.optString("notes"));
            default: return null;
        }
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject phone = req.optJSONObject("phone");
        String mobile = req.optString("mobilePhone"), password = req.optString("password");
        String key = !mobile.isEmpty() ? "m:" + mobile : phone == null ? "d:" : "d:" + phone.optString("uid")
                + "|" + phone.optString("model") + "|" + phone.optString("w") + "x" + phone.optString("h")
                + "|" + phone.optString("channel");
        String token = logins.get(key);
        User u = token == null ? null : users.get(token);
        if (u != null && !u.password.isEmpty() && !u.password.equals(password)) return code(WRONG_PASSWORD);
        if (u == null) {
            int n = logins.size() + 1;
            // (real tokens are long: FragmentMainActivity takes one of 8 characters or fewer as none)
            while (users.containsKey(String.format("token-%08d", n))) n++;
            token = String.format("token-%08d", n);
            u = user(token);
            logins.put(key, token);
            if (!mobile.isEmpty()) {
                u.profile.put("mobilePhone", mobile);
                u.password = password;
            }
        }
        return code(OK).put("token", token).put("member", member(u));
    }

    /** An unknown token (also an empty one) is a user of its own. */
    private User user(String token) throws JSONException {
        User u = users.get(token);
        if (u == null) users.put(token, u = new User(nextUser++));
        return u;
    }

    private JSONObject member(User u) throws JSONException {
        JSONObject m = new JSONObject(u.profile.toString()).put("id", u.id).put("likeTag", u.likeTag);
        JSONArray brand = new JSONArray();
        for (int id : u.banks) brand.put(new JSONObject().put("id", id).put("name", banks.get(id)));
        return m.put("brand", brand);
    }

    /** finder_address: every key present narrows the list (city, categoryId, brandIds). */
    private Predicate<JSONObject> finder(JSONObject req) {
        Set<Integer> brandIds = new HashSet<>();
        JSONArray b = req.optJSONArray("brandIds");
        for (int i = 0; b != null && i < b.length(); i++) brandIds.add(b.optInt(i));
        int cat = req.optInt("categoryId", 0);
        return a -> (!req.has("city") || inCity(a, req.optString("city")))
                && (b == null || brandIds.contains(a.optInt("bank")))
                && (cat == 0 || contains(a.optJSONArray("cat"), cat));
    }

    /** Matching activities newest id first; with an "id" in the request one page of those above
     *  it (bigger, default) or below it. */
    private JSONObject activities(JSONObject req, User u, Predicate<JSONObject> filter) throws JSONException {
        boolean paged = req.has("id"), bigger = req.optBoolean("bigger", true);
        int ref = req.optInt("id");
        JSONArray list = new JSONArray();
        for (JSONObject a : acts.descendingMap().values()) {
            int id = a.getInt("id");
            if (paged && (bigger ? id <= ref : id >= ref)) continue;
            if (!filter.test(a)) continue;
            list.put(activity(a, u));
            if (paged && list.length() == PAGE) break;
        }
        return list(list);
    }

    private JSONObject activity(JSONObject a, User u) throws JSONException {
        int id = a.getInt("id");
        String bank = banks.get(a.getInt("bank")), merchant = a.getString("merchant"), offer = a.getString("offer");
        JSONArray cities = a.getJSONArray("city"), week = new JSONArray(), province = new JSONArray();
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < cities.length(); i++) {
            province.put(new JSONObject().put("name", cities.getString(i)));
            where.append(i > 0 ? "、" : "").append(cities.getString(i));
        }
        for (char d : a.getString("week").toCharArray()) week.put(String.valueOf(d));
        int fans = 0;
        for (User o : users.values()) if (o.favs.contains(id)) fans++;
        return new JSONObject().put("id", id).put("title", title(a))
                .put("desc", bank + "信用卡在" + merchant + offer + "，" + where + channels.get(a.getJSONArray("cat").getInt(0)) + "优惠。")
                .put("rule", "1. 使用" + bank + "信用卡支付；2. " + offer + "，每卡每日限享一次；3. 不与其他优惠同享。")
                .put("target", bank + "信用卡持卡人").put("image", image("act_" + (id % 8 + 1)))
                .put("star", a.getInt("star")).put("score", a.getInt("score") + fans)
                .put("version", a.getInt("version")).put("collected", u.favs.contains(id))
                .put("startTime", a.getString("start")).put("endTime", a.getString("end"))
                .put("mode", a.getJSONArray("mode")).put("discountWeek", week).put("province", province)
                .put("categories", a.getJSONArray("cat")).put("brand", bank(a.getInt("bank")));
    }

    private String title(JSONObject a) throws JSONException {
        return a.getString("merchant") + " " + a.getString("offer");
    }

    private JSONObject bank(int id) throws JSONException {
        return new JSONObject().put("id", id).put("name", banks.get(id)).put("icon", image("bank_" + id));
    }

    private static boolean inCity(JSONObject a, String city) {
        String c = city.trim().replaceFirst("市$", "");
        JSONArray cities = a.optJSONArray("city");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            String x = cities.optString(i);
            if (x.equals(c) || x.equals("全国") || c.isEmpty()) return true;
        }
        return false;
    }

    private static boolean contains(JSONArray arr, int v) {
        for (int i = 0; arr != null && i < arr.length(); i++) if (arr.optInt(i) == v) return true;
        return false;
    }

    private static String image(String name) {
        return BASE + "img/" + name + ".png";
    }

    private static JSONObject code(String code) throws JSONException {
        return new JSONObject().put("responseCode", new JSONObject().put("code", code));
    }

    private static JSONObject list(JSONArray list) throws JSONException {
        return code(OK).put("list", list).put("total", list.length());
    }

    // ---- pages (shop links, activity share links, the app's share page) ----

    private byte[] page(String path) throws JSONException {
        String title, body;
        String[] p = path.split("/");
        int id = p.length == 3 && p[2].matches("\\d{1,9}") ? Integer.parseInt(p[2]) : -1;
        if (path.equals("app/share")) {
            title = "17 特惠";
            body = "<p>信用卡优惠一网打尽：推荐、发现、收藏。</p><p>最新版本 1." + (appVersion - 1)
                    + " <a href=\"" + BASE + "app/download\">下载</a></p>";
        } else if (acts.containsKey(id) && p[1].equals("activity")) {
            JSONObject a = activity(acts.get(id), new User(0));
            title = a.getString("title");
            body = "<img src=\"" + a.getString("image") + "\"/><p>" + esc(a.getJSONObject("brand").getString("name"))
                    + "</p><p>" + esc(a.getString("desc")) + "</p><p>" + esc(a.getString("rule")) + "</p><p>"
                    + a.getString("startTime") + " 至 " + a.getString("endTime") + "</p>";
        } else if (shops.containsKey(id) && p[1].equals("shop")) {
            JSONObject s = shops.get(id);
            title = s.getString("name");
            body = "<img src=\"" + s.getString("image") + "\"/><p>" + esc(s.getString("address")) + "</p><p>"
                    + s.getInt("star") + " 星 · 人均 ¥" + s.getInt("averagePrice") + "</p>";
        } else {
            return null;
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
