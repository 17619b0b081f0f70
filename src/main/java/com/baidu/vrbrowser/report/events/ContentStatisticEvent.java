/*
 * Defines content report events for links, videos, images, sorted videos, topics, titled sources
 * and IP videos. Each class holds public fields that its constructor fills in declaration order.
 * Several pairs share exactly the same fields, so only the class separates, for example, a video
 * show from a video event.
 */
package com.baidu.vrbrowser.report.events;

public class ContentStatisticEvent {

    public static class EmptyContentEvent{ }

    public static class UrlEvent{
        public String type;
        public String title;
        public String url;

        /**
         * All three parameters are Strings, so a call that swaps type, title or url still
         * compiles; arguments must follow the parameter order.
         */
        public UrlEvent(String type, String title, String url) {
            this.type = type;
            this.title = title;
            this.url = url;
        }
    }

    /**
     * Same fields and constructor as VideoEvent below, but the two are unrelated types, so code
     * handling one does not receive the other.
     */
    public static class VideoShowEvent{
        public String type;
        public String title;
        public int videoId;

        public VideoShowEvent(String type, String title, int videoId) {
            this.type = type;
            this.title = title;
            this.videoId = videoId;
        }
    }

    public static class VideoEvent{
        public String type;
        public String title;
        public int videoId;

        public VideoEvent(String type, String title, int videoId) {
            this.type = type;
            this.title = title;
            this.videoId = videoId;
        }
    }

    public static class ImageEvent{
        public String type;
        public String title;
        public int imageId;

        public ImageEvent(String type, String title, int imageId) {
            this.type = type;
            this.title = title;
            this.imageId = imageId;
        }
    }

    public static class VideoSortEvent{
        public String type;
        public String title;
        public int videoId;
        public int sortId;

        /**
         * Takes the same first three arguments as VideoEvent, with sortId last; videoId and sortId
         * are adjacent ints and can be swapped without a compile error.
         */
        public VideoSortEvent(String type, String title, int videoId, int sortId) {
            this.type = type;
            this.title = title;
            this.videoId = videoId;
            this.sortId = sortId;
        }
    }

    public static class TopicEvent{
        public String title;
        public int itemId;
        public int topicId;
        public String topicSubject;

        /**
         * The parameter order here is title, itemId, topicId, topicSubject, unlike the type-first
         * order of the video events above.
         */
        public TopicEvent(String title, int itemId, int topicId, String topicSubject) {
            this.title = title;
            this.itemId = itemId;
            this.topicId = topicId;
            this.topicSubject = topicSubject;
        }
    }

    public static class TitleFromEvent{
        public String title;
        public int from;

        public TitleFromEvent(String title, int from) {
            this.title = title;
            this.from = from;
        }
    }

    /**
     * Identical in shape to TitleFromEvent; only the class marks the click case.
     */
    public static class TitleFromClickEvent{
        public String title;
        public int from;

        public TitleFromClickEvent(String title, int from) {
            this.title = title;
            this.from = from;
        }
    }

    public static class IpVideoEvent{
        public String title;
        public String url;
        public int videoId;
        public String ipName;
        public int ipId;
        public int duration;

        /**
         * Strings and ints alternate in this signature; duration has no fixed unit here and is
         * stored exactly as passed.
         */
        public IpVideoEvent(String title, String url, int videoId, String ipName, int ipId, int duration) {
            this.title = title;
            this.url = url;
            this.videoId = videoId;
            this.ipName = ipName;
            this.ipId = ipId;
            this.duration = duration;
        }
    }
}
