/*
 * Groups three holders with the same shape, an ad style and an ad id, for ad show, click and skip
 * events.
 */
package com.baidu.vrbrowser.report.events;

public class StartAdEvent {

    //开机广告显示
    public static class AdShow {
        public int adStyle;
        public int adID;
        /**
         * The style comes before the id and both are ints, so swapped arguments compile silently;
         * AdClick and AdSkip use the same order.
         */
        public AdShow(int nAdStyle, int id){
            adStyle = nAdStyle;
            adID = id;
        }
    }

    //开机广告点击
    public static class AdClick {
        public int adStyle;
        public int adID;
        public AdClick(int nAdStyle, int id){
            adStyle = nAdStyle;
            adID = id;
        }
    }

    //开机广告跳过
    public static class AdSkip {
        public int adStyle;
        public int adID;
        public AdSkip(int nAdStyle, int id){
            adStyle = nAdStyle;
            adID = id;
        }
    }
}
