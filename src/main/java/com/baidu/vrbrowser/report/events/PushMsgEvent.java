/*
 * Groups three holders for push-message report events, with public fields set by their
 * constructors.
 */
package com.baidu.vrbrowser.report.events;

public class PushMsgEvent {

    //收到消息，默认不显示
    public static class MsgOccure {
        public String msgContent;
        public String msgId;

        /**
         * Both arguments are Strings, content then id, so swapped arguments compile; MsgClick
         * takes them in the same order.
         */
        public MsgOccure(String content, String id){
            msgContent = content;
            msgId = id;
        }
    }

    //前台显示消息
    public static class MsgClick {
        public String msgContent;
        public String msgId;

        public MsgClick(String content, String id){
            msgContent = content;
            msgId = id;
        }
    }

    //前台显示消息点击
    public static class MsgForegroundClick {
        public String url;

        public MsgForegroundClick(String strUrl){
            url = strUrl;
        }
    }
}
