/*
 * Forwards XWalk UI callbacks (page start and stop, title, URL, icon and fullscreen changes) to
 * registered UiObserver listeners in the order they were added. Page starts also maintain two
 * values on the shared XBaseView: the refresh URL kept for a failed load, and the reload flag that
 * VrResourceClient consumes when a -1 load error arrives.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.os.Message;

import com.baidu.bbs.unityplugin.core.XBaseVrResourceClient;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseView;

import java.util.ArrayList;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class VrUiClient extends XBaseUIClient {
    private static final String TAG = "XBaseVrUIClient";
    private ArrayList<UiObserver> observers;
    private XBaseView view;
    /**
     * Alternates between 0 and 1 on each page start; the reload flag is armed only on starts that
     * find it at 0.
     */
    private int reloadToggle;

    public VrUiClient(XBaseView v) {
        super(v);
        view = v;
        observers = new ArrayList<>();
    }

    public interface UiObserver {
        void onPageLoadStarted(XWalkView view, String url);

        void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status);

        void onFullscreenToggled(XWalkView view, boolean enterFullscreen);

        void onTitleChanged(final XWalkView view, String title);

        void onIconChanged(String url);

        void onUrlChanged(final XWalkView view, String url);

    }

    public void addObserver(UiObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(UiObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        if (this.view != null) {
            // A start for a URL not recognized as an error page clears the refresh URL stored for
            // a failed load. Error pages keep it, so a refresh can return to the failed address.
            if (!XBaseVrResourceClient.isErrorPageUrl(url))
                this.view.setRefreshUrlForLoadFailed(null); // 参数为加载失败的地址，加载成第一时空即可。

            // Starts 1, 2 and 3 find the toggle at 0, 1 and 0, so the reload flag is set on starts
            // 1 and 3 and left unchanged on start 2.
            if (reloadToggle == 0)
            {
                LogUtils.i(TAG, "[dev]onPageLoadStarted:set reload");
                this.view.setIfReload(true);
                reloadToggle = 1;
            }
            else
            {
                reloadToggle = 0;
            }

            // Observers hear about the start only when this client holds a view, and they receive
            // the callback's XWalkView parameter, not the stored view.
            for (int i = 0; i < observers.size(); i++) {
                observers.get(i).onPageLoadStarted(view, url);
            }
        }
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onPageLoadStopped(view, url, status);
        }
        LogUtils.i(TAG, "onPageLoadStopped. url is: " + url + " status is: " + status);
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {
        if (observers != null) {
            // Null entries in the list are skipped here and in the remaining callbacks, which
            // iterate with for-each rather than by index.
            for (UiObserver observer : observers) {
                if (observer != null) {
                    observer.onTitleChanged(view, title);
                }
            }
        }
        LogUtils.i(TAG, "onTitleReceived. title is: " + title);
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
        if (observers != null) {
            for (UiObserver observer : observers) {
                if (observer != null) {
                    observer.onUrlChanged(view, url);
                }
            }
        }
        LogUtils.i(TAG, "onUrlChanged. url is: " + url);
    }

    @Override
    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
        if (observers != null) {
            for (UiObserver observer : observers) {
                if (observer != null) {
                    observer.onIconChanged(url);
                }
            }
        }
        LogUtils.i(TAG, "onIconAvailable. url is: " + url);
    }

    @Override
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
        if (observers != null) {
            for (UiObserver observer : observers) {
                if (observer != null) {
                    observer.onFullscreenToggled(view, enterFullscreen);
                }
            }
        }
    }
}
