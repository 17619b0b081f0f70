/*
 * Holds an app key and a report switch, on by default, for subclasses to share.
 */
package com.baidu.bbs.xbase.base;

public abstract class BaseReporter {
    public String appKey;
    private boolean allowReport = true;

    public boolean isAllowReport() {
        return allowReport;
    }

    public void setAllowReport(boolean allowReport) {
        this.allowReport = allowReport;
    }
}
