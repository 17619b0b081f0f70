/*
 * All four converters follow one pattern: a null input gives "", the library call works on UTF-8,
 * and a failure is printed and turned into "". URL coding uses java.net in form style, with spaces
 * as '+'; Base64 uses android.util.Base64.
 */
package com.baidu.sw.library.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL and Base64 coding of UTF-8 text. A null input, or text that can't be decoded, gives "".
 */
public class UrlEncoder {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // A malformed escape such as "%zz" or a trailing "%" makes URLDecoder throw
            // IllegalArgumentException, which becomes "".
            return URLDecoder.decode(text, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String base64Encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // NO_WRAP keeps the output on one line, with no line breaks.
            return Base64.encodeToString(text.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String base64Decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // DEFAULT decoding accepts both wrapped and unwrapped input, so base64Encode output
            // round-trips; invalid Base64 throws IllegalArgumentException and yields "".
            return new String(Base64.decode(text, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }
}
