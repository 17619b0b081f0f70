/*
 * Supplies the common simple app bar layout resource to the base activity.
 */
package com.baidu.vrbrowser2d.ui;

import com.baidu.vrbrowser2d.R;

/**
 * Description:		带有一个AppBar的基类
 */
public abstract class SimpleAppBarActivity extends BaseSimpleAppBarActivity {

	@Override
	protected int getSimpleAppbarLayoutRes() {
		return R.layout.common_simple_appbar;
	}
}
