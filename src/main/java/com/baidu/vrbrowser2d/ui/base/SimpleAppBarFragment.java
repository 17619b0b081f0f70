package com.baidu.vrbrowser2d.ui.base;

import com.baidu.vrbrowser2d.Resources;

/**
 * Base for fragments using the common simple app bar layout.
 */
public abstract class SimpleAppBarFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return Resources.LayoutRes2.common_simple_appbar;
    }
}
