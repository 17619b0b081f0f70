package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * Video page list configuration (Zeus cmd 1012, pref pageListConfigV2): pages, each with its
 * categories and sort items. Fields are public and named as in the JSON.
 */
public class PageListBean {
    public List<PageBean> pageList;

    public static class PageBean {
        /** VideoListConfig.PageType ordinal. */
        public int pageType;
        public String name;
        /** clientPageType sent to the server. */
        public String requestKey;
        public List<CategoryBean> categoryList;
        /** -1 when the JSON carries no sort type. */
        public int sortType = -1;
        public List<SortItemBean> sortList;

        public PageBean() {
        }

        public PageBean(int pageType, String name, String requestKey, List<CategoryBean> categoryList,
                        int sortType, List<SortItemBean> sortList) {
            this.pageType = pageType;
            this.name = name;
            this.requestKey = requestKey;
            this.categoryList = categoryList;
            this.sortType = sortType;
            this.sortList = sortList;
        }

        public String toKey() {
            return requestKey + "_" + name;
        }
    }

    public static class CategoryBean {
        public String name;
        public String requestCategory;
        public String requestTags;
        public int indexBaseLine;

        public CategoryBean(String name, String requestCategory, String requestTags, int indexBaseLine) {
            this.name = name;
            this.requestCategory = requestCategory;
            this.requestTags = requestTags;
            this.indexBaseLine = indexBaseLine;
        }

        public String toKey() {
            return requestCategory + "_" + requestTags;
        }
    }

    public static class SortItemBean {
        public int type;
        public String name;
        /** Query parameter set to 1 for this sort; empty for none. */
        public String requestKey;

        public SortItemBean(int type, String name, String requestKey) {
            this.type = type;
            this.name = name;
            this.requestKey = requestKey;
        }
    }
}
