/*
 * Groups two holders for local-video preview report events, each filled by its constructor.
 */
package com.baidu.vrbrowser.report.events;

public class LocalVideoPreviewStaticEvent {

    //本地视频预览页 离开模块事件
    public static class LocalVideoExit {
        public int timeSec;
        public String title;

        public LocalVideoExit(int time, String strTitle){
            timeSec = time;
            title = strTitle;
        }
    }

    //本地视频预览页 模式选择模块事件
    public static class LocalVideoPlayModeSelected {
        // the selected play mode
        public int mode;

        /**
         * The parameter shadows the field, so the this. prefix is what makes the assignment reach
         * it.
         */
        public LocalVideoPlayModeSelected(int mode){
            this.mode = mode;
        }
    }
}
