/*
 * Chooses runtime settings from the app's supply (channel) ID, which each check reads again
 * through Utility.getSupplyID. init() applies the log level, API mode and reporting and Zeus mode
 * once, while getApiDomain() picks a server base on each call. Both need MyApplication's context
 * to be ready.
 */
package com.baidu.vrbrowser;

import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.utils.ServerConfig;

/**
 * 按渠道号控制运行配置
 */
public class SupplyIdController {

    /**
     * 是否是离线来源渠道
     * */
    private static boolean isOfflineChannel() {
        // IDs below 10000 count as offline, so the dev ID 0 and the small channel IDs 1 to 4 are
        // also offline.
        return Utility.getSupplyID(MyApplication.getContext()) < 10000;
    }

    /*
    * 是否是开发渠道
    * */
    private static boolean isDevChannel() {
        return Utility.getSupplyID(MyApplication.getContext()) == 0;
    }
    /**
     * 是否为测试渠道
     * */
    private static boolean isTestChannel() {
        return Utility.getSupplyID(MyApplication.getContext()) == 1;
    }
    /*
    * 是否是内部渠道
    * */
    private static boolean isInsideChannel() {
        return Utility.getSupplyID(MyApplication.getContext()) == 3;
    }

    private static boolean isMTCChannel() {
        return Utility.getSupplyID(MyApplication.getContext()) == 2;
    }

    private static boolean isOperateChannel() {
        return Utility.getSupplyID(MyApplication.getContext()) == 4;
    }

    private static boolean isOfficialChannel() {
        return Utility.getSupplyID(MyApplication.getContext()) == 10003899;
    }

    /*
     * 根据不同渠道获取不同的域名
     */
    public static String getApiDomain() {
        // The operate channel (ID 4) is checked before dev (ID 0), and every other ID, including
        // 1, 2 and 3, gets the default base. Each choice passes through
        // ServerConfig.pointAtServer.
        if (isOperateChannel()) {
            return ServerConfig.pointAtServer("http://qa-host.example:8839/");
        } else if (isDevChannel()) {
            return ServerConfig.pointAtServer("http://qa-host.example:8829/");
        } else {
            return ServerConfig.pointAtServer("https://api.example/");
        }
    }

    /**
     * 初始化
     * */
    public static void init() {
        // Dev ID 0 gets log level 0 and all other IDs get level 2. APIList goes into test mode
        // only for ID 0, while Reporter and ZeusService follow the offline rule. For example, ID
        // 5000 gets level 2, the production API and offline reporting.
        if (SupplyIdController.isDevChannel()) {
            LogUtils.setLogLevel(0);
        } else {
            LogUtils.setLogLevel(2);
        }
        APIList.setMode(isDevChannel());
        Reporter.setMode(isOfflineChannel());
        ZeusService.setMode(isOfflineChannel());
    }

}
