/*
 * Follows the bottom bar's VR button through the first-run guides into UnityActivity. The first
 * test picks the second glasses brand in the glasses guide and checks that it is saved. It then
 * expects the landscape guide and, after ten seconds of main-looper time, UnityActivity with a
 * ShowVRScene message for MainScene. The second test checks that the glasses guide appears only on
 * the first tap.
 */
package com.baidu.vrbrowser2d.ui.unity;

import static com.baidu.vrbrowser.unity.VrTests.next;
import static com.baidu.vrbrowser.unity.VrTests.unityMessage;
import static com.baidu.vrbrowser.unity.VrTests.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GuideGlassSelectActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import local.server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityEntranceTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Stored settings are reset before the app starts, so a guide marked as seen in one test
        // does not change which screen the next test reaches.
        ConfigManager.reset();
        main = AppLauncher.startApp();
    }

    private void clickVrButton() {
        ((RadioGroup) main.findViewById(R.id.radioGroupTabBottom)).getChildAt(2).performClick();
    }

    @Test
    public void vrButtonLeadsThroughTheGuidesToUnity() throws Exception {
        clickVrButton();
        GuideGlassSelectActivity glassGuide = next(main, GuideGlassSelectActivity.class);
        GridView brands = glassGuide.findViewById(R.id.list_glass);
        // The brands arrive from the stub server, so the test waits until both are in the grid
        // before picking the second (position 1).
        until(() -> brands.getCount() == 2);
        brands.performItemClick(null, 1, 1);
        glassGuide.findViewById(R.id.do_adjust).performClick();
        assertEquals("Box One", CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean().getName());

        LandscapeSwitchGuideActivity landscapeGuide = next(glassGuide, LandscapeSwitchGuideActivity.class);
        // Earlier messages are dropped, so the ShowVRScene check sees only what UnityActivity
        // sends after it starts.
        UnityPlayer.clearSentMessages();
        // The landscape guide moves on only after time passes, so the main looper's clock is
        // advanced ten seconds to let it start UnityActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        next(landscapeGuide, UnityActivity.class);
        assertEquals("{\"scene\":\"MainScene\"}", unityMessage("ShowVRScene"));
    }

    @Test
    public void glassesGuideIsShownOnlyUntilItWasOpened() throws Exception {
        clickVrButton();
        next(main, GuideGlassSelectActivity.class);
        clickVrButton();
        // The guide was opened by the first tap, so the second tap must skip it and go straight to
        // the landscape guide.
        next(main, LandscapeSwitchGuideActivity.class);
    }
}
