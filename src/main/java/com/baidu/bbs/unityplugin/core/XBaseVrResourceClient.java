/*
 * Extends the xbase resource client so that page-load events fan out to registered observers in
 * registration order. When a main-frame load fails, it loads a bundled error page chosen by error
 * code and records that page in mErrorPage, so a failure of the error page itself goes to the
 * superclass instead of loading another one. URLs with the intent: prefix are handed to an
 * optional delegate, and other URLs are left to the web view only if they start with a listed
 * scheme. For code -1 with the view's reload flag set, it retries the current URL after a short
 * delay on a background thread instead of showing an error page.
 */
package com.baidu.bbs.unityplugin.core;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseView;

import java.util.ArrayList;

import org.xwalk.core.XWalkView;

public class XBaseVrResourceClient extends XBaseResourceClient {
    private static final String TAG = "XBaseVrResourceClient";
    private static final String INTENT_URI_PREFIX = "intent:";
    /**
     * Every error page lives under this prefix; isErrorPageUrl() and onDocumentLoadedInFrame() use
     * it to recognise them.
     */
    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";
    private XBaseView mXBaseView = null;
    /**
     * Matched with startsWith against the whole URL, not a parsed scheme; a match lets the web
     * view load the URL itself.
     */
    private static final String[] LEGAL_URL_SCHEME = new String[] { "about", "blob", "content",
                                                           "data", "file", "filesystem", "ftp",
                                                           "gopher", "http", "https", "javascript",
                                                           "mailto", "ws", "wss"};

    public static interface XBaseResourceClientDelegate {
        boolean onReceiveIntentUri(String intentUri);
    }

    public static interface Observer {
        void onDocumentLoadedInFrame(XWalkView view, long frameID);

        void onDocumentAvailableInMainFrame(XWalkView view);

        void onDocumentAvailableInSubFrame(XWalkView view, long frameId);

        void onDidFinishLoad(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame);

        void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl);

