/*
 * Each load, reload, history move and script run is posted to the main looper, where navigate
 * fetches the page, builds a fresh Rhino scope holding the registered interface objects, runs the
 * inline scripts and reports to the UI and resource clients; onDestroy drops the pending posts and
 * the scope, so later posts and scripts do nothing.
 */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.chromium.content.browser.input.AdapterInputConnection;
import org.chromium.content.browser.input.XBaseImeAdapter;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * Stand-in for the Crosswalk ("XBase" fork) web view. It is no renderer: it draws nothing, lays
 * nothing out and plays no media. It fetches the page text (file:, file:///android_asset/,
 * http(s):, data:, content:), reads its title, runs the page's inline scripts, the "javascript:"
 * URLs and the scripts given to evaluateJavascript in Rhino, where each object given to
 * addJavascriptInterface answers under its name (its @JavascriptInterface methods only), keeps the
 * back/forward history and the cookies, and calls its UI and resource clients back on the main
 * looper in a browser's order. The page is the only frame, with the id 1; external scripts are not
 * loaded.
 */
public class XWalkView extends FrameLayout {
    private static final String TAG = "XWalkView";

    public static final int RELOAD_NORMAL = 0;
    public static final int RELOAD_IGNORE_CACHE = 1;

    private static final long MAIN_FRAME_ID = 1;
    private static final String JAVASCRIPT_SCHEME = "javascript:";
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory(this);
    private final Map<String, Object> mJavascriptInterfaces = new LinkedHashMap<String, Object>();
    private final XWalkViewBridge mBridge = new XWalkViewBridge();
    private final XBaseImeAdapter mImeAdapter = new XBaseImeAdapter();
    private XWalkUIClient mUIClient = new XWalkUIClient(this);
    private XWalkResourceClient mResourceClient = new XWalkResourceClient(this);
    private String mUserAgent = "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE + ") XWalkView";
    private String mUrl;
    private String mTitle;
    private Scriptable mPageScope;
    private boolean mDestroyed;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * canvas and video are where the fork draws the page and a fullscreen video; the stand-in
     * draws into neither.
     */
    public XWalkView(Context context, SurfaceTexture canvas, SurfaceTexture video) {
        super(context);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Loads url, or shows content as the page of url when content is given. A "javascript:" URL
     * runs in the current page instead.
     */
    public void load(final String url, final String content) {
        if (content == null && url != null && url.startsWith(JAVASCRIPT_SCHEME)) {
            final String script = url.substring(JAVASCRIPT_SCHEME.length());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluate(script, null);
                }
            });
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                navigate(url, content, true, false);
            }
        });
    }

    /**
     * mode is ignored in this stub, so RELOAD_IGNORE_CACHE refetches just as RELOAD_NORMAL does,
     * unlike Crosswalk, which bypasses the cache for RELOAD_IGNORE_CACHE.
     */
    public void reload(int mode) {
        final String url = mUrl;
        if (url != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    navigate(url, null, false, true);
                }
            });
        }
    }

    void loadFromHistory(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                navigate(url, null, false, false);
            }
        });
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    /**
     * The object answers in pages loaded from now on, as in a browser.
     */
    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    /**
     * The callback gets the result as JSON text, "null" when there is none or the script fails.
     */
    public void evaluateJavascript(final String script, final ValueCallback<String> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluate(script, callback);
            }
        });
    }

    public void evaluateJavascriptInFrame(long frameId, String script, final ValueCallback<String> callback) {
        if (frameId == MAIN_FRAME_ID) {
            evaluateJavascript(script, callback);
        } else {
            Log.w(TAG, "no frame " + frameId + " in " + mUrl);
            if (callback != null) {
                callback.onReceiveValue(null);
            }
        }
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    /**
     * No media plays, so the video client is never called back.
     */
    public void setVideoClient(XWalkVideoClient client) {
    }

    public void setImeClient(XBaseImeClient client) {
        mImeAdapter.setInputConnection(new AdapterInputConnection(this));
        mImeAdapter.setDelegate(client);
    }

    public void setUserAgentString(String userAgent) {
        mUserAgent = userAgent;
    }

    public void appendUserAgentString(String userAgent) {
        mUserAgent = mUserAgent + " " + userAgent;
    }

    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        mPageScope = null;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Pages cannot enter fullscreen in the stand-in.
     */
    public boolean hasEnteredFullscreen() {
        return false;
    }

    public void leaveFullscreen() {
    }

    /**
     * Does nothing in this stub, unlike Crosswalk, which zooms the page by factor.
     */
    public void zoomBy(float factor) {
    }

    /**
     * Moves the view's scroll position by whole pixels.
     */
    public void scrollBy(float x, float y) {
        scrollBy(Math.round(x), Math.round(y));
    }

    public boolean canScrollUp() {
        return getScrollY() > 0;
    }

    /**
     * Nothing is laid out, so there is no page bottom to scroll towards.
     */
    public boolean canScrollDown(int viewHeight) {
        return false;
    }

    public void enableRedispatchKeyEvent(boolean enable) {
    }

    public void enableRedispatchTouchEvent(boolean enable) {
    }

    public void enableSoftKeyboard(boolean enable) {
    }

    public void setRedispatchTouchEvent(boolean enable) {
    }

    public void startVideo() {
    }

    public void pauseVideo() {
    }

    public void seekVideoTo(int msec) {
    }

    public void setVideoVolume(double volume) {
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getVideoCurrentPosition() {
        return 0;
    }

    public boolean isVideoPlaying() {
        return false;
    }

    public void onEnterFullscreenVideo() {
    }

    public void onExitFullscreenVideo() {
    }

    private XWalkViewBridge getBridge() {
        return mBridge;
    }

    /**
     * A failed fetch still makes url the view's URL, as a browser's error page does, but adds no
     * history entry.
     */
    private void navigate(String url, String content, boolean newEntry, boolean isReload) {
        if (mDestroyed || (content == null && mResourceClient.shouldOverrideUrlLoading(this, url))) {
            return;
        }
        mUIClient.onPageLoadStarted(this, url);
        String page;
        try {
            page = content != null ? content : fetch(url);
        } catch (LoadError e) {
            mUrl = url;
            mResourceClient.onReceivedLoadError(this, e.mCode, e.getMessage(), url);
            mUIClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FAILED);
            return;
        }
        mUrl = url;
        if (newEntry) {
            mHistory.add(url);
        }
        newPageScope();
        mUIClient.onUrlChanged(this, url);
        mResourceClient.doUpdateVisitedHistory(this, url, isReload);
        mResourceClient.onDocumentAvailableInMainFrame(this);
        Matcher title = TITLE.matcher(page);
        mTitle = title.find() ? Html.fromHtml(title.group(1)).toString().trim() : url;
        mUIClient.onTitleReceived(this, mTitle);
        Matcher script = SCRIPT.matcher(page);
        while (script.find()) {
            if (!script.group(1).contains("src=")) {
                evaluate(script.group(2), null);
            }
        }
        mResourceClient.onDocumentLoadedInFrame(this, MAIN_FRAME_ID);
        mResourceClient.onDidFinishLoad(this, MAIN_FRAME_ID, url, true);
        mResourceClient.onProgressChanged(this, 100);
        mUIClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
    }

    private void newPageScope() {
        org.mozilla.javascript.Context cx = enterScriptContext();
        try {
            ScriptableObject scope = cx.initStandardObjects();
            scope.put("window", scope, scope);
            for (Map.Entry<String, Object> entry : mJavascriptInterfaces.entrySet()) {
                Scriptable object = cx.newObject(scope);
                for (Method method : entry.getValue().getClass().getMethods()) {
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        BaseFunction function = new JavaMethods(entry.getValue(), method.getName());
                        ScriptRuntime.setFunctionProtoAndParent(function, scope);
                        object.put(method.getName(), object, function);
                    }
                }
                scope.put(entry.getKey(), scope, object);
            }
            mPageScope = scope;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private void evaluate(String script, ValueCallback<String> callback) {
        String result = "null";
        if (mPageScope != null && mBridge.getSettings().getJavaScriptEnabled()) {
            org.mozilla.javascript.Context cx = enterScriptContext();
            try {
                Object value = cx.evaluateString(mPageScope, script, String.valueOf(mUrl), 1, null);
                Object json = NativeJSON.stringify(cx, mPageScope, value, null, null);
                if (json instanceof String) {
                    result = (String) json;
                }
            } catch (RhinoException e) {
                Log.w(TAG, "Uncaught " + e.details() + " in " + mUrl);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }

    private static org.mozilla.javascript.Context enterScriptContext() {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        // Interpreted, so no classes are generated at run time.
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private String fetch(String url) throws LoadError {
        try {
            InputStream in;
            if (url.startsWith(ASSET_PREFIX)) {
                in = getContext().getAssets().open(url.substring(ASSET_PREFIX.length()));
            } else if (url.startsWith("file:")) {
                in = new FileInputStream(new File(URI.create(url)));
            } else if (url.startsWith("content:")) {
                in = getContext().getContentResolver().openInputStream(Uri.parse(url));
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                in = openHttp(url);
            } else if (url.startsWith("data:")) {
                int comma = url.indexOf(',');
                String payload = url.substring(comma + 1);
                return url.substring(0, comma).endsWith(";base64")
                        ? new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8") : Uri.decode(payload);
            } else if (url.equals("about:blank")) {
                return "";
            } else {
                throw new LoadError(WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            throw new LoadError(WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND");
        } catch (UnknownHostException e) {
            throw new LoadError(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED");
        } catch (ConnectException e) {
            throw new LoadError(WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED");
        } catch (SocketTimeoutException e) {
            throw new LoadError(WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT");
        } catch (SSLException e) {
            throw new LoadError(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "net::ERR_SSL_PROTOCOL_ERROR");
        } catch (IOException | RuntimeException e) {
            throw new LoadError(WebViewClient.ERROR_UNKNOWN, "net::ERR_FAILED");
        }
    }

    /**
     * Sends the user agent and the host's cookies, keeps the cookies the server sets, and reads
     * the body of an error status like a page.
     */
    private InputStream openHttp(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        XWalkCookieManager cookieManager = new XWalkCookieManager();
        connection.setRequestProperty("User-Agent", mUserAgent);
        String cookie = cookieManager.getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        int status = connection.getResponseCode();
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String setCookie : setCookies) {
                cookieManager.setCookie(url, setCookie);
            }
        }
        return status >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    private static final class LoadError extends Exception {
        final int mCode;

        LoadError(int code, String description) {
            super(description);
            mCode = code;
        }
    }

    /**
     * The @JavascriptInterface methods of one name on a Java object, picked by the number of
     * arguments the script passes.
     */
    private static final class JavaMethods extends BaseFunction {
        private final Object mTarget;
        private final String mName;

        JavaMethods(Object target, String name) {
            mTarget = target;
            mName = name;
        }

        @Override
        public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            for (Method method : mTarget.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(mName) && types.length == args.length
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] javaArgs = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        javaArgs[i] = org.mozilla.javascript.Context.jsToJava(args[i], types[i]);
                    }
                    try {
                        method.setAccessible(true);
                        return org.mozilla.javascript.Context.javaToJS(method.invoke(mTarget, javaArgs), scope);
                    } catch (InvocationTargetException e) {
                        throw new WrappedException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new WrappedException(e);
                    }
                }
            }
            throw ScriptRuntime.typeError(mName + " takes no " + args.length + " arguments");
        }
    }
}
