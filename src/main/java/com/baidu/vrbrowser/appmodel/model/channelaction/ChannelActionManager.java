package com.baidu.vrbrowser.appmodel.model.channelaction;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.channelaction.ChannelActionBean;

/**
 * Loads a channel action config through the heartbeat and counts how often an action has been
 * shown.
 */
public interface ChannelActionManager extends Lifecycle {

    String TAG = "ChannelActionTag";
    String KEY_CHANNEL_ACTION = "channel_action";
    String KEY_CONFIG = "config";
    String KEY_ID = "id";
    String KEY_TYPE = "type";
    String KEY_DATA = "data";
    /**
     * These keys serve both as heartbeat extra values and as fields of the parsed config JSON.
     * KEY_CHANNEL_ACTION also prefixes the persisted show-count key.
     */
    String KEY_RUN_STATE = "run_state";

    void loadConfig(int id);

    void addShowCount();

    /**
     * Event posted when a channel action is ready to be shown.
     */
    class ChannelActionEvent {
        /**
         * The action to show.
         */
        public ChannelActionBean action;
    }
}
