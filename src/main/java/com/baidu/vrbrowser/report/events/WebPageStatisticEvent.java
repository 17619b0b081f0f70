/*
 * Groups holders for web-page report events. Three are empty, and the other two carry either a
 * source code with a URL or a using time.
 */
package com.baidu.vrbrowser.report.events;

public class WebPageStatisticEvent {

    //进入网页模块由哪个页面进来网页
    public static class EnterWebPageEvent {
        public int source;
        public String url;

        /**
         * The argument from goes to source and strUrl goes to url.
         */
        public EnterWebPageEvent(int from, String strUrl){
            source = from;
            url = strUrl;
        }
    }

    //网页页面关闭按钮
    public static class CloseButtonClickEvent {
    }

    //网页页面进入VR按钮
    public static class EnterVRButtonClickEvent {
    }

    //网页页面刷新按钮
    public static class RefreshButtonClickEvent {
    }

    //网页使用时间长度
    public static class UseTimeEvent {
        public int totalUsingTime;

        public UseTimeEvent(int time){
            totalUsingTime = time;
        }
    }
}
