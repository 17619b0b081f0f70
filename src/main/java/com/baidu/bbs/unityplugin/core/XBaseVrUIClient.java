/*
 * Adapts web view UI callbacks for a page hosted in Unity. Page load, title, URL, icon and
 * fullscreen events go out to every registered observer and are logged. JavaScript dialogs and
 * select popups are not shown on the device; they are serialized and sent through Channel, tagged
 * with the routing id. Each request keeps its result handle in a pending field. Unity's later
 * answer arrives through confirmJsModalDialogResult or confirmSelectPopupResult, which complete
 * that handle.
 */
package com.baidu.bbs.unityplugin.core;

import android.graphics.Rect;
import android.os.Message;

import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.unityplugin.ipc.UnityMessage;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseView;
import com.baidu.bbs.xbase.base.ObserverList;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.XBaseSelectPopupResult;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XBaseVrUIClient extends XBaseUIClient {
    private static final String TAG = "XBaseVrUIClient";
    /**
     * Switches between 0 and 1 on each page load start, and only a start that finds it at 0 sets
     * the reload flag on the view.
     */
    private int mLoadCount;
    private XBaseView mXBaseView;
    private ObserverList<Observer> mObserverList;
    /**
     * Added to every UnityMessage this client sends.
     */
    private int mRoutingId;

    /**
    * @class JsModalDialogInfo
    * @brief Informations for JavaScript Dialog
    */

    private class JsModalDialogInfo {
        public JsModalDialogInfo(XWalkUIClient.JavascriptMessageType type, XWalkJavascriptResult result) {
            mType = type;
            mResult = result;
        }
        public XWalkUIClient.JavascriptMessageType getType() {
            return mType;
        }

        public XWalkJavascriptResult getResult() {
            return mResult;
        }

        /** @brief Type of JavaScript message. */
        private XWalkUIClient.JavascriptMessageType mType;

        /** @brief Result of JavaScript message. */
        private XWalkJavascriptResult mResult;
    };

    /**
     * Holds only the newest unanswered JavaScript dialog: a new dialog replaces it, and
     * confirmJsModalDialogResult clears it once answered.
     */
    private JsModalDialogInfo mPendingConfirmJsModalDialog;

    /**
     * Result handle of the latest select popup sent to Unity, kept until the next popup replaces
     * it.
     */
    private XBaseSelectPopupResult mPendingConfirmSelectPopup;

    /**
     * The icon and fullscreen callbacks get only the URL or the flag, without the view.
     */
    public interface Observer {
        void onPageLoadStarted(XWalkView view, String url);
        void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status);
        void onUrlChanged(XWalkView view, String url);
        void onTitleReceived(XWalkView view, String title);
        void onIconReceived(String url);
        void onFullscreenToggled(boolean enterFullscreen);
    }

    public void addObserver(Observer observer) {
        mObserverList.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        mObserverList.removeObserver(observer);
    }

    /**
     * The load counter starts at 0, so the first page load start after construction marks the view
     * for reload.
     */
    public XBaseVrUIClient(int routingId, XBaseView view) {
        super(view);
        mXBaseView = view;
        mLoadCount = 0;
        mRoutingId = routingId;
        mObserverList = new ObserverList<Observer>();
    }

    @Override
    // 可以在这里判断reload的状态
    public void onPageLoadStarted(XWalkView view, String url) {
        // Without a view, no reload or error state is updated and observers are not notified
        // either.
        if (mXBaseView == null) {
            return;
        }
        // Loading an error page keeps the stored retry URL, and any other URL clears it.
        if (!XBaseVrResourceClient.isErrorPageUrl(url)) {
            mXBaseView.setRefreshUrlForLoadFailed(null);
        }

        // Example: a start at count 0 sets reload and moves the count to 1, and the next start
        // only resets it to 0. So the first, third, fifth and later odd starts set reload.
        if (mLoadCount == 0) {
            LogUtils.i(TAG, "[dev]onPageLoadStarted:" + "set reload");
            mXBaseView.setIfReload(true);
            mLoadCount = 1;
        } else {
            mLoadCount = 0;
        }
        for (Observer observer : mObserverList) {
            observer.onPageLoadStarted(view, url);
        }
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        for (Observer observer : mObserverList) {
            observer.onPageLoadStopped(view, url, status);
        }
        LogUtils.i(TAG, "onPageLoadStopped. url is: " + url + " status is: " + status);
    }

     @Override
     public void onTitleReceived(XWalkView view, String title) {
         for (Observer observer : mObserverList) {
             observer.onTitleReceived(view, title);
         }
         LogUtils.i(TAG, "onTitleReceived. title is: " + title);
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
        for (Observer observer : mObserverList) {
            observer.onUrlChanged(view, url);
        }
        LogUtils.i(TAG, "onUrlChanged. url is: " + url);
    }

     @Override
     public void onIconAvailable(XWalkView view, String url, Message startDownload) {
         // The startDownload message is not used, and observers receive only the icon URL.
         for (Observer observer : mObserverList) {
             observer.onIconReceived(url);
         }
         LogUtils.i(TAG, "onIconAvailable. url is: " + url);
     }

     @Override
     public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
         for (Observer observer : mObserverList) {
             observer.onFullscreenToggled(enterFullscreen);
         }
         LogUtils.i(TAG, "onFullscreenToggled. enterFullscreen is: " + enterFullscreen);
     }

    @Override
    public boolean onJavascriptModalDialog(XWalkView view, XWalkUIClient.JavascriptMessageType type,
            String url, String message, String defaultValue,
            XWalkJavascriptResult result) {
        // The type is kept so the answer can tell prompts from other dialogs, and the handle so it
        // can complete the dialog.
        mPendingConfirmJsModalDialog = new JsModalDialogInfo(type, result);
        List<String> parmaList = new ArrayList<String>();
        // Parameters go as strings in a fixed order: message type as its enum ordinal, then URL,
        // message text and default value. For example, a type with ordinal 2 is sent as "2".
        parmaList.add(Integer.toString(type.ordinal()));
        parmaList.add(url);
        parmaList.add(message);
        parmaList.add(defaultValue);
        Channel.send(UnityMessage.createMsg(mRoutingId, UnityMessage.UnityMsg_JavaScriptModelDialog, parmaList));

        // Returning true because the dialog is answered from the Unity side.
        return true;
    }

    /**
     * Completes the pending dialog with Unity's answer. An OpResult of OK in any letter case
     * confirms, passing the result text only for prompts, and any other value cancels. OpResult
     * must not be null while a dialog is pending, and with nothing pending the call does nothing.
     */
    public void confirmJsModalDialogResult(String OpResult, String result) {
        if (mPendingConfirmJsModalDialog != null) {
            XWalkUIClient.JavascriptMessageType type = mPendingConfirmJsModalDialog.getType();
            XWalkJavascriptResult resultNotifier = mPendingConfirmJsModalDialog.getResult();
            if (OpResult.equalsIgnoreCase("OK")) {
                if (type == XWalkUIClient.JavascriptMessageType.JAVASCRIPT_PROMPT) {
                    resultNotifier.confirmWithResult(result);
                } else {
                    resultNotifier.confirm();
                }
            } else {
                resultNotifier.cancel();
            }

            // Clearing the field makes a repeated answer a no-op instead of completing the same
            // handle twice.
            mPendingConfirmJsModalDialog = null;
        }
    }

    @Override
    public boolean shouldOverrideShowSelectPopupDropdown(XWalkView view,
            Rect bounds,
            String[] items,
            int[] enabled,
            int[] defaultSelectedIndices,
            XBaseSelectPopupResult result) {
        // Dropdowns are single-choice, so multiple is passed as false, and returning true reports
        // the popup as handled here.
        showSelectPopup(bounds, items, enabled, false, defaultSelectedIndices, result);
        return true;
    }

    @Override
    public boolean shouldOverrideShowSelectPopupDialog(XWalkView view,
                        Rect bounds,
                        String[] items,
                        int[] enabled,
                        boolean multiple,
                        int[] defaultSelectedIndices,
                        XBaseSelectPopupResult result) {
        showSelectPopup(bounds, items, enabled, multiple, defaultSelectedIndices, result);
        return true;
    }

    /**
     * Packs the popup into a five-element JSON array in this order: bounds as [left, top, right,
     * bottom], item labels, enabled flags, the multiple flag and default selections. For example,
     * bounds (10, 20, 110, 60) become [10,20,110,60].
     */
    private void showSelectPopup(Rect bounds,
                                String[] items,
                                int[] enabled,
                                boolean multiple,
                                int[] defaultSelectedIndices,
                                XBaseSelectPopupResult result)  {

        // Stored before sending so the handle is in place when Unity answers through
        // confirmSelectPopupResult.
        mPendingConfirmSelectPopup = result;
        int[] paramBound = {bounds.left, bounds.top, bounds.right, bounds.bottom};
        JsonArray jsonBound = new JsonArray();
        for (int i : paramBound) {
            jsonBound.add(i);
        }
        JsonArray jsonItems = new JsonArray();
        for (String item : items) {
            jsonItems.add(item);
        }
        JsonArray jsonEnabled = new JsonArray();
        for (int i : enabled) {
            jsonEnabled.add(i);
        }
        JsonArray jsonSelectedInddices = new JsonArray();
        for (int i : defaultSelectedIndices) {
            jsonSelectedInddices.add(i);
        }

        JsonArray paramList = new JsonArray();
        paramList.add(jsonBound);
        paramList.add(jsonItems);
        paramList.add(jsonEnabled);
        paramList.add(multiple);
        paramList.add(jsonSelectedInddices);

        Channel.send(UnityMessage.createMsg(mRoutingId, UnityMessage.UnityMsg_ShowSelectPopup, paramList));
    }

    /**
     * Passes Unity's chosen indices to the latest popup's handle and does nothing if no popup was
     * shown. The handle is not cleared, so it stays set after the answer.
     */
    public void confirmSelectPopupResult(int[] slectedIndices) {
        if (mPendingConfirmSelectPopup != null) {
            mPendingConfirmSelectPopup.notifySelection(slectedIndices);
        }
    }
}
