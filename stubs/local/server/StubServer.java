/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on this machine that
 * answers the endpoints the app calls from one data file (data.json beside this file). It pages,
 * looks up by id, filters by page, category and tags, searches titles, counts, keeps the feed
 * offsets, stores user profiles, decodes share codes, answers the config sync with the configs
 * of the cmd ids asked, keeps report POSTs (GET /reports lists them) and serves generated HLS
 * playlists, TS segments, PNG images and APK files.
 * Start: mvn -q exec:java [-Dexec.args="<port> <data file>"], default port 8380.
 */
package local.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {
    private static final int SEGMENTS = 3;
    private static final int SEGMENT_PACKETS = 64;
    private static final byte[] EMPTY_ZIP = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final JsonArray reports = new JsonArray();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final java.util.Set<String> refreshTokens = new java.util.HashSet<>();

    public StubServer(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("bduid").getAsString(), user.getAsJsonObject());
        }
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8380,
                args.length > 1 ? args[1] : "stubs/local/server/data.json");
        stub.start();
        System.out.println("Serving on " + stub.getBaseUrl());
    }

    public String getBaseUrl() {
        return base;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("hls/")) {
                hls(ex, path.split("/"));
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("apk/")) {
                // Every apk/ path gets the same fixed EMPTY_ZIP bytes whatever file it names,
                // unlike a real file server, which sends the named file.
                send(ex, 200, "application/vnd.android.package-archive", EMPTY_ZIP);
            } else if (path.startsWith("files/") && data.getAsJsonObject("files").has(path.substring(6))) {
                JsonElement file = data.getAsJsonObject("files").get(path.substring(6));
                String text = file.isJsonPrimitive() ? file.getAsString() : file.toString();
                send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("v1/op_heicha_ad_revert_list")) {
                List<String> ids = new ArrayList<>();
                data.getAsJsonArray("revokedOperations").forEach(id -> ids.add(id.getAsString()));
                send(ex, 200, "text/plain", String.join(",", ids).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("heicha") || path.equals("cc_server")) {
                json(ex, 200, config(body));
            } else if (path.equals("report") || path.equals("api/v1/share/share_flow")) {
                JsonObject kept = new JsonObject();
                kept.addProperty("path", path);
                kept.addProperty("query", ex.getRequestURI().getRawQuery());
                kept.add("body", parseOrString(body));
                reports.add(kept);
                json(ex, 200, ok(null));
            } else if (path.equals("reports")) {
                json(ex, 200, reports);
            } else if (path.equals("oauth/2.0/token")) {
                token(ex, q);
            } else if (path.equals("rest/2.0/baiduvr/config")) {
                JsonObject answer = data.getAsJsonObject("xbaseConfig").deepCopy();
                boolean known = tokens.containsKey(q.get("access_token"));
                answer.addProperty("error_code", known ? 0 : 110);
                answer.addProperty("error_msg", known ? "" : "Access token invalid or no longer valid");
                answer.addProperty("cid", q.get("cid"));
                answer.addProperty("client_type", q.get("client_type"));
                json(ex, 200, answer);
            } else if (path.matches("api/v[12]/.+")) {
                String api = path.substring(7);
                JsonObject answer = api(api, api.split("/"), q, body, "POST".equals(ex.getRequestMethod()));
                json(ex, answer.get("_code").getAsInt() == 0 ? 200 : 404, answer);
            } else {
                json(ex, 404, error(404, "no such path"));
            }
        } catch (NoSuchItem e) {
            json(ex, 404, error(404, e.getMessage()));
        } catch (RuntimeException e) {
            json(ex, 400, error(400, String.valueOf(e)));
        }
    }

    private JsonObject api(String path, String[] p, Map<String, String> q, String body, boolean post) {
        switch (p[0]) {
            case "movie":
                // A main brand's head, or with an empty page type the heads of all brands.
                if (p.length == 1 && (q.containsKey("mainBrand") || "".equals(q.get("clientPageType")))) {
                    List<JsonObject> heads = new ArrayList<>();
                    for (JsonElement e : data.getAsJsonArray("mainBrands")) {
                        JsonObject head = video(e.getAsJsonObject());
                        Map<String, String> brand = new HashMap<>();
                        brand.put("brandType", str(head, "brandType"));
                        head.addProperty("videoCount", videos(brand).size());
                        if (!q.containsKey("mainBrand") || q.get("mainBrand").equals(str(head, "brandType"))) heads.add(head);
                    }
                    return page(heads, q);
                }
                if (p.length == 1) return page(videos(q), q);
                if (p[1].equals("count")) return ok(new JsonPrimitive(videos(q).size()));
                if (p[1].equals("recommend")) return page(recommend(find("videos", p[2])), q);
                return ok(video(find("videos", p[1])));
            case "query":
                if (p.length > 1 && p[1].equals("hot_words")) return channel("5");
                return ok(search(q.getOrDefault("kw", "")));
            case "channel":
                return channel(p[1]);
            case "app":
                return p.length == 1 ? page(list("apps"), q) : ok(find("apps", p[1]));
            case "hmd":
                return ok(data.get("hmdBrands"));
            case "phone":
                for (JsonElement e : data.getAsJsonArray("phones")) {
                    if (str(e.getAsJsonObject(), "model").equalsIgnoreCase(q.getOrDefault("model", ""))) return ok(e);
                }
                return error(404, "no such phone model");
            case "feed":
                if (p[1].equals("feed_detail")) return topic(find("topics", p[2]));
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                return p[1].equals("feed_list") ? feeds(request) : history(request);
            case "user":
                return user(p[1], post ? JsonParser.parseString(body).getAsJsonObject() : null);
            case "share":
                String resourceId = str(JsonParser.parseString(body).getAsJsonObject(), "resourceId");
                JsonObject share = data.getAsJsonObject("shares").getAsJsonObject(resourceId);
                return share == null ? error(404, "no such resource") : ok(share);
            default:
                throw new IllegalArgumentException("no such api " + path);
        }
    }

    // Videos of the asked page, brand, category and tags; sorted by views, score or newest first.
    private List<JsonObject> videos(Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list("videos")) {
            if (q.containsKey("clientPageType") && !contains(v.get("pages"), q.get("clientPageType"))) continue;
            if (q.containsKey("brandType") && !q.get("brandType").equals(str(v, "brandType"))) continue;
            if (matches(v, q.get("category")) && matches(v, q.get("tags"))) out.add(v);
        }
        String key = q.containsKey("sort_view") ? "playCount" : q.containsKey("sort_score") ? "score" : "id";
        out.sort(Comparator.comparingDouble((JsonObject v) -> v.get(key).getAsDouble()).reversed());
        return out;
    }

    // Empty words match everything; else any comma-separated word must be the category or a tag.
    private static boolean matches(JsonObject v, String words) {
        if (words == null || words.isEmpty()) return true;
        for (String word : words.split(",")) {
            if (word.equals(str(v, "category")) || contains(v.get("tag"), word)) return true;
        }
        return false;
    }

    // Other videos of the same category or with a shared tag, most viewed first.
    private List<JsonObject> recommend(JsonObject video) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list("videos")) {
            boolean related = str(v, "category").equals(str(video, "category"));
            for (JsonElement tag : video.getAsJsonArray("tag")) related |= contains(v.get("tag"), tag.getAsString());
            if (related && v.get("id").getAsInt() != video.get("id").getAsInt()) out.add(v);
        }
        out.sort(Comparator.comparingInt((JsonObject v) -> v.get("playCount").getAsInt()).reversed());
        return out;
    }

    private JsonObject search(String keyword) {
        JsonObject found = new JsonObject();
        String[][] kinds = {{"movie", "videos", "name"}, {"app", "apps", "name"}, {"link", "sites", "name"}};
        for (String[] kind : kinds) {
            JsonArray hits = new JsonArray();
            for (JsonObject o : list(kind[1])) {
                if (!keyword.isEmpty() && str(o, kind[2]).toLowerCase().contains(keyword.toLowerCase())) {
                    hits.add(kind[1].equals("videos") ? video(o) : o);
                }
            }
            found.add(kind[0], hits);
        }
        return found;
    }

    // Channel 5 is the hot-word channel: the hot words as {name} items.
    private JsonObject channel(String id) {
        if (!id.equals("5")) return error(404, "no such channel");
        JsonArray out = new JsonArray();
        data.getAsJsonArray("hotWords").forEach(word -> out.add(object("name", word)));
        return ok(out);
    }

    // The feed offset holds the list version and the next index; a client without a current
    // offset gets the list replaced from the start, a pull-down finds nothing newer.
    private JsonObject feeds(JsonObject request) {
        JsonObject offset = request.has("feedOffset") ? request.getAsJsonObject("feedOffset") : new JsonObject();
        String version = data.get("feedVersion").getAsString();
        boolean current = offset.has("next") && version.equals(str(offset, "version"));
        int start = !current ? 0 : request.get("refreshType").getAsInt() == 1 ? -1 : offset.get("next").getAsInt();
        JsonArray page = new JsonArray();
        List<JsonObject> all = list("feeds");
        for (int i = start; i >= 0 && i < all.size() && page.size() < data.get("feedPageSize").getAsInt(); i++) {
            page.add(feed(all.get(i)));
        }
        JsonObject nextOffset = new JsonObject();
        nextOffset.addProperty("version", version);
        nextOffset.addProperty("next", start < 0 ? offset.get("next").getAsInt() : start + page.size());
        JsonObject feedData = object("feedOffset", nextOffset);
        feedData.add("data", page);
        JsonObject fixed = data.getAsJsonObject("fixedFeeds");
        JsonObject fixedData = object("version", fixed.get("version"));
        if (!request.has("fixedDataVersion") || request.get("fixedDataVersion").getAsInt() < fixed.get("version").getAsInt()) {
            JsonArray fixedFeeds = new JsonArray();
            fixed.getAsJsonArray("feeds").forEach(f -> fixedFeeds.add(feed(f.getAsJsonObject())));
            fixedData.add("data", fixedFeeds);
        }
        JsonObject answer = object("needRefresh", new JsonPrimitive(!current));
        answer.add("feedData", feedData);
        answer.add("fixedData", fixedData);
        return ok(answer);
    }

    private JsonObject history(JsonObject request) {
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonObject f : list("feeds")) {
            if (f.get("type").getAsInt() == request.get("type").getAsInt()) ofType.add(feed(f));
        }
        Map<String, String> q = new HashMap<>();
        q.put("start", str(request, "start"));
        q.put("limit", str(request, "limit"));
        return page(ofType, q);
    }

    // A feed of the data file filled from the videos and topic it names.
    private JsonObject feed(JsonObject f) {
        JsonObject d = new JsonObject();
        if (f.has("video")) d = item(find("videos", f.get("video").getAsString()));
        d.add("id", f.get("id"));
        JsonArray videoIds = f.has("videos") ? f.getAsJsonArray("videos") : null;
        if (f.has("topic")) {
            JsonObject topic = find("topics", f.get("topic").getAsString());
            for (String key : new String[]{"title", "desc"}) d.add(key, topic.get(key));
            d.addProperty("thumbnail", base + "img/topic" + topic.get("id").getAsInt() + ".png");
            d.addProperty("url", "heichaapp://hotvideo?id=" + topic.get("id").getAsInt());
            d.addProperty("resourceId", topic.get("id").getAsString());
            videoIds = topic.getAsJsonArray("videos");
        }
        if (videoIds != null) {
            JsonArray items = new JsonArray();
            videoIds.forEach(id -> items.add(item(find("videos", id.getAsString()))));
            d.add("list", items);
        }
        for (String key : new String[]{"title", "desc", "url"}) {
            if (f.has(key)) d.add(key, f.get(key));
        }
        JsonObject out = object("type", f.get("type"));
        out.add("data", d);
        return out;
    }

    private JsonObject item(JsonObject v) {
        int id = v.get("id").getAsInt();
        JsonObject item = object("id", v.get("id"));
        item.addProperty("resourceId", String.valueOf(id));
        item.addProperty("resourceType", 1);
        item.add("title", v.get("name"));
        item.add("label", v.get("category"));
        item.addProperty("thumbnail", base + "img/v" + id + "s.png");
        item.addProperty("imageUrl", base + "img/v" + id + "b.png");
        item.addProperty("url", "heichaapp://video?id=" + id);
        item.add("watchCount", v.get("playCount"));
        return item;
    }

    private JsonObject topic(JsonObject topic) {
        JsonObject detail = topic.deepCopy();
        JsonArray videos = new JsonArray();
        topic.getAsJsonArray("videos").forEach(id -> videos.add(video(find("videos", id.getAsString()))));
        detail.add("detailList", videos);
        return ok(object("data", detail));
    }

    private JsonObject video(JsonObject v) {
        JsonObject out = v.deepCopy();
        int id = v.get("id").getAsInt();
        out.add("pageType", v.getAsJsonArray("pages").get(0));
        if (!out.has("fullDesc")) out.add("fullDesc", v.get("desc"));
        out.add("smallThumbnails", array(base + "img/v" + id + "s.png"));
        out.add("bigThumbnails", array(base + "img/v" + id + "b.png"));
        out.addProperty("shareLink", base + "share/movie/" + id);
        out.addProperty("shareText", v.get("name").getAsString());
        JsonArray ft = new JsonArray();
        for (JsonElement format : v.getAsJsonArray("formats")) {
            String type = format.getAsString();
            int width = type.equals("SUPER") ? 3840 : type.equals("HIGH") ? 1920 : 1280;
            JsonObject f = object("id", new JsonPrimitive(id * 10 + ft.size()));
            f.addProperty("movieId", id);
            f.addProperty("type", type);
            f.addProperty("playUrl", base + "hls/" + id + "/" + type + ".m3u8");
            f.addProperty("fullUrl", base + "hls/" + id + "/" + type + ".m3u8");
            f.addProperty("fileSize", String.valueOf(SEGMENTS * SEGMENT_PACKETS * 188));
            f.addProperty("width", width);
            f.addProperty("height", width / 2);
            ft.add(f);
        }
        out.add("ft", ft);
        return out;
    }

    private JsonObject user(String bduid, JsonObject update) {
        JsonObject profile = users.computeIfAbsent(bduid, id -> {
            JsonObject fresh = object("bduid", new JsonPrimitive(id));
            fresh.addProperty("nickname", "");
            fresh.addProperty("sex", 0);
            fresh.addProperty("age", 0);
            return fresh;
        });
        if (update != null) {
            for (String key : new String[]{"nickname", "sex", "age"}) {
                if (update.has(key)) profile.add(key, update.get(key));
            }
        }
        return ok(profile);
    }

    // Config sync: for each sub-request, the kv configs of its cmd in the data file that are newer
    // than the version the client sent and whose "when" matches the sent values. The form body
    // (header=..&body_type=1&request=..) carries its names, keys and values in Base64.
    JsonObject config(String body) {
        boolean form = body.startsWith("header=");
        JsonObject header;
        JsonObject request;
        if (form) {
            header = JsonParser.parseString(body.substring(7, body.indexOf("&body_type="))).getAsJsonObject();
            request = JsonParser.parseString(body.substring(body.indexOf("&request=") + 9)).getAsJsonObject();
        } else {
            JsonObject all = JsonParser.parseString(body).getAsJsonObject();
            header = all.getAsJsonObject("header");
            request = all.getAsJsonObject("request");
        }
        int softver = header.has("softver") ? header.get("softver").getAsInt() : 0;
        JsonArray actionMap = new JsonArray();
        for (JsonElement s : request.getAsJsonArray("sub_requests")) {
            JsonObject sub = s.getAsJsonObject();
            int cmd = sub.get("cmd").getAsInt();
            Map<String, String> sent = new HashMap<>();
            if (sub.has("versions")) sub.getAsJsonArray("versions").forEach(v -> sent.put(
                    decode(str(v.getAsJsonObject(), "name"), form), str(v.getAsJsonObject(), "version")));
            if (sub.has("info")) sub.getAsJsonArray("info").forEach(i -> sent.put(
                    decode(str(i.getAsJsonObject(), "key"), form), decode(str(i.getAsJsonObject(), "value"), form)));
            JsonArray kvConfigs = new JsonArray();
            JsonArray configs = data.getAsJsonObject("config").getAsJsonArray(String.valueOf(cmd));
            for (JsonElement c : configs == null ? new JsonArray() : configs) {
                JsonObject kv = c.getAsJsonObject();
                String name = str(kv, "name");
                String known = sent.getOrDefault(cmd + "_" + name + "_ver", sent.get(name));
                if (known != null && Long.parseLong(known) >= kv.get("version").getAsLong()) continue;
                if (!applies(kv.getAsJsonObject("when"), sent, softver)) continue;
                JsonArray pairs = new JsonArray();
                for (Map.Entry<String, JsonElement> e : kv.getAsJsonObject("configs").entrySet()) {
                    String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
                    if (value.startsWith("@")) value = ok(data.get(value.substring(1))).toString();
                    JsonObject pair = object("key", new JsonPrimitive(encode(e.getKey(), form)));
                    pair.addProperty("value", encode(value, form));
                    pairs.add(pair);
                }
                JsonObject out = object("name", kv.get("name"));
                out.add("version", kv.get("version"));
                out.add("configs", pairs);
                kvConfigs.add(out);
            }
            JsonObject entry = object("cmd", new JsonPrimitive(cmd));
            entry.add("actions", array(object("kv_configs", kvConfigs)));
            actionMap.add(entry);
        }
        header.addProperty("errcode", 0);
        JsonObject answer = object("header", header);
        answer.add("response", object("action_map", actionMap));
        return answer;
    }

    private static boolean applies(JsonObject when, Map<String, String> sent, int softver) {
        if (when == null) return true;
        for (Map.Entry<String, JsonElement> e : when.entrySet()) {
            boolean holds = e.getKey().equals("softverBelow") ? softver < e.getValue().getAsInt()
                    : e.getValue().getAsString().equals(sent.get(e.getKey()));
            if (!holds) return false;
        }
        return true;
    }

    // hls/<id>/<TYPE>.m3u8 lists SEGMENTS relative segments hls/<id>/<TYPE>-<n>.ts of null TS packets.
    /** OAuth client-credentials and refresh-token grants for the web engine's config client. */
    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject clients = data.getAsJsonObject("xbaseClients");
        String clientId = q.get("client_id");
        if (clientId == null || !clients.has(clientId)
                || !clients.get(clientId).getAsString().equals(q.get("client_secret"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_client");
            error.addProperty("error_description", "unknown client id or secret");
            json(ex, 401, error);
            return;
        }
        // Only refresh_token is checked as a grant type; any other grant_type, or none, is handled
        // like client credentials and gets a new token, whereas an OAuth 2.0 server answers
        // unsupported_grant_type for a grant it does not offer.
        if ("refresh_token".equals(q.get("grant_type")) && !refreshTokens.remove(q.get("refresh_token"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "refresh token invalid");
            json(ex, 400, error);
            return;
        }
        JsonObject answer = new JsonObject();
        String token = clientId + "." + tokens.size() + "." + System.nanoTime();
        tokens.put(token, clientId);
        refreshTokens.add("r" + token);
        answer.addProperty("access_token", token);
        // The expiry is a fixed figure only: issued tokens stay in tokens, and keep passing the
        // rest/2.0/baiduvr/config check, until the process stops, whereas an OAuth 2.0 server
        // refuses a token once it expires.
        answer.addProperty("expires_in", 2592000);
        answer.addProperty("refresh_token", "r" + token);
        answer.addProperty("scope", "basic");
        answer.addProperty("session_key", "");
        answer.addProperty("session_secret", "");
        json(ex, 200, answer);
    }

    private void hls(HttpExchange ex, String[] p) throws IOException {
        JsonObject video = find("videos", p[1]);
        double seconds = video.get("duration").getAsDouble() / SEGMENTS;
        if (p[2].endsWith(".m3u8")) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:0\n");
            m3u8.append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(seconds)).append('\n');
            for (int i = 0; i < SEGMENTS; i++) {
                m3u8.append("#EXTINF:").append(seconds).append(",\n").append(p[2].replace(".m3u8", "-" + i + ".ts")).append('\n');
            }
            m3u8.append("#EXT-X-ENDLIST\n");
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Every segment of every video and format is the same run of null TS packets, so a player
        // gets the playlist's segment count and durations but no picture or sound, unlike a media
        // server, which sends the encoded video.
        byte[] ts = new byte[SEGMENT_PACKETS * 188];
        for (int i = 0; i < SEGMENT_PACKETS; i++) {
            int at = i * 188;
            ts[at] = 0x47;
            ts[at + 1] = 0x1f;
            ts[at + 2] = (byte) 0xff;
            ts[at + 3] = (byte) (0x10 | (i & 0x0f));
            Arrays.fill(ts, at + 4, at + 188, (byte) 0xff);
        }
        send(ex, 200, "video/mp2t", ts);
    }

    // One solid colour per name, so different images tell apart.
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonObject page(List<JsonObject> items, Map<String, String> q) {
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, start); i < items.size() && i < start + limit; i++) {
            JsonObject item = items.get(i);
            out.add(item.has("formats") ? video(item) : item);
        }
        return ok(out);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject find(String name, String id) {
        for (JsonObject o : list(name)) {
            if (str(o, "id").equals(id)) return o;
        }
        throw new NoSuchItem(name + " " + id);
    }

    private static JsonObject ok(JsonElement content) {
        JsonObject envelope = error(0, "ok");
        envelope.add("data", content);
        return envelope;
    }

    private static JsonObject error(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("_code", code);
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return envelope;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(Object value) {
        JsonArray a = new JsonArray();
        a.add(value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(value.toString()));
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean contains(JsonElement list, String value) {
        if (list == null || !list.isJsonArray()) return false;
        for (JsonElement e : list.getAsJsonArray()) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonElement parseOrString(String body) {
        try {
            return JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return new JsonPrimitive(body);
        }
    }

    private static String encode(String s, boolean base64) {
        return base64 ? Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) : s;
    }

    private static String decode(String s, boolean base64) {
        return base64 ? new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8) : s;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonElement answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class NoSuchItem extends RuntimeException {
        NoSuchItem(String what) {
            super("no such item: " + what);
        }
    }
}
