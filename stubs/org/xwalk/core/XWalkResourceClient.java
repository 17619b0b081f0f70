package org.xwalk.core;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.ValueCallback;

/**
 * Stand-in for the Crosswalk web engine's resource client: XWalkView calls these back on the main
 * looper while a page loads. The main frame has the id 1. The defaults only log.
 */
public class XWalkResourceClient {
    private static final String TAG = "XWalkResourceClient";

    public XWalkResourceClient(XWalkView view) {
    }

    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
    }

    public void onDocumentAvailableInMainFrame(XWalkView view) {
    }

    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
    }

    public void onDidFinishLoad(XWalkView view, long frameId, String url, boolean isMainFrame) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "load error " + errorCode + " " + description + ": " + failingUrl);
    }

    public void onReceivedSubframeLoadError(XWalkView view, int errorCode, String description,
            String failingUrl) {
    }

    /**
     * The stand-in fetches through HttpURLConnection, which rejects a bad certificate itself, so
     * this is not called by the stand-in.
     */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    /**
     * Returning true keeps the view from loading the URL.
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
