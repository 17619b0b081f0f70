package com.baidu.sw.library.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Fragment that starts activities only while it is attached.
 */
public class SafeFragment extends Fragment {

    public void launchActivity(Class<?> activityClass) {
        if (isAdded()) {
            startActivity(new Intent(getActivity(), activityClass));
        }
    }
}
