package com.baidu.vrbrowser.ui.mine;

import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.MyApplication;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the device's VR glass profile and physical screen size in one lazily created instance, and
 * persists both as JSON in shared preferences. start() loads the stored values on a background
 * thread. When no screen size is stored, it asks the server for one keyed by the device model. The
 * saveScreenSize overloads turn user input into a ScreenSizeMeterBean and persist it, and
 * getDeviceInfoJson merges whatever is held into one JSON string. The fields are shared between
 * that background task, the network callback and callers.
 */
public class DeviceInfoPresenter {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static DeviceInfoPresenter mInstance;

    /**
     * Null until read from preferences or saved; stored under the glass key.
     */
    private GlassBean mGlassBean;

    /**
     * The last server response for this model, kept only in memory.
     */
    private ScreenSizeBean mScreenSizeBean;

    //平台上报数据结构
    private ScreenSizeMeterBean mScreenSizeMeterBean;

    private DeviceInfoPresenter() {

    }

    /**
     * The null check is repeated inside the lock, so two threads that both pass the first check
     * still create one instance.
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

    /**
     * Runs on AsyncTask's shared executor, so the preference reads and the request start off the
     * caller's thread.
     */
    public void start() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                readGlassInfoFromLocal();
                readScreenSizeInfoFromLocal();
                // The stored size must be read first, because this check decides whether to ask
                // the server. On a fresh install with nothing stored, the request is sent.
                if (mScreenSizeMeterBean == null) {
                    requestScreenSize();
                }
            }
        });
    }

    public void requestScreenSize() {
        String model = Build.MODEL;
        try {
            // Encoded because the model is appended to the request URL: "Pixel 3" becomes
            // "Pixel+3". If encoding fails, the raw model is used.
            model = URLEncoder.encode(model, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, String.format("requestScreenSize model: %s", model));


        // The response is parsed as an APIObjectBean wrapping a ScreenSizeBean. Only the success
        // callback is handled.
        DownloadManager.getInstance().DownloadAPIObject(Const.screen_size + model,
                new TypeToken<APIObjectBean<ScreenSizeBean>>() {
                }.getType(),
                new DownloadManager.OnObjectDownloadCallback<ScreenSizeBean>() {


                    @Override
                    public void onSuccess(ScreenSizeBean response) {
                        mScreenSizeBean = response;
                        // A server size is adopted only when preferences hold no saved size, so a
                        // user's own choice is never replaced. The result is flagged selected with
                        // an empty inch string and is not written to preferences.
                        if (mScreenSizeBean != null && new Gson().fromJson(SharedPreferencesHelper.getInstance()
                                .getString(SharedPreferencesKeys.keyScreenSizeMeterBean), ScreenSizeMeterBean.class) == null) {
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
        // Gson returns null for a null or empty string, so with nothing stored mGlassBean becomes
        // null.
        mGlassBean = gson.fromJson(strGlassBean, GlassBean.class);
    }

    /**
     * Replaces the in-memory profile and overwrites its stored JSON.
     */
    public void saveGlassInfoToLocal(GlassBean glassBean) {
        mGlassBean = glassBean;
        Gson gson = new Gson();
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyGlassBean, gson.toJson(mGlassBean));

        LogUtils.d(TAG, String.format("saveGlassInfoToLocal: %s", gson.toJson(mGlassBean)));
    }

    /**
     * Builds a diagonal-based size. Pixel counts come from the current display and the border from
     * the default, and the meter constructor derives width and height from the diagonal.
     */
    public void saveScreenSize(double screenInch, boolean isScreenSelected, String strInch) {
        // Display metrics follow the current orientation, so width and height swap between
        // portrait and landscape.
        DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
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

    /**
     * Takes width and height directly and skips the diagonal calculation; strInch stays null.
     */
    public void saveScreenSize(double w, double h, boolean isScreenSelected, String strWidth, String strHeight) {
        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(w, h, ScreenSizeMeterBean.DefaultBorder,
                isScreenSelected, strWidth, strHeight);

        saveScreenSizeInfoToLocal(screenSizeMeterBean);
    }

    public void readScreenSizeInfoFromLocal() {
        Gson gson = new Gson();
        String strScreenSizeBean = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyScreenSizeMeterBean);
        LogUtils.d(TAG, String.format("readScreenSizeInfoFromLocal: %s", strScreenSizeBean));
        // Replaces the in-memory size even with null when nothing is stored.
        mScreenSizeMeterBean = gson.fromJson(strScreenSizeBean, ScreenSizeMeterBean.class);
    }

    /**
     * The single write path for saved sizes, updating memory and preferences together.
     */
    private void saveScreenSizeInfoToLocal(ScreenSizeMeterBean screenSizeMeterBean) {
        mScreenSizeMeterBean = screenSizeMeterBean;
        Gson gson = new Gson();
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyScreenSizeMeterBean, gson.toJson(mScreenSizeMeterBean));

        LogUtils.d(TAG, String.format("saveScreenSizeInfoToLocal: %s", gson.toJson(mScreenSizeMeterBean)));
    }


    /**
     * Each part is added only when present, so with neither set the result is "{}". Any exception
     * during conversion is swallowed, and the JSON built so far is returned.
     */
    public String getDeviceInfoJson() {
        Gson gson = new Gson();


        JsonObject jsonObject = new JsonObject();

        try {
            if (mScreenSizeMeterBean != null) {
                JsonElement jsonElementScreen = gson.toJsonTree(mScreenSizeMeterBean);
                jsonObject.add("ScreenInfo", jsonElementScreen);

            }
            if (mGlassBean != null) {
                jsonObject.add("GlassInfo", gson.toJsonTree(mGlassBean));
            }
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return jsonObject.toString();
    }

    public ScreenSizeMeterBean getScreenSizeMeterBean() {
        return mScreenSizeMeterBean;
    }

    public GlassBean getGlassBean() {
        return mGlassBean;
    }


    /**
     * Gson serializes it by field name, both for the stored preference and for the ScreenInfo
     * entry. Gson skips static fields, so DefaultBorder is not written.
     */
    static class ScreenSizeMeterBean {
        public static double DefaultBorder = 0.004;
        double width = 0, height = 0, border = 0;


        /**
         * The str fields keep the user's entered text, and each constructor fills only its own
         * ones.
         */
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

        //从接口获取的屏幕尺寸（对角线）计算宽高
        public ScreenSizeMeterBean(ScreenSizeBean screenSizeBean, boolean isScreenSelected, String strInch) {
            //勾股定理计算长宽
            double tanx = screenSizeBean.getWidthP() * 1.0 / screenSizeBean.getHeightP();
            // tanx is the width/height pixel ratio, and sinx and cosx are width and height as
            // fractions of the diagonal. For 1080x1920: tanx = 0.5625, tanx2 ≈ 0.3164, sinx ≈
            // 0.490, cosx ≈ 0.872. A diagonal d then gives width ≈ 0.490d and height ≈ 0.872d.
            double tanx2 = tanx * tanx;
            double sinx = Math.sqrt(tanx2 / (1 + tanx2));
            double cosx = Math.sqrt(1.0 / (1 + tanx2));
            double screenMeter = DataCovert.inch2metre(screenSizeBean.getScreenInch());
            this.width = screenMeter * sinx;
            this.height = screenMeter * cosx;
            // The border is taken from the input bean rather than from DefaultBorder.
            this.border = screenSizeBean.getBorder();
            this.isScreenSelected = isScreenSelected;
            this.strInch = strInch;
        }
    }

}
