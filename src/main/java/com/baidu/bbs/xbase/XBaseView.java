package com.baidu.bbs.xbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

/**
 * The basic View for XBase
 *
 */
public class XBaseView extends XWalkView{
    private static final String TAG = "XBaseView";
    /**
     * Only stored and returned here; callers set and read it.
     */
    private boolean mbIfReload = false;
    /**
     * When non-null, refresh loads this URL instead of reloading the current page.
     */
    private String mRefreshUrlForLoadFailed;

    /**
     * 
     * @param context The Context
     * @param attrs The AttributeSet
     */
    public XBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor and the SurfaceTexture one log the banner; the single-argument
        // constructor logs nothing.
        Log.i(TAG, "                     #      #  # # # #      #      # # # #  # # # #\n"
                + "                      #   #    #     #     # #     #        #\n"
                + "                        #      # # #      #   #    # # # #  # # # #\n"
                + "                      #   #    #     #   # # # #         #  #\n"
                + "                    #       #  # # # #  #       #  # # # #  # # # #");
    }

    /**
     *
     * @param context The Context
     */
    public XBaseView(Context context) {
        super(context, (AttributeSet)null);
    }
    
    /**
     *
     * @param context The app context
     * @param canvas SurfaceTexture to the webview content.
     * @param video SurfaceTexture to the webview fullscreen video.
     */
    public XBaseView(Context context, SurfaceTexture canvas, SurfaceTexture video) {
        super(context, canvas, video);
        Log.i(TAG, "                     #      #  # # # #      #      # # # #  # # # #\n"
                + "                      #   #    #     #     # #     #        #\n"
                + "                        #      # # #      #   #    # # # #  # # # #\n"
                + "                      #   #    #     #   # # # #         #  #\n"
                + "                    #       #  # # # #  #       #  # # # #  # # # #");
    }

    /**
     * Control the debugging of remote browser.
     *
     * @param enabled Boolean indicates whether to enable remote debugging.
     */
    public void setRemoteDebugging(boolean enabled) {
        // Static preference, so the setting is not tied to this instance.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, enabled);
    }

    /**
     * Gets whether this XBaseView has a back history item.
     *
     * @return true if this view has a back history item.
     */
    public boolean canGoBack() {
        XWalkNavigationHistory history = getNavigationHistory();
        return history.canGoBack();
    }

    /**
     * Leaves fullscreen if entered, otherwise goes back in the history of this view.
     */
    public void goBack() {
        // Back leaves fullscreen first; history moves only outside fullscreen, and with no back
        // entry nothing happens.
        if (hasEnteredFullscreen()) {
            leaveFullscreen();
        } else if (canGoBack()) {
            getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        }
    }

    /**
     * Gets whether this XBaseView has a forward history item.
     *
     * @return true if this XBaseView has a forward history item
     */
    public boolean canGoForward() {
        XWalkNavigationHistory history = getNavigationHistory();
        return history.canGoForward();
    }

    /**
     * Goes forward in the history of this view.
     */
    public void goForward() {
        getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
    }

    /**
     * Reloads the current URL, or loads the URL set for a failed load.
     */
    public void refresh() {
        // The failed-load URL takes priority. It is not cleared here, so every later refresh loads
        // it until it is set back to null.
        String refreshUrl = getRefreshUrlForLoadFailed();
        LogUtils.i(TAG, "[func:refresh] refreshUrlForLoadFailed: " + refreshUrl);
        if (refreshUrl == null) {
            // Reload bypasses the cache.
            reload(RELOAD_IGNORE_CACHE);
        } else {
            load(refreshUrl, null);
        }
    }

    public void setRefreshUrlForLoadFailed(String url){
        this.mRefreshUrlForLoadFailed = url;
    }

    public String getRefreshUrlForLoadFailed(){
        return this.mRefreshUrlForLoadFailed;
    }

    public void setIfReload(boolean value){
        this.mbIfReload = value;
    }

    public boolean getIfReload(){
        return this.mbIfReload;
    }

    /**
     * Get the version from the "XBaseVersion" meta-data of the application.
     */
    public static String getVersion(Context context) {
        // Stays empty only when the package lookup fails; a missing XBaseVersion key makes
        // getString return null.
        String version = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = appInfo.metaData != null ? appInfo.metaData.getString("XBaseVersion") : null;
            LogUtils.i(TAG, "getVersion " + version);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.i(TAG, "getVersion error " + e.toString());
        }
        return version;
    }

}
