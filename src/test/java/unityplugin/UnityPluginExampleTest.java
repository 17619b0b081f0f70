/*
 * Each test takes one plug-in generation through the same steps against example.html. It
 * initializes the plug-in with the test's vrbrowser_utils.js and xbase_config.json, loads the
 * page, waits for the media-type sniff, hooks the web view's touches, gazes at 300,200, waits for
 * a hover message, clicks there and waits for two touches. The recorded Unity messages are then
 * compared as one whole list, so a message that is added, dropped or reordered fails the test.
 * State is shared through UnityPlayer's static message record, which startUnity clears, and
 * through the one stats server UnityHost keeps for the run.
 */
package unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unityplugin.UnityHost.awaitMessage;
import static unityplugin.UnityHost.awaitSize;
import static unityplugin.UnityHost.path;
import static unityplugin.UnityHost.url;

import android.app.Activity;
import android.util.Log;

import com.baidu.bbs.unityplugin.XBaseViewU3DPlugin;
import com.baidu.bbs.unityplugin.application.XBaseUnityApplication;
import com.baidu.bbs.unityplugin.frame.XBaseVrFrame;
import com.baidu.bbs.xbase.XBaseView;
import com.bridetix.BrideTix;
import com.bridetix.XBaseWebServiceProvider;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's example: it does Unity's part for each web-texture plug-in. It creates the plug-in
 * on the Unity activity, calls it as Unity does, loads the example's own page, prints the messages
 * the plug-in sends to Unity, and then gazes at and clicks the page: the gaze reaches the page's
 * injected VRBrowserUtils handler, which calls the plug-in's JS interface back (a hover message to
 * Unity), and the click comes back from the handler as a tap on the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XBaseUnityApplication.class,
        shadows = {ShadowWebContentsTextureBinding.class, ShadowBrideTix.class})
public class UnityPluginExampleTest {
    private Activity mUnityActivity;

    @Before
    public void startUnity() throws IOException {
        // UnityPlayer keeps sent messages in a static record, so without this the exact lists
        // compared at the end would also hold earlier tests' messages.
        UnityPlayer.clearSentMessages();
        Robolectric.buildActivity(GoogleUnityActivity.class).setup();
        mUnityActivity = UnityPlayer.currentActivity;
        // Points the xbase_report_server meta-data at the local server before any plug-in is
        // created, so the second generation's reports go to this machine.
        UnityHost.useStatsServer(mUnityActivity);
    }

    @Test
    public void firstGenerationPluginReportsThePageAndForwardsGazeAndClick() {
        XBaseViewU3DPlugin plugin = new XBaseViewU3DPlugin();
        plugin.initialize(mUnityActivity, 11, 1920, 1080, 1280, 720,
                path("vrbrowser_utils.js"), path("xbase_config.json"), "XBaseViewPlugin");
        String page = url("example.html");

        plugin.load(page);
        // This wait matters: watchTouches searches the content for the web view and throws a
        // NullPointerException if find returns null.
        awaitMessage("OnSniffedWebPageMediaType", "panorama");
        List<String> touches = UnityHost.watchTouches(mUnityActivity, XBaseView.class);
        // The click uses the same point, and the expected touches carry 300,200 unchanged.
        plugin.genericMotionEvent(300, 200);
        awaitMessage("OnHoverEnterWebElement", "A");
        plugin.clickEvent(300, 200);
        // awaitSize gives up silently after ten seconds, so a missing touch shows up only in the
        // assertion below.
        awaitSize(touches, 2);
        System.out.println("touches on the web view: " + touches);

        assertEquals(Arrays.asList(
                "OnPageLoadStarted " + page,
                "OnUrlChanged " + page,
                "OnTitleReceived XBase example page",
                "OnPageLoadStopped " + page,
                "OnSniffedWebPageMediaType panorama-picture",
                "OnHoverEnterWebElement A"), UnityHost.messages());
        assertEquals(Arrays.asList("DOWN 300,200", "UP 300,200"), touches);
    }

