/*
 * Tests the second-generation frame against the Unity activity and a local server. Before each
 * test the frame is initialized with the test script and config and given stub 1 through
 * createXBaseVrStub. Its messages to Unity therefore arrive as OnMessageReceived JSON carrying
 * routeId 1 and a messageId for each type. The shared stats server also answers /page.html, which
 * gives the tests an HTTP page whose request they can inspect.
 */
package unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unityplugin.UnityHost.awaitMessage;
import static unityplugin.UnityHost.path;
import static unityplugin.UnityHost.url;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;

import com.baidu.bbs.unityplugin.frame.XBaseVrFrame;
import com.baidu.bbs.unityplugin.ipc.UnityMessage;
import com.baidu.bbs.xbase.XBaseView;
import com.baidu.bbs.xbase.base.Reporter;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.chromium.content.browser.input.XBaseImeAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebContentsTextureBinding.class)
public class XBaseVrFrameTest {
    private LocalServer mServer;
    private XBaseVrFrame mFrame;
    private Activity mUnityActivity;

    @Before
    public void createStub() throws IOException {
        UnityPlayer.clearSentMessages();
        mUnityActivity = Robolectric.buildActivity(GoogleUnityActivity.class).setup().get();
        // useStatsServer hands back the one server UnityHost keeps for the run, so this answer is
        // added to the same server the frame reports to.
        mServer = UnityHost.useStatsServer(mUnityActivity)
                .answer("/page.html", "<html><head><title>Served page</title></head></html>");
        mFrame = new XBaseVrFrame(mUnityActivity);
        mFrame.initialize(1280, 720, "example-app-key", false, Log.INFO,
                path("vrbrowser_utils.js"), path("xbase_config.json"), "XBaseVrChannel");
        mFrame.createXBaseVrStub(1, 21);
    }

    @Test
    public void initializeReportsTheLaunchToTheStatsServer() throws InterruptedException {
        String report = mServer.awaitRequest("\"cmdid\":2950");

        // The recorded request text starts with the request line, so the launch report must be a
        // POST to /report with a guid query that carries the app key passed to initialize.
        assertTrue(report, report.startsWith("POST /report?guid="));
        assertTrue(report, report.contains("\"supplyid\":\"example-app-key\""));
        assertTrue(report, report.contains("\"1\":\"com.baidu.vrbrowser\""));
    }

    @Test
    public void aFailedLoadShowsItsErrorPageAndRefreshRetriesTheFailedUrl() {
        String missing = new File(path("example.html")).getParentFile().toURI() + "missing.html";
        mFrame.load(missing);
        awaitMessage("OnMessageReceived", "\"UnityMsg_LoadErrorReceived\",\"routeId\":1,\"messageId\":4,"
                + "\"parameters\":[\"" + missing + "\",\"5\",\"net::ERR_FILE_NOT_FOUND\"]");
        awaitMessage("OnMessageReceived", "[\"Page not found\"]");
        // Clearing here makes the wait below match only a start caused by refresh, and that start
        // is for the missing URL itself.
        UnityPlayer.clearSentMessages();

        mFrame.refresh();

        awaitMessage("OnMessageReceived", "\"UnityMsg_PageLoadStarted\",\"routeId\":1,\"messageId\":1,"
                + "\"parameters\":[\"" + missing + "\"]");
    }

    @Test
    public void leavingAPageSendsTheTimeSpentOnIt() {
        String first = url("example.html");
        mFrame.load(first);
        awaitMessage("OnMessageReceived", "UnityMsg_PageLoadStoped");
        // There is no wait after the second load: the time on the first page is expected as
        // message 5, with the URL and 0.
        mFrame.load(url("example2.html"));

        awaitMessage("OnMessageReceived", "\"UnityMsg_TimeOnPageReceived\",\"routeId\":1,\"messageId\":5,"
                + "\"parameters\":[\"" + first + "\",\"0\"]");
    }

    @Test
    public void aHostsConfiguredUserAgentIsSentForItsPages() throws InterruptedException {
        mFrame.load(mServer.url() + "/page.html");
        awaitMessage("OnMessageReceived", "Served page");

        // The server's record of the request must contain ExampleMobileAgent after the request
        // line. The title message above shows that the page was served.
        mServer.awaitRequest("GET /page.html ExampleMobileAgent");
    }

    @Test
    public void activatingTheActiveStubAgainLeavesItActive() throws InterruptedException {
        UnityPlayer.clearSentMessages();
        // Stub 1 is already active from createXBaseVrStub. The sleep and idle give a late message
        // time to arrive, and the comma after the id keeps a longer id with the same leading
        // digits from matching.
        assertTrue(mFrame.activeXBaseVrStub(1));

        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        for (String[] message : UnityPlayer.getSentMessages()) {
            assertFalse(message[2], message[2].contains("\"messageId\":" + UnityMessage.UnityMsg_InactiveXBaseVr + ","));
        }
    }

    @Test
    public void aSecondDwellTimeQueryWithoutANewVisitReportsNoTime() {
        mFrame.load(url("example.html"));
        awaitMessage("OnMessageReceived", "UnityMsg_PageLoadStoped");
        mFrame.getLastPageDwellTime();

        // Unlike XBaseViewU3DPlugin, which the other test expects to return null on a second call,
        // this frame still returns a record, with a dwell time of 0.
        String again = mFrame.getLastPageDwellTime();
        assertTrue(again, again.endsWith("\"pageDwellTime\":0}"));
    }

    @Test
    public void composingTextIsReplacedByTheNextComposition() throws Exception {
        mFrame.setComposeText("n", 1);
        mFrame.setComposeText("ni", 1);
        ShadowLooper.idleMainLooper();

        // Reads the private fields mImeAdapter of XWalkView and mInputConnection of
        // XBaseImeAdapter by reflection, so renaming either field breaks this test.
        Field adapterField = XWalkView.class.getDeclaredField("mImeAdapter");
        adapterField.setAccessible(true);
        Object adapter = adapterField.get(UnityHost.find(mUnityActivity.findViewById(android.R.id.content), XBaseView.class));
        Field connectionField = XBaseImeAdapter.class.getDeclaredField("mInputConnection");
        connectionField.setAccessible(true);
        Editable text = ((BaseInputConnection) connectionField.get(adapter)).getEditable();
        // An appended second composition would give "nni". "ni", with its composing span starting
        // at 0, shows that it replaced "n".
        assertEquals("ni", text.toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(text));
    }

    @Test
    public void aPackTheServerKeepsRejectingDoesNotHoldBackTheNextOnes() throws Exception {
        LocalServer rejecting = new LocalServer();
        UnityHost.setMetaData(mUnityActivity, "xbase_report_server", rejecting.url());
        // The reporter is re-initialized after the meta-data points at a server that was given no
        // answers.
        Reporter.getInstance().init(mUnityActivity, 1, 1, "1");

        Reporter.getInstance().report(7001, "pack", "first");
        rejecting.awaitRequest("\"cmdid\":7001");
        Reporter.getInstance().report(7002, "pack", "second");

        // The second pack is expected in a request that also contains "repeat":1.
        rejecting.awaitRequest("\"cmdid\":7002", "\"repeat\":1");
    }
}
