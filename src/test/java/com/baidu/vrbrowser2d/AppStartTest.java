package com.baidu.vrbrowser2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.baidu.vrbrowser2d.application.VRApplication;
import com.baidu.vrbrowser2d.ui.SplashScreenActivity;
import com.baidu.vrbrowser2d.ui.home.HomeFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesTheMainScreenWithItsTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VRApplication);

        Activity screen = AppLauncher.startApp();

        // A first run passes the welcome pager, which opens ui.main.MainActivity.
        assertEquals(com.baidu.vrbrowser2d.ui.main.MainActivity.class, screen.getClass());
        RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radioGroupTabBottom);
        assertTrue(AppLauncher.visibleTexts(tabs).containsAll(Arrays.asList("精选", "发现", "我的")));
        Fragment home = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("homeTab");
        assertTrue(home instanceof HomeFragment && home.isVisible());

        // Back leaves only when pressed twice (the exit then ends the process: the looper must not
        // run any more here).
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSplashOpenedAgainInTheSameProcessMovesOn() {
        AppLauncher.startApp();

        // E.g. the launcher icon tapped again after the task was left, while the process lives.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppLauncher.runLooper(Duration.ofSeconds(4));

        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }
}
