/*
 * Hands out one shared XWalk cookie manager, built by a holder class the first time getInstance
 * runs; the private constructor blocks further instances.
 */
package com.baidu.bbs.xbase;

import org.xwalk.core.XWalkCookieManager;

public class XBaseCookieManager extends XWalkCookieManager {

    private static final String TAG = "XBaseResourceClient";

    public static XBaseCookieManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final XBaseCookieManager INSTANCE = new XBaseCookieManager();
    }

    private XBaseCookieManager() {
        
    }
}
