/*
 * Serves a list that arrives in heartbeat responses for one Zeus command ID, and registers itself
 * with HeartbeatService when constructed. loadNewData answers from the local cache and keeps the
 * listener. Each later heartbeat action with valid data is then pushed to every kept listener and
 * saved to the cache. The model requests nothing itself; updates come only through
 * onHeartbeatAction.
 */
package com.baidu.vrbrowser.ui.common.model;

import android.support.v4.util.Pair;

import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.bean.APIBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * description: ZeusService响应
 */
public class ZeusCacheModel extends CacheModel implements HeartbeatService.OnHeartbeatActionHandler {
    protected int mZeusCmdID;
    protected List<Pair<String, ?>> mReqKeyValues = null;
    /**
     * Listeners kept across heartbeats. addListener skips duplicates, and removeListener is the
     * only way to stop updates to a listener.
     */
    protected List<OnModelLoadedListener> listeners;

    public ZeusCacheModel(int cmdID, TypeToken typeToken, Class clazz, String savePath, String versionName) {
        super(typeToken,clazz, savePath);
        mZeusCmdID = cmdID;

        listeners = new ArrayList<>();

        // Registers this instance as the heartbeat handler for mZeusCmdID. Nothing in this class
        // unregisters it.
        HeartbeatService.getInstance().register(mZeusCmdID, versionName, this);
    }

    public void setReqKeyValues(List<Pair<String, ?>> reqKeyValues) {
        mReqKeyValues = reqKeyValues;
    }

    public void addListener(OnModelLoadedListener onLoadedListener){
        if (!listeners.contains(onLoadedListener)) {
            listeners.add(onLoadedListener);
        }
    }

    public void removeListener(OnModelLoadedListener onLoadedListener){
        listeners.remove(onLoadedListener);
    }

    @Override
    public void loadNewData(final OnModelLoadedListener onLoadedListener) {
        LogUtils.d("HeartbeatTag", String.format("loadNewData %d", mZeusCmdID));
        // Cached data arrives asynchronously while the listener is added at once, so a heartbeat
        // processed first can reach the listener before the cached list does.
        readDataFromLocalFile(onLoadedListener);

        addListener(onLoadedListener);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        LogUtils.d("HeartbeatTag", String.format("on action handle, %d,%d", mZeusCmdID, errCode));
        boolean ok = false;

        // Null means the action carries no configs for this command. Otherwise only the first
        // config's value is used.
        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = ZeusService.commonParseKVList(mZeusCmdID, actionMapBean);

        if (null != keyValueBeanList) {
            LogUtils.d("HeartbeatTag", String.format("action not empty %d", mZeusCmdID));
            CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean = keyValueBeanList.get(0);
            String value = keyValueBean.getValueOriginal();

            Gson gson = new Gson();
            APIBean apiBean = null;
            try {
                // The value is parsed with mTypeToken, which must describe an APIBean. Its
                // getData() list feeds both the listeners and the cache.
                apiBean = gson.fromJson(value, mTypeToken.getType());
            } catch (JsonSyntaxException e) {
                LogUtils.d("HeartbeatTag", String.format("invalid json %d", mZeusCmdID));
            }

            if (null != apiBean) {
                // Iterates over a copy, so a listener can add or remove listeners inside its
                // callback without a ConcurrentModificationException.
                List<OnModelLoadedListener> tmpListeners = new ArrayList<>(listeners);
                for (OnModelLoadedListener listener : tmpListeners) {
                    listener.onLoadNewComplete(ZeusCacheModel.this, null, apiBean.getData());
                }
                ok = true;

                saveDataJsonToLocalFile(apiBean.getData());
                LogUtils.d("HeartbeatTag", String.format("save file %d", mZeusCmdID));
            }
        }

        // On failure nothing is delivered, and listeners keep whatever they last received.
        if (!ok) {
            LogUtils.d("HeartbeatTag", String.format("not ok, read file %d", mZeusCmdID));
        }
    }
}
