/*
 * Gives subclasses the common simple app-bar layout as their fragment layout.
 */
package com.baidu.vrbrowser2d.ui.base;

import com.baidu.vrbrowser2d.R;

public abstract class SimpleAppBarFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.common_simple_appbar;
    }
}
