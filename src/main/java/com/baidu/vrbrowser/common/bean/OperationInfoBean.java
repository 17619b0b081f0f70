/*
 * Mutable description of one operation entry: top-level opid and code, a nested Rule with a start
 * and end time, priority and count limits, and a nested DetailConfig with display and link fields.
 * Each field is read and replaced through a plain getter and setter with no validation. The two
 * nested objects are held by reference, so changing one after setRule or setDetailConfig changes
 * what this bean returns.
 */
package com.baidu.vrbrowser.common.bean;

public class OperationInfoBean {

    private int opid;
    private int code;
    /**
     * rule and detailConfig stay null until set, so callers have to null-check before reading
     * nested values.
     */
    private Rule rule;
    private DetailConfig detailConfig;

    public int getOpid() {
        return opid;
    }

    public void setOpid(int opid) {
        this.opid = opid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public Rule getRule() {
        return rule;
    }

    public void setDetailConfig(DetailConfig detailConfig) {
        this.detailConfig = detailConfig;
    }

    public DetailConfig getDetailConfig() {
        return detailConfig;
    }

    /**
     * startTime and endTime are kept as raw strings; nothing here parses or compares them, so
     * their format is whatever the supplier sends.
     */
    public static class Rule {

        private String startTime;
        private String endTime;
        private int relativeDay;
        private int priority;
        /**
         * The int limits read as 0 when unset and accept negative values, since the setters store
         * what they are given unchanged.
         */
        private int intervalNumber;
        private int countTotal;
        private int countDailyTotal;
        /**
         * downloadIn4G is false until setDownloadIn4G is called.
         */
        private boolean downloadIn4G;

        public boolean getDownloadIn4G() {
            return downloadIn4G;
        }

        public void setDownloadIn4G(boolean downloadIn4G) {
            this.downloadIn4G = downloadIn4G;
        }

        public void setCountDailyTotal(int countDailyTotal) {
            this.countDailyTotal = countDailyTotal;
        }

        public int getCountDailyTotal() {
            return countDailyTotal;
        }

        public void setCountTotal(int countTotal) {
            this.countTotal = countTotal;
        }

        public int getCountTotal() {
            return countTotal;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setRelativeDay(int relativeDay) {
            this.relativeDay = relativeDay;
        }

        public int getRelativeDay() {
            return relativeDay;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }

        public void setIntervalNumber(int intervalNumber) {
            this.intervalNumber = intervalNumber;
        }

        public int getIntervalNumber() {
            return intervalNumber;
        }

    }

    /**
     * Same display fields as AdvertisingConfigBean plus url, and no opId.
     */
    public static class DetailConfig {

        /**
         * showTime and showStyle read as 0 until set, and the strings read as null.
         */
        private int showTime;
        private int showStyle;
        private String path;
        private String url;
        private String scheme;
        private String extensionField;
        private String routerUri;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setShowStyle(int showStyle) {
            this.showStyle = showStyle;
        }

        public int getShowStyle() {
            return showStyle;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public String getScheme() {
            return scheme;
        }

        public void setExtensionField(String extensionField) {
            this.extensionField = extensionField;
        }

        public String getExtensionField() {
            return extensionField;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        public int getShowTime() {
            return showTime;
        }

        public void setRouterUri(String routerUri) {
            this.routerUri = routerUri;
        }

        public String getRouterUri() {
            return routerUri;
        }
    }
}
