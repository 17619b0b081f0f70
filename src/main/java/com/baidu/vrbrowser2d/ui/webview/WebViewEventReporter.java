/*
 * Turns web view callbacks into report events posted on the default EventBus. A single PageVisit
 * record is closed, reported and reopened whenever a main frame finishes loading, so each Visit
 * event spans one main-frame finish to the next; reportVisit closes the record on demand without
 * reopening it. Load and SSL errors post a LoadError at once and mark the open record so its Visit
 * is not sent. Title changes update the open record, and each stopped load posts a PageLoaded.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.vrbrowser.report.events.WebPageEvent;

import org.greenrobot.eventbus.EventBus;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Event reporter for the web view.
 */
public class WebViewEventReporter implements VrResourceClient.ResourceObserver, VrUiClient.UiObserver {

    private static final String TAG = "WebViewEventReporter";

    private enum VistState {
        STATE_VISITING,
        STATE_NONE
    }

    private class PageVisit {
        /**
         * firstVisit turns false at the first startVisit and reset does not restore it, so only a
         * record never started is kept from reporting.
         */
        private boolean firstVisit = true;
        private boolean errorOccurred = false;
        private String title = null;
        private String url = null;
        private VistState state = VistState.STATE_NONE;
        private long startTime = 0;
        private float dwellTime = 0;

        public void startVisit(String visitUrl) {
            if (firstVisit) {
                firstVisit = false;
            }

            this.state = VistState.STATE_VISITING;
            this.url = visitUrl;
            this.startTime = System.currentTimeMillis();
        }

        public void endVisit() {
            this.state = VistState.STATE_NONE;
            // The milliseconds are divided as longs before the cast, so dwell time is whole
            // seconds: 2750 ms gives 2.0.
            this.dwellTime = (float) ((System.currentTimeMillis() - startTime) / 1000) * 1f;
        }

        /**
         * Clears everything except firstVisit; the title becomes an empty string, which
         * onTitleChanged may fill before the next report.
         */
        public void reset() {
            this.url = null;
            this.title = "";
            this.state = VistState.STATE_NONE;
            this.errorOccurred = false;
            this.startTime = 0;
            this.dwellTime = 0;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public float getDwellTime() {
            return dwellTime;
        }

        /**
         * True only after a visit has started and no error has been marked since the last reset.
         */
        public boolean shouldReport() {
            return !errorOccurred && !firstVisit;
        }

        public void markError() {
            errorOccurred = true;
        }
    }

    /**
     * Maps web view load error codes to the codes sent in LoadError events; any unlisted code
     * falls back to 5, the same as -6.
     */
    private int toReportErrorCode(int loadErrorCode) {
        switch (loadErrorCode) {
            case -11:
                return 1;
            case -10:
                return 6;
            case -9:
                return 3;
            case -6:
                return 5;
            case -2:
                return 7;
            case -1:
                return 4;
            default:
                // Other errors
                return 5;
        }
    }

    private PageVisit visit;

    WebViewEventReporter() {
        visit = new PageVisit();
    }

    public void onPageStarted() {

    }

    /**
     * Closes and reports the record without resetting it, so URL, title and start time remain and
     * the next main-frame finish recomputes dwell time from the same start.
     */
    public void reportVisit() {
        visit.endVisit();

        if (visit.shouldReport()) {
            EventBus.getDefault().post(new WebPageEvent.Visit(visit.getUrl(), visit.getTitle(), visit.getDwellTime()));
            LogUtils.i(TAG, "visit url:" + visit.getUrl() + ";DwellTime:" + visit.getDwellTime());
        }
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        // Sent for every stopped load whatever its status, using the view's URL rather than the
        // url argument.
        EventBus.getDefault().post(new WebPageEvent.PageLoaded(view.getUrl(), view.getTitle()));
    }

    @Override
    public void onTitleChanged(XWalkView view, String title) {
        visit.setTitle(title);
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
    }

    @Override
    public void onIconChanged(String iconUrl) {
    }

    @Override
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    @Override
    public void onFrameLoadFinished(XWalkView view, long frameID, String url,
                                    boolean isMainFrame) {
        // Subframe finishes are ignored, so only main-frame loads split visits.
        if (isMainFrame) {
            visit.endVisit();

            if (visit.shouldReport()) {
                EventBus.getDefault().post(new WebPageEvent.Visit(visit.getUrl(), visit.getTitle(), visit.getDwellTime()));
                LogUtils.i(TAG, "visit url:" + visit.getUrl() + ";DwellTime:" + visit.getDwellTime());
            }

            // reset for a new visit
            visit.reset();

            // The new record starts timing at this finish and runs until the next main-frame
            // finish or reportVisit.
            visit.startVisit(url);
        }
    }

    @Override
    public void onSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        // Reported at once as code 1, the mapping of -11, with the open record's title.
        visit.markError();

        // Note: For SSL error, we treat it as failed, not pass.
        String url = error.getUrl();
        EventBus.getDefault().post(new WebPageEvent.LoadError(url, visit.getTitle(),
                toReportErrorCode(-11)));
    }

    @Override
    public void onLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        visit.markError();

        EventBus.getDefault().post(new WebPageEvent.LoadError(failingUrl, visit.getTitle(),
                toReportErrorCode(errorCode)));
    }

    @Override
    public void onHistoryUpdated(XWalkView view, String url, boolean isReload) {
    }

    @Override
    public void onProgress(int progressInPercent) {
    }



}
