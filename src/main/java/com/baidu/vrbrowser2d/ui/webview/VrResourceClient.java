/*
 * Routes page-loading callbacks from the XWalk web view to registered ResourceObserver listeners.
 * It also turns main-frame load errors into bundled error pages under the asset errorpages folder.
 * The failedUrl field remembers the error page just loaded, so that page's own failure goes to the
 * base class instead of looping. Error code -1 can instead trigger a delayed reload of the current
 * URL, using a reload flag on the shared XBaseView that VrUiClient arms when a page starts. URL
 * overrides send intent: URLs to an optional UrlInterceptor and block unknown schemes.
 */
package com.baidu.vrbrowser2d.ui.webview;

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

public class VrResourceClient extends XBaseResourceClient {
    private static final String TAG = "XBaseVrResourceClient";
    private ArrayList<ResourceObserver> observers;
    private UrlInterceptor urlInterceptor;
    private XBaseView view;
    /**
     * URL of the last error page this client loaded. A load error whose failing URL equals it is
     * treated as that error page failing, and the field is then cleared.
     */
    private String failedUrl;
    private static final String[] KNOWN_SCHEMES = {"about", "blob", "content", "data", "file",
            "filesystem", "ftp", "gopher", "http", "https", "javascript", "mailto", "ws", "wss"};
    private static final String INTENT_SCHEME_PREFIX = "intent:";
    private static final String ERROR_PAGE_PREFIX = "file:///android_asset/errorpages/";
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this client. The reload therefore runs there, not on the sleeping worker thread
     * started by scheduleReload.
     */
    private Handler reloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            String strCurrentURL = view.getUrl();
            LogUtils.i(TAG, "[dev]handleMessage: " + strCurrentURL);
            super.handleMessage(msg);
            if (strCurrentURL != null) {
                view.load(view.getUrl(), null);
            }
        }
    };

    /**
     * Each callback is forwarded to every observer in the order it was added. An observer added
     * twice is called twice, and removeObserver drops only the first match.
     */
    public interface ResourceObserver {
        void onLoadError(XWalkView view, int errorCode, String description, String failingUrl);

        void onFrameLoadFinished(XWalkView view, long frameId, String url, boolean isMainFrame);

        void onSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error);

        void onHistoryUpdated(XWalkView view, String url, boolean isReload);

        void onProgress(int progressInPercent);
    }

    /**
     * Receives intent: URLs from shouldOverrideUrlLoading and the URLs of subframes that fail with
     * -10; both callers ignore the boolean result.
     */
    public interface UrlInterceptor {
        boolean handleIntentUrl(String url);
    }

    public VrResourceClient(XBaseView v) {
        super(v);
        view = v;
        failedUrl = "";
        urlInterceptor = null;
        observers = new ArrayList<>();
    }

    public void addObserver(ResourceObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ResourceObserver observer) {
        observers.remove(observer);
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String url, boolean isMainFrame) {
        LogUtils.i(TAG, "onDidFinishLoad");
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onFrameLoadFinished(view, frameId, url, isMainFrame);
        }
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description,
            String failingUrl) {
        String strError;
        LogUtils.i(TAG, "failingUrl: " + failingUrl);

        String currentUrl = view.getUrl();
        LogUtils.i(TAG, "CurrentURL: " + currentUrl);

        // The error page just loaded has failed as well: clear the marker and let the base class
        // handle it. Observers are not notified on this path.
        if (failingUrl.equals(failedUrl)) {
            LogUtils.i(TAG, "onReceivedLoadError:" + description);
            failedUrl = "";
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
            return;
        } else {
            strError = errorCode + "-" + failingUrl;
            String failingPageUrl = ERROR_PAGE_PREFIX;
            switch (errorCode)
            {
                // With the view's reload flag set, a -1 error schedules a reload of the current
                // URL after about 100 ms. It clears the flag, so the next -1 shows an error page,
                // and returns without loading an error page or notifying observers.
                case -1:
                    LogUtils.i(TAG, "onReceivedLoadError1:" + strError);
                    if (this.view.getIfReload()) // 通知特殊加载的地址重新载入
                    {
                        scheduleReload();
                        this.view.setIfReload(false);
                        return;
                    }
                // A -1 without the reload flag falls through to here, as does every code not
                // listed, and gets the generic connection-error page; e.g. -6 maps to
                // webkit-connection-fail.html while -3 maps to webkit-connection-error.html.
                default:
                    failingPageUrl = failingPageUrl + "webkit-connection-error.html";
                    break;
                case -2:
                case -6:
                    failingPageUrl = failingPageUrl + "webkit-connection-fail.html";
                    break;
                case -9:
                    failingPageUrl = failingPageUrl + "webkit-redirect-loop.html";
                    break;
                case -10:
                    failingPageUrl = failingPageUrl + "webkit-access-denied.html";
                    break;
                case -11:
                    failingPageUrl = failingPageUrl + "webkit-ssl-error.html";
                    break;
                case -14:
                    failingPageUrl = failingPageUrl + "webkit-404.html";
                    break;
            }
            LogUtils.i(TAG, "onReceivedLoadError: " + strError);

            // Remember the error page so its own failure is caught above, and store the original
            // failing URL on the view for a later refresh, before loading the error page into the
            // reporting view.
            failedUrl = failingPageUrl;
            this.view.setRefreshUrlForLoadFailed(failingUrl);
            view.load(failingPageUrl, null);
        }

        // Reached only after an error page was loaded, so observers see the original failing URL
        // and code.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onLoadError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSubframeLoadError(XWalkView view, int errorCode, String description,
            String failingUrl) {
        LogUtils.i(TAG,
                "onReceivedSubframeLoadError errorCode: " + errorCode + ", description: "
                        + description + ", failingUrl: " + failingUrl);
        // Only -10 is acted on: the failing subframe URL goes to the interceptor when one is set.
        // Other subframe errors are only logged.
        switch (errorCode) {
            case -10:
                if (urlInterceptor != null) {
                    urlInterceptor.handleIntentUrl(failingUrl);
                }
                break;
        }
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        LogUtils.i(TAG, "onReceivedSslError: " + error.toString());
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onSslError(view, callback, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {

        // An intent: URL is consumed here only when an interceptor is set. Without one it falls to
        // the scheme check below, matches no known scheme and is blocked there.
        if (isIntentUrl(url) && urlInterceptor != null) {
            urlInterceptor.handleIntentUrl(url);
            return true;
        }

        boolean knownScheme = false;
        for (String scheme : KNOWN_SCHEMES) {
            if (url.startsWith(scheme)) {
                knownScheme = true;
                break;
            }
        }
        if (!knownScheme) {
            LogUtils.i(TAG, "shouldOverrideUrlLoading true:" + url);
            return true;
        } else {
            LogUtils.i(TAG, "shouldOverrideUrlLoading false:" + url);
        }

        return false;
    }

    /**
     * Null or empty input gives false; otherwise the result is true only for URLs under the
     * bundled error-page folder.
     */
    public static boolean isErrorPageUrl(String strUrl) {
        return !TextUtils.isEmpty(strUrl) ? strUrl.startsWith(ERROR_PAGE_PREFIX) : false;
    }

    public void scheduleReload()
    {
        // The sleep runs on a new thread so the calling thread is not held up. Sending the message
        // from finally means the reload still happens if the sleep is interrupted.
        new Thread(new Runnable() {
            public void run() {
                try {
                    LogUtils.i(TAG, "[dev]TryToLoadURL start");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    reloadHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private boolean isIntentUrl(String url) {
        return url.startsWith(INTENT_SCHEME_PREFIX);
    }

    @Override
    public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onHistoryUpdated(view, url, isReload);
        }
    }

    @Override
    public void onProgressChanged(XWalkView view, int progressInPercent) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onProgress(progressInPercent);
        }
    }
}
