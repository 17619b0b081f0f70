/*
 * Defines feed report events. Most carry the same eight values in this constructor order: feedId,
 * resId, location, resType, a style or banner display code, title, feedPosition and from.
 * FeedStyleEvent inherits them from FeedBaseEvent, while FeedDetailEvent, FeedItemDetailEvent and
 * FeedItemEvent declare the fields themselves. Code written against FeedBaseEvent therefore
 * accepts FeedStyleEvent but none of those three. The last three classes carry a single id or a
 * title.
 */
package com.baidu.vrbrowser.report.events;

public class FeedEvent {

    public static class EmptyFeedEvent{
        public EmptyFeedEvent() {
        }
    }

    public static class FeedPositionEvent{
        public int feedId;

        public FeedPositionEvent(int feedId) {
            this.feedId = feedId;
        }
    }

    /**
     * Declares its own copy of the eight fields instead of extending FeedBaseEvent, so a field
     * added to the base does not appear here.
     */
    public static class FeedDetailEvent{
        public int feedId;
        /**
         * resId is a String while feedId is an int, so mixing up the two ids at a call site is a
         * compile error.
         */
        public String resId;

        public int location;
        public int resType;	//资源类型
        public int feedStyle;//消息块类型

        public String title;	//资源标题
        public int feedPosition;
        public int from;	//渠道

        /**
         * Six int parameters sit among two Strings; feedId, location, resType, feedStyle,
         * feedPosition and from can be swapped with each other without a compile error, so follow
         * the parameter order exactly.
         */
        public FeedDetailEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.feedStyle = feedStyle;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    public static class FeedStyleEvent extends FeedBaseEvent{
        /**
         * Passes all eight arguments to FeedBaseEvent in the same order and adds nothing; of the
         * feed events here, it is the one that is an instance of FeedBaseEvent.
         */
        public FeedStyleEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            super(feedId, resId, location, resType, feedStyle, title, feedPosition, from);
        }
    }

    public static class FeedItemDetailEvent{
        public int feedId;
        public String resId;

        public int location;
        public int resType;	//资源类型
        public int feedStyle;//消息块类型

        public String title;	//资源标题
        public int feedPosition;
        public int from;	//渠道

        public FeedItemDetailEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.feedStyle = feedStyle;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    public static class FeedItemEvent{
        public int feedId;
        public String resId;

        public int location;
        public int resType;	//资源类型
        public int feedStyle;//消息块类型

        public String title;	//资源标题
        public int feedPosition;
        public int from;	//渠道

        public FeedItemEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.feedStyle = feedStyle;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    /**
     * The constructor is public, so this base can also be created directly, not only through
     * FeedStyleEvent.
     */
    public static class FeedBaseEvent{
        public int feedId;
        public String resId;

        public int location;
        public int resType;	//资源类型
        public int feedStyle;//消息块类型

        public String title;	//资源标题
        public int feedPosition;
        public int from;	//渠道

        public FeedBaseEvent(int feedId, String resId, int location, int resType, int feedStyle, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.feedStyle = feedStyle;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    public static class BannerShowEvent {
        public int feedId;
        public String resId;

        public int location;
        public int resType;	//资源类型
        /**
         * bannerDisplay takes the fifth constructor slot that feedStyle holds in the other feed
         * events, so a call copied from a feed event compiles here and puts the style value into
         * bannerDisplay.
         */
        public int bannerDisplay;

        public String title;	//资源标题
        public int feedPosition;
        public int from;	//渠道

        public BannerShowEvent(int feedId, String resId, int location, int resType, int bannerDisplay, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.bannerDisplay = bannerDisplay;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    public static class BannerItemEvent{
        public int feedId;
        public String resId;

        public int location;
        public int resType;	//资源类型
        public int bannerDisplay;

        public String title;	//资源标题
        public int feedPosition;
        public int from;	//渠道

        /**
         * Same fields and order as BannerShowEvent; the two share no supertype.
         */
        public BannerItemEvent(int feedId, String resId, int location, int resType, int bannerDisplay, String title, int feedPosition, int from) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = location;
            this.resType = resType;
            this.bannerDisplay = bannerDisplay;
            this.title = title;
            this.feedPosition = feedPosition;
            this.from = from;
        }
    }

    /**
     * FeedClickEvent and FeedIdEvent hold the same single int; only the class tells them apart.
     */
    public static class FeedClickEvent{
        public int feedId;

        public FeedClickEvent(int feedId) {
            this.feedId = feedId;
        }
    }

    public static class FeedIdEvent{
        public int feedId;

        public FeedIdEvent(int feedId) {
            this.feedId = feedId;
        }
    }

    /**
     * The title is stored as given, and null is accepted.
     */
    public static class FeedTitleEvent{
        public String title;

        public FeedTitleEvent(String title) {
            this.title = title;
        }
    }
}
