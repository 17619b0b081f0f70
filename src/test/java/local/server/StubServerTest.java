/*
 * Drives a StubServer over real HTTP and checks its answers against the shipped data.json: paged
 * and sorted movie lists and counts, lookups by id, fuzzy search, the feed's offset paging, and
 * the config-sync endpoints. setUp gives each test a fresh server on a free port, and tearDown
 * stops it. The private helpers open plain URL connections, read bodies fully as UTF-8 and parse
 * them with Gson.
 */
package local.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, so these tests don't wait on the fixed port the
        // way StubServerRule does; getBaseUrl carries the chosen port.
        server = new StubServer(0, "stubs/local/server/data.json");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesFiltersAndSortsVideoLists() throws IOException {
        JsonObject all = get("api/v1/movie?clientPageType=TAB_VR&sort_view=1&start=0&limit=10");
        assertEquals("ok", all.get("message").getAsString());
        assertEquals(0, all.get("_code").getAsInt());
        JsonArray videos = all.getAsJsonArray("data");
        // With limit 10, all five TAB_VR videos come back, and sort_view=1 puts id 5 first.
        assertEquals(5, videos.size());
        assertEquals(5, videos.get(0).getAsJsonObject().get("id").getAsInt());

        JsonArray second = get("api/v1/movie?clientPageType=TAB_VR&sort_view=1&start=1&limit=2").getAsJsonArray("data");
        assertEquals(2, second.size());
        // start=1 with limit=2 gives the second and third items of the same sorted list, so paging
        // applies after sorting.
        assertEquals(videos.get(1), second.get(0));

        // "%E6%8E%A8%E8%8D%90" is the recommended tag, which videos 1 and 3 carry.
        assertEquals(2, get("api/v1/movie/count?clientPageType=TAB_VR&category=%E6%8E%A8%E8%8D%90&tags=").get("data").getAsInt());
    }

    @Test
    public void looksUpByIdAndSearchesTitles() throws IOException {
        JsonObject video = get("api/v2/movie/3?cuid=c").getAsJsonObject("data");
        assertEquals("Ocean Dive", video.get("name").getAsString());
        String playUrl = video.getAsJsonArray("ft").get(0).getAsJsonObject().get("playUrl").getAsString();
        // The play URL points back at this server's hls path for video 3, and the playlist served
        // there names the segment SUPER-0.ts.
        assertTrue(playUrl, playUrl.startsWith(server.getBaseUrl() + "hls/3/"));
        assertTrue(text(playUrl).contains("SUPER-0.ts"));
        // An unknown id gets a 404 status, not an empty answer.
        assertEquals(404, status("api/v2/movie/99"));

        // The upper-case keyword OCEAN finds one movie and no apps.
        JsonObject hits = get("api/v1/query/fuzzy?clientPageType=SEARCH&kw=OCEAN&cuid=c").getAsJsonObject("data");
        assertEquals(1, hits.getAsJsonArray("movie").size());
        assertEquals(0, hits.getAsJsonArray("app").size());
    }

    @Test
    public void feedOffsetContinuesAndRefreshFindsNothingNewer() throws IOException {
        JsonObject first = post("api/v1/feed/feed_list", "{\"refreshType\":1,\"fixedDataVersion\":0,\"feedOffset\":{}}").getAsJsonObject("data");
        // A first refresh with an empty offset and fixed-data version 0 asks the client to refresh
        // and includes the one fixed item.
        assertTrue(first.get("needRefresh").getAsBoolean());
        assertEquals(1, first.getAsJsonObject("fixedData").getAsJsonArray("data").size());
        JsonObject offset = first.getAsJsonObject("feedData").getAsJsonObject("feedOffset");

        // Sending back the returned offset with refreshType 2 loads the next page, which starts at
        // id 15; with fixedDataVersion 1 the fixed block comes without data.
        JsonObject more = post("api/v1/feed/feed_list", "{\"refreshType\":2,\"fixedDataVersion\":1,\"feedOffset\":" + offset + "}").getAsJsonObject("data");
        assertFalse(more.get("needRefresh").getAsBoolean());
        assertEquals(15, more.getAsJsonObject("feedData").getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsInt());
        assertFalse(more.getAsJsonObject("fixedData").has("data"));

        // A pull refresh from that same offset finds no newer items.
        JsonObject pull = post("api/v1/feed/feed_list", "{\"refreshType\":1,\"feedOffset\":" + offset + "}").getAsJsonObject("data");
        assertEquals(0, pull.getAsJsonObject("feedData").getAsJsonArray("data").size());
    }

    @Test
    public void configSyncAnswersAskedCmdsWithNewerConfigsOnly() throws IOException {
        JsonArray map = post("cc_server?guid=g", "{\"header\":{\"softver\":1},\"body_type\":1,\"request\":{\"sub_requests\":["
                + "{\"cmd\":1012},{\"cmd\":1011,\"versions\":[{\"name\":\"1011_global_ver\",\"version\":1}]},"
                + "{\"cmd\":1015,\"versions\":[{\"name\":\"channel_action\",\"version\":2}]}]}}")
                .getAsJsonObject("response").getAsJsonArray("action_map");
        // One action_map entry per sub-request, in request order: index 0 answers 1012, 1 answers
        // 1011 and 2 answers 1015.
        assertEquals(3, map.size());
        // 1012 sent no versions and gets its configs; 1011 and 1015 sent versions 1 and 2 and get
        // empty kv_configs.
        JsonObject pageList = kvConfigs(map, 0).get(0).getAsJsonObject();
        assertEquals("pageListConfigV2", pageList.getAsJsonArray("configs").get(0).getAsJsonObject().get("key").getAsString());
        assertEquals(0, kvConfigs(map, 1).size());
        assertEquals(0, kvConfigs(map, 2).size());

        // The form body of the other client carries Base64 names, keys and values.
        JsonObject update = kvConfigs(post("heicha?guid=g", "header={\"softver\":5}&body_type=1&request={\"sub_requests\":[{\"cmd\":1000}]}")
                .getAsJsonObject("response").getAsJsonArray("action_map"), 0).get(0).getAsJsonObject();
        // The key is compared in the encoded form the server sends.
        assertEquals("dHlwZQ==", update.getAsJsonArray("configs").get(0).getAsJsonObject().get("key").getAsString());
    }

    private static JsonArray kvConfigs(JsonArray actionMap, int index) {
        // Follows action_map[index].actions[0].kv_configs.
        return actionMap.get(index).getAsJsonObject().getAsJsonArray("actions").get(0).getAsJsonObject().getAsJsonArray("kv_configs");
    }

    private JsonObject get(String path) throws IOException {
        return JsonParser.parseString(text(server.getBaseUrl() + path)).getAsJsonObject();
    }

    private int status(String path) throws IOException {
        // getResponseCode returns error codes such as 404 instead of throwing, as reading the
        // response stream would.
        return ((HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection()).getResponseCode();
    }

    private JsonObject post(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // setDoOutput must come before getOutputStream; writing and closing the body sends the
        // request, and getInputStream then reads the reply.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(read(conn.getInputStream())).getAsJsonObject();
    }

    private static String text(String url) throws IOException {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) throws IOException {
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two reads of the 4096-byte buffer still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
