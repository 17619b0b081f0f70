package org.xwalk.core;

import android.graphics.Rect;
import android.os.Message;

/**
 * Stand-in for the Crosswalk web engine's UI client: XWalkView calls these back on the main looper
 * while a page loads. The defaults do nothing.
 */
public class XWalkUIClient {

    public enum LoadStatus {
        FINISHED, FAILED, CANCELLED
    }

    /**
     * The ordinal is sent to Unity, so the order stays.
     */
    public enum JavascriptMessageType {
        JAVASCRIPT_ALERT, JAVASCRIPT_CONFIRM, JAVASCRIPT_PROMPT, JAVASCRIPT_BEFOREUNLOAD
    }

    private final XWalkView mView;

    public XWalkUIClient(XWalkView view) {
        mView = view;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onTitleReceived(XWalkView view, String title) {
    }

    public void onUrlChanged(XWalkView view, String url) {
    }

    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    /**
     * Returning false lets the engine show its own dialog. Pages in the stand-in raise no dialogs.
     */
    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url,
            String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }

    public boolean shouldOverrideShowSelectPopupDropdown(XWalkView view, Rect bounds, String[] items,
            int[] enabled, int[] defaultSelectedIndices, XBaseSelectPopupResult result) {
        return false;
    }

    public boolean shouldOverrideShowSelectPopupDialog(XWalkView view, Rect bounds, String[] items,
            int[] enabled, boolean multiple, int[] defaultSelectedIndices, XBaseSelectPopupResult result) {
        return false;
    }

    public boolean isFullscreen() {
        return mView != null && mView.hasEnteredFullscreen();
    }
}
