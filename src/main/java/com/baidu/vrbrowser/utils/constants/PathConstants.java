/*
 * The default bookmark icon's path is built from the bookmark folder on shared storage.
 */
package com.baidu.vrbrowser.utils.constants;

import java.io.File;

/**
 * Locations of the bookmark store.
 */
public interface PathConstants {
    File bookmarkDir = AppConstants.bookmarkDir;
    String bookmarkDefaultIconPath = bookmarkDir.getAbsolutePath() + "/bookmarkdefaulticon";
}
