package com.baidu.bbs.unityplugin;

/**
 * Where XBaseRunningDataCollector hands the data it gathers while the view runs.
 */
public interface DataReportorInterface {
    /**
     * @param jsonData one report as JSON, e.g. {"type":"pageDwellTime","url":"...","pageDwellTime":12}
     */
    void report(String jsonData);
}
