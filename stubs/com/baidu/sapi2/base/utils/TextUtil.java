// Stand-in for the account login SDK (not served): its text helpers, working as their names say.
package com.baidu.sapi2.base.utils;

public class TextUtil {

    public static boolean isNullOrEmptyWithTrim(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmptyWithoutTrim(String text) {
        return text == null || text.length() == 0;
    }
}
