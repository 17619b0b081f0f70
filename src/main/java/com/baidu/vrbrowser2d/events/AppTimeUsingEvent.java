/*
 * Carries one usage-time measurement, either the total app time or the time spent on one 2D page,
 * with msgType telling which. Each constructor fills only its own fields and leaves the others 0.
 */
package com.baidu.vrbrowser2d.events;

public class AppTimeUsingEvent {

    public static int MSG_TYPE_TOTAL_TIME = 0;
    public static int MSG_TYPE_SINGLE_PAGE_TIME = 1;

    private int totalUsingTime = 0;
    private int pageType = 0;
    private int singlePageUsingTime = 0;
    private int msgType = 0;

    public AppTimeUsingEvent(int totalUsingTime, int msgType) {
        this.totalUsingTime = totalUsingTime;
        this.msgType = msgType;
    }

    /**
     * Argument order is page type, then time, then msgType; the two-int overload sets the total
     * time instead.
     */
    public AppTimeUsingEvent(int type, int time, int msgType) {
        this.pageType = type;
        this.singlePageUsingTime = time;
        this.msgType = msgType;
    }

    public int getTotalUsingTime() { return totalUsingTime; }
    public int getSinglePageUsingTime() { return singlePageUsingTime; }
    public int getPageType() {
        return pageType;
    }
    public int getMsgType() {  return this.msgType; }

    public String toString() {
        // Prints only the single-page fields, so a total-time event shows page type 0 and time 0.
        return String.format("2D page type = %d, page time using = %d", pageType, singlePageUsingTime);
    }
}
