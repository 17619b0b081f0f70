package unityplugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

/**
 * A server on this machine's loopback address for the plug-ins' server settings: it answers each
 * path it was given with its JSON, any other with 404, and keeps every request as
 * "METHOD /path?query user-agent body".
 */
final class LocalServer {
    private final HttpServer mServer;
    /**
     * A concurrent map, since the test thread may add answers while the server thread reads them.
     */
    private final Map<String, String> mResponses = new ConcurrentHashMap<String, String>();
    private final List<String> mRequests = new ArrayList<String>();

    LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The whole body is read before replying so it can go into the log.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                            + exchange.getRequestHeaders().getFirst("User-Agent") + " " + body.toString("UTF-8"));
                }
                // Answers are looked up by path only; the query string does not affect them.
                String response = mResponses.get(exchange.getRequestURI().getPath());
                byte[] bytes = (response != null ? response : "").getBytes("UTF-8");
                // In HttpExchange a length of -1 means no body and 0 would mean chunked, so an
                // empty answer, such as every 404, is sent without a body.
                exchange.sendResponseHeaders(response != null ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
    }

    LocalServer answer(String path, String json) {
        mResponses.put(path, json);
        return this;
    }

    String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Waits up to ten seconds for a request that contains every part.
     */
    String awaitRequest(String... parts) throws InterruptedException {
        // 1000 rounds of 10 ms; each round scans the logged requests in order and returns the
        // first one that contains all parts, so with no parts the first logged request matches.
        for (int i = 0; i < 1000; i++) {
            synchronized (mRequests) {
                for (String request : mRequests) {
                    boolean all = true;
                    for (String part : parts) {
                        all &= request.contains(part);
                    }
                    if (all) {
                        return request;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no request with " + Arrays.toString(parts) + " in " + mRequests);
    }
}
