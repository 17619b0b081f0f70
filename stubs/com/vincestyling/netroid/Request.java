// Stand-in for the Netroid HTTP library (not served): one HTTP request over HttpURLConnection, with headers, disk caching and cancel.
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import com.vincestyling.netroid.cache.DiskCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Request<T> {

    public static class Method {
        public static final int GET = 0;
        public static final int POST = 1;
    }

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int method;
    private final String url;
    private final Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();
    private boolean forceUpdate;
    private long cacheExpireTimeMs;
    private volatile boolean canceled;
    private Object tag;
    private DiskCache cache;

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    protected Listener<T> getListener() {
        return listener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Skips the disk cache on reading; a fresh answer is still stored when a cache time is set. */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /** Answers are kept in the queue's disk cache for this long; without it nothing is cached. */
    public void setCacheExpireTime(TimeUnit unit, int amount) {
        cacheExpireTimeMs = unit.toMillis(amount);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void setCache(DiskCache cache) {
        this.cache = cache;
    }

    /** Body sent with POST; null sends none. */
    protected byte[] getBody() {
        return null;
    }

    protected String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Turns the answer's bytes into the result; runs on a worker thread. */
    protected abstract T parseResponse(byte[] data) throws Exception;

    /** Runs on a worker thread: the cached answer when fresh and allowed, else the network's. */
    protected T perform() throws NetroidError {
        boolean cacheable = cache != null && cacheExpireTimeMs > 0;
        byte[] data = cacheable && !forceUpdate ? cache.get(url) : null;
        if (data == null) {
            data = fetch();
            if (cacheable) {
                cache.put(url, data, cacheExpireTimeMs);
            }
        }
        try {
            return parseResponse(data);
        } catch (Exception e) {
            throw new NetroidError(e);
        }
    }

    /** Opens a connection with this request's headers; the caller reads the answer. */
    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestMethod(method == Method.POST ? "POST" : "GET");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = method == Method.POST ? getBody() : null;
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", getBodyContentType());
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private byte[] fetch() throws NetroidError {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new NetroidError("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new NetroidError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Hands download progress to the listener on the main looper. */
    protected void deliverProgress(final long fileSize, final long downloadedSize) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressChange(fileSize, downloadedSize);
            }
        });
    }

    // The deliver methods run on the main looper.

    protected void deliverPreExecute() {
        listener.onPreExecute();
    }

    protected void deliverSuccess(T result) {
        listener.onSuccess(result);
        listener.onFinish();
    }

    protected void deliverError(NetroidError error) {
        listener.onError(error);
        listener.onFinish();
    }

    protected void deliverCancel() {
        listener.onCancel();
        listener.onFinish();
    }
}
