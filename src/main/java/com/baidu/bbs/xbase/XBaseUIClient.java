/*
 * Extends the XWalk UI client so that any number of observers can follow one XBaseView's page load
 * start and stop, title, URL and icon events. Each override walks mObservers once and passes the
 * arguments through unchanged, without calling the superclass.
 */
package com.baidu.bbs.xbase;

import android.os.Message;

import com.baidu.bbs.xbase.base.ObserverList;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Passes the page events of the given view on to the observers added with addObserver.
 */
public class XBaseUIClient extends XWalkUIClient {

    private static final String TAG = "XBaseUIClient";

    /**
     * Filled only by addObserver; each engine callback walks it once.
     */
    private final ObserverList<XBaseUIClientObserver> mObservers = new ObserverList<XBaseUIClientObserver>();

    public interface XBaseUIClientObserver {
        void onPageLoadStarted(XWalkView view, String url);

        void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status);

        void onTitleReceived(XWalkView view, String title);

        void onUrlChanged(XWalkView view, String url);

        /**
         * Only the icon URL reaches observers, so they cannot use the view or the download message
         * that onIconAvailable receives.
         */
        void onIconReceived(String url);
    }

    public XBaseUIClient(XBaseView xBaseView) {
        super(xBaseView);
    }

    public void addObserver(XBaseUIClientObserver observer) {
        mObservers.addObserver(observer);
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        for (XBaseUIClientObserver observer : mObservers) {
            observer.onPageLoadStarted(view, url);
        }
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        for (XBaseUIClientObserver observer : mObservers) {
            observer.onPageLoadStopped(view, url, status);
        }
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {
        for (XBaseUIClientObserver observer : mObservers) {
            observer.onTitleReceived(view, title);
        }
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
        for (XBaseUIClientObserver observer : mObservers) {
            observer.onUrlChanged(view, url);
        }
    }

    @Override
    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
        // The view and the startDownload message are dropped here, and the event is renamed to
        // onIconReceived on the way out.
        for (XBaseUIClientObserver observer : mObservers) {
            observer.onIconReceived(url);
        }
    }
}
