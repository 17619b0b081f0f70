/*
 * Opens a screen or posts report events on EventBus, then reads back what the test server
 * received, looked up by cmdid, a data key and an expected number of reports. The crash upload is
 * checked through the error log instead of the server.
 */
package com.baidu.vrbrowser.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.AppTimeUsingEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.google.gson.JsonObject;

import java.util.List;

import local.server.StubServerRule;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Statistics: events of the screens become reports that reach the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {
    /**
     * A class rule, so one server receives the reports of all tests.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void openingTheMainScreenReportsItsStartWithCmdIdAndFields() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        JsonObject report = server.reports(2260, "9", 1).get(0);
        assertEquals(1, report.getAsJsonObject("data").get("9").getAsInt());
        assertEquals(10400, report.get("serviceid").getAsInt());
        assertTrue(report.getAsJsonObject("data").has("cuid"));
    }

    @Test
    public void webPageStatisticGoesToBothReportHostsAnd2252IsFlagged() throws Exception {
        // The page's JSON gives field 77 as the string "3" and field 78 as "x"; the reports must
        // hold 3 as a number and 0 for the non-numeric "x".
        EventBus.getDefault().post(new CommonStatisticEvent.JsonEvent(
                new JSONObject("{\"cmdid\":2252,\"cmdkey\":{\"77\":\"3\",\"78\":\"x\"}}")));
        // Two reports are expected for the one event, one for each report host.
        List<JsonObject> sent = server.reports(2252, "77", 2);
        assertEquals(2, sent.size());
        for (JsonObject report : sent) {
            JsonObject data = report.getAsJsonObject("data");
            assertEquals(3, data.get("77").getAsInt());
            assertEquals(0, data.get("78").getAsInt());
            // Every copy must carry 999 set to 1.
            assertEquals(1, data.get("999").getAsInt());
        }
    }

    @Test
    public void appTimeUseAndWelcomeClickEventsAreReported() throws Exception {
        EventBus.getDefault().post(new AppTimeUsingEvent(4242, AppTimeUsingEvent.MSG_TYPE_TOTAL_TIME));
        EventBus.getDefault().post(new AppStartupEvent.WelcomeClickEvent(false));
        assertEquals(4242, server.reports(2251, "1", 1).get(0).getAsJsonObject("data").get("1").getAsInt());
        boolean clickReported = false;
        // The welcome click with false must appear as field 15 equal to 0 in at least one of the
        // two 2250 reports.
        for (JsonObject report : server.reports(2250, "15", 2)) {
            clickReported |= report.getAsJsonObject("data").get("15").getAsInt() == 0;
        }
        assertTrue(clickReported);
    }

    @Test
    public void crashReportGoesToTheCrashReporter() {
        // Clears earlier log output so that only this upload's entries are counted.
        ShadowLog.clear();
        GeneralUtils.uploadExceptionToCrab(new IllegalStateException("unity crashed"));
        boolean reached = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrabSDK")) {
            // The upload must show as an error entry under the tag checked here, carrying the same
            // exception message.
            reached |= item.type == Log.ERROR && item.throwable.getMessage().equals("unity crashed");
        }
        assertTrue(reached);
    }
}
