/*
 * Defines the login and share events posted for reporting. Because the enums go out as ordinals,
 * each Default constant is 0, and inserting or moving a constant changes the numbers of every
 * constant after it; in ShareDestination, for example, Wechat is 1 and QZone is 5. The nested
 * classes are separate event types; those without fields carry no data, so only their class
 * matters to a subscriber.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Login and share events. The enums are reported by ordinal, in RepoterProxy's order.
 */
public class LoginShareStatisticEvent {

    public enum ShareDestination {
        ShareDestination_Default,
        ShareDestination_Wechat,
        ShareDestination_WechatTimeline,
        ShareDestination_Weibo,
        ShareDestination_QQ,
        ShareDestination_QZone
    }

    /**
     * Reported as SUCCESS 1, FAIL 2 and CANCEL 3.
     */
    public enum ShareResult {
        ShareResult_Default,
        ShareResult_SUCCESS,
        ShareResult_FAIL,
        ShareResult_CANCEL
    }

    public enum ShareSource {
        ShareSource_Default,
        ShareSource_VideoPreview,
        ShareSouce_Web
    }

    public static class LoginAction {
        public int source;

        public LoginAction(int source) {
            this.source = source;
        }
    }

    /**
     * There is no constructor, so success stays false unless the sender sets it.
     */
    public static class LoginResult {
        public boolean success;
    }

    /** A share started; content is the shared link. */
    public static class ShareAction {
        public ShareSource source;
        public String content;
        public String title;
        public int videoid;
        public int resourceType;

        /**
         * videoid and resourceType stay 0 with this constructor.
         */
        public ShareAction(ShareSource source, String content, String title) {
            this.source = source;
            this.content = content;
            this.title = title;
        }

        /**
         * Delegates to the three-argument constructor first, so source, content and title are set
         * the same way in both.
         */
        public ShareAction(ShareSource source, String content, String title, int videoid, int resourceType) {
            this(source, content, title);
            this.videoid = videoid;
            this.resourceType = resourceType;
        }
    }

    public static class SharedResult {
        public ShareDestination destination;
        public int type;
        public String content;
        public ShareResult result;

        public SharedResult(ShareDestination destination, int type, String content, ShareResult result) {
            this.destination = destination;
            this.type = type;
            this.content = content;
            this.result = result;
        }
    }

    public static class ShareCancel {
        public int type;

        public ShareCancel(int type) {
            this.type = type;
        }
    }

    public static class ShareResItemClick {
    }

    public static class ShareResFragmentDisplay {
    }

    public static class ShareResDecodeClick {
        public String url;
        public long timestamp;

        public ShareResDecodeClick(String url, long timestamp) {
            this.url = url;
            this.timestamp = timestamp;
        }
    }

    public static class DownloadShareRes {
    }

    /** A WeChat share answer; transaction is the JSON map of the report fields. */
    public static class WXEntryResp {
        /**
         * Neither response class has a constructor; transaction and shareResult stay null until
         * the sender fills them.
         */
        public String transaction;
        public ShareResult shareResult;
    }

    /** A Weibo share answer; transaction is the JSON map of the report fields. */
    public static class WeiboEntryResp {
        public String transaction;
        public ShareResult shareResult;
    }
}
