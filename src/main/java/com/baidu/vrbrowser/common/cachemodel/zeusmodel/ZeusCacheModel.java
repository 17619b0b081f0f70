/*
 * A cache model whose fresh data arrives through heartbeat pushes rather than a request.
 * loadNewData answers at once from the local cache and adds the listener to a list; later, each
 * heartbeat action for this command id parses the first config value as JSON into an APIBean,
 * hands its data to every registered listener, saves it to the cache and reports the config
 * version. Listeners stay registered until removeListener is called, and restart re-registers the
 * model with the heartbeat service.
 */
package com.baidu.vrbrowser.common.cachemodel.zeusmodel;

import android.support.v4.util.Pair;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Zeus API缓存Model
 *
 */

public class ZeusCacheModel extends CacheModel implements HeartbeatService.OnHeartbeatActionHandler{
    private final String TAG = getClass().getSimpleName();
    protected int mZeusCmdID;
    /**
     * 请求参数
     */
    protected List<Pair<String, ?>> mReqKeyValues = null;
    /**
     * Listeners that receive every later heartbeat update; addListener keeps this list free of
     * duplicates.
     */
    protected List<OnModelLoadedListener> listeners;

    public ZeusCacheModel(int cmdID, TypeToken typeToken, Class clazz, String cacheFileName) {
        super(typeToken, clazz, cacheFileName);
        mZeusCmdID = cmdID;
        listeners = new ArrayList<>();
        HeartbeatService.getInstance().register(mZeusCmdID, this);
    }

    /**
     * 设置请求参数
     *
     * @param reqKeyValues  List<Pair<String, ?>> 请求参数键值对
     *
     */
    public void setReqKeyValues(List<Pair<String, ?>> reqKeyValues) {
        mReqKeyValues = reqKeyValues;
    }

    public void addListener(OnModelLoadedListener onLoadedListener) {
        // contains uses equals, so adding the same listener twice still yields one callback per
        // update.
        if (listeners.contains(onLoadedListener)) {
            return;
        }
        listeners.add(onLoadedListener);
    }


    public void removeListener(OnModelLoadedListener onLoadedListener) {
        listeners.remove(onLoadedListener);
    }

    /**
     * 加载最新数据
     *
     * @param onLoadedListener OnModelLoadedListener 加载完成回调
     *
     */
    @Override
    public void loadNewData(final OnModelLoadedListener onLoadedListener) {
        LogUtils.d(TAG, String.format("loadNewData %d", mZeusCmdID));
        // The cached list is delivered first and the listener is then kept for pushed updates, so
        // it may get onLoadNewComplete twice: once from the cache, then from a heartbeat.
        loadDataFromLocal(onLoadedListener);
        addListener(onLoadedListener);
    }


    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        LogUtils.d(TAG, String.format("on action handle, %d, %d", mZeusCmdID, errCode));

        boolean parseResult = false;

        if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(0);
            if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigBean = actionBean.getKv_configs().get(0);
                if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                    List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList
                            = kvConfigBean.getConfigs();
                    if (keyValueBeanList != null) {
                        LogUtils.d(TAG, String.format("action not empty %d", mZeusCmdID));

                        // Only the first config's value is parsed, and its JSON must match
                        // mTypeToken, for example an APIBean of SiteBean for the hot-site model.
                        CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean = keyValueBeanList.get(0);
                        String value = keyValueBean.getValue();

                        Gson gson = new Gson();
                        APIBean apiBean = null;
                        try {
                            apiBean = gson.fromJson(value, mTypeToken.getType());
                        } catch (JsonSyntaxException e) {
                            LogUtils.d(TAG, String.format("invalid json %d", mZeusCmdID));
                        }
                        if (apiBean != null) {
                            // Iterating over a copy lets a listener add or remove itself during
                            // the callback without a ConcurrentModificationException.
                            List<OnModelLoadedListener> tmpListeners = new ArrayList<>(listeners);
                            for (OnModelLoadedListener listener : tmpListeners) {
                                listener.onLoadNewComplete(this, null, apiBean.getData());
                            }
                            saveDataJsonToLocal(apiBean.getData());
                            parseResult = true;
                            // The version is reported only after a successful parse, under
                            // mZeusCmdID rather than the cmd from the response.
                            HeartbeatService.getInstance().updateVersion(mZeusCmdID, kvConfigBean.getName(), kvConfigBean.getVersion());
                            LogUtils.d(TAG, String.format("save file %d", mZeusCmdID));
                        }
                    }

                    if (!parseResult) {
                        LogUtils.d(TAG, String.format("parse fail %d", mZeusCmdID));
                    }
                }
            }
        }
    }

    /**
     * Drops and renews this model's registration for its command id; listeners and cached data are
     * left as they are.
     */
    public void restart() {
        HeartbeatService.getInstance().unregister(mZeusCmdID);
        HeartbeatService.getInstance().register(mZeusCmdID, this);
    }
}
