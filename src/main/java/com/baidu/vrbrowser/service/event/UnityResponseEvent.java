/*
 * Defines the main process's answers to the Unity process. They are converted by
 * UnityRequestEvent's reflective toBundle and fromBundle, with this class as the required
 * enclosing class. Every answer extends Response, so each carries json and error besides its own
 * fields. Answers that add no fields carry only those two.
 */
package com.baidu.vrbrowser.service.event;

import android.os.Bundle;

/**
 * Answers of the main process to the Unity process's requests; they travel as Bundles the same
 * way as UnityRequestEvent's requests. json is the answer's body, error the failure text if any.
 */
public class UnityResponseEvent {

    public static Bundle obtainBundle(BaseEvent event) {
        return UnityRequestEvent.toBundle(event, UnityResponseEvent.class);
    }

    public static BaseEvent obtainEvent(Bundle bundle) {
        return UnityRequestEvent.fromBundle(bundle, UnityResponseEvent.class);
    }

    /**
     * Response is itself nested here, so it also passes the enclosing-class check and can be sent
     * on its own.
     */
    public static class Response extends BaseEvent {
        public String json;
        public String error;
    }

    public static class VideoPlayDetailResponse extends Response {
    }

    /**
     * Repeats KeywordRequest's requestId, keyWord and testMode fields under the same names.
     */
    public static class KeywordResponse extends Response {
        public int requestId;
        public String keyWord;
        public boolean testMode;
    }

    /**
     * Has size where NewVideoListRequest has start and limit.
     */
    public static class NewVideoListResponse extends Response {
        public String tagName;
        public String subTagName;
        public int size;
    }

    public static class MoreVideoListResponse extends Response {
        public String tagName;
        public String subTagName;
        public int size;
    }

    public static class VideoListSizeResponse extends Response {
    }

    public static class HotWordResponse extends Response {
    }

    public static class WebListResponse extends Response {
    }

    public static class UserConfigResponse extends Response {
    }

    public static class UpdateInfoResponse extends Response {
    }

    public static class DownloadUpdateFileResponse extends Response {
    }

    public static class DownloadProgressChangeResponse extends Response {
    }

    public static class BookmarkAllListResponse extends Response {
    }

    public static class BookmarkListResponse extends Response {
    }

    public static class BookmarkGetCountResponse extends Response {
    }

    public static class IsExistBookmarkNodeResponse extends Response {
    }

    public static class AddBookmarkNodeResponse extends Response {
    }

    public static class UpdataBookmarkNodeResponse extends Response {
    }

    public static class DeleteBookmarkNodeResponse extends Response {
    }
}
