/*
 * Fixes the app bar to the common simple bar layout for subclasses.
 */
package com.baidu.vrbrowser2d.ui.base;

import com.baidu.vrbrowser2d.R;

public abstract class SimpleAppBarActivity extends BaseSimpleAppBarActivity {

    @Override
    protected int getSimpleAppbarLayoutRes() {
        return R.layout.common_simple_appbar;
    }
}
