package com.baidu.vrbrowser.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

/**
 * What the VR mode tests share: running the main looper while the server and the IPC answer, the
 * screen that an activity started next, and the last message sent to Unity's VRPresenter.
 */
public final class VrTests {
    private VrTests() {
    }

    /**
     * Robolectric drops what is left on the main looper when a test ends; if that was EventBus's
     * main-thread poster, the poster stays marked active and delivers no more main-thread events
     * in the tests that follow. A message of its own makes it deliver and go idle again.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Handler poster = (Handler) field.get(EventBus.getDefault());
        poster.sendMessage(poster.obtainMessage());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The message last sent to VRPresenter under this method name, waiting for it. */
    public static String unityMessage(String method) throws Exception {
        String[] found = new String[1];
        until(() -> {
            for (String[] message : UnityPlayer.getSentMessages()) {
                if ("VRPresenter".equals(message[0]) && method.equals(message[1])) {
                    found[0] = message[2];
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
