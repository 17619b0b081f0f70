/*
 * Listens to sensor events and shifts the home header image a few dp with the device's readings.
 * Only the first two values of each event are used: they are clamped, scaled to the range -1..1
 * and turned into pixel offsets, and setOffset then moves the image through its FrameLayout
 * margins. The screen, header and app bar sizes are read once in the constructor. Which sensor
 * feeds it depends on the code that registers it.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.R;

class HomeHeadMarginController implements SensorEventListener {

    private static final String TAG = "HomeHeadMargin";

    private final ImageView mHomeHead;
    private final Activity mMainActivity;

    int screenWidth;
    int headWidth;
    int headHeight;
    int appbarHeight;

    float lastX = 0f;
    float lastY = 0f;

    public HomeHeadMarginController(@NonNull ImageView imageView, @NonNull Activity activity) {
        mHomeHead = imageView;
        mMainActivity = activity;
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        screenWidth = p.x;
        headWidth = activity.getResources().getDimensionPixelSize(R.dimen.home_head_width);
        headHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_head_height);
        appbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_appbar_height);
    }

    public boolean canOffset() {
        // Offsets apply only when the header is fully opaque and wider than the screen, so there
        // is spare width to slide within.
        return mHomeHead.getAlpha() >= 1 && headWidth > screenWidth;
    }

    public void setOffset(int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHomeHead.getLayoutParams();

        if (headWidth < screenWidth) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            // The base position centres the wider image horizontally and puts its bottom edge on
            // the app bar's bottom; for example, screen 1080 and head 1200 give a left margin of
            // -60 + x.
            lp.setMargins((screenWidth - headWidth) / 2 + x, appbarHeight - headHeight + y, 0, 0);
        }
        LogUtils.d(TAG, String.format("init %d,%d", lp.leftMargin, lp.topMargin));
        mHomeHead.setLayoutParams(lp);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (canOffset()) {
            int offsetXDp = 10;
            int offsetYDp = 10;
            int offsetX = (int) DataCovert.dp2px(offsetXDp);
            int offsetY = (int) DataCovert.dp2px(offsetYDp);
            float initX = 0f;
            float initY = 5f;
            float dXM = 3f;
            float dYM = 3f;
            float delta = 1f;
            // An event that moved less than 1 on both axes is ignored, and lastX and lastY change
            // only when an event gets past this check.
            if (Math.abs(lastX - sensorEvent.values[0]) < delta
                    && Math.abs(lastY - sensorEvent.values[1]) < delta) {
                return;
            }

            lastX = sensorEvent.values[0];
            lastY = sensorEvent.values[1];

            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            if (x > (initX + dXM)) {
                x = initX + dXM;
            } else if (x < (initX - dXM)) {
                x = initX - dXM;
            }

            if (y > (initY + dYM)) {
                y = initY + dYM;
            } else if ( y < (initY - dYM)) {
                y = initY - dYM;
            }

            // Example: values 1.5 and 9 are clamped to 1.5 and 8, scaled to 0.5 and 1, and so
            // shift the header by half of 10 dp horizontally and a full 10 dp vertically.
            x = (x - initX) / dXM;
            y = (y - initY) / dYM;

            setOffset((int)(x * offsetX), (int) (y * offsetY));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
