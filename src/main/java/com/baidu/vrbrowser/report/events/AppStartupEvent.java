/*
 * Carries the context of one app start as a read-only value: the fields are private, set only by
 * the constructor and exposed through getters, and toString renders all seven. Two separate code
 * sets describe a start, startupMode from 1 to 3 and processMode from 1 to 2. Both sets begin at
 * 1, so the number alone doesn't tell which set a value came from.
 */
package com.baidu.vrbrowser.report.events;

public class AppStartupEvent {
    public static final int START_UP_ACTIVE = 1;
    public static final int START_UP_OUTLINK = 2;
    public static final int START_UP_FROM_NOTIFICATION = 3;

    public static final int BACKGROUND_TO_FOREGROUND = 1;
    public static final int CREATE_NEW_PROCESS = 2;

    private int startupMode;
    private int processMode;
    private String linkUrl;
    private String processName;
    private String pushContent;
    private String pushActivity;
    private String userType;

    /**
     * Five String parameters follow the two ints, so passing them out of order compiles silently;
     * the url argument is stored as linkUrl.
     */
    public AppStartupEvent(int startupMode, int processMode, String url,
                           String processName, String pushContent,
                           String pushActivity, String userType) {
        this.startupMode = startupMode;
        this.processMode = processMode;
        this.linkUrl = url;
        this.processName = processName;
        this.pushContent = pushContent;
        this.pushActivity = pushActivity;
        this.userType = userType;
    }

    public int getStartupMode() {
        return this.startupMode;
    }
    public int getProcessMode() {
        return this.processMode;
    }
    public String getLinkUrl() {
        return this.linkUrl;
    }
    public String getProcessName() {
        return this.processName;
    }
    public String getPushContent() {
        return this.pushContent;
    }
    public String getPushActivity() {
        return this.pushActivity;
    }

    public String getUserType(){
        return this.userType;
    }

    @Override
    public String toString() {
        // String.format prints a null String argument as "null", so an absent field shows up as
        // that text instead of failing.
        return String.format("startupMode = %d, processMode = %d, linkUrl = %s, processName = %s, " +
                        "pushContent = %s, pushActivity = %s, userType = %s",
                this.startupMode, this.processMode, this.linkUrl,
                this.processName, this.pushContent,
                this.pushActivity, this.userType);
    }

    /**
     * A welcome page click; clicked tells whether the user clicked through.
     */
    public static class WelcomeClickEvent {
        /**
         * Public and not final, so a holder can change it after construction.
         */
        public boolean clicked;

        public WelcomeClickEvent(boolean clicked) {
            this.clicked = clicked;
        }
    }
}
