package com.baidu.vrbrowser.report;

import java.util.Map;

/**
 * Custom events of the subscribers go out through Reporter2 under their cmd id.
 */
public class CustomReportManager {
    private static final CustomReportManager INSTANCE = new CustomReportManager();

    public static CustomReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * data is read as key, value pairs with String keys.
     */
    public void reportCustomEvent(int cmdID, Object... data) {
        Reporter2.getInstance().report(cmdID, data);
    }

    public void reportCustomEvent(int cmdID, Map<String, Object> data) {
        Reporter2.getInstance().report(cmdID, data);
    }
}
