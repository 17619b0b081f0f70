/*
 * Model fed by a heartbeat service rather than a direct request. The constructor registers it for
 * a command ID. Each heartbeat action is parsed with mTypeToken from the JSON of the first
 * key-value config into an APIBean. The bean's data goes to every subscribed listener and into the
 * local cache. loadNewData first replays the cached list to the caller and then subscribes it to
 * future pushes, which continue until removeListener.
 */
package com.baidu.vrbrowser2d.ui.common.model;

import android.support.v4.util.Pair;

import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.bean.APIBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ZeusCacheModel extends CacheModel implements HeartbeatService.OnHeartbeatActionHandler {

    private final String TAG = getClass().getSimpleName();

    protected int mZeusCmdID;
    protected String mVersionName;
    // 输入的需要设置的key-value
    protected List<Pair<String, ?>> mReqKeyValues = null;
    /**
     * Subscribers to heartbeat pushes; addListener skips duplicates.
     */
    protected List<OnModelLoadedListener> listeners;

    @Override
    public void loadNewData(OnModelLoadedListener onLoadedListener) {
        LogUtils.d(TAG, String.format("loadNewData %d", mZeusCmdID));
        // 订阅ZeusModel时，先将本地缓存数据通知给listener
        loadDataFromLocal(onLoadedListener);

        // Cached data reaches the caller through loadDataFromLocal, and subscribing keeps it
        // receiving later heartbeat pushes.
        addListener(onLoadedListener);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        LogUtils.d(TAG, String.format("on action handle, %d, %d", mZeusCmdID, errCode));
        boolean parseResult = false;
        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList =
                ZeusService.commonParseKVList(mZeusCmdID, actionMapBean);
        if (keyValueBeanList != null) {
            LogUtils.d(TAG, String.format("action not empty %d", mZeusCmdID));
            // Only the first entry of the returned list is read; a null list skips straight to the
            // failure log.
            CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean = keyValueBeanList.get(0);
            String value = keyValueBean.getValueOriginal();
            Gson gson = new Gson();
            APIBean<?> apiBean = null;
            try {
                // Malformed JSON is caught and leaves apiBean null, so listeners are not called
                // and the cache is kept.
                apiBean = gson.fromJson(value, mTypeToken.getType());
            } catch (JsonSyntaxException e) {
                LogUtils.d(TAG, String.format("invalid json %d", mZeusCmdID));
            }

            if (null != apiBean) {
                // Iterating over a copy lets a listener add or remove listeners during its
                // callback without a ConcurrentModificationException.
                List<OnModelLoadedListener> tmpListeners = new ArrayList<>(listeners);
                for (OnModelLoadedListener listener : tmpListeners) {
                    listener.onLoadNewComplete(this, null, apiBean.getData());
                }
                saveDataJsonToLocal(apiBean.getData());
                parseResult = true;
                LogUtils.d(TAG, String.format("save file %d", mZeusCmdID));
            }
        }
        if (!parseResult) {
            LogUtils.d(TAG, String.format("parse fail %d", mZeusCmdID));
        }
    }

    public ZeusCacheModel(int cmdID, TypeToken typeToken, Class clazz, String savePath, String versionName) {
        super(typeToken, clazz, savePath);
        mZeusCmdID = cmdID;
        mVersionName = versionName;
        listeners = new ArrayList<>();
        HeartbeatService.getInstance().register(mZeusCmdID, versionName, this);
    }

    public void setReqKeyValues(List<Pair<String, ?>> reqKeyValues) {
        mReqKeyValues = reqKeyValues;
    }

    public void addListener(OnModelLoadedListener onLoadedListener) {
        if (!listeners.contains(onLoadedListener)) {
            listeners.add(onLoadedListener);
        }
    }

    public void removeListener(OnModelLoadedListener onLoadedListener) {
        listeners.remove(onLoadedListener);
    }

    /**
     * Drops and repeats the registration with the same command ID and version name.
     */
    public void restart() {
        HeartbeatService.getInstance().unregister(mZeusCmdID);
        HeartbeatService.getInstance().register(mZeusCmdID, mVersionName, this);
    }
}
