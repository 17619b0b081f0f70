/*
 * Runs a controller on the Leap Motion capture fed from a recorded hand track, and collects every
 * result its Notifyer receives. It waits until the "up" gesture arrives or 15 s pass, then stops
 * the controller. It checks the gesture order, the stored frame trace and the latest result. The
 * two lists are shared with the callback and are touched only under the gestures lock.
 */
package com.baidu.sw.eagleeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.baidu.sw.eagleeyes.deviceimpl.leapmotion.LeapMotionCapture;
import com.baidu.sw.eagleeyes.deviceimpl.leapmotion.LmPropertyHandle;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import leapmotion.LeapMotionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Also the SDK's example: a program starts a controller on the Leap Motion device (here its
 * stand-in, playing a hand that swipes left, then up) and prints the gestures its Notifyer gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EagleEyesControllerTest {
    /**
     * Indexed by instruction code, so 2 prints as "move", 3 as "up" and 5 as "left".
     */
    private static final String[] NAMES = {"none", "hover", "move", "up", "down", "left", "right",
            "forward", "backward"};

    @Test
    public void leapMotionHandMovingLeftThenUpIsReportedAsLeftThenUp() throws Exception {
        // Clears the last action time the gesture logic keeps, so a value left over from another
        // run does not affect which gestures are reported.
        DevicePropertyMgr.getInstance().setConf(LmPropertyHandle.LAST_ACTION_TIME, 0);
        final List<Integer> gestures = new ArrayList<>();
        final List<AnalyzeResult> results = new ArrayList<>();
        try (LeapMotionServer server = new LeapMotionServer(new InputStreamReader(getClass()
                .getResourceAsStream("/eagleeyes/hand_left_then_up.txt"), StandardCharsets.UTF_8))) {
            EagleEyesController controller = EagleEyesController.create(RuntimeEnvironment.getApplication(),
                    new LeapMotionCapture());
            // Before start there is no result yet.
            assertNull(controller.getLatestResult());
            controller.setParam(LeapMotionCapture.ADDRESS, server.getAddress());
            // Keeps five frames, which the trace-length assertion below relies on.
            controller.setMaxStoreFrame(5);
            controller.start(new Notifyer() {
                @Override
                public void notifyMsg(String msg) {
                }

                @Override
                public void notifyCmd(AnalyzeResult info) {
                    // notifyCmd may be called from another thread than the test's, so every list
                    // change and the notify happen under the same lock the waiting loop holds.
                    synchronized (gestures) {
                        results.add(info);
                        // Plain "move" reports (2) are kept only in results. Every other
                        // instruction is printed and recorded as a gesture, and the waiter is
                        // woken.
                        if (info.getInstruction() != 2) {
                            System.out.printf("EagleEyes example: %s (%d) at x=%.0f y=%.0f%n",
                                    NAMES[info.getInstruction()], info.getInstruction(), info.getX(), info.getY());
                            gestures.add(info.getInstruction());
                            gestures.notifyAll();
                        }
                    }
                }
            });
            synchronized (gestures) {
                long end = System.currentTimeMillis() + 15000;
                // The loop re-checks after each wake, because a notify can come for a gesture
                // other than "up". The remaining time is recomputed, so the whole wait stays
                // within 15 s.
                while (!gestures.contains(3) && System.currentTimeMillis() < end) {
                    gestures.wait(end - System.currentTimeMillis());
                }
            }
            controller.stop();
            synchronized (gestures) {
                System.out.println("EagleEyes example: " + (results.size() - gestures.size()) + " move reports");
                // Left (5) then up (3), with no other gesture in between or after.
                assertEquals("[5, 3]", gestures.toString());
                assertEquals(5, controller.getResultTrace().length);
                // The controller's latest result must be the very last object passed to notifyCmd,
                // including move reports.
                assertSame(results.get(results.size() - 1), controller.getLatestResult());
            }
        }
    }
}
