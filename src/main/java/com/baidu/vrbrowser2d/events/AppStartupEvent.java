/*
 * Record of how the app was started: a startup mode (active, out link or notification) and a
 * process mode (background to foreground or new process). It also holds the link URL, process name
 * and push message content and activity. All fields are set by the single constructor and only
 * read afterwards. Both modes are plain ints and are not checked against the constants.
 */
package com.baidu.vrbrowser2d.events;

public class AppStartupEvent {

    public static final int START_UP_ACTIVE = 1;
    public static final int START_UP_OUTLINK = 2;
    public static final int START_UP_FROM_NOTIFICATION = 3;

    public final static int BACKGROUND_TO_FOREGROUND = 1;
    public final static int CREATE_NEW_PROCESS = 2;

    /**
     * These initializers are always overwritten by the constructor, so they never act as defaults.
     */
    private int startupMode = START_UP_ACTIVE;
    private int processMode = BACKGROUND_TO_FOREGROUND; // app status

    private String linkUrl;
    private String processName;
    private String pushContent;
    private String pushActivity;

    public AppStartupEvent(int startupMode, int processMode, String linkUrl, String processName, String pushMsg, String pushAcitvity) {
        this.startupMode = startupMode;
        this.processMode = processMode;
        this.linkUrl = linkUrl;
        this.processName = processName;
        // The pushMsg parameter is stored as pushContent and read back through getPushContent.
        this.pushContent = pushMsg;
        this.pushActivity = pushAcitvity;
    }

    public int getStartupMode() {
        return startupMode;
    }
    public int getProcessMode() {
        return processMode;
    }
    public String getLinkUrl() {
        return linkUrl;
    }
    public String getProcessName() {
        return processName;
    }
    public String getPushContent() { return pushContent; }
    public String getPushActivity() { return pushActivity; }

    public String toString() {
        return String.format("startupMode = %d, processMode = %d, linkUrl = %s, processName = %s, pushContent = %s, pushActivity = %s",
                startupMode, processMode, linkUrl, processName, pushContent, pushActivity);
    }
}
