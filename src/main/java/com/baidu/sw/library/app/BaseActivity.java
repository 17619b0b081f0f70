/*
 * Adds two shortcuts to FragmentActivity: a findViewById that returns the caller's view type, and
 * a start of an activity without extras.
 */
package com.baidu.sw.library.app;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The cast is unchecked, so a wrong type fails where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void startActivityWithoutExtras(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }
}
