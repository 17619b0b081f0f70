/*
 * Extends the XWalk resource client so several listeners can follow one view's loading. Each
 * engine callback is forwarded to every observer held in mObservers. For load and SSL errors, the
 * superclass handles the event before the observers hear of it. For URL loading, the observers are
 * told first and the superclass's return value decides. The document and finish callbacks do not
 * call the superclass at all. isErrorPageUrl lets callers recognise pages under the bundled error
 * page asset folder.
 */
package com.baidu.bbs.xbase;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.baidu.bbs.xbase.base.ObserverList;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Passes the resource events of the given view on to the observers added with addObserver, after
 * the engine's own handling.
 */
public class XBaseResourceClient extends XWalkResourceClient {

    private static final String TAG = "XBaseResourceClient";
    /**
     * A URL counts as an error page only if it starts with this whole prefix, so a page placed
     * directly in the assets root does not match.
     */
    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";

    /**
     * Shared by every forwarding method; addObserver adds to it and nothing in this class removes
     * entries.
     */
    private final ObserverList<XBaseResourceClientObserver> mObservers = new ObserverList<XBaseResourceClientObserver>();

    /**
     * Methods mirror the engine callbacks, except that shouldOverrideUrlLoading returns nothing:
     * observers can watch a URL but cannot stop its load.
     */
    public interface XBaseResourceClientObserver {
        void onDocumentLoadedInFrame(XWalkView view, long frameId);

        void onDocumentAvailableInMainFrame(XWalkView view);

        void onDocumentAvailableInSubFrame(XWalkView view, long frameId);

        void onDidFinishLoad(XWalkView view, long frameId, String url, boolean isMainFrame);

        void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl);

        void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error);

        void shouldOverrideUrlLoading(XWalkView view, String url);
    }

    /**
     * Takes an XBaseView rather than any XWalkView, unlike XBaseVideoClient.
     */
    public XBaseResourceClient(XBaseView xBaseView) {
        super(xBaseView);
    }

    public void addObserver(XBaseResourceClientObserver observer) {
        mObservers.addObserver(observer);
    }

    /**
     * A null or empty URL is no error page.
     */
    public static boolean isErrorPageUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(ERROR_PAGE_BASE_URL);
    }

    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
        // The superclass is not called for this and the other document and finish events, so only
        // the observers react to them.
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.onDocumentLoadedInFrame(view, frameId);
        }
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.onDocumentAvailableInMainFrame(view);
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.onDocumentAvailableInSubFrame(view, frameId);
        }
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String url, boolean isMainFrame) {
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.onDidFinishLoad(view, frameId, url, isMainFrame);
        }
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        // The engine's own error handling runs first, and each observer is notified after it
        // returns.
        super.onReceivedLoadError(view, errorCode, description, failingUrl);
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.onReceivedLoadError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        // The same callback object goes to the superclass and then to every observer.
        super.onReceivedSslError(view, callback, error);
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.onReceivedSslError(view, callback, error);
        }
    }

    /**
     * The observers hear of every URL; the engine's answer decides whether it loads.
     */
    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        for (XBaseResourceClientObserver observer : mObservers) {
            observer.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
