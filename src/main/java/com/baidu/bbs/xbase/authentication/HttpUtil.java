/*
 * Runs HTTP requests one at a time on a single background HandlerThread owned by a lazily created
 * singleton. sendRequest posts a Runnable to that thread; it opens an HttpURLConnection using the
 * URL and method from an HttpRequest, reads the whole body into a string, fills an HttpResponse
 * and hands it to OnHttpResp.onHttpDataAvailiable. An IOException is reported through
 * onHttpException instead. Both callbacks run on the background thread, and because every request
 * goes through one Looper, requests execute in the order they were posted. Headers held by
 * HttpRequest and HttpResponse are not read or written by the connection code.
 */
package com.baidu.bbs.xbase.authentication;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpUtil {

    /**
     * Name of the worker thread, visible in thread dumps and logs.
     */
    static final String THREAD_NAME = "AuthHttpUtil";

    /**
     * Prefixed to the exception message in the error log when a request throws IOException.
     */
    static final String ERROR_MSG_REQ_FAIL = "发送请求失败";
    /**
     * Used by OpenAPISession as the message when the status is not 200.
     */
    static final String ERROR_MSG_RESP_FAIL = "响应失败";

    /**
     * Created once by the constructor; the handler posts work onto this thread's Looper.
     */
    private HandlerThread httpHandlerThread = null;
    private Handler httpHandler = null;

    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, and class
     * initialization runs it exactly once even under concurrent calls.
     */
    private static class SingletonHolder {

        private static final HttpUtil INSTANCE = new HttpUtil();
    }

    public final static HttpUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 私有构造函数，防止使用new创建新对象.
     */
    private HttpUtil() {
        StartHttpUtil();
    }

    /**
     * Starts the worker only when no handler exists yet; HandlerThread.getLooper blocks until the
     * started thread has prepared its Looper, so the Handler is bound to a live loop.
     */
    private void StartHttpUtil() {
        if (httpHandler == null) {
            httpHandlerThread = new HandlerThread(THREAD_NAME);
            httpHandlerThread.start();
            httpHandler = new Handler(httpHandlerThread.getLooper());
        }
    }

    /**
     * Returns false only when no handler exists. A true result means the work was posted, not that
     * it succeeded; the outcome arrives later through resp on the worker thread.
     */
    public boolean sendRequest(final HttpRequest req, final OnHttpResp resp) {
        if (httpHandler == null) {
            return false;
        }
        httpHandler.post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                ByteArrayOutputStream out = null;
                try {
                    URL realUrl = new URL(req.getUrl());
                    conn = (HttpURLConnection) realUrl
                            .openConnection();
                    // Disables response caching so each call reaches the server.
                    conn.setUseCaches(false);
                    conn.setRequestMethod(req.mMethod);
                    conn.connect();
                    HttpResponse httpResponse = new HttpResponse();
                    // getResponseCode blocks until the status line arrives and can itself throw
                    // IOException, which lands in the catch below.
                    int statusCode = conn.getResponseCode();
                    httpResponse.setStatusCode(statusCode);
                    // getErrorStream returns null for non-200 codes that carry no error body (for
                    // example 201 or 204), so those responses end up with an empty string body.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                    } else {
                        in = conn.getErrorStream();
                    }
                    out = new ByteArrayOutputStream();
                    // The body is copied in 4096-byte chunks until read returns -1.
                    byte[] buffer = new byte[4096];
                    int readLen;
                    // the error stream is null when the response carries no body
                    if (in != null) {
                        while ((readLen = in.read(buffer)) != -1) {
                            out.write(buffer, 0, readLen);
                        }
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    httpResponse.setBody(out.toString());
                    // conn.getURL reflects the URL after any redirects the connection followed, so
                    // it can differ from req.getUrl.
                    httpResponse.setRequestUrl(conn.getURL().toString());
                    Log.d("AuthSDK", "status = " + statusCode);
                    // Runs on the worker thread; UI work in the callback has to be posted back to
                    // the main thread.
                    resp.onHttpDataAvailiable(httpResponse);
                } catch (IOException e) {
                    Log.e("AuthSDK", ERROR_MSG_REQ_FAIL + e.getMessage());
                    // Every IOException (malformed URL, connect or read failure) is mapped to
                    // errno -1 with the exception message.
                    resp.onHttpException(-1, e.getMessage());
                } finally {
                    try {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        return true;
    }

    public Looper getLooper() {
        return httpHandlerThread.getLooper();
    }

    /**
     * Stops the worker Looper. Nothing in this class recreates the thread, so the singleton stays
     * stopped for the rest of the process.
     */
    public boolean quit() {
        return httpHandlerThread.quit();
    }

    /**
     * Non-static inner class, so it must be created through an instance, as in getInstance().new
     * HttpRequest(). The setters return this to allow chaining.
     */
    public class HttpRequest {
        private String mUrl;
        private String mMethod;
        private HashMap<String, String> mHeaders;

        public String getUrl() {
            return mUrl;
        }

        public String getmMethod() {
            return mMethod;
        }

        public HashMap<String, String> getHeaders() {
            return mHeaders;
        }

        public HttpRequest setUrl(String url) {
            mUrl = url;
            return this;
        }

        public HttpRequest setMethod(String method) {
            mMethod = method;
            return this;
        }

        /**
         * mHeaders starts null, so setHeaders must be called before appendHeader.
         */
        public HttpRequest appendHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public HttpRequest setHeaders(HashMap<String, String> headers) {
            mHeaders = headers;
            return this;
        }
    }

    /**
     * Filled by the worker Runnable with status, body and final URL; mHeaders stays unset there.
     */
    public class HttpResponse {
        private int mStatusCode;
        private HashMap<String, String> mHeaders;
        private String mBody;
        private String mRequestUrl;

        public int getStatusCode() {
            return mStatusCode;
        }

        public HashMap<String, String> getHeaders() {
            return mHeaders;
        }

        public String getBody() {
            return mBody;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public HttpResponse setStatusCode(int statusCode) {
            mStatusCode = statusCode;
            return this;
        }

        public HttpResponse appendHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public HttpResponse setHeaders(HashMap<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        public HttpResponse setBody(String body) {
            mBody = body;
            return this;
        }

        public HttpResponse setRequestUrl(String requestUrl) {
            mRequestUrl = requestUrl;
            return this;
        }
    }

    /**
     * Callback pair for sendRequest; both methods are invoked on the worker thread.
     */
    public interface OnHttpResp {
        void onHttpDataAvailiable(HttpResponse resp);

        void onHttpException(int errno, String msg);
    }
}
