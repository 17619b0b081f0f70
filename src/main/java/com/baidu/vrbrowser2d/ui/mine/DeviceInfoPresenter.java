/*
 * Holds the phone's physical screen size and the chosen viewer glasses in a process-wide
 * singleton, stored as Gson JSON in shared preferences. start() runs on an AsyncTask thread: it
 * reloads both values and, only when no saved screen size exists, asks the server for one by
 * device model. The save methods replace the in-memory copy and write it back. getDeviceInfoJson
 * bundles whatever is currently held. Screen sizes are kept as ScreenSizeMeterBean, which can
 * split a diagonal into width and height using the pixel aspect.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser2d.ProcessUtils;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser2d.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class DeviceInfoPresenter {
    private String TAG = getClass().getSimpleName();

    private static DeviceInfoPresenter mInstance;

    /**
     * The second null check inside the lock stops a thread that waited on the lock from building
     * another instance.
     */
    public static DeviceInfoPresenter getInstance() {
        if (mInstance == null) {
            synchronized (DeviceInfoPresenter.class) {
                if (mInstance == null) {
                    mInstance = new DeviceInfoPresenter();
                }
            }
        }
        return mInstance;
    }

    private DeviceInfoPresenter() {
    }

    public void start() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Glass info loads independently; the network is used only when the screen-size
                // preference yielded no bean.
                readGlassInfoFromLocal();
                readScreenSizeInfoFromLocal();
                if (mScreenSizeMeterBean == null) {
                    requestScreenSize();
                }
            }
        });
    }

    public void requestScreenSize() {
        String model = Build.MODEL;
        try {
            // If encoding fails, the raw model string is sent as is.
            model = URLEncoder.encode(model, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, String.format("requestScreenSize model: %s", model));
        // The model is appended right after the screen_size prefix, followed by the encoded CUID
        // parameter.
        String requestUrl = Const.screen_size + model + "&cuid=" + BaseApplication.getEncodedCUID();
        Type objectType = new TypeToken<APIObjectBean<ScreenSizeBean>>() {
        }.getType();
        DownloadManager.getInstance().DownloadAPIObject(requestUrl, objectType,
                new DownloadManager.OnObjectDownloadCallback<ScreenSizeBean>() {
                    @Override
                    public void onSuccess(ScreenSizeBean response) {
                        mScreenSizeBean = response;
                        // A server answer never replaces a size already held, such as one the user
                        // saved meanwhile. It is kept in memory only, so the next start() without
                        // a saved size requests it again.
                        if (mScreenSizeBean != null && mScreenSizeMeterBean == null) {
                            mScreenSizeMeterBean = new ScreenSizeMeterBean(mScreenSizeBean, true, "");
                        }
                        LogUtils.d(TAG, String.format("recieve screensizebean: %s", new Gson().toJson(response)));
                    }
                });
    }

    public void readGlassInfoFromLocal() {
        Gson gson = new Gson();
        String strGlassBean = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyGlassBean);
        LogUtils.d(TAG, String.format("readGlassInfoFromLocal: %s", strGlassBean));
        // Gson returns null for a null or empty string, so a missing preference leaves mGlassBean
        // null.
        mGlassBean = gson.fromJson(strGlassBean, GlassBean.class);
    }

    public void saveGlassInfoToLocal(GlassBean glassBean) {
        mGlassBean = glassBean;
        Gson gson = new Gson();
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyGlassBean, gson.toJson(mGlassBean));
        LogUtils.d(TAG, String.format("saveGlassInfoToLocal: %s", gson.toJson(mGlassBean)));
    }

    /**
     * Pairs the entered diagonal with the display's current pixel width and height, then lets
     * ScreenSizeMeterBean split the diagonal.
     */
    public void saveScreenSize(double screenInch, boolean isScreenSelected, String strInch) {
        DisplayMetrics dm = ProcessUtils.getApplicationContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        LogUtils.d(TAG, String.format("saveScreenSize screen: (%f,%d,%d)", screenInch, w_screen, h_screen));
        ScreenSizeBean screenSizeBean = new ScreenSizeBean();
        screenSizeBean.setScreenInch(screenInch);
        screenSizeBean.setWidthP(w_screen);
        screenSizeBean.setHeightP(h_screen);
        screenSizeBean.setBorder(ScreenSizeMeterBean.DefaultBorder);
        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(screenSizeBean, isScreenSelected, strInch);
        saveScreenSizeInfoToLocal(screenSizeMeterBean);
    }

    public void saveScreenSize(double w, double h, boolean isScreenSelected, String strWidth, String strHeight) {
        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(w, h,
                ScreenSizeMeterBean.DefaultBorder, isScreenSelected, strWidth, strHeight);
        saveScreenSizeInfoToLocal(screenSizeMeterBean);
    }

    private ScreenSizeBean mScreenSizeBean;
    private ScreenSizeMeterBean mScreenSizeMeterBean;

    public void readScreenSizeInfoFromLocal() {
        Gson gson = new Gson();
        String strScreenSizeBean = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyScreenSizeMeterBean);
        LogUtils.d(TAG, String.format("readScreenSizeInfoFromLocal: %s", strScreenSizeBean));
        // A null result here is what makes start() fall back to requestScreenSize.
        mScreenSizeMeterBean = gson.fromJson(strScreenSizeBean, ScreenSizeMeterBean.class);
    }

    /**
     * Shared by both saveScreenSize overloads; the field is replaced before the write, so getters
     * see the new value at once.
     */
    private void saveScreenSizeInfoToLocal(ScreenSizeMeterBean screenSizeMeterBean) {
        mScreenSizeMeterBean = screenSizeMeterBean;
        Gson gson = new Gson();
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyScreenSizeMeterBean, gson.toJson(mScreenSizeMeterBean));
        LogUtils.d(TAG, String.format("saveScreenSizeInfoToLocal: %s", gson.toJson(mScreenSizeMeterBean)));
    }

    /**
     * Serialized by field name into preferences and getDeviceInfoJson; Gson skips the static
     * DefaultBorder. Depending on the constructor, either strInch or the strWidth/strHeight pair
     * is filled, and the other is left null.
     */
    static class ScreenSizeMeterBean {
        public static double DefaultBorder = 0.004;
        double width = 0;
        double height = 0;
        double border = 0;
        boolean isScreenSelected;
        String strWidth;
        String strHeight;
        String strInch;

        public ScreenSizeMeterBean(double w, double h, double border, boolean isScreenSelected, String strWidth, String strHeight) {
            this.width = w;
            this.height = h;
            this.border = border;
            this.isScreenSelected = isScreenSelected;
            this.strWidth = strWidth;
            this.strHeight = strHeight;
        }

        public ScreenSizeMeterBean(ScreenSizeBean screenSizeBean, boolean isScreenSelected, String strInch) {
            // Treats the pixel aspect as the tangent of the angle between diagonal and height, so
            // width = diagonal·sin and height = diagonal·cos. For 1080×1920: tan = 0.5625, sin ≈
            // 0.490, cos ≈ 0.872, giving width ≈ 0.490d and height ≈ 0.872d for diagonal d.
            double tanx = screenSizeBean.getWidthP() * 1.0 / screenSizeBean.getHeightP();
            double tanx2 = tanx * tanx;
            double sinx = Math.sqrt(tanx2 / (1.0 + tanx2));
            double cosx = Math.sqrt(1.0 / (1.0 + tanx2));
            double screenMeter = DataCovert.inch2metre(screenSizeBean.getScreenInch());
            this.width = screenMeter * sinx;
            this.height = screenMeter * cosx;
            this.border = screenSizeBean.getBorder();
            this.isScreenSelected = isScreenSelected;
            this.strInch = strInch;
        }
    }

    /**
     * Adds ScreenInfo and GlassInfo only for values that are set, giving {} when neither is known.
     * On an error it returns what was built so far, so a screen entry survives a glass failure.
     */
    public String getDeviceInfoJson() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        try{
            if (mScreenSizeMeterBean!= null) {
                JsonElement jsonElementScreen = gson.toJsonTree(mScreenSizeMeterBean);
                jsonObject.add("ScreenInfo", jsonElementScreen);
            }

            if (mGlassBean != null) {
                jsonObject.add("GlassInfo", gson.toJsonTree(mGlassBean));
            }
        }catch (Exception e) {
            return jsonObject.toString();
        }catch (Throwable e) {
            return jsonObject.toString();
        }
        return jsonObject.toString();
    }

    private GlassBean mGlassBean;

    /**
     * Null until start() has loaded or fetched a size, or a save has run.
     */
    public ScreenSizeMeterBean getScreenSizeMeterBean() {
        return mScreenSizeMeterBean;
    }

    public GlassBean getGlassBean() {
        LogUtils.d(TAG, "getGlassBean:" + mGlassBean);
        return mGlassBean;
    }
}
