/*
 * Groups eight holders for feed-page report events. FeedContentDisplay and FeedContentClick carry
 * the same eight fields, and the two banner classes replace feedStyle with bannerDisplay. All four
 * share the signature int, String, int, int, int, String, int, int, so a call meant for one
 * compiles against another while the fifth value changes meaning.
 */
package com.baidu.vrbrowser.report.events;

public class FeedsStatisticEvent {

    //内容广场页面 内容模块
    public static class FeedContentDisplay {
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public int feedStyle;
        public String title;
        public int feedPosition;
        public int from;

        /**
         * feedId is an int and resId a String. Six of the eight arguments are ints,
         * so swapped positions compile silently.
         */
        public FeedContentDisplay(int feedId, String resId, int nLocation, int nResType,
                                  int nFeedStyle, String strTitle, int nFeedPosition, int nFrom) {
            this.feedId = feedId;
            this.resId = resId;
            this.location = nLocation;
            this.resType = nResType;
            this.feedStyle = nFeedStyle;
            this.title = strTitle;
            this.feedPosition = nFeedPosition;
            // nFrom is kept unchanged, and none of the eight values is range-checked, so an
            // out-of-range code passes straight into the event.
            this.from = nFrom;
        }
    }

    //内容广场页面 内容点击模块
    public static class FeedContentClick {
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public int feedStyle;
        public String title;
        public int feedPosition;
        public int from;

        /**
         * The parameters feedId, resId and from shadow the fields, so the this. prefix is required.
         * A bare assignment would leave the field at its default.
         */
        public FeedContentClick(int feedId, String resId, int nLocation, int nResType,
                                int nFeedStyle, String strTitle, int nFeedPosition, int from){
            this.feedId = feedId;
            this.resId = resId;
            this.location = nLocation;
            this.resType = nResType;
            this.feedStyle = nFeedStyle;
            this.title = strTitle;
            this.feedPosition = nFeedPosition;
            this.from = from;
        }
    }

    //内容广场页面 Banner内容模块
    public static class BannerFeedContentDisplay {
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public String title;
        public int feedPosition;
        public int bannerDisplay;
        public int from;

        /**
         * Only feedId and resId share names with parameters and need this.; the other fields are
         * assigned bare because their parameters carry an n or str prefix.
         */
        public BannerFeedContentDisplay(int feedId, String resId, int nLocation, int nResType, int nDisplay,
                                        String strTitle, int nFeedPosition, int nFrom) {
            this.feedId = feedId;
            this.resId = resId;
            location = nLocation;
            resType = nResType;
            bannerDisplay = nDisplay;
            title = strTitle;
            feedPosition = nFeedPosition;
            from = nFrom;
        }
    }

    //内容广场页面 Banner内容点击模块
    public static class BannerFeedContentClick {
        public int feedId;
        public String resId;
        public int location;
        public int resType;
        public int bannerDisplay;
        public String title;
        public int feedPosition;
        public int from;

        public BannerFeedContentClick(int feedId, String resId, int nLocation, int nResType, int nDisplay,
                                      String strTitle, int nFeedPosition, int nFrom){
            // Arguments map to fields exactly as in BannerFeedContentDisplay: nDisplay goes to
            // bannerDisplay and strTitle to title.
            this.feedId = feedId;
            this.resId = resId;
            location = nLocation;
            resType = nResType;
            bannerDisplay = nDisplay;
            title = strTitle;
            feedPosition = nFeedPosition;
            from = nFrom;
        }
    }

    //内容广场页面 下拉刷新模块
    public static class LoadNewFeeds {
    }

    //内容广场页面 内容模块
    public static class FeedDisplay {
        /**
         * The only data this event carries, set once from the constructor argument id.
         */
        public int feedId;

        public FeedDisplay(int id){
            feedId = id;
        }
    }

    //内容广场页面 上拉加载刷新模块
    public static class PullLeftRefresh {
        /**
         * FeedDisplay, PullLeftRefresh and PullLeftEnd share this single-field shape, so the class
         * itself, not the data, tells the three apart.
         */
        public int feedId;

        public PullLeftRefresh(int id){
            feedId = id;
        }
    }


    //内容广场页面 上拉加载到底模块
    public static class PullLeftEnd {
        public int feedId;

        public PullLeftEnd(int id){
            feedId = id;
        }
    }
}
