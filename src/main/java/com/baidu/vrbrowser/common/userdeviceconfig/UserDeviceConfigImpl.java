/*
 * Keeps the user's glasses choice and screen size in memory and in shared preferences as Gson
 * JSON. init loads both on a background thread and, if no screen size was stored, asks the server
 * for one by device model. The save methods update the in-memory field before writing it out, and
 * the getters read those fields directly. The volatile fields let background and callback writes
 * reach callers on other threads.
 */
package com.baidu.vrbrowser.common.userdeviceconfig;

import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeMeterBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserDeviceConfigImpl implements UserDeviceConfig {
    /**
     * Simple class name, used as the log tag.
     */
    private String mTag = getClass().getSimpleName();

    /**
     * Raw server response, kept only inside the request callback.
     */
    private ScreenSizeBean mScreenSizeBean;
    private volatile ScreenSizeMeterBean mScreenSizeMeterBean;
    private volatile GlassBean mGlassBean;

    @Override
    public void init() {
        // The reads must finish before the null check, so the server is asked only when nothing
        // was stored.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                readGlassInfoFromLocal();
                readScreenSizeInfoFromLocal();
                if (mScreenSizeMeterBean == null) {
                    requestScreenSize();
                }
            }
        });
    }

    @Override
    public void unInit() {

    }

    public synchronized void saveGlassInfoToLocal(GlassBean glassBean) {
        mGlassBean = glassBean;
        Gson gson = new Gson();
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyGlassBean, gson.toJson(mGlassBean));
        LogUtils.d(mTag, String.format("saveGlassInfoToLocal: %s", gson.toJson(mGlassBean)));
    }

    /**
     * Pairs the given diagonal with the current display's pixel width and height, so the stored
     * bean reflects this device's resolution.
     */
    public void saveScreenSize(double screenInch, boolean isScreenSelected, String strInch) {
        DisplayMetrics dm =
                BaseApplication.getContext().getResources()
                        .getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        LogUtils.d(mTag, String.format("saveScreenSize screen: (%f,%d,%d)", screenInch, w_screen, h_screen));
        ScreenSizeBean screenSizeBean = new ScreenSizeBean();

        screenSizeBean.setScreenInch(screenInch);
        screenSizeBean.setWidthP(w_screen);
        screenSizeBean.setHeightP(h_screen);
        screenSizeBean.setBorder(ScreenSizeMeterBean.DefaultBorder);
        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(screenSizeBean, isScreenSelected, strInch);

        saveScreenSizeInfoToLocal(screenSizeMeterBean);
    }

    /**
     * Builds the bean from physical width and height directly, with no display metrics involved.
     */
    public void saveScreenSize(double w, double h, boolean isScreenSelected, String strWidth, String strHeight) {

        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(w, h, ScreenSizeMeterBean.DefaultBorder, isScreenSelected, strWidth, strHeight);

        saveScreenSizeInfoToLocal(screenSizeMeterBean);
    }

    /**
     * Adds ScreenInfo and GlassInfo only when the matching field is set, so with neither set the
     * result is "{}".
     */
    public String getDeviceInfoJson() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        try {
            if (null != mScreenSizeMeterBean) {
                JsonElement jsonElementScreen = gson.toJsonTree(mScreenSizeMeterBean);
                jsonObject.add("ScreenInfo", jsonElementScreen);
            }
            if (null != mGlassBean) {
                JsonElement jsonElementGlass = gson.toJsonTree(mGlassBean);
                jsonObject.add("GlassInfo", jsonElementGlass);
            }
        } catch (Exception e) {
        } finally {
            // Returning from finally yields whatever keys were added, even if serialization threw
            // part way.
            return jsonObject.toString();
        }
    }

    public String getGlassInfoJson() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        try {
            if (null != mGlassBean) {
                JsonElement jsonElementGlass = gson.toJsonTree(mGlassBean);
                jsonObject.add("GlassInfo", jsonElementGlass);
            }
        } catch (Exception e) {
        } finally {
            return jsonObject.toString();
        }
    }

    /**
     * May be null until init's read or a server reply or a save has run.
     */
    public ScreenSizeMeterBean getScreenSizeMeterBean() {
        return mScreenSizeMeterBean;
    }

    public GlassBean getGlassBean() {
        LogUtils.d(mTag, "getGlassBean:" + mGlassBean);
        return mGlassBean;
    }

    private void requestScreenSize() {
        String model = Build.MODEL;
        try {
            // If UTF-8 encoding throws, the raw model string is sent instead.
            model = URLEncoder.encode(model, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d(mTag, String.format("requestScreenSize model: %s", model));

        CommonModelEntry.getInstance().getOnlineResourceManager().getScreenSize(model, new OnlineResourceManager.ObjectRequestCallback<ScreenSizeBean>() {
            @Override
            public void onSuccess(ScreenSizeBean response) {
                mScreenSizeBean = response;
                // A value saved by the user while the request was pending is not overwritten; a
                // server value set here is held in memory only and never persisted.
                if (mScreenSizeBean != null && mScreenSizeMeterBean == null) {
                    mScreenSizeMeterBean = new ScreenSizeMeterBean(mScreenSizeBean, true, "");
                }
                LogUtils.d(mTag, String.format("recieve screensizebean: %s", new Gson().toJson(response)));
            }
        });
    }

    private synchronized void readGlassInfoFromLocal() {
        Gson gson = new Gson();
        String strGlassBean = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyGlassBean);
        LogUtils.d(mTag, String.format("readGlassInfoFromLocal: %s", strGlassBean));
        // Gson maps a null or empty string to null, which leaves the field unset.
        mGlassBean = gson.fromJson(strGlassBean, GlassBean.class);
    }

    private synchronized void readScreenSizeInfoFromLocal() {
        Gson gson = new Gson();
        String strScreenSizeBean = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyScreenSizeMeterBean);
        LogUtils.d(mTag, String.format("readScreenSizeInfoFromLocal: %s", strScreenSizeBean));
        // A null result here is what makes init fall back to the server request.
        mScreenSizeMeterBean = gson.fromJson(strScreenSizeBean, ScreenSizeMeterBean.class);
    }

    private synchronized void saveScreenSizeInfoToLocal(ScreenSizeMeterBean screenSizeMeterBean) {
        // Memory is updated before the write, so getters see the new value even while persisting.
        mScreenSizeMeterBean = screenSizeMeterBean;
        Gson gson = new Gson();
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyScreenSizeMeterBean, gson.toJson(mScreenSizeMeterBean));
        LogUtils.d(mTag, String.format("saveScreenSizeInfoToLocal: %s", gson.toJson(mScreenSizeMeterBean)));
    }

}
