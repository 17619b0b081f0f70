/*
 * Starts a StubServer before each test or test class and stops it afterwards. If a Consumer was
 * given, before first parses data.json, lets the Consumer edit it and serves the edited copy
 * instead. start retries while the fixed port is busy. reports polls the running server's reports
 * endpoint and runs the main looper between reads, so the app's queued work gets a chance to send
 * its reports.
 */
package local.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

/**
 * The server stand-in on port 8380, where the app's hosts point, around each test (@Rule) or
 * around a test class (@ClassRule): it serves data.json, or data.json as the test changes it.
 * start waits while another run holds the port.
 */
public class StubServerRule extends ExternalResource {
    public static final String DATA = "stubs/local/server/data.json";

    /**
     * Edits the parsed data before it is served; null serves DATA as it is.
     */
    private final Consumer<JsonObject> change;
    private StubServer server;

    public StubServerRule() {
        this(null);
    }

    public StubServerRule(Consumer<JsonObject> change) {
        this.change = change;
    }

    @Override
    protected void before() throws IOException {
        // DATA is a relative path, resolved against the test's working directory.
        String dataFile = DATA;
        if (change != null) {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            change.accept(data);
            // The edited copy goes to a temporary file that is removed when the JVM exits, so DATA
            // itself is never written.
            File file = File.createTempFile("data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            dataFile = file.getPath();
        }
        server = start(dataFile);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public void stop() {
        server.stop();
    }

    public static StubServer start(String dataFile) throws IOException {
        // Only BindException is retried: up to 601 attempts with 500 ms between them, about five
        // minutes in all. An interrupt during the wait ends the retries by rethrowing the bind
        // failure.
        for (int i = 0; ; i++) {
            try {
                StubServer server = new StubServer(8380, dataFile);
                server.start();
                return server;
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    /**
     * The kept reports of cmdid whose data holds key, waiting a while for them to arrive.
     */
    public List<JsonObject> reports(int cmdid, String key, int count) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        // Up to 200 rounds of about 40 ms each (20 ms of main-looper time plus 20 ms of real
        // sleep), stopping once count matches are seen; on timeout it returns what the last round
        // found, which may be fewer than count.
        for (int i = 0; i < 200 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            // Each round re-reads the full list, so found is rebuilt each time rather than added
            // to.
            found.clear();
            try (InputStream in = new URL(getBaseUrl() + "reports").openStream()) {
                // The \A delimiter makes next() return the whole response body as one token.
                JsonArray all = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonArray();
                for (JsonElement report : all) {
                    JsonElement body = report.getAsJsonObject().get("body");
                    // Report bodies that are not JSON objects are skipped.
                    if (body.isJsonObject() && body.getAsJsonObject().get("cmdid").getAsInt() == cmdid
                            && body.getAsJsonObject().getAsJsonObject("data").has(key)) {
                        found.add(body.getAsJsonObject());
                    }
                }
            }
        }
        return found;
    }
}
