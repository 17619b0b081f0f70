/*
 * Classifies the build's distribution channel by the integer supply ID that Utility.getSupplyID
 * reads from the application context, and picks the API and operations base URLs from it. Each
 * query reads the ID again rather than caching it. The static block runs
 * Utility.checkFirstStartAfterUpdate once, when the class is first initialised. That can happen
 * indirectly through UtilsConst's download URL fields.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.utils.constant.UtilsConst;

public class SupplyIdController {
    static{
        checkFirstStartAfterUpdate();
    }

    public static void checkFirstStartAfterUpdate(){
        Utility.checkFirstStartAfterUpdate(BaseApplication.getContext());
    }

    public static boolean isOfflineChannel() {
        // Any ID below 10000 counts as offline, so dev 0, test 1, MTC 2, inside 3 and operate 4
        // all return true here, while 10003899 and 10004 return false.
        return Utility.getSupplyID(BaseApplication.getContext()) < 10000;
    }

    public static boolean isDevChannel() {
        return Utility.getSupplyID(BaseApplication.getContext()) == 0;
    }

    public static boolean isTestChannel() {
        return Utility.getSupplyID(BaseApplication.getContext()) == 1;
    }

    public static boolean isMTCChannel() {
        return Utility.getSupplyID(BaseApplication.getContext()) == 2;
    }

    public static boolean isInsideChannel() {
        return Utility.getSupplyID(BaseApplication.getContext()) == 3;
    }

    public static boolean isOperateChannel() {
        return Utility.getSupplyID(BaseApplication.getContext()) == 4;
    }

    public static boolean isOfficialChannel() {
        return Utility.getSupplyID(BaseApplication.getContext()) == 10003899;
    }

    public static boolean isAppStoreForbiddenChannel() {
        int supplyID = Utility.getSupplyID(BaseApplication.getContext());
        return (supplyID == 10004 || supplyID == 10009);
    }

    /**
     * The operate channel takes precedence, then dev. Every other ID gets the default domain.
     * ServerConfig's server_base_url setting, when present, replaces the host of either domain.
     */
    public static String getApiDomain() {
        return ServerConfig.pointAtServer(isOperateChannel() ? UtilsConst.apiDomainForVideoPreview
                : (isDevChannel() ? UtilsConst.apiDomainForVideoTest : UtilsConst.apiDomain));
    }

    public static String getOperationsDomain() {
        // Same precedence as getApiDomain: ID 4 selects the preview domain, ID 0 the test domain,
        // any other ID the default.
        return ServerConfig.pointAtServer(isOperateChannel() ? UtilsConst.operationDomainForPreview
                : (isDevChannel() ? UtilsConst.operationDomainForTest : UtilsConst.operationDomain));
    }
}
