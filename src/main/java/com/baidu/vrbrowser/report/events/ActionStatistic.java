/*
 * Holds six small report events, each a pair of public ints set by its constructor: three for
 * action styles and three for ads. Within each trio the fields are identical, so a receiver tells
 * a click from a show or a plain event only by the object's class. There is no common supertype,
 * so turning one kind into another means building a new object.
 */
package com.baidu.vrbrowser.report.events;

public class ActionStatistic {

    public static class ActionStyleClickEvent{
        public int actionStyle;
        public int actionId;

        /**
         * Both parameters are int, so a call that swaps style and id still compiles; the order is
         * style first, then id.
         */
        public ActionStyleClickEvent(int actionStyle, int actionId) {
            this.actionStyle = actionStyle;
            this.actionId = actionId;
        }
    }

    public static class ActionStyleEvent {
        public int actionStyle;
        public int actionId;

        public ActionStyleEvent(int actionStyle, int actionId) {
            this.actionStyle = actionStyle;
            this.actionId = actionId;
        }
    }

    public static class ActionStyleShowEvent{
        public int actionStyle;
        public int actionId;

        public ActionStyleShowEvent(int actionStyle, int actionId) {
            this.actionStyle = actionStyle;
            this.actionId = actionId;
        }
    }

    public static class AdEvent{
        public int adStyle;//广告样式
        public int adId;

        public AdEvent(int adStyle, int adId) {
            this.adStyle = adStyle;
            this.adId = adId;
        }
    }

    public static class AdClickEvent{
        public int adStyle;//广告样式
        public int adId;

        public AdClickEvent(int adStyle, int adId) {
            this.adStyle = adStyle;
            this.adId = adId;
        }
    }

    public static class AdShowEvent{
        public int adStyle;//广告样式
        public int adId;

        public AdShowEvent(int adStyle, int adId) {
            this.adStyle = adStyle;
            this.adId = adId;
        }
    }
}
