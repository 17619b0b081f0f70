/*
 * Runs the BrideTix plug-in under Robolectric with ShadowBrideTix in place of its native calls.
 * Before each test it initializes the plug-in in a GoogleUnityActivity with the test config. Tests
 * watch what the plug-in reports to Unity through UnityPlayer's recorded messages, waiting with
 * UnityHost's awaitMessage.
 */
package unityplugin;

import static org.junit.Assert.assertTrue;
import static unityplugin.UnityHost.awaitMessage;
import static unityplugin.UnityHost.path;

import android.app.Activity;

import com.bridetix.BrideTix;
import com.bridetix.XBaseConfigManager;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBrideTix.class)
public class BrideTixTest {
    private BrideTix mPlugin;

    @Before
    public void initializePlugin() {
        // Messages recorded by an earlier test would otherwise satisfy awaitMessage.
        UnityPlayer.clearSentMessages();
        Activity unityActivity = Robolectric.buildActivity(GoogleUnityActivity.class).setup().get();
        mPlugin = new BrideTix();
        mPlugin.initialize(unityActivity, 31, 1920, 1080, 1280, 720, path("xbase_config.json"));
    }

    @Test
    public void theConfigReadAtInitializeDecidesTheGpuBlacklistLater() {
        // The config lists the test device's model, "robolectric", among those that ignore the
        // GPU blacklist.
        assertTrue(XBaseConfigManager.instance().isIgnoreGPUBlacklist());
    }

    @Test
    public void aFailedPageShowsAnErrorPageAndRefreshRetriesTheFailedUrl() {
        // A file URL next to example.html for a file that does not exist, so loading fails with
        // ERR_FILE_NOT_FOUND.
        String missing = new File(path("example.html")).getParentFile().toURI() + "missing.html";
        mPlugin.load(missing);
        awaitMessage("OnNotifyPageViewInfo", "net::ERR_FILE_NOT_FOUND");
        awaitMessage("OnNotifyPageViewInfo", "Cannot open page");
        // Clearing here means the messages awaited next can only come from refresh.
        UnityPlayer.clearSentMessages();

        mPlugin.refresh();

        // The report names the missing URL, not the error page, so refresh reloads the address
        // that failed.
        awaitMessage("OnNotifyPageViewInfo", "\"url\":\"" + missing + "\",\"errorinfo\":\"net::ERR_FILE_NOT_FOUND\"");
        awaitMessage("OnNotifyPageViewInfo", "Cannot open page");
    }
}
