/*
 * Starts the service with ShadowLocator registered and checks the command numbers it broadcasts.
 * It first checks phrases matched against InstructionManager's table, then a gesture read from
 * eight camera frames.
 */
package com.baidu.sw.eagleeyes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.baidu.sw.eagleeyes.deviceimpl.rearcamera.ShadowLocator;
import com.baidu.sw.speaker.InstructionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import speechengine.SpeechEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLocator.class)
public class EagleServiceTest {

    /**
     * Every command broadcast so far, in send order; broadcasts without the command extra are
     * skipped.
     */
    private static List<Integer> broadcastCommands() {
        List<Integer> commands = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.baidu.sw.eagleeyes".equals(intent.getAction()) && intent.hasExtra("eagleeyescmd")) {
                commands.add(intent.getIntExtra("eagleeyescmd", -1));
            }
        }
        return commands;
    }

    private static void option(int option) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(EagleService.SERVICE_MAN).putExtra(EagleService.OPTION, option));
        // Idling runs the receiver now, so the option has taken effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Finds only fields declared on the runtime class itself, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theServiceBroadcastsSpokenCommandsAndCameraGestures() throws Exception {
        InstructionManager.clearAll();
        InstructionManager.insert("open#turn on", "light#lamp");
        InstructionManager.insert("close", "door");
        ServiceController<EagleService> service = Robolectric.buildService(EagleService.class).create();
        // the voice device and the capture device are there
        assertEquals("[2, 1]", broadcastCommands().toString());

        // Sent before option 2, this phrase adds no broadcast, as the assertion below shows.
        SpeechEngine.hear("closedoor");
        option(2);
        SpeechEngine.hear("closedoor");
        SpeechEngine.hear("turn onlamp");
        // "close lamp" joins parts of two entries, so it matches nothing and is not broadcast.
        SpeechEngine.hear("close lamp");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2, 1, 1, 0]", broadcastCommands().toString());

        option(0);
        Camera camera = (Camera) field(field(service.get(), "cap"), "camera");
        byte[] frame = new byte[CaptureParameter.BEST_WIDTH * CaptureParameter.BEST_HEIGHT * 3 / 2];
        for (int i = 0; i < 8; i++) {
            // One bright pixel on row 60 moves right 12 columns a frame, from 40 to 124, so
            // ShadowLocator reports 6. Each frame is cloned because the array keeps changing after
            // delivery.
            frame[60 * CaptureParameter.BEST_WIDTH + 40 + 12 * i] = (byte) 255;
            frame[60 * CaptureParameter.BEST_WIDTH + 40 + 12 * i - 12] = 0;
            shadowOf(camera).invokePreviewCallback(frame.clone());
        }
        assertEquals("[2, 1, 1, 0, 6]", broadcastCommands().toString());
        // Options 1 and 3 only run their handlers; nothing is asserted about them.
        option(1);
        option(3);
        service.destroy();
    }
}
