/*
 * Tests two behaviours of the first-generation plug-in. The first is whether a click reaches the
 * web view for a panorama picture while web interaction is switched off, which depends on the host
 * the picture came from. The second is the dwell-time record of a page that is left. Each test
 * starts from an empty message record, a fresh Unity activity and a plug-in initialized as in the
 * example.
 */
package unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unityplugin.UnityHost.awaitMessage;
import static unityplugin.UnityHost.awaitSize;
import static unityplugin.UnityHost.path;
import static unityplugin.UnityHost.url;

import android.app.Activity;
import android.net.Uri;

import com.baidu.bbs.unityplugin.XBaseViewU3DPlugin;
import com.baidu.bbs.xbase.XBaseView;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebContentsTextureBinding.class)
public class XBaseViewU3DPluginTest {
    private Activity mUnityActivity;
    private XBaseViewU3DPlugin mPlugin;

    @Before
    public void initializePlugin() {
        UnityPlayer.clearSentMessages();
        mUnityActivity = Robolectric.buildActivity(GoogleUnityActivity.class).setup().get();
        mPlugin = new XBaseViewU3DPlugin();
        mPlugin.initialize(mUnityActivity, 11, 1920, 1080, 1280, 720,
                path("vrbrowser_utils.js"), path("xbase_config.json"), "XBaseViewPlugin");
    }

    @Test
    public void cloudConfigKeepsClicksOnForPanoramaPicturesOfItsHostsOnly() {
        List<String> touches = UnityHost.watchTouches(mUnityActivity, XBaseView.class);
        loadPanoramaFrom("content://vr.example/panorama");
        // Interaction is turned off after each load. For vr.example the click is still expected to
        // arrive as a DOWN and UP pair.
        mPlugin.setWhetherEnableWebInteract(false);
        mPlugin.clickEvent(300, 200);
        awaitSize(touches, 2);
        assertEquals(2, touches.size());

        loadPanoramaFrom("content://other.example/panorama");
        mPlugin.setWhetherEnableWebInteract(false);
        mPlugin.clickEvent(300, 200);
        // No touch is expected here, so the looper is idled once instead of waiting. The list
        // still holds the two touches from the first host.
        ShadowLooper.idleMainLooper();
        assertEquals(2, touches.size());
    }

    @Test
    public void leavingAPageReportsItsDwellTimeAndBackReturnsToIt() {
        String first = url("example.html");
        String second = url("example2.html");
        mPlugin.load(first);
        awaitMessage("OnPageLoadStopped", first);
        mPlugin.load(second);
        awaitMessage("OnPageLoadStopped", second);
        // The report on the first page is awaited only after the second page has stopped loading.
        // The method name is spelled as the plug-in sends it.
        String report = awaitMessage("OnSumitReportData", first);

        mPlugin.goBack();
        awaitMessage("OnTitleReceived", "XBase example page");

        assertTrue(report, report.startsWith("{\"type\":\"pageDwellTime\",\"url\":\"" + first + "\""));
        // The first call gives the first page's record with a dwell time of 0, and the second
        // gives null, so reading the value consumes it.
        assertEquals("{\"type\":\"pageDwellTime\",\"url\":\"" + first + "\",\"pageDwellTime\":0}",
                mPlugin.getLastPageDwellTime());
        assertEquals(null, mPlugin.getLastPageDwellTime());
    }

    private void loadPanoramaFrom(String url) {
        // Every content URI registered here serves example.html, so the two hosts differ only in
        // their host name. The messages are cleared so that the wait below matches this load's
        // sniff, not the previous one's.
        shadowOf(mUnityActivity.getContentResolver()).registerInputStreamSupplier(Uri.parse(url),
                new Supplier<InputStream>() {
                    @Override
                    public InputStream get() {
                        try {
                            return new FileInputStream(path("example.html"));
                        } catch (FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
        UnityPlayer.clearSentMessages();
        mPlugin.load(url);
        awaitMessage("OnSniffedWebPageMediaType", "panorama-picture");
    }
}
