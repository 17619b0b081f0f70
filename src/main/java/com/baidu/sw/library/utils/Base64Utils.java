package com.baidu.sw.library.utils;

/**
 * Base64 of UTF-8 text, for the cache files.
 */
public class Base64Utils {

    public static String getToBase64(String text) {
        return UrlEncoder.base64Encode(text);
    }

    public static String getFromBase64(String text) {
        return UrlEncoder.base64Decode(text);
    }
}
