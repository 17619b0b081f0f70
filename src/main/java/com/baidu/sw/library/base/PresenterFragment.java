package com.baidu.sw.library.base;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that a presenter drives.
 */
public class PresenterFragment extends Fragment {
}
