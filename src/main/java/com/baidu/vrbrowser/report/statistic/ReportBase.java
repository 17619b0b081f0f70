/*
 * Base class for the reporters: each subclass implements init and unInit, and may use the shared
 * URL-encoding helper.
 */
package com.baidu.vrbrowser.report.statistic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class ReportBase {

    /**
     * URL-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; null input returns an empty string, as
     * does the exception path.
     */
    public static String encodeStrinInUTF8(String strWord) {
        String encodeword = "";
        if(strWord != null) {
            try {
                encodeword = URLEncoder.encode(strWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encodeword;
    }

    public abstract void init();
    public abstract void unInit();
}
