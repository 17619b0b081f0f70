/*
 * URL-encodes text as UTF-8 form data, so a space becomes a plus sign, and returns an empty string
 * for null input or when encoding fails.
 */
package com.baidu.sw.library.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeDecodeHelper {

    public static String encodeStringInUTF8(String strWord) {
        String encodedKeyword = "";
        if (null != strWord) {
            try {
                encodedKeyword = URLEncoder.encode(strWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encodedKeyword;

    }

}
