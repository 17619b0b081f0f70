/*
 * Classifies the build by its supply ID and derives channel-dependent settings from it. Every
 * predicate reads the supply ID afresh through Utility with the application context, so the
 * application presenter must exist before any call. The static block also runs
 * checkFirstStartAfterUpdate once, when the class is first used. init applies the log level, API
 * mode and service mode in one pass.
 */
package com.baidu.vrbrowser2d;

import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser2d.constant.APIList;

public class SupplyIdController {
    static {
        checkFirstStartAfterUpdate();
    }

    public static void checkFirstStartAfterUpdate() {
        Utility.checkFirstStartAfterUpdate(PresenterManager.getSingletonApplicationPresenter().getApplicationContext());
    }

    /**
     * Covers every ID below 10000, so IDs 0 to 4, tested by the predicates below, are also
     * offline, while 10004 is not.
     */
    public static boolean isOfflineChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext()) < 10000;
    }

    public static boolean isDevChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext()) == 0;
    }

    public static boolean isTestChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext()) == 1;
    }

    public static boolean isMTCChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext()) == 2;
    }

    public static boolean isInsideChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext()) == 3;
    }

    public static boolean isOperateChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext()) == 4;
    }

    public static boolean isOfficialChannel() {
        return Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext())
                == 10003899;
    }

    public static boolean isAppStoreForbiddenChannel() {
        int supplyID = Utility.getSupplyID(PresenterManager.getSingletonApplicationPresenter().getApplicationContext());
        return supplyID == 10004 || supplyID == 10009;
    }

    public static String getApiDomain() {
        // The operate check comes first, so it wins over dev. ID 4 selects the operate address, ID
        // 0 the dev address, and any other ID the default; the choice then passes through
        // ServerConfig.pointAtServer.
        return ServerConfig.pointAtServer(isOperateChannel() ? "http://qa-server.example:8839/"
                : (isDevChannel() ? "http://203.0.113.10/" : "https://api.example/"));
    }

    public static void init() {
        // Dev builds (ID 0) get log level 0 and all others level 2. A dev build also counts as
        // offline, so ZeusService is given true as well.
        LogUtils.setLogLevel(isDevChannel() ? 0 : 2);
        APIList.setMode(isDevChannel());
        ZeusService.setMode(isOfflineChannel());
    }
}
