/*
 * Adds findView, a plain alias of findViewById returning an untyped View.
 */
package com.baidu.sw.library.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the current activities.
 */
public class BaseActivity extends FragmentActivity {

    public View findView(int id) {
        return findViewById(id);
    }
}
