/*
 * Connects a web view to the app's JavaScript bridge, bookmarks and sharing. The constructor
 * registers with JavascriptNativeBridgeManger and keeps the returned id, and JsBridge.postMessage
 * hands parsed page messages to the manager under that id. handleJavascriptUICall serves three
 * page commands and handleNativeCallJavascript forwards calls into the page. The view is held
 * weakly and must be attached with attachView before any method that reaches it, since the
 * reference is read without a null check; destroy unregisters from the manager.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.os.Bundle;
import android.util.Log;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.StringUtils;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.greendao.BookMarkInfo;
import com.baidu.vrbrowser.report.Reporter2;
import com.baidu.vrbrowser.report.events.BookmarkStatisticEvent;
import com.baidu.vrbrowser.utils.AppInfo;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.baidu.vrbrowser2d.ui.share.ShareResultHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class WebViewPresenter implements JavascriptNativeBridgeModel.OnNativeCallListener,
        WebViewContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Weak, so the presenter does not keep a discarded view alive; each use checks get() and skips
     * the action when it is null.
     */
    private WeakReference<WebViewContract.View> view;

    /**
     * Id from registering with the bridge manager; it tags messages from JsBridge and is what
     * destroy unregisters.
     */
    int bridgeId = -1;

    private static WebViewPresenter instance;

    WebViewPresenter() {
        bridgeId = JavascriptNativeBridgeManger.getInstance().registerJsNativeAbility(this);
    }

    @Override
    public void attachView(WebViewContract.View componentView) {
        view = new WeakReference<>(componentView);
    }

    @Override
    @KeepConstructor
    public void addJavascriptInterface() {
        // The bridge object is exposed to page scripts under the name hc; if the view is gone
        // nothing is bound.
        if (view.get() != null) {
            JsBridge jsi = new JsBridge();
            view.get().bindJsObject(jsi, "hc");
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
        JavascriptNativeBridgeManger.getInstance().unregisterJsNativeAbility(bridgeId);
    }

    @Override
    public void addBookmark(String url, String title, String favicon) {
        // The record carries the URL type's ordinal and the current bookmark count, both cast to
        // short; the remaining fields are null.
        BookMarkInfo bookMark = new BookMarkInfo(
                null,
                (short) BookMarkManager.Type.URL_TYPE.ordinal(),
                title,
                url,
                favicon,
                null,
                (short) BookMarkManager.getInstance().getBookMarkCount(),
                null,
                null
        );
        BookMarkManager.getInstance().addBookMark(bookMark);
        // Posted after the add call, with the url and the value 1.
        EventBus.getDefault().post(new BookmarkStatisticEvent.BookmarkAddEvent(url, 1));
    }

    @Override
    public void release() {

    }

    @Override
    public void handleNativeCallJavascript(JSONObject jsonObject, String javascriptFuntionName) {
        Logger.debug("JavascriptNativeBridgeManger", "WebViewPresenter::handleNativeCallJavascript" + jsonObject.toString());
        if (view.get() != null) {
            // The JSON object's text becomes the single params string for the named function.
            view.get().callJavascriptFunction(javascriptFuntionName, jsonObject.toString());
        }
    }

    @Override
    public boolean handleJavascriptUICall(JSONObject jsonObject) {
        Logger.debug("JavascriptNativeBridgeManger", "WebViewPresenter::handleJavascriptUICall" + jsonObject.toString());
        // Commands match case-insensitively; a missing cmd yields an empty string and ends in
        // false.
        String cmd = jsonObject.optString("cmd");
        if (cmd.equalsIgnoreCase("page/open_share")) {
            JSONObject args = jsonObject.optJSONObject("args");
            if (args == null) {
                return false;
            }
            // Runs before the view check, so it happens even when no dialog opens.
            ShareResultHelper.getInstance().reset();
            // Keys are numeric ids turned into strings; the map travels in the bundle under
            // report, next to the share bean.
            HashMap<String, Object> reportData = new HashMap();

            reportData.put(Integer.toString(1605), 2);
            reportData.put(Integer.toString(1607), args.optString("url"));
            reportData.put(Integer.toString(1), args.optString("desc"));
            // Fields missing from args become empty strings through optString.
            ShareBean shareBean = new ShareBean();
            shareBean.setType("1");
            shareBean.setDesc(args.optString("desc"));
            shareBean.setSubDesc(args.optString("subdesc"));
            shareBean.setImgUrl(args.optString("img"));
            shareBean.setUrl(args.optString("url"));

            Bundle arg = new Bundle();
            arg.putParcelable("shareBean", shareBean);
            arg.putSerializable("report", reportData);

            if (view.get() != null) {
                view.get().openShareDialog(arg);
                // Sent only after the dialog was asked to open.
                sendReportRequest();
                return true;
            }
        } else if (cmd.equalsIgnoreCase("basic/save_img")) {
            if (view.get() != null) {
                // Only a toast is shown here; this method saves nothing.
                view.get().showToast(R.string.sava_img_sucess);
                return true;
            }
        } else if (cmd.equalsIgnoreCase("page/open_page")) {
            if (view.get() != null) {
                JSONObject args = jsonObject.optJSONObject("args");
                if (args == null) {
                    return false;
                }
                // A missing uri is passed on as an empty string.
                view.get().openPage(args.optString("uri"));
                return true;
            }
        }
        // Also reached when the view is gone, so the caller sees the command as unhandled.
        return false;
    }

    @Override
    public void handleJavascriptListenCall(JSONObject jsonObject, String javascriptFuntionName) {

    }

    private void sendReportRequest() {
        // If encoding fails the uid parameter stays empty, while the signature below still uses
        // the raw xuid.
        String strXuid = "";
        try {
            strXuid = URLEncoder.encode(Reporter2.getInstance().getXuid(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String strOsType = "1";
        String strUidType = "2";
        String strChannelId = AppInfo.channelId;//渠道号
        String strSalt = "YOUR_SIGN_SALT";
        // Signed over xuid, uid type, OS type, channel and salt in that order, using the xuid
        // before URL encoding.
        String strSign = StringUtils.digest((Reporter2.getInstance().getXuid() + strUidType + strOsType + strChannelId + strSalt));
        String reportUrl = Const.glass_share_url + "?uid=" + strXuid + "&uid_type=" + strUidType + "&os_type=" + strOsType + "&channel_id="
                + AppInfo.channelId + "&sign=" + strSign;
        // The success callback does nothing, so the response is ignored.
        CommonModelEntry.getInstance().getOnlineResourceManager().getJson(reportUrl, new OnlineResourceApi.ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

            }

        });
    }

    /**
     * An inner class, so postMessage reaches the enclosing presenter's bridgeId.
     */
    private final class JsBridge {
        public static final String INTERFACE_NAME = "JavaScriptInterface";

        @JavascriptInterface
        @KeepConstructor
        public String getCuid() {
            return GeneralUtils.getCuid();
        }

        @JavascriptInterface
        @KeepConstructor
        public String getVersionName() {
            return ApplicationUtils.getVersionName(ProcessUtils.getAppContext());
        }

        @JavascriptInterface
        @KeepConstructor
        public int getSupplyid() {
            // A stored id wins; -1 means none stored yet.
            int supplyId = ConfigManager.getInstance().getInt("supply_id", -1);
            if (supplyId < 0) {
                Bundle bundle = ApplicationUtils.getMetaData(ProcessUtils.getAppContext());
                if (bundle != null) {
                    // Bundle.getInt gives 0 when the key is absent. Only values of 10000 or more
                    // are cached, so a smaller one is returned but read from metadata again next
                    // call; with no metadata bundle the result stays -1.
                    supplyId = bundle.getInt("supply_id");
                    if (supplyId >= 10000) {
                        ConfigManager.getInstance().putInt("supply_id", supplyId);
                    }
                }
            }
            return supplyId;
        }

        @JavascriptInterface
        @KeepConstructor
        public void postMessage(String str) {
            try {
                Logger.debug("JavascriptNativeBridgeManger", "WebViewPresenter::postMessage" + str);
                Log.i("jsnativeBridge", str);
                // Malformed JSON is printed and dropped, so the page gets no error back.
                JSONObject jsonObj = new JSONObject(str);
                JavascriptNativeBridgeManger.getInstance().handleJavascrptCallNative(bridgeId, jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
