package com.baidu.sw.library.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the current fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Starts the activity with the given extras; a null bundle starts it without extras.
     */
    public void launchActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void openActivity(Class<?> activityClass) {
        launchActivity(activityClass, null);
    }
}
