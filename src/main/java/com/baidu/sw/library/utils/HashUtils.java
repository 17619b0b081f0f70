package com.baidu.sw.library.utils;

/**
 * Signature hash for request parameters: the MD5 hex digest of the text.
 */
public class HashUtils {

    public static String hash(String text) {
        return Md5Helper.getMessageDigest(text);
    }
}
