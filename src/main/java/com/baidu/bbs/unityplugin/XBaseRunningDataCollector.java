/*
 * Of all the UI and resource callbacks it receives, only onDocumentLoadedInFrame acts; every other
 * one is empty. The open visit is the pair mVisitUrl and mVisitStartMillis, read and written only
 * under the object's lock, so callbacks and getLastPageDwellTime can come from different threads.
 * getLastPageDwellTime closes the visit and returns its report instead of sending it, so the next
 * main-frame load starts a new visit without sending anything for the one already returned.
 */
package com.baidu.bbs.unityplugin;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.google.gson.JsonObject;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Times each visit of the view: a visit starts when a document loads in the main frame (id 1) and
 * ends with the next one, and then its dwell time is reported through the DataReportorInterface
 * as {"type":"pageDwellTime","url":"...","pageDwellTime":seconds}.
 */
public class XBaseRunningDataCollector implements XBaseUIClient.XBaseUIClientObserver,
        XBaseResourceClient.XBaseResourceClientObserver {
    private static final String TAG = "XBaseRunningDataCollector";
    /**
     * Loads with any other frame id, such as sub-frames, are ignored.
     */
    private static final long MAIN_FRAME_ID = 1;

    private final DataReportorInterface mDataReportor;
    private String mVisitUrl;
    /**
     * Only meaningful while mVisitUrl is non-null.
     */
    private long mVisitStartMillis;

    public XBaseRunningDataCollector(DataReportorInterface dataReportor) {
        mDataReportor = dataReportor;
    }

    /**
     * Ends the current visit and returns its report, or null when no visit is open.
     */
    public synchronized String getLastPageDwellTime() {
        String report = endVisit();
        LogUtils.i(TAG, "getLastPageDwellTime " + report);
        return report;
    }

    /**
     * The lock is re-entrant, so callers that already hold it can call this.
     */
    private synchronized String endVisit() {
        if (mVisitUrl == null) {
            return null;
        }
        JsonObject report = new JsonObject();
        report.addProperty("type", "pageDwellTime");
        report.addProperty("url", mVisitUrl);
        // Whole seconds, truncated: a visit starting at 10000 ms and ending at 22500 ms gives
        // 12500 / 1000 = 12.
        report.addProperty("pageDwellTime", (int) ((System.currentTimeMillis() - mVisitStartMillis) / 1000));
        // Clearing the URL closes the visit, so each visit is reported at most once.
        mVisitUrl = null;
        return report.toString();
    }

    @Override
    public synchronized void onDocumentLoadedInFrame(XWalkView view, long frameId) {
        // An error page neither ends the open visit nor starts a new one.
        if (frameId == MAIN_FRAME_ID && !XBaseResourceClient.isErrorPageUrl(view.getUrl())) {
            String report = endVisit();
            if (report != null) {
                mDataReportor.report(report);
            }
            mVisitUrl = view.getUrl();
            mVisitStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * This callback and the ones below are empty; they exist only because the observer interfaces
     * declare them.
     */
    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
    }

    @Override
    public void onIconReceived(String url) {
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String url, boolean isMainFrame) {
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView view, String url) {
    }
}
