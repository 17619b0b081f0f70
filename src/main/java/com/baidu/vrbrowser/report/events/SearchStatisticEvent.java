/*
 * Defines the search events posted for reporting: a search carried out, the text a user typed, and
 * a tap on a tab's search bar.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Search events. TabType is reported as ordinal + 1.
 */
public class SearchStatisticEvent {

    /**
     * Home is reported as 1 and Video as 2.
     */
    public enum TabType {
        TabType_Home,
        TabType_Video
    }

    public static class SearchAction {
        public int searchsource;
        public String searchWord;
        public int searchWordSource;
        public int pos;
        public String userInput;
    }

    public static class SearchUserInput {
        public int searchsource;
        public String userInput;
    }

    public static class SearchBarClick {
        public TabType tabType;

        public SearchBarClick(TabType tabType) {
            this.tabType = tabType;
        }
    }
}
