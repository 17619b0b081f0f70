/*
 * Statistics event for the app page carrying a message type: enter, item click or open button
 * click. For clicks it also carries the app's title, id and module, recommend or download. The
 * one-argument constructor leaves title null, id 0 and module 0, a module value matching neither
 * module constant.
 */
package com.baidu.vrbrowser2d.events;

public class AppPageStatisticEvent {

    public static final int MSG_TYPE_ENTER = 1;
    public static final int MSG_TYPE_APP_ITEM_CLICK = 2;
    public static final int MSG_TYPE_OPEN_BTN_CLICK = 3;

    public static final int MODULE_RECOMMEND = 1;
    public static final int MODULE_DOWNLOAD = 2;

    private int msgType = MSG_TYPE_ENTER;

    private String appTitle;
    private int appId;
    private int appModule = 0;

    public AppPageStatisticEvent(int type) {
        this.msgType = type;
    }

    public AppPageStatisticEvent(int type, String appTitle, int appId, int appModule) {
        this.msgType = type;
        this.appTitle = appTitle;
        this.appId = appId;
        this.appModule = appModule;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public int getAppId() {
        return appId;
    }

    public int getAppModule() {
        return appModule;
    }

    /**
     * Omits msgType, so an enter event prints a null title with id 0 and module 0.
     */
    public String toString() {
        return String.format("app title:%s, app id:%d, appModule:%d",
                appTitle, appId, appModule);
    }
}
