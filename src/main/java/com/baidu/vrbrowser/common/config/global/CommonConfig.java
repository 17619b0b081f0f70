package com.baidu.vrbrowser.common.config.global;

import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser.utils.SupplyIdController;

/**
 * Process-wide settings read by the about page: the QQ group from the config sync, and whether the
 * hidden channel test page may open (channels below 10000, the offline ones).
 */
public class CommonConfig {

    public static final QqConfig qqConfig = new QqConfig();
    public static final ChannelSwitch channelSwitch = new ChannelSwitch();

    public static class QqConfig {
        public String getQqGroup() {
            return HeartbeatModels.sQQGroupCloudHander.getQQGroup();
        }
    }

    public static class ChannelSwitch {
        public boolean isEnabled() {
            return SupplyIdController.isOfflineChannel();
        }
    }
}