    @Test
    public void secondGenerationPluginReportsThePageAndForwardsGazeAndClick() {
        XBaseVrFrame frame = new XBaseVrFrame(mUnityActivity);
        frame.initialize(1280, 720, "example-app-key", false, Log.INFO,
                path("vrbrowser_utils.js"), path("xbase_config.json"), "XBaseVrChannel");
        // The first argument, 1, is the route id that every expected message below carries.
        frame.createXBaseVrStub(1, 21);
        String page = url("example.html");

        frame.load(page);
        awaitMessage("OnMessageReceived", "UnityMsg_SniffedWebMediaInfo");
        List<String> touches = UnityHost.watchTouches(mUnityActivity, XBaseView.class);
        frame.genericMotionEvent(300, 200);
        awaitMessage("OnMessageReceived", "UnityMsg_HoverInWebElement");
        frame.clickEvent(300, 200);
        awaitSize(touches, 2);
        System.out.println("touches on the web view: " + touches);

        String route = "\"routeId\":1,";
        // messageId differs per message type: 1 started, 6 URL changed, 3 title, 2 stopped, 17
        // media info, 15 hover. The media info parameter is JSON inside a JSON string, which is
        // why its quotes are escaped twice.
        assertEquals(Arrays.asList(
                "OnMessageReceived {\"name\":\"UnityMsg_PageLoadStarted\"," + route + "\"messageId\":1,\"parameters\":[\"" + page + "\"],\"paramCount\":1}",
                "OnMessageReceived {\"name\":\"UnityMsg_UrlChanged\"," + route + "\"messageId\":6,\"parameters\":[\"" + page + "\"],\"paramCount\":1}",
                "OnMessageReceived {\"name\":\"UnityMsg_ReceivedTitle\"," + route + "\"messageId\":3,\"parameters\":[\"XBase example page\"],\"paramCount\":1}",
                "OnMessageReceived {\"name\":\"UnityMsg_PageLoadStoped\"," + route + "\"messageId\":2,\"parameters\":[\"" + page + "\"],\"paramCount\":1}",
                "OnMessageReceived {\"name\":\"UnityMsg_SniffedWebMediaInfo\"," + route + "\"messageId\":17,\"parameters\":[\"{\\\"mMediaType\\\":\\\"PANORAMA_PICTURE\\\"}\"],\"paramCount\":1}",
                "OnMessageReceived {\"name\":\"UnityMsg_HoverInWebElement\"," + route + "\"messageId\":15,\"parameters\":[\"A\"],\"paramCount\":1}"),
                UnityHost.messages());
        assertEquals(Arrays.asList("DOWN 300,200", "UP 300,200"), touches);
    }

    @Test
    public void brideTixPluginReportsThePageAndForwardsGazeAndClick() {
        BrideTix plugin = new BrideTix();
        plugin.initialize(mUnityActivity, 31, 1920, 1080, 1280, 720, path("xbase_config.json"));
        // This plug-in takes the script in a separate call, which is made before load so the
        // script is set when the page loads.
        plugin.setJSFilePath(path("vrbrowser_utils.js"));
        String page = url("example.html");

        plugin.load(page);
        awaitMessage("OnSniffedWebPageMediaType", "panorama");
        List<String> touches = UnityHost.watchTouches(mUnityActivity, XBaseWebServiceProvider.class);
        plugin.onGenericMotionEvent(300, 200);
        // Passing false here is followed by the expected OnHoverExitWebElement A, after the enter
        // message that the gaze produced.
        plugin.setGazeEnterLeavePage(300, 200, false);
        awaitMessage("OnHoverExitWebElement", "A");
        plugin.onClickEvent(300, 200);
        awaitSize(touches, 2);
        System.out.println("touches on the web view: " + touches);

        // This plug-in's list starts with a none sniff and reports the page as one
        // OnNotifyPageViewInfo JSON message instead of separate load messages.
        assertEquals(Arrays.asList(
                "OnSniffedWebPageMediaType none",
                "OnNotifyPageViewInfo {\"title\":\"XBase example page\",\"url\":\"" + page + "\",\"errorinfo\":\"\"}",
                "OnSniffedWebPageMediaType panorama-picture",
                "OnHoverEnterWebElement A",
                "OnHoverExitWebElement A"), UnityHost.messages());
        // Only DOWN is required here, not the exact DOWN and UP pair checked for the other
        // generations.
        assertTrue(touches.contains("DOWN 300,200"));
    }
}