        void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error);

        void shouldOverrideUrlLoading(XWalkView view, String url);
    }

    /**
     * URL of the error page most recently loaded, or "" when none is pending; cleared once that
     * page itself fails to load.
     */
    private String mErrorPage;
    /**
     * Optional receiver for intent URIs and subframe -10 failures; its boolean result is ignored.
     */
    private XBaseResourceClientDelegate mDelegate;
    private ArrayList<Observer> mObserverList;

    public XBaseVrResourceClient(XBaseView xBaseView) {
        super(xBaseView);
        mXBaseView = xBaseView;
        mErrorPage = "";

        mDelegate = null;

        mObserverList = new ArrayList<XBaseVrResourceClient.Observer>();
    }

    public void addObserver(final Observer observer) {
        mObserverList.add(observer);
    }

    public void removeObserver(final Observer observer) {
        mObserverList.remove(observer);
    }

    public void setDelegate(final XBaseResourceClientDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onDocumentLoadedInFrame(final XWalkView view, final long frameID) {
        LogUtils.i(TAG,"onDocumentLoadedInFrame frameID is: " + frameID);
        // Error pages are not passed on, so observers such as WebStateNotificationCenter do not
        // treat them as real documents or time them as visits.
        if (!view.getUrl().startsWith(XBaseVrResourceClient.ERROR_PAGE_BASE_URL)){
            for (int i  =0; i < mObserverList.size(); ++i){
                mObserverList.get(i).onDocumentLoadedInFrame(view, frameID);
            }
        }
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        LogUtils.i(TAG, "[dbg]onDocumentAvailableInMainFrame");
        for (int i  =0; i < mObserverList.size(); ++i){
            mObserverList.get(i).onDocumentAvailableInMainFrame(view);
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
        for (int i  =0; i < mObserverList.size(); ++i){
            mObserverList.get(i).onDocumentAvailableInSubFrame(view, frameId);
        }
    }

    @Override
    public void onDidFinishLoad(final XWalkView view, final long frameId, final String validatedUrl,
            final boolean isMainFrame) {
        LogUtils.i(TAG, "onDidFinishLoad");
        for (int i  =0; i < mObserverList.size(); ++i){
            mObserverList.get(i).onDidFinishLoad(view, frameId, validatedUrl, isMainFrame);
        }
    }

    @Override
    public void onReceivedLoadError(final XWalkView view, final int errorCode, final String description,
            final String failingUrl) {
        LogUtils.i(TAG, "failingUrl: " + failingUrl);
        LogUtils.i(TAG, "CurrentURL: " + view.getUrl());
        // This failure is for the error page that was just loaded; clearing mErrorPage and
        // deferring to the superclass stops error pages from loading further error pages, and
        // observers are not told.
        if (failingUrl.equals(mErrorPage)) {
            LogUtils.i(TAG, "onReceivedLoadError:" + description);
            mErrorPage = "";
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        } else {
            String error = errorCode + "-" + failingUrl;

            String urlPath = ERROR_PAGE_BASE_URL;
            switch (errorCode) {
                case -14:
                    urlPath = urlPath + "webkit-404.html";
                    break;
                case -11:
                    urlPath = urlPath + "webkit-ssl-error.html";
                    break;

                case -10:
                    urlPath = urlPath + "webkit-access-denied.html";
                    break;
                case -9:
                    urlPath = urlPath + "webkit-redirect-loop.html";
                    break;
                case -6:
                case -2:
                    urlPath = urlPath + "webkit-connection-fail.html";
                    break;
                case -1:
                    LogUtils.i(TAG, "onReceivedLoadError1:" + error);
                    // With a reload pending, the flag is cleared and the current URL is retried
                    // after 100 ms; returning here skips both the error page and the observer
                    // notification.
                    if (mXBaseView.getIfReload()) {
                        tryToLoadURL();
                        mXBaseView.setIfReload(false);
                        return;
                    }
                    // no reload pending: falls through to the generic error page
                default:
                    urlPath = urlPath + "webkit-connection-error.html";
                    break;
            }
            LogUtils.i(TAG, "onReceivedLoadError: " + error);
            // mErrorPage is set before the load so a failure of this page is recognised by the
            // check above; the original failing URL is handed to the view through
            // setRefreshUrlForLoadFailed.
            mErrorPage = urlPath;
            mXBaseView.setRefreshUrlForLoadFailed(failingUrl);
            view.load(urlPath, null);

            // Observers get the raw error code, after the error page load has been requested.
            for (int i  =0; i < mObserverList.size(); ++i){
                mObserverList.get(i).onReceivedLoadError(view, errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedSubframeLoadError(final XWalkView view, final int errorCode, final String description,
            final String failingUrl) {
        LogUtils.i(TAG, "onReceivedSubframeLoadError errorCode: " + errorCode + ", description: " + description
                + ", failingUrl: " + failingUrl);
        // Only -10 is acted on, by passing the failing subframe URL to the delegate; other
        // subframe errors are only logged.
        switch (errorCode) {
            case -10:
                if (mDelegate != null) {
                    mDelegate.onReceiveIntentUri(failingUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedSslError(final XWalkView view, final ValueCallback<Boolean> callback, final SslError error) {
        LogUtils.i(TAG, "onReceivedSslError: " + error.toString());
        // Every SSL error loads the SSL error page and records it in mErrorPage, so a later load
        // failure of that page takes the superclass path in onReceivedLoadError.
        String urlPath = ERROR_PAGE_BASE_URL + "webkit-ssl-error.html";
        mErrorPage = urlPath;
        mXBaseView.setRefreshUrlForLoadFailed(error.getUrl());
        view.load(urlPath, null);

        for (int i  =0; i < mObserverList.size(); ++i){
            mObserverList.get(i).onReceivedSslError(view, callback, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final XWalkView view, final String url) {
        // Observers hear about every URL before any decision, including URLs consumed below.
        for (int i  =0; i < mObserverList.size(); ++i){
            mObserverList.get(i).shouldOverrideUrlLoading(view, url);
        }

        // Intent URIs are consumed (true) even when no delegate is set.
        if (isIntentUri(url)) {
            if (mDelegate != null) {
                mDelegate.onReceiveIntentUri(url);
            }
            return true;
        }

        for(String scheme : LEGAL_URL_SCHEME) {
            if (url.startsWith(scheme)) {
                LogUtils.i(TAG, "shouldOverrideUrlLoading false:" + url);
                return false;
            }
        }
        LogUtils.i(TAG, "shouldOverrideUrlLoading true:" + url);
        return true;
    }

    public static boolean isErrorPageUrl(String url){
        // Null or empty input returns false.
        if(!TextUtils.isEmpty(url)){
            return url.startsWith(ERROR_PAGE_BASE_URL);
        }else{
            return false;
        }
    }

    /**
     * Sleeps 100 ms off the calling thread, then posts message 0 to mHandler; the finally block
     * posts even if the sleep is interrupted.
     */
    public void tryToLoadURL() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtils.i(TAG, "[dbg]TryToLoadURL start");
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it runs on
     * the Looper of the thread that constructs this client, and the reload happens there, not on
     * the sleeping thread; a null URL skips the reload.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String url = mXBaseView.getUrl();
            LogUtils.i(TAG, "[dbg]handleMessage: " + url);
            super.handleMessage(msg);
            if (url != null) {
                mXBaseView.load(mXBaseView.getUrl(), null);
            }
        }

    };

    private boolean isIntentUri(String url) {
        return url.startsWith(INTENT_URI_PREFIX);
    }
}
