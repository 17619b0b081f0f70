/*
 * Both methods build an explicit intent from the host activity to the given class; the second also
 * copies the bundle's entries into the intent.
 */
package com.baidu.sw.library.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's tab fragments.
 */
public class BaseFragment extends Fragment {

    public void startActivityWithoutExtras(Class<?> activityClass) {
        startActivity(new Intent(getActivity(), activityClass));
    }

    public void startActivityWithExtras(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
