package com.baidu.vrbrowser.report.events;

/**
 * The two constructors fill different fields. Whatever a constructor does not set stays 0.
 */
public class AppTimeUsingEvent {
    /**
     * The msgType codes are static but not final, so they are read at use time rather than
     * inlined.
     */
    public static int MSG_TYPE_TOTAL_TIME = 0;
    public static int MSG_TYPE_SINGLE_PAGE_TIME = 1;

    // The total using time
    private int totalUsingTime;

    private int msgType;

    // The time using for a single page
    private int singlePageUsingTime;
    private int pageType;

    /**
     * Constructor for total using time.
     * @param time int time total using
     * @param msgType int time type, such as total using time
     */
    public AppTimeUsingEvent(int time, int msgType) {
        this.totalUsingTime = time;
        this.msgType = msgType;
    }

    /**
     * pageType comes first here, unlike the (time, msgType) overload. All arguments are ints, so a
     * mixed-up call still compiles.
     */
    public AppTimeUsingEvent(int pageType, int time, int msgType) {
        this.pageType = pageType;
        this.singlePageUsingTime = time;
        this.msgType = msgType;
    }

    public int getTotalUsingTime() {
        return this.totalUsingTime;
    }

    public int getSinglePageUsingTime() {
        return this.singlePageUsingTime;
    }

    public int getPageType(){
        return this.pageType;
    }

    public int getMsgType() {
        return this.msgType;
    }

    /**
     * Only the page fields are printed. An event built for total time shows 0 for both.
     */
    @Override
    public String toString() {
        return String.format("2D page type = %d, page time using = %d",
                this.pageType,
                this.singlePageUsingTime);
    }

    /**
     * These holders are separate from the outer event and have mutable public fields.
     */
    public static class TotalUsingTime {
        public int totalUsingTime;

        public TotalUsingTime(int time){
            totalUsingTime = time;
        }
    }

    public static class SinglePageUsingTime {
        public int singlePageUsingTime;
        public int pageType;

        public SinglePageUsingTime(int type, int time){
            this.pageType = type;
            this.singlePageUsingTime = time;
        }

        @Override
        public String toString() {
            return String.format("2D page type = %d, page time using = %d",
                    pageType,
                    singlePageUsingTime);
        }
    }
}
