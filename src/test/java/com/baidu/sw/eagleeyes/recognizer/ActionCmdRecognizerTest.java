/*
 * Feeds the singleton recognizer hand frames at chosen timestamps and records the command types
 * its listeners get. Type 2 comes with accepted frames, so swipe checks drop it and leave gestures
 * such as 5 (left) or 1 (hover).
 */
package com.baidu.sw.eagleeyes.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Rect;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.IActionCmdCallBack;
import com.baidu.sw.eagleeyes.core.IActionCmdRecognizer;
import com.baidu.sw.eagleeyes.deviceimpl.leapmotion.LeapMotionInputCvtData;
import com.baidu.sw.eagleeyes.deviceimpl.leapmotion.LmPropertyHandle;
import com.baidu.sw.eagleeyes.deviceimpl.rearcamera.RearCameraVrInputCvtData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the gesture recognizers, fed with frames at chosen times. Leap Motion positions are
 * in millimetres with y up; rear camera frames carry the hand rectangle in pixels with y down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionCmdRecognizerTest {
    private final IActionCmdRecognizer recognizer = ActionCmdRecognizer.getInstance();
    private final List<Integer> commands = new ArrayList<>();

    private void begin(int deviceType) {
        // DevicePropertyMgr and the recognizer are singletons, so this setting and the
        // recognizer's state are reset for each case.
        DevicePropertyMgr.getInstance().setConf(LmPropertyHandle.LAST_ACTION_TIME, 0);
        // Stopped before the device type changes, and started only after all eight listeners,
        // types 1 to 8, are in place.
        recognizer.stopRecognizer();
        recognizer.setDeviceType(deviceType);
        commands.clear();
        IActionCmdCallBack collect = new IActionCmdCallBack() {
            @Override
            public void procActionCmdCallBack(int type, long time, ActionCmdState state) {
                commands.add(type);
            }
        };
        for (int type = 1; type <= 8; type++) {
            recognizer.setListener(type, collect);
        }
        recognizer.startRecognizer();
    }

    private void hand(long time, double x, double y, double z) {
        LeapMotionInputCvtData frame = new LeapMotionInputCvtData();
        // Locale.ROOT keeps the decimal point of %f a dot under any default locale, as the JSON
        // needs; from must accept the frame.
        assertEquals(true, frame.from(String.format(Locale.ROOT, "{\"is_valid\":true,\"timestamp\":%d,"
                + "\"hands\":[{\"is_right\":true,\"is_left\":false,\"palm_position\":{\"x\":%f,\"y\":%f,\"z\":%f},"
                + "\"direction\":{\"x\":0,\"y\":0,\"z\":-1},\"fingers\":[]}]}", time, x, y, z)));
        frame.timestamp = time;
        recognizer.pushFrameCvtData(frame);
    }

    /** Six frames 30 ms apart from (x, y, z), moving by (dx, dy, dz) each. */
    private List<Integer> swipe(long start, double x, double y, double z, double dx, double dy, double dz) {
        for (int i = 0; i < 6; i++) {
            hand(start + 30 * i, x + dx * i, y + dy * i, z + dz * i);
        }
        // Copies all commands since begin, not just this swipe's, so later calls in one case also
        // see earlier gestures.
        List<Integer> gestures = new ArrayList<>(commands);
        gestures.removeIf(type -> type == 2);
        return gestures;
    }

    @Test
    public void leapMotionSwipesAreTakenByDirectionWhenFastStraightAndBegunInTheStartRegion() {
        double[][] moves = {{-15, 0, 0}, {15, 0, 0}, {0, 15, 0}, {0, -15, 0}, {0, 0, -15}, {0, 0, 15}};
        int[] expected = {5, 6, 3, 4, 7, 8};
        // Each move is 15 mm per 30 ms (0.5 mm/ms), started on the far side; move 0 goes from (40,
        // 150, 0) to (-35, 150, 0), giving 5.
        for (int i = 0; i < moves.length; i++) {
            begin(DeviceType.LEAP_MOTION);
            double[] m = moves[i];
            assertEquals("move " + i, "[" + expected[i] + "]",
                    swipe(1000, -40 * Math.signum(m[0]), 150 - 4 * m[1], -40 * Math.signum(m[2]), m[0], m[1], m[2])
                            .toString());
        }
        // begun outside the start region (x beyond 60)
        begin(DeviceType.LEAP_MOTION);
        assertEquals("[]", swipe(1000, 140, 150, 0, -15, 0, 0).toString());
        // too slow: 0.25 mm/ms
        begin(DeviceType.LEAP_MOTION);
        assertEquals("[]", swipe(1000, 40, 150, 0, -7.5, 0, 0).toString());
        // not straight: y moves faster than 0.2 mm/ms while x swipes
        begin(DeviceType.LEAP_MOTION);
        assertEquals("[]", swipe(1000, 40, 120, 0, -15, 9, 0).toString());
        // turns back inside the window
        begin(DeviceType.LEAP_MOTION);
        hand(1000, 40, 150, 0);
        hand(1030, 20, 150, 0);
        hand(1060, 25, 150, 0);
        hand(1090, 0, 150, 0);
        hand(1120, -20, 150, 0);
        // No swipe helper here, so non-2 commands are counted directly; x goes back from 20 to 25.
        assertEquals(0, commands.stream().filter(type -> type != 2).count());
    }

    @Test
    public void aRecognizedSwipeHoldsTheNextOffForTheCooldown() {
        begin(DeviceType.LEAP_MOTION);
        // A left swipe from 1000 to 1150 is taken. A right swipe starting at 1400 is held off, and
        // one starting at 2000 is taken. Each result lists every gesture since begin.
        assertEquals("[5]", swipe(1000, 40, 150, 0, -15, 0, 0).toString());
        assertEquals("[5]", swipe(1400, -40, 150, 0, 15, 0, 0).toString());
        assertEquals("[5, 6]", swipe(2000, -40, 150, 0, 15, 0, 0).toString());
    }

    @Test
    public void aHandHeldStillIsAHoverAndRepeatedFramesAreDropped() {
        begin(DeviceType.LEAP_MOTION);
        hand(1000, 0, 150, 0);
        // A second frame with the same timestamp and position is dropped, so only one 2 arrives.
        hand(1000, 0, 150, 0);
        assertEquals("[2]", commands.toString());
        hand(1030, 3, 152, 0);
        hand(1060, -3, 148, 2);
        hand(1090, 0, 150, -2);
        // Three more frames within 3 mm of the start each give 2. After the fourth, 90 ms in, the
        // hover 1 follows.
        assertEquals("[2, 2, 2, 2, 1]", commands.toString());

        begin(DeviceType.LEAP_MOTION);
        hand(1000, 0, 150, 0);
        hand(1030, 12, 150, 0);
        hand(1060, -12, 150, 0);
        // With x swinging 12 mm to either side, the hand is not still enough for a hover.
        hand(1090, 0, 150, 0);
        assertFalse(commands.contains(1));
    }

    private void rect(long time, int left, int top, int right, int bottom) {
        RearCameraVrInputCvtData frame = new RearCameraVrInputCvtData();
        frame.timestamp = time;
        frame.width = 640;
        frame.height = 480;
        frame.handrect = new Rect(left, top, right, bottom);
        recognizer.pushFrameCvtData(frame);
    }

    @Test
    public void rearCameraHandRisingInTheImageIsUpAndTooSmallAHandIsDropped() {
        begin(DeviceType.REARCAMERA_VR);
        for (int i = 0; i < 4; i++) {
            // A 200 × 200 rectangle whose top goes from 250 to 130, 40 px every 40 ms, rises in
            // the image, so up (3) appears once among the four frames' 2s.
            rect(1000 + 40 * i, 200, 250 - 40 * i, 400, 450 - 40 * i);
        }
        assertEquals("[2, 2, 2, 3, 2]", commands.toString());

        begin(DeviceType.REARCAMERA_VR);
        rect(1000, 200, 250, 300, 450);
        // The first rectangle is 100 wide and the second 50 tall; both are dropped, with not even
        // a 2.
        rect(1040, 200, 250, 400, 300);
        assertEquals("[]", commands.toString());
    }
}
