/*
 * Forwards web view page, title, fullscreen, video and load-error events to the Unity side as
 * UnityMessage objects sent over Channel, each tagged with the route id given at construction. It
 * also times how long each document stays loaded. An inner session starts when frame 1 finishes
 * loading a document. That visit is ended and reported to XBaseReporter and over Channel when the
 * next such document loads or when end() is called, or it is returned as JSON by
 * getLastPageDwellTime(). Navigation events are passed on to an optional Delegate, and all
 * handlers share the one session, so the end-report-reset order in each path decides which visit a
 * dwell time belongs to.
 */
package com.baidu.bbs.unityplugin.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.unityplugin.ipc.UnityMessage;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseReporter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * is a proxy class, It receives different notifications which delegate by Web and forward these notifications to different listener(like UnityPlayer).
 * Used in forwarding events to controller via fixed route id.
 *
 */
public class WebStateNotificationCenter implements XBaseVrResourceClient.Observer, XBaseVrUIClient.Observer,
                                                   XBaseVrVideoClient.Observer {
    private static final String TAG = "WebStateNotificationCenter";

    /**
     * Set only in the constructor and attached to every message this class sends.
     */
    private int mRouteId;
    /**
     * Single visit session shared by nextNavigateSession(), end() and getLastPageDwellTime(); each
     * of them ends it before reading it and resets it afterwards.
     */
    private PageVisitSession mSession;
    /**
     * Optional; both delegate callbacks are skipped while it is null, so navigation notifications
     * that arrive before setDelegate() are dropped.
     */
    private Delegate mDelegate;

    public WebStateNotificationCenter(final int routeId) {
        mRouteId = routeId;
        mDelegate = null;
        mSession = new PageVisitSession();
    }

    /**
     * a deletate procol to receive some notifications which is caused by web-page dom or webkit.
     */
    public static interface Delegate {
        /**
         * Navigation will be stared.
         *
         * @param targetURL target url of the navigation.
         */
        void onBeforeNavigate(String targetURL);

        /**
         * Navigating the target URL was started.
         *
         * @param targetURL target url of the navigation.
         */
        void onStartNavigate(String targetURL);
    }

    private enum VistState {
        STATE_VISITING, STATE_NONE
    }

    /**
     * calculate the dwell time of VR webpage page.
     */
    private class PageVisitSession {
        private boolean mIsFirstVisitPage;
        private String mTitle;
        private String mMainFrameUrl;
        private VistState mVisitState;
        /**
         * Wall-clock start time in milliseconds; 0 means no visit is open, which both end() and
         * shouldReportTimeOnPage() rely on.
         */
        private long mVisitPageTimestamp;

        /**
         * Whole seconds computed by the last end(); stays 0 when no visit was open.
         */
        private int mPageDwellTime;

        public PageVisitSession() {
            mIsFirstVisitPage = true;
            mTitle = null;
            mMainFrameUrl = null;
            mVisitState = VistState.STATE_NONE;
            mVisitPageTimestamp = 0;

            mPageDwellTime = 0;
        }

        public void start(String startUrl) {
            // This flag only ever goes from true to false; reset() does not restore it. After the
            // first start(), each end() reports until reset() clears the visit.
            if (mIsFirstVisitPage) {
                // if is first page, flag will be false.
                mIsFirstVisitPage = false;
            }

            mVisitState = VistState.STATE_VISITING;
            mMainFrameUrl = startUrl;
            // Storing a nonzero timestamp is what makes shouldReportTimeOnPage() true for this
            // visit.
            mVisitPageTimestamp = System.currentTimeMillis();
        }

        public void end() {
            // end() only computes the duration and leaves the URL and timestamp in place, so
            // callers can still read and report the visit before reset(); integer division
            // truncates, e.g. 2999 ms elapsed gives 2 seconds.
            mVisitState = VistState.STATE_NONE;

            // Millionsecond to second.
            mPageDwellTime = mVisitPageTimestamp == 0 ? 0
                    : (int) ((System.currentTimeMillis() - mVisitPageTimestamp) / 1000);
        }

        /**
         * After this the next end() computes 0 and nothing is reported until start() runs again;
         * mTitle and mIsFirstVisitPage are left as they are.
         */
        public void reset() {
            mMainFrameUrl = null;
            mVisitState = VistState.STATE_NONE;
            mVisitPageTimestamp = 0;

            mPageDwellTime = 0;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getVisitUrl() {
            return mMainFrameUrl;
        }

        public int getDwelltime() {
            return mPageDwellTime;
        }

        /**
         * This is true once a visit has started and until the session is reset.
         */
        public boolean shouldReportTimeOnPage() {
            // Example: right after reset() this returns false even if many visits came before,
            // because the timestamp is back to 0.
            return !mIsFirstVisitPage && mVisitPageTimestamp != 0;
        }
    }

    public void setDelegate(final Delegate delegate) {
        mDelegate = delegate;
    }

    public void start() {
    }

    /**
     * Reports the open visit as a two-entry list (URL, dwell seconds as a string) and then resets
     * without starting a new visit, so nothing more is reported until another frame-1 document
     * load.
     */
    public void end() {
        mSession.end();
        if (mSession.shouldReportTimeOnPage()) {
            List<String> paramenters = new ArrayList<String>();
            paramenters.add(mSession.getVisitUrl());
            paramenters.add(Integer.toString(mSession.getDwelltime()));

            // report to xbase, navige to duration.
            XBaseReporter.instance().reportNavigateDuration(mSession.getVisitUrl(), mSession.getDwelltime());

            // report to web via route id
            Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_TimeOnPageReceived, paramenters));
        }
        mSession.reset();
    }

    /**
     * Ends the current visit and returns it instead of sending it, e.g.
     * {"type":"pageDwellTime","url":"...","pageDwellTime":12}. With no open visit the problem is
     * only logged and the result has an empty url and 0 seconds. The reset afterwards keeps a
     * later end() from reporting the same visit again.
     */
    public String getLastPageDwellTime() {
        JsonObject reportJsonObject = new JsonObject();

        mSession.end();

        if (!mSession.shouldReportTimeOnPage()) {
            LogUtils.e(TAG, "getLastPageDwellTime: page visit info is empty!");
        }

        // A null URL becomes "" so the JSON always carries a string url property.
        String url = (mSession.getVisitUrl() == null) ? "" : mSession.getVisitUrl();
        reportJsonObject.addProperty("type", "pageDwellTime");
        reportJsonObject.addProperty("url", url);
        reportJsonObject.addProperty("pageDwellTime", mSession.getDwelltime());

        LogUtils.i(TAG, "Report:" + mSession.shouldReportTimeOnPage() + "; reportJsonObject:"
                                        + reportJsonObject);
        mSession.reset();

        return reportJsonObject.toString();
    }

    @Override
    public void onPageLoadStarted(final XWalkView view, final String url) {
        // Only the URL string goes out as payload; the view, and in onPageLoadStopped the load
        // status, are not sent.
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_PageLoadStarted, url));
    }

    @Override
    public void onPageLoadStopped(final XWalkView view, final String url, final XWalkUIClient.LoadStatus status) {
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_PageLoadStoped, url));
    }

    @Override
    public void onTitleReceived(final XWalkView view, final String title) {
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_TitleReceived, title));
    }

    @Override
    public void onUrlChanged(final XWalkView view, final String url) {
        Channel
                .send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_UrlChanged, url));
    }

    @Override
    public void onIconReceived(final String url) {
        Channel
                .send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_IconReceived, url));
    }

    @Override
    public void onFullscreenToggled(boolean enterFullscreen) {
        // true selects the enter message and false the exit message; neither needs data, so the
        // payload is an empty string.
        int msgid = enterFullscreen ? UnityMessage.UnityMsg_EnterVrMode : UnityMessage.UnityMsg_ExitVrMode;
        Channel.send(UnityMessage.createMsg(mRouteId, msgid, ""));
    }

    @Override
    public void onVideoPrepared() {
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_VideoPrepared, ""));
    }

    @Override
    public void onVideoCompletion() {
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_VideoCompletion, ""));
    }

    @Override
    public void onVideoError(int vrErrorCode) {
        // The error code travels as its decimal string, e.g. 3 becomes "3"; the other video events
        // send an empty payload.
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_VideoError, String.valueOf(vrErrorCode)));
    }

    @Override
    public void onVideoPaused() {
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_VideoPaused, ""));
    }

    @Override
    public void onVideoStarted() {
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_VideoStarted, ""));
    }

    // XBaseVrResourceClient.Observer impls:
    @Override
    public void onDocumentLoadedInFrame(final XWalkView view, final long frameID) {
        // Only frame ID 1 rolls the visit session over; other frame IDs are ignored.
        // XBaseVrResourceClient does not pass on loads of its own error pages, so those are never
        // timed as visits.
        if (frameID == 1) {
            nextNavigateSession(view.getUrl());
        }
    }

    @Override
    public void onDidFinishLoad(final XWalkView view, final long frameId, final String validatedUrl,
            final boolean isMainFrame) {
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        // The delegate receives the view's URL at the moment the main-frame document becomes
        // available.
        if (mDelegate != null) {
            mDelegate.onStartNavigate(view.getUrl());
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(final XWalkView view, final long frameId) {
    }

    @Override
    public void onReceivedLoadError(final XWalkView view, final int errorCode, final String description,
            final String failingUrl) {
        // collect the error code and report to xbase.
        List<String> parameters = new ArrayList<String>();
        // Unity receives failing URL, converted code as a string and description, in that order;
        // e.g. errorCode -2 is sent as "7".
        parameters.add(failingUrl);
        parameters.add(Integer.toString(convertToErrorCode(errorCode)));
        parameters.add(description);

        // report to xbase.
        XBaseReporter.instance().reportNavigateError(failingUrl, convertToErrorCode(errorCode), description);
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_LoadErrorReceived, parameters));
    }

    @Override
    public void onReceivedSslError(final XWalkView view, final ValueCallback<Boolean> callback, final SslError error) {
        // SSL failures reuse the load-error path with code -11, which convertToErrorCode maps to
        // 1, and take the failing URL from the SslError.
        onReceivedLoadError(view, -11, "Ssl handshake error", error.getUrl());
    }

    @Override
    public void shouldOverrideUrlLoading(final XWalkView view, final String url) {
        if (mDelegate != null) {
            // XBaseVrResourceClient calls this for each URL before its own intent and scheme
            // checks, so the delegate also sees URLs the web view ends up not loading.
            mDelegate.onBeforeNavigate(url);
        }
    }

    /**
     * end() runs first so the dwell time is current when reported, and reset() clears the old
     * visit before start() records the new URL and timestamp.
     */
    private void nextNavigateSession(final String url) {
        mSession.end();
        if (mSession.shouldReportTimeOnPage()) {
            List<String> paramenters = new ArrayList<String>();
            paramenters.add(mSession.getVisitUrl());
            paramenters.add(Integer.toString(mSession.getDwelltime()));

            // report to xbase, navige to duration.
            XBaseReporter.instance().reportNavigateDuration(mSession.getVisitUrl(), mSession.getDwelltime());

            // send message to web via fixed route id.
            Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_TimeOnPageReceived, paramenters));
        }
        mSession.reset();
        mSession.start(url);
    }

    /**
     * Maps raw load-error codes to the codes sent to XBaseReporter and Unity; unlisted codes fall
     * to 5, the same value as -6, e.g. -9 gives 3 and -14 gives 5.
     */
    private int convertToErrorCode(final int errorCode) {
        int reportErrorCode = 5;
        switch (errorCode) {
            case -11:// ERROR_FAILED_SSL_HANDSHAKE:
                reportErrorCode = 1;
                break;
            case -6: // ERROR_NO_CONNECTION
                reportErrorCode = 5;
                break;
            case -2: // ERROR_HOSTNAME:
                reportErrorCode = 7;
                break;
            case -10: // ERROR_ACCESS_DENIED
                reportErrorCode = 6;
                break;
            case -9: // ERROR_REDIRECTS_EXCEEDED
                reportErrorCode = 3;
                break;
            case -1: // ERROR_UNKNOWN
                reportErrorCode = 4;
                break;

            default:
                reportErrorCode = 5;
        }
        return reportErrorCode;
    }
}
