/*
 * Lets a fragment turn its activity between landscape and reverse landscape by following the
 * device sensor, once the lock is cleared. startOrientationListener must be called to create and
 * enable the listener. After that onPause disables it, onResume enables it again, and onDestroy
 * drops it. While lockScreen is true, which is the default, readings are only logged.
 */
package com.baidu.vrbrowser2d.ui.base;

import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.baidu.sw.library.base.LibraryFragment;

public class OrientationFragment extends LibraryFragment {
    private static final String TAG = "OrientationFragment";

    private OrientationEventListener orientationListener;
    /**
     * Starts true, so no orientation is requested until setScreenLocked(false) is called.
     */
    private boolean lockScreen = true;

    public void startOrientationListener() {
        orientationListener = new OrientationEventListener(getContext(),
                SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int orientation) {
                if (!lockScreen && getActivity() != null) {
                    // Readings are degrees; 260 to 280 (say 270) selects landscape, 80 to 100 (say
                    // 90) selects reverse landscape, and any other value, including
                    // ORIENTATION_UNKNOWN (-1), leaves the orientation as it is.
                    if (orientation >= 260 && orientation <= 280) {
                        // Checking the current request first stops the same orientation from being
                        // requested again on every sensor event inside the range.
                        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (orientation >= 80 && orientation <= 100) {
                        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                }
                Log.i(TAG, "MyOrientationDetector onOrientationChanged:" + orientation);
            }
        };
        orientationListener.enable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already disabled the listener by now; clearing the field makes later onPause
        // and onResume calls skip it.
        orientationListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    public boolean isScreenLocked() {
        return lockScreen;
    }

    public void setScreenLocked(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }
}
