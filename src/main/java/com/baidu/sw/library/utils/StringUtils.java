package com.baidu.sw.library.utils;

public class StringUtils {

    /**
     * MD5 hex digest of the text, used to sign request parameters.
     */
    public static String digest(String text) {
        return Md5Helper.getMessageDigest(text);
    }
}
