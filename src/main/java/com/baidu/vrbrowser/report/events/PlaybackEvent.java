/*
 * Holds playback report events: a count, a timed item and two events that pair an id with a title.
 */
package com.baidu.vrbrowser.report.events;

public class PlaybackEvent {

    public static class CountEvent{
        public int count;

        public CountEvent(int count) {
            this.count = count;
        }
    }

    public static class TimedItemEvent{
        public int timeSec; //record time
        public String title;
        public int itemId;
        public String type;

        /**
         * timeSec and itemId are both int, so a call that swaps them still compiles.
         */
        public TimedItemEvent(int timeSec, String title, int itemId, String type) {
            this.timeSec = timeSec;
            this.title = title;
            this.itemId = itemId;
            this.type = type;
        }
    }

    public static class TitledItemClickEvent{
        public String title;
        public int itemId;

        /**
         * Takes itemId first and title second, the reverse of the field declarations;
         * TitledIdEvent uses the same order.
         */
        public TitledItemClickEvent(int itemId, String title) {
            this.title = title;
            this.itemId = itemId;
        }
    }

    public static class TitledIdEvent{
        public String title;
        public int itemId;

        public TitledIdEvent(int itemId, String title) {
            this.title = title;
            this.itemId = itemId;
        }
    }


}
