/*
 * Turns heartbeat responses into channel actions to show. loadConfig registers this object for
 * heartbeat 1015 and, when given an id, first attaches that id and the app's startup state as
 * extra key/values. Each successful heartbeat takes the first action's first kv config and looks
 * for its "config" value. That JSON is parsed into the ChannelActionBean subclass that ActionType
 * maps to its type, and the action runs only while its stored show count is below its limit. Image
 * actions are downloaded through ImageCache and then posted as a ChannelActionEvent on EventBus.
 * init must run first, because it creates the ImageCache that both unInit and executeAction use.
 */
package com.baidu.vrbrowser.appmodel.model.channelaction;

import android.support.v4.util.Pair;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.bean.channelaction.ActionType;
import com.baidu.vrbrowser.common.bean.channelaction.ChannelActionBean;
import com.baidu.vrbrowser.common.bean.channelaction.ImageAction;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse.ActionMapBean;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse.ActionMapBean.ActionsBean.KvConfigsBean;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalDataSourceImpl implements ChannelActionManager,
        HeartbeatManager.OnHeartbeatActionListener {

    public static final String IMPL_TAG = "ChannelActionManagerImpl";
    /**
     * Last parsed action. A later config whose type matches no ActionType leaves it unchanged.
     */
    private ChannelActionBean action;
    /**
     * -1 means any config id is accepted; loadConfig with another id restricts parsing to that id.
     */
    private int currentId = -1;
    private ImageCache imageCache;

    @Override
    public void init() {
        imageCache = new ImageCache();
        imageCache.init();
    }

    @Override
    public void unInit() {
        imageCache.unInit();
    }

    @Override
    public void loadConfig(int id) {
        Logger.d(TAG, String.format("[ChannelActionManagerImpl loadConfig] id = %d", id));
        // With id -1 no extra key/values are set, but the heartbeat is still registered.
        if (id != -1) {
            currentId = id;
            final List<android.support.v4.util.Pair<String, ?>> keyValues = new ArrayList<>();
            keyValues.add(Pair.create(KEY_CHANNEL_ACTION, id));
            // The startup state is sent as its enum ordinal.
            keyValues.add(Pair.create(KEY_RUN_STATE, ApplicationUtils.getStartupState(AppContextHolder.getContext()).ordinal()));
            final HeartbeatManager manager = HeartbeatManager.getInstance();
            manager.setExtraKeyValues(1015, keyValues);
        }

        HeartbeatManager.getInstance().registerHeartbeat(1015,
            this, false);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // A non-zero error code returns before updateVersion, so the stored version is left as it
        // was.
        if (errCode != 0) {
            return;
        }

        Logger.d(IMPL_TAG, "onHeartbeatAction actionMapBean: " + actionMapBean + "errCode: " + errCode);
        // Only the first action and, below, its first kv config are read; any further entries are
        // ignored.
        if (actionMapBean == null || actionMapBean.getActions() == null || actionMapBean.getActions().size() <= 0) {
            return;
        }

        ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(0);
        if (actionBean == null || actionBean.getKv_configs() == null || actionBean.getKv_configs().size() <= 0) {
            return;
        }

        KvConfigsBean kvConfigBean = actionBean.getKv_configs().get(0);
        if (kvConfigBean == null || kvConfigBean.getConfigs() == null ||
                kvConfigBean.getConfigs().size() <= 0) {
            return;
        }

        List<ConfigsBean> keyValueBeanList = kvConfigBean.getConfigs();
        if (keyValueBeanList == null) {
            return;
        }

        String cmdJsonData = null;
        // Takes the first entry whose key is "config" and whose value is non-empty. If there is
        // none, cmdJsonData stays null, parsing throws inside parseJsonData's try block, and that
        // method returns false.
        for (ConfigsBean bean : keyValueBeanList) {
            String key = bean.getKey();
            String value = bean.getValue();
            Logger.d(IMPL_TAG, String.format("onHeartbeatAction: cmdId=%d, key=%s, value=%s",
                    actionMapBean.getCmd(), key, value));
            Logger.d(TAG, String.format("[ChannelActionManagerImpl onHeartbeatAction] cmdId=%d, key=%s, value=%s",
                    actionMapBean.getCmd(), key, value));
            if (key != null && !key.isEmpty() && value != null && !value.isEmpty() &&
                    key.equals(KEY_CONFIG)) {
                cmdJsonData = value;
                break;
            }
        }

        // canShow checks the field action, which may still be an earlier action when this parse
        // matched no ActionType.
        if (parseJsonData(cmdJsonData) && canShow()) {
            executeAction();
        } else {
            Logger.e(TAG, String.format("[ChannelActionManagerImpl parseJsonData or canShow] error!"));
        }

        // The version is recorded whenever a config was present and errCode was 0, whether or not
        // the action was shown.
        HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(),
                kvConfigBean.getName(), kvConfigBean.getVersion());

    }

    private boolean parseJsonData(String data) {
        boolean success = false;
        try {
            Logger.d(TAG, String.format("[ChannelActionManagerImpl parseJsonData] json = %s", data));
            JsonParser parser = new JsonParser();
            JsonObject jsonInfo = parser.parse(data).getAsJsonObject();
            int id = jsonInfo.get(KEY_ID).getAsInt();
            // The config id must match currentId unless that is -1; for example, currentId 5 and a
            // config id of 7 gives false, and nothing is shown.
            if (currentId == -1 || currentId == id) {
                int type = jsonInfo.get(KEY_TYPE).getAsInt();
                JsonObject jsonData = jsonInfo.get(KEY_DATA).getAsJsonObject();
                String json = jsonData.toString();

                Gson gson = new Gson();
                ChannelActionBean parsedAction = null;
                // The numeric type selects the bean class Gson builds from the "data" object; an
                // unknown type leaves parsedAction null.
                for (ActionType actionType : ActionType.values()) {
                    if (type == actionType.getType()) {
                        parsedAction = gson.fromJson(json, actionType.getActionClass());
                        break;
                    }

                }

                if (parsedAction != null) {
                    action = parsedAction;
                    action.setId(id);
                }
                // Success is reported even when no type matched, as long as the id check passed
                // and nothing threw.
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean canShow() {
        boolean canShow = false;
        if (action != null) {
            int maxShowCount = action.getShowCount();
            // -1 means no limit. Otherwise, for example, a limit of 3 with a stored count of 3
            // blocks the action.
            if (maxShowCount == -1) {
                canShow = true;
                Logger.d(TAG, String.format("[ChannelActionManagerImpl canShow] maxShowCount = %d", maxShowCount));
            } else {
                int currentShowCount = getCurrentShowCount();
                Logger.d(TAG, String.format("[ChannelActionManagerImpl canShow] currentShowCount = %d, maxShowCount = %d",
                        currentShowCount, maxShowCount));
                if (currentShowCount < maxShowCount) {
                    canShow = true;
                } else {
                    Logger.e(TAG, String.format("[ChannelActionManagerImpl canShow] reachMaxCount!"));
                }
            }
        }
        return canShow;
    }

    private int getCurrentShowCount() {
        ConfigManager configManager = ConfigManager.getInstance();
        // A key that has never been written counts as 0 shows.
        return configManager.getInt(getShowCountKey(), 0);
    }

    @Override
    public void addShowCount() {
        int currentShowCount = getCurrentShowCount();
        int newShowCount = currentShowCount + 1;
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.putInt(getShowCountKey(), newShowCount);
        Logger.d(TAG, String.format("[ChannelActionManagerImpl addShowCount] newCount = %d", newShowCount));
    }

    private String getShowCountKey() {
        // Action id 12 gives "channel_action=12|showCount"; with no action the id is -1, giving
        // "channel_action=-1|showCount".
        return String.format("%s=%d|showCount", KEY_CHANNEL_ACTION, getActionId());
    }

    private int getActionId() {
        return action != null ? action.getId() : -1;
    }

    private void executeAction() {
        // 图片执行逻辑
        if (action.getType() == ActionType.IMAGE) {
            // Only IMAGE actions do anything here; an action of any other type passes canShow but
            // nothing is run for it.
            final ImageAction imageActionBean = (ImageAction) action;
            String imageUrl = imageActionBean.getImageUrl();
            imageCache.cacheImage(imageUrl, new ChannelActionCache.PanoramaLoadCallback() {
                @Override
                public void onSuccess(String imagePath) {
                    // 发送事件，通知展示活动
                    if (imagePath != null && !imagePath.isEmpty() && FileHelper.isFileExists(imagePath)) {
                        // The event is posted only when the downloaded file really exists at the
                        // reported path.
                        ChannelActionEvent actionEvent = new ChannelActionEvent();
                        // Posts the image action that started this download.
                        actionEvent.action = imageActionBean;

                        // The local path is set before posting so that subscribers can read it
                        // from the event's action.
                        imageActionBean.setImageLocalPath(imagePath);

                        // Posted from the thread the download callback runs on.
                        EventBus.getDefault().post(actionEvent);
                        Logger.d(TAG, String.format("[ChannelActionManagerImpl executeAction] imageDownload onSucess!"));
                    }
                }

                @Override
                public void onError() {
                    // 执行失败回调
                    Logger.e(TAG, String.format("[ChannelActionManagerImpl executeAction] imageDownload onError!"));
                }
            });
        }
    }
}
