/*
 * Equality helpers that serialize both sides with Gson and compare the strings. Two beans match
 * when every serialized field matches. Gson writes null as the text null, so two nulls count as
 * equal.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.google.gson.Gson;

import java.util.List;

/**
 * Compares cached items with fresh ones by their JSON form.
 */
public class ListUtils {

    public static boolean isSame(VideoDetailBean a, VideoDetailBean b) {
        return isSameJson(a, b);
    }

    public static boolean isSameBean(AppDetailBean a, AppDetailBean b) {
        return isSameJson(a, b);
    }

    public static boolean isSameVideoList(List<VideoDetailBean> a, List<VideoDetailBean> b) {
        return isSameJson(a, b);
    }

    public static boolean isSameAppList(List<AppDetailBean> a, List<AppDetailBean> b) {
        return isSameJson(a, b);
    }

    private static boolean isSameJson(Object a, Object b) {
        // A fresh Gson is made per call. List comparisons depend on order, because JSON arrays
        // keep element order.
        Gson gson = new Gson();
        return gson.toJson(a).equals(gson.toJson(b));
    }
}
