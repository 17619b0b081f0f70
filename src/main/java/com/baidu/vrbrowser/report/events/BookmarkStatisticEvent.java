/*
 * Groups two plain holders for bookmark report events, whose public fields are filled by their
 * constructors.
 */
package com.baidu.vrbrowser.report.events;

public class BookmarkStatisticEvent {


    //添加书签到收藏夹模块
    public static class BookmarkAddEvent {
        public String url;
        public int mode;

        public BookmarkAddEvent(String addUrl, int addMode){
            url = addUrl;
            mode = addMode;
        }
    }

    //进入内容采集页面模块
    public static class BookmarkDisplayEvent {
        public int source ;
        public int mode;

        /**
         * The parameter from is stored in source and modeIn in mode.
         */
        public BookmarkDisplayEvent(int from, int modeIn){
            source = from;
            mode = modeIn;
        }
    }
}
