/*
 * Keeps the user's screen size, screen orientation and glass settings in memory and mirrors them
 * to ConfigManager as Gson JSON or an int. init starts one background task that restores all three
 * from ConfigManager and then, only when no screen size was stored, asks the online resource
 * manager for a size by device model. The same task always fetches the brand lists to pick or
 * refresh the glass settings. Server callbacks and save methods write the same fields the getters
 * read, so a getter called before the background reads finish may see null, or -1 for orientation.
 * The two JSON getters serialize whatever is held at call time.
 */
package com.baidu.vrbrowser.common.device;

import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.BrandList;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeMeterBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UserDeviceConfigImpl implements UserDeviceConfig {

    private static final String TAG = "UserDeviceConfigImpl";

    /**
     * Loaded from ConfigManager, replaced by either save method, or filled from the server reply
     * when nothing was stored; stays null if none of these supplies one.
     */
    private ScreenSizeMeterBean screenSize;
    private GlassBean glassBean;
    /**
     * Last reply from the screen-size request, kept even when a local size already exists.
     */
    private ScreenSizeBean remoteScreenSize;
    /**
     * -1 until readScreenOrientationFromLocal runs in init's background task; after that it holds
     * the stored value, read with 0 as the fallback.
     */
    private int screenOrientation = -1;

    @Override
    public void init() {
        // AsyncTask.execute runs the Runnable on AsyncTask's serial background executor, so
        // ConfigManager reads and server requests stay off the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                readGlassBeanFromLocal();
                readScreenSizeFromLocal();
                readScreenOrientationFromLocal();
                // Local reads come first so that a stored size suppresses the server request; only
                // a device with no saved size asks the server.
                if (screenSize == null)
                    requestScreenSizeFromServer();
                // Runs after readGlassBeanFromLocal so the brand-list callback compares against
                // the stored glass settings instead of replacing them with a default.
                matchGlassBeanFromServer();
            }
        });
    }

    @Override
    public void unInit() {
    }

    @Override
    public void saveGlassBean(GlassBean mGlassBean) {
        // A null argument is ignored, keeping the previous settings both in memory and in
        // ConfigManager.
        if (mGlassBean != null) {
            glassBean = mGlassBean;
            Gson gson = new Gson();
            ConfigManager.getInstance().putString(PrefKeys.glassBean, gson.toJson(glassBean));
            Logger.debug(TAG, String.format("saveGlassInfoToLocal: %s", gson.toJson(glassBean)));
        }
    }

    @Override
    public void saveScreenInch(double screenInch, boolean isScreenSelected, String strInch) {
        // Pixel width and height come from the display metrics at call time, so they follow the
        // orientation the screen has at that moment; only the inch value comes from the caller.
        DisplayMetrics dm = AppContextHolder.getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;

        Logger.debug(TAG, String.format("saveScreenSize screen: (%f,%d,%d)", screenInch, w_screen, h_screen));
        ScreenSizeBean screenSizeBean = new ScreenSizeBean();
        screenSizeBean.setScreenInch(screenInch);
        screenSizeBean.setWidthP(w_screen);
        screenSizeBean.setHeightP(h_screen);
        // Uses the same DefaultBorder that saveScreenSize passes, so both save paths build beans
        // with equal borders.
        screenSizeBean.setBorder(ScreenSizeMeterBean.DefaultBorder);

        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(screenSizeBean, isScreenSelected, strInch);
        saveScreenSizeToLocal(screenSizeMeterBean);
    }

    @Override
    public void saveScreenSize(double width, double height, boolean isScreenSelected, String strWidth, String strHeight) {
        // Both save methods end in saveScreenSizeToLocal, which replaces the in-memory size and
        // overwrites the stored JSON.
        ScreenSizeMeterBean screenSizeMeterBean = new ScreenSizeMeterBean(width, height, ScreenSizeMeterBean.DefaultBorder, isScreenSelected, strWidth, strHeight);
        saveScreenSizeToLocal(screenSizeMeterBean);
    }

    @Override
    public String getDeviceInfoJson() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        // Each key is added only when its value is set: with neither value held the result is
        // "{}", with only glass settings it is a single GlassInfo entry. Anything thrown while
        // serializing is swallowed and the object built so far is returned.
        try {
            if (screenSize != null) {
                JsonElement jsonElementScreen = gson.toJsonTree(screenSize);
                jsonObject.add("ScreenInfo", jsonElementScreen);
            }

            if (glassBean != null) {
                JsonElement jsonElementGlass = gson.toJsonTree(glassBean);
                jsonObject.add("GlassInfo", jsonElementGlass);
            }

        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return jsonObject.toString();
    }

    @Override
    public String getGlassInfoJson() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        // Same as getDeviceInfoJson but with only the GlassInfo key, so it returns "{}" when no
        // glass settings are held.
        try {
            if (glassBean != null) {
                JsonElement jsonElementGlass = gson.toJsonTree(glassBean);
                jsonObject.add("GlassInfo", jsonElementGlass);
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return jsonObject.toString();
    }

    @Override
    public ScreenSizeMeterBean getScreenSize() {
        return screenSize;
    }

    @Override
    public int getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void saveScreenOrientation(int orientation) {
        // Memory is updated before the write, so getScreenOrientation reflects the new value at
        // once.
        screenOrientation = orientation;
        ConfigManager.getInstance().putInt(PrefKeys.screenOrientationTag, orientation);
        Logger.debug(TAG, String.format("saveScreenOrientationInfoToLocal: %d", orientation));
    }


    @Override
    public GlassBean getGlassBean() {
        Logger.debug(TAG, "getGlassBean:" + glassBean);
        return glassBean;
    }

    private void requestScreenSizeFromServer() {
        String model = Build.MODEL;
        try {
            // The model name is URL-encoded as UTF-8 before it goes to the server; if that
            // encoding is rejected, the raw model string is sent instead.
            model = URLEncoder.encode(model, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, String.format("requestScreenSize model: %s", model));
        CommonModelEntry.getInstance().getOnlineResourceManager().loadScreenSize(model, new OnlineResourceApi.ItemCallback<ScreenSizeBean>() {
            @Override
            public void onSuccess(ScreenSizeBean response) {
                // A size taken from the server is set only in memory and not written to
                // ConfigManager, so the next init finds nothing stored and requests it again.
                remoteScreenSize = response;
                // A null response, or a size saved meanwhile, leaves screenSize unchanged. A server
                // size is marked as selected with an empty label.
                if (remoteScreenSize != null && screenSize == null)
                    screenSize = new ScreenSizeMeterBean(remoteScreenSize, true, "");
                Logger.debug(TAG, String.format("recieve screensizebean: %s", new Gson().toJson(response)));
            }
        });
    }

    private void readGlassBeanFromLocal() {
        Gson gson = new Gson();
        String strGlassBean = ConfigManager.getInstance().getString(PrefKeys.glassBean);
        Logger.debug(TAG, String.format("readGlassInfoFromLocal: %s", strGlassBean));
        // Gson yields null for a null or empty string, so with nothing stored glassBean stays null
        // and the brand-list callback picks a default.
        glassBean = gson.fromJson(strGlassBean, GlassBean.class);
    }

    private void matchGlassBeanFromServer() {
        CommonModelEntry.getInstance().getOnlineResourceManager().loadBrandList(new OnlineResourceApi.ListCallback<BrandList>() {
            @Override
            public void onSuccess(List<BrandList> response) {
                if (response != null && !response.isEmpty()) {
                    if (glassBean == null) {
                        // With no glass settings held, the first entry of the first brand list is
                        // chosen and saved.
                        saveGlassBean(response.get(0).getDetailList().get(0));
                    } else {
                        // Every brand list is scanned; within each, the scan stops at the first
                        // entry whose id and name both match the held settings, and that entry is
                        // saved only when isEquals reports a difference. Example: held id 3 named
                        // A, server entry id 3 named A with another field changed, so the server
                        // entry replaces the stored settings.
                        BrandList brandList;
                        for (int i = 0; i < response.size(); i++) {
                            brandList = response.get(i);
                            int j = 0;
                            while (true) {
                                if (j >= brandList.getDetailList().size()) {
                                    break;
                                }

                                if (brandList.getDetailList().get(j).getId() == glassBean.getId() && brandList.getDetailList().get(j).getName().equals(glassBean.getName())) {
                                    if (!brandList.getDetailList().get(j).isEquals(glassBean)) {
                                        saveGlassBean(brandList.getDetailList().get(j));
                                    }
                                    break;
                                } else {
                                    j++;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void readScreenSizeFromLocal() {
        Gson gson = new Gson();
        String strScreenSizeBean = ConfigManager.getInstance().getString(PrefKeys.screenSizeMeterBean);
        Logger.debug(TAG, String.format("readScreenSizeInfoFromLocal: %s", strScreenSizeBean));
        // Same null handling as readGlassBeanFromLocal: nothing stored leaves screenSize null,
        // which makes init request a size from the server.
        screenSize = gson.fromJson(strScreenSizeBean, ScreenSizeMeterBean.class);
    }

    private void saveScreenSizeToLocal(ScreenSizeMeterBean screenSizeMeterBean) {
        // The field is set before the write, so getScreenSize returns the new size at once.
        screenSize = screenSizeMeterBean;
        Gson gson = new Gson();
        ConfigManager.getInstance().putString(PrefKeys.screenSizeMeterBean, gson.toJson(screenSize));
        Logger.debug(TAG, String.format("saveScreenSizeInfoToLocal: %s", gson.toJson(screenSize)));
    }

    public void readScreenOrientationFromLocal() {
        // Uses 0 as the fallback, so once this runs getScreenOrientation no longer returns the
        // field's initial -1.
        screenOrientation = ConfigManager.getInstance().getInt(PrefKeys.screenOrientationTag, 0);
        Logger.debug(TAG, String.format("readScreenOrientationInfoToLocal: %d", screenOrientation));
    }
}
