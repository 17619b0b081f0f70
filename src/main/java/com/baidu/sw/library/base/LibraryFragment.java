package com.baidu.sw.library.base;

import android.support.v4.app.Fragment;

/**
 * Base of the library's page fragments.
 */
public class LibraryFragment extends Fragment {
}
