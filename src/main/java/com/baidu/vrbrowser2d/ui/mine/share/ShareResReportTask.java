/*
 * Sends one POST on a background thread and returns the answer body as text, or null on failure.
 * Subclasses such as the decode task read that result in onPostExecute.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body (the one execute is given) to the url and hands back the answer's text, or
 * null when the request fails. The answer of the report itself is not used.
 */
public class ShareResReportTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "ShareResReportTask";

    private final String mUrl;

    public ShareResReportTask(String url) {
        mUrl = url;
    }

    @Override
    protected String doInBackground(String... bodies) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and the stream closed before the response code is read, and
            // reading that code is what sends the request.
            OutputStream out = connection.getOutputStream();
            out.write(bodies[0].getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, redirects and errors alike, yields null without reading a
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks and stops when read returns 0 or -1; the collected bytes
            // are decoded as UTF-8 at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.d(TAG, "request failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
