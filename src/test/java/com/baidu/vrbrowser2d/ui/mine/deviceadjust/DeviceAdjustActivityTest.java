/*
 * Tests the gyroscope calibration screen by feeding synthetic gyroscope readings through the
 * shadow sensor manager. setUp registers one gyroscope sensor before each test, and the gyroscope
 * helper then sends a reading every 100 ms, idling the main looper between readings, until a
 * chosen text view shows a chosen string or 20 seconds pass. The tests cover a failing then
 * succeeding run reached through the router, a run paused midway and resumed, and the close button
 * shown when the screen is opened from the guide.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Gyroscope calibration (the router's DeviceAdjustActivity): still readings for five seconds
 * succeed, readings that keep moving for fifteen seconds fail.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdjustActivityTest {
    /**
     * The Robolectric application, used for system services, string resources and the router's
     * started intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    private Sensor gyroscope;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Added before each test so the readings sent later come from a sensor the manager knows.
        sensors.addSensor(gyroscope);
    }

    /**
     * Sends a gyroscope reading every 100 ms, each step higher than the last (0 keeps the phone
     * still), until the text view shows the text, twenty seconds at most.
     */
    private void gyroscope(float step, Activity activity, int id, int text) throws InterruptedException {
        // Resolved once from the resource id; the loop compares the view's text against it.
        String expected = activity.getString(text);
        // Stops on 20000 ms of wall time or a text match; i grows each pass, so with step 0.2 the
        // x reading goes 0, 0.2, 0.4 and on, while step 0 keeps every reading at zero.
        for (long start = System.currentTimeMillis(), i = 0; System.currentTimeMillis() - start < 20000
                && !expected.equals(text(activity, id)); i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{i * step, 0f, 0f}).build());
            // The sleep spaces readings 100 ms apart in real time, and the idle then runs work the
            // screen posted to the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After 20 seconds without a match this fails showing the text actually on screen.
        assertEquals(expected, text(activity, id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stillReadingsSucceedMovingOnesFailAndRetryAndDoneLeaveWithTheResult() throws Exception {
        // The screen is reached through the router's heichaapp URI, and the activity is built from
        // the intent that navigation started.
        ActivityRouterHelper.navigate(app, "heichaapp://destActivity?name=DeviceAdjustActivity");
        Activity adjust = Robolectric.buildActivity(DeviceAdjustActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View button = adjust.findViewById(R.id.btnStart);

        button.performClick();
        // Readings growing by 0.2 each step never settle, so the run must end with the failed tip
        // and the button reading retry.
        gyroscope(0.2f, adjust, R.id.help_tip, R.string.device_adjust_help_tip_failed);
        assertEquals(app.getString(R.string.device_adjust_btn_retry), text(adjust, R.id.btnStart));

        button.performClick();
        // The same button retries; all-zero readings must reach the success text.
        gyroscope(0f, adjust, R.id.progress_tip, R.string.device_adjust_help_tip_success);
        // After success the button must finish the screen with RESULT_OK.
        button.performClick();
        assertTrue(adjust.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
    }

    @Test
    public void leavingTheScreenMidwayStopsTheRunAndComingBackRunsItAgain() throws Exception {
        ActivityController<DeviceAdjustActivity> controller = Robolectric.buildActivity(DeviceAdjustActivity.class).setup();
        Activity adjust = controller.get();
        adjust.findViewById(R.id.btnStart).performClick();
        // One still reading and half a second of the run pass before the pause.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0f, 0f, 0f}).build());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        // Six seconds paused outlasts the five-second still window, yet success must not show, so
        // the run did not go on while paused.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(adjust.getString(R.string.device_adjust_help_tip_success), text(adjust, R.id.progress_tip));

        controller.resume();
        // After resume, still readings must reach success again within the helper's 20-second
        // limit.
        gyroscope(0f, adjust, R.id.progress_tip, R.string.device_adjust_help_tip_success);
    }

    @Test
    public void fromTheGuideTheCloseButtonShowsAndLeavesWithTheResult() {
        // The from-guide extra set to true is what the close-button check below relies on.
        Intent intent = new Intent(app, DeviceAdjustActivity.class).putExtra(DeviceAdjustActivity.sExtraKeyFromGuide, true);
        Activity adjust = Robolectric.buildActivity(DeviceAdjustActivity.class, intent).setup().get();
        View close = adjust.findViewById(R.id.close_img);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(adjust.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
    }
}
