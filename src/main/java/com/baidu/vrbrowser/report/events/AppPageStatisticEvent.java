/*
 * Holds the app page's statistics events as plain data objects for the reporters. An
 * AppPageStatisticEvent carries a message type from the MSG_TYPE constants and, for app-bound
 * messages, the app's title, id and module from the MODULE constants. The nested classes are
 * separate event types whose class names the action. AppMode and BackMode go out by ordinal, so
 * the order of their constants is part of the reported values.
 */
package com.baidu.vrbrowser.report.events;

public class AppPageStatisticEvent {

    public static final int MSG_TYPE_ENTER = 1;
    public static final int MSG_TYPE_APP_ITEM_CLICK = 2;
    public static final int MSG_TYPE_OPEN_BTN_CLICK = 3;

    public static final int MODULE_RECOMMEND = 1;
    public static final int MODULE_DOWNLOAD = 2;

    /**
     * Both constructors assign msgType, so this initial value is always replaced.
     */
    private int msgType = MSG_TYPE_ENTER;

    private String appTitle;
    private int appId;
    private int appModule = 0;

    /**
     * For events without an app: the title stays null and appModule stays 0, which matches neither
     * MODULE_RECOMMEND nor MODULE_DOWNLOAD.
     */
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
     * Fields are printed as stored: an event built from a type alone gives "app title:null, app
     * id:0, appModule:0".
     */
    public String toString() {
        // msgType is not printed.
        return String.format("app title:%s, app id:%d, appModule:%d",
                appTitle, appId, appModule);
    }

    /**
     * Which list an app was opened from; reported by ordinal, in RepoterProxy.AppMode's order.
     */
    public enum AppMode {
        AppMode_Default,
        AppMode_Recommend,
        AppMode_Downloaded
    }

    /**
     * Ordinals give 0 for the default, 1 for the app bar and 2 for the physical key.
     */
    public enum BackMode {
        BackMode_Default,
        BackMode_AppBar,
        BackMode_PhysicalKey
    }

    public static class Enter {
    }

    /**
     * With no constructor, senders set the public fields; appMode stays null until set.
     */
    public static class AppOpenClick {
        public String title;
        public int appId;
        public AppMode appMode;
    }

    public static class AppTablayoutType {
        public int n;
        public int source;
    }

    public static class AppItemClick {
        public String title;
        public int appId;
        public AppMode appMode;

        public AppItemClick(String title, int appId, AppMode appMode) {
            this.title = title;
            this.appId = appId;
            this.appMode = appMode;
        }
    }

    public static class AppDetailPageBackClick {
        public String title;
        public int appId;
        /**
         * The mode here is a plain int, not an AppMode as in AppItemClick.
         */
        public int appMode;
        public BackMode backMode;

        public AppDetailPageBackClick(String title, int appId, int appMode, BackMode backMode) {
            this.title = title;
            this.appId = appId;
            this.appMode = appMode;
            this.backMode = backMode;
        }
    }
}
