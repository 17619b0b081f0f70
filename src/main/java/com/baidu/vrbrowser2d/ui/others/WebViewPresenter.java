/*
 * Connects one web view to the bridge. It registers with the bridge manager for an id, exposes a
 * JavaScript object to the page, and carries out UI actions that bridge modules delegate. Page
 * messages go from postMessage to the manager tagged with this presenter's id, and replies come
 * back through handleNativeCallJavascript, which runs a named page function on the view. setView
 * must be called before anything touches mView, because mView is null until then. destroy releases
 * the id taken in the constructor.
 */
package com.baidu.vrbrowser2d.ui.others;

import android.os.Bundle;
import android.util.Log;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Md5Helper;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser.utils.PushUtils;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.baidu.vrbrowser2d.ui.share.ShareResultHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class WebViewPresenter implements WebViewContract.Presenter, JavascriptNativeBridgeModel.OnNativeCallListener {
    private final String tag = this.getClass().getSimpleName();

    /**
     * 所有对View都应该通过弱实例进行操作，好处如下：
     *  1、避免presenter里面的内存泄露
     *  2、系统回收的时候，WeakReference会被优先回收
     *  3、总之一句话，能减内存泄露的地方，我们就用弱应用
     */
    private WeakReference<WebViewContract.View> mView;

    private static WebViewPresenter instance = null;

    int webId = -1;

    WebViewPresenter() {
        // The returned id tags every message this page posts, so the manager can route replies
        // back here.
        webId = JavascriptNativeBridgeManger.getInstance().registerJsNativeAbility(this);

    }

    public void setView(WebViewContract.View view) {
        mView = new WeakReference<>(view);
    }

    /**
     * 添加js接口
     */
    @NotProguard
    public void addJavascriptInterface() {
        if(mView.get() != null) {
            JavaScriptInterface jsInterface = new JavaScriptInterface();
            // The page reaches the methods below under the global name hc.
            mView.get().addJavascriptInterface(jsInterface, "hc");
        }
    }

    public void onResume() {
    }

    @Override
    public void destroy() {
        JavascriptNativeBridgeManger.getInstance().unregisterJsNativeAbility(webId);
    }

    private final class JavaScriptInterface {

        public static final String tag = "JavaScriptInterface";

        /**
         * js与native通信接口
         * @param jsonStr
         */
        @JavascriptInterface
        @NotProguard
        public void postMessage(String jsonStr) {
            try {
                LogUtils.d("JavascriptNativeBridgeManger", "WebViewPresenter::postMessage" + jsonStr);

                Log.i("jsnativeBridge", jsonStr);
                // Malformed JSON throws here, and the message is dropped after logging, with no
                // reply to the page.
                JSONObject json_object = new JSONObject(jsonStr);
                //处理js与native通信
                JavascriptNativeBridgeManger.getInstance().handleJavascrptCallNative(webId, json_object);

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        @NotProguard
        public String getCuid() {
            // This cuid comes from Utility, whereas the account module's get_cuid reply sends the
            // reporter's xuid.
            String cuid = Utility.getCUID();
            return cuid;
        }

        @JavascriptInterface
        @NotProguard
        public String getVersionName(){
            String versionName = ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
            return versionName;
        }

        @JavascriptInterface
        @NotProguard
        public int getSupplyid() {
            int supplyId = SharedPreferencesHelper.getInstance().getInt("supply_id", -1);
            // The default of -1, or any negative stored value, sends the lookup to the manifest
            // meta-data.
            if(supplyId < 0) {
                Bundle bundel = ApplicationUtils.getMetaData(ProcessUtils.getApplicationContext());
                if(bundel != null) {
                    supplyId = bundel.getInt("supply_id");
                    // Only values of 10000 or more are cached. Meta-data 12345 is stored, so later
                    // calls skip this branch; 500 is returned but read again on the next call. If
                    // the key is absent, Bundle.getInt gives 0.
                    if(supplyId >= 10000) {
                        SharedPreferencesHelper.getInstance().putInt("supply_id", supplyId);
                    }
                }
            }
            return supplyId;
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void handleNativeCallJavascript(JSONObject response, String javascriptFuntionName) {
        LogUtils.d("JavascriptNativeBridgeManger", "WebViewPresenter::handleNativeCallJavascript" + response.toString());
        if(mView.get() != null) {
            // If the view has been collected, the reply is dropped without notice.
            mView.get().excuteJavascriptFunction(javascriptFuntionName, response.toString());
        }
    }

    /***
     * 处理Javascript与Native之间的UI交互
     * @param jsonObject
     * @return 如果是UI交互，并且可以处理返回true，否则返回false
     */
    @Override
    public boolean handleJavascriptUICall(JSONObject jsonObject) {
        LogUtils.d("JavascriptNativeBridgeManger", "WebViewPresenter::handleJavascriptUICall" + jsonObject.toString());
        String cmd = jsonObject.optString("cmd");
        // Matching ignores case. A missing cmd becomes an empty string, which matches no branch
        // and returns false.
        if(cmd.equalsIgnoreCase("page/open_share")) {
            JSONObject body = jsonObject.optJSONObject("args");
            if(body == null) {
                return false;
            }
            //显示分享界面的时候，首先将状态恢复为初始状态
            ShareResultHelper.getInstance().resetShareResult();
            HashMap<String,Object> report = new HashMap<String, Object>();
            report.put(Integer.toString(1605), 2);
            report.put(Integer.toString(1607), body.optString("url"));

            ShareBean shareBean = new ShareBean();
            shareBean.setId("1");
            shareBean.setDesc(body.optString("desc"));
            shareBean.setThumbUrl(body.optString("img"));
            // img becomes the thumbnail URL and url the shared link. Missing fields become empty
            // strings, and the id is fixed at "1".
            shareBean.setShareUrl(body.optString("url"));

            Bundle bundle = new Bundle();
            bundle.putParcelable("shareBean", shareBean);
            bundle.putSerializable("report", report);

            // If the view is gone, nothing is shown or reported and the code falls through to
            // false, which openShare turns into CLIENT_EXECUTE_FAIL.
            if(mView.get() != null) {
                mView.get().showShareDialog(bundle);
                reportGlassActivityShare();
                return true;
            }
        }
        //用于处理下载图片后的toast
        else if(cmd.equalsIgnoreCase("basic/save_img")) {
            if(mView.get() != null) {
                mView.get().showToast(R.string.sava_img_sucess);
                return true;
            }
        }
        //处理打开页面
        else if(cmd.equalsIgnoreCase("page/open_page")) {
            // Unlike open_share, the view is checked before args here; either one missing yields
            // false.
            if(mView.get() != null) {
                JSONObject body = jsonObject.optJSONObject("args");
                if(body == null) {
                    return false;
                }
                mView.get().openPage(body.optString("uri"));
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleJavascriptListenCall(JSONObject jsonObject, String javascriptFunctionName) {
        //该处不用处理
    }

    /**
     * 上报activity
     */
    private void reportGlassActivityShare() {
        String uid = "";
        try {
            uid = URLEncoder.encode(Reporter.getInstance().getXuid(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int uin_type = 2;
        int osType = 1;
        String channelId = PushUtils.channelId;
        String secretKey = "YOUR_SIGN_KEY";
        // The digest covers the raw xuid, not the encoded uid, followed by both type numbers and
        // the channel id as text, then the key. For example, xuid "ab" and channel "c9" give
        // "ab21c9" before the key is appended.
        String sign = Md5Helper.getMessageDigest(Reporter.getInstance().getXuid() + uin_type + osType + channelId + secretKey);
        String url = Const.glass_share_url+"?uid="+uid+"&uid_type="+uin_type+"&os_type="+osType+"&channel_id="+PushUtils.channelId+"&sign="+sign;
        OnlineResourceManager onlineResourceManager = CommonModelEntry.getInstance().getOnlineResourceManager();
        // A successful response is ignored, and errors go to the callback's inherited handling.
        onlineResourceManager.downloadJson(url, new OnlineResourceManager.ObjectRequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }
}
