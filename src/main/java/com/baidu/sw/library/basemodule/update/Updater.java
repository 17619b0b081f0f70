/*
 * Asks a remote config service whether an app update is available, either once through checkUpdate
 * or repeatedly by registering with HeartbeatService through setupCheckUpdateHeartbeat. Both paths
 * hand one action map to parseAndInvoke, which copies the "type", "url", "text" and "version"
 * key/value configs into an UpdateInfoBean and reports a Result to the listener. checkUpdate sends
 * the version number stored locally under the versionName key. It creates one ZeusService lazily
 * and reuses it, and createReq resets that service's request state on each call.
 */
package com.baidu.sw.library.basemodule.update;

import android.support.v4.util.Pair;

import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Updater {
    public static final String TAG = "Updater";

    /**
     * These are the update types the "type" config is expected to carry; parseAndInvoke stores
     * whatever integer arrives without checking it against them.
     */
    public static final int kUpdateTypeNone = 0;
    public static final int kUpdateTypeAlert = 1;
    public static final int kUpdateTypeForce = 2;

    public interface OnUpdateListener{
        void onUpdate(Result result, UpdateInfoBean updateInfo);
    }

    public enum Result {
        kRequestResultOK,
        kRequestResultNetworkError,
        kRequestResultNoAction
    }

    /**
     * This is a non-static inner class, so it needs an enclosing Updater. Fields keep their
     * defaults (type 0, strings null) for any key the response leaves out.
     */
    public class UpdateInfoBean {
        private int updateType = 0;
        private String apkUrl = null;
        private String text  = null;
        private String version = null;

        public int getUpdateType() {
            return updateType;
        }

        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return String.format("type=%d, url=%s, text=%s, version=%s",
                    updateType, apkUrl, text, version);
        }
    }

    private ZeusService mZeusService = null;

    public Updater(){};

    /**
     * Every heartbeat action for cmdID goes through parseAndInvoke with its errCode. This makes it
     * the only path here that can report kRequestResultNetworkError.
     */
    public void setupCheckUpdateHeartbeat(final int cmdID, final String versionName,
                                          final OnUpdateListener l){
        final OnUpdateListener listener = l;
        HeartbeatService.getInstance().register(cmdID, versionName,
                new HeartbeatService.OnHeartbeatActionHandler() {
                    @Override
                    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean,
                                                  int errCode) {
                        parseAndInvoke(cmdID, actionMapBean, errCode, listener);
                    }
                }, true);
    }

    public void checkUpdate(int cmdID, String versionName,
                            final OnUpdateListener l){
        final int cmdIDRequest = cmdID;
        final OnUpdateListener listener = l;
        if(mZeusService == null){
            mZeusService = new ZeusService();
        }
        if(mZeusService == null){
            return;
        }
        // createReq fails only before ZeusService.init has run; the check then ends without
        // calling the listener.
        if(!mZeusService.createReq()){
            return;
        }
        List<Pair<String,?>> keyValue = new ArrayList<>();
        // With no versionName, the sub-request carries the command ID alone.
        if(versionName!=null && !versionName.isEmpty()) {
            long version = getVersion(cmdIDRequest, versionName);
            LogUtils.d(TAG, String.format("getVersion %d,%d", cmdIDRequest, version));
            // The value is a Long, so addSubReq files it as a version entry truncated to int.
            keyValue.add(Pair.create(versionName, version));
        }
        mZeusService.addSubReq(cmdIDRequest, keyValue);
        mZeusService.doRequest(new ZeusService.OnResponseListener() {
            @Override
            public void onResponse(CCResponse response, int errCode) {
                // Errors and empty responses end here silently, so through checkUpdate the
                // listener only sees kRequestResultOK or kRequestResultNoAction.
                if(errCode!=0 || response==null
                        || response.getAction_map() == null
                        || response.getAction_map().size() <= 0){
                    return;
                }

                // Only the first action map is used.
                CCResponse.ActionMapBean actionMapBean = response.getAction_map().get(0);
                parseAndInvoke(cmdIDRequest, actionMapBean, errCode, listener);
            }
        });
    }

    /**
     * A non-null list gives kRequestResultOK with a filled bean. A null list gives
     * kRequestResultNetworkError when errCode is nonzero and kRequestResultNoAction when it is 0.
     * In both null cases the bean passed on is null.
     */
    private void parseAndInvoke(int cmdID, CCResponse.ActionMapBean actionMapBean, int errCode,
                                OnUpdateListener listener){

        Result res = Result.kRequestResultNetworkError;
        UpdateInfoBean ui = null;
        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList =
                ZeusService.commonParseKVList(cmdID, actionMapBean);

        if(keyValueBeanList != null){
            ui = new UpdateInfoBean();
            for(CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean
                    : keyValueBeanList){
                // Unknown keys are skipped, and a repeated key keeps its last value. A non-integer
                // "type" value makes Integer.parseInt throw out of this method.
                String key = keyValueBean.getKeyOriginal();
                String value = keyValueBean.getValueOriginal();
                if(key.equals("type")){
                    ui.setUpdateType(Integer.parseInt(value));
                } else if(key.equals("url")){
                    ui.setApkUrl(value);
                } else if(key.equals("text")){
                    ui.setText(value);
                } else if(key.equals("version")){
                    ui.setVersion(value);
                }
            }
            res = Result.kRequestResultOK;
        } else {
            if(errCode != 0){
                res = Result.kRequestResultNetworkError;
            } else {
                res = Result.kRequestResultNoAction;
            }
        }
        LogUtils.d(TAG, String.format("updater result:%s,info=%s", res.name(), ui));
        if(listener!=null){
            listener.onUpdate(res, ui);
        }
    }

    /**
     * Returns 0 for a null or empty name without reading preferences. Otherwise it reads the value
     * as a long and, on ClassCastException, reads it again as an int.
     */
    private long getVersion(int cmdID, String versionName) {
        long version = 0;
        if (versionName != null && !versionName.isEmpty()){
            try{
                version = SharedPreferencesHelper.getInstance().getLong(versionName);
            } catch (ClassCastException e){
                LogUtils.e("HeartbeatService", "getVersion causes exception e: " + e);
                version = SharedPreferencesHelper.getInstance().getInt(versionName);
            }
        }
        return version;
    }
}
