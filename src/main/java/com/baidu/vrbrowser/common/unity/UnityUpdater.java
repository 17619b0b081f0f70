/*
 * Runs the app self-update and reports each stage as JSON events through the service messenger.
 * checkForUpdate asks Updater for update information, with this object as the listener; a usable
 * reply is stored and announced. startDownload then fetches the APK into the app directory, and
 * the download callbacks report progress, success and failure. install must follow a finished
 * startDownload because it uses the saved apkPath, and it hands the file to the system package
 * installer; the shared instance keeps updateInfo and apkPath between these calls.
 */
package com.baidu.vrbrowser.common.unity;

import android.content.Intent;
import android.net.Uri;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.messenger.IMessenger;
import com.baidu.vrbrowser.service.event.BaseEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

public class UnityUpdater extends ImageLoader.DownloadCallback<Void>
implements Updater.UpdateListener {

    private static final String TAG = "UnityUpdater";

    private static UnityUpdater instance = null;

    private String apkPath;

    private Updater.UpdateInfo updateInfo;

    /**
     * Lazily creates the shared instance, checking twice around a class lock.
     */
    public static UnityUpdater getInstance() {
        if (instance == null) {
            synchronized (UnityUpdater.class) {
                if (instance == null) {
                    instance = new UnityUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Events are dropped silently when no messenger is available.
     */
    private void sendEvent(BaseEvent event) {
        IMessenger messenger = ServiceManager.getInstance().getMessenger();
        if (messenger != null) {
            messenger.send(event);
        }
    }

    void checkForUpdate() {
        new Updater().requestUpdate(ZeusCmdIDs.ZeusCmdID_Update, this);
    }

    /**
     * NoAction sends only the result code. Other results are stored for startDownload and
     * announced only when the type is non-zero and an APK URL is present; invalid info is only
     * logged and sends no event. The result code is the enum ordinal, so the receiver depends on
     * the order of Updater.Result.
     */
    private void handleUpdateResult(Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        if (Updater.Result.kRequestResultNoAction == res) {
            JsonObject jsonInfo = new JsonObject();
            jsonInfo.addProperty("result", res.ordinal());
            UnityResponseEvent.UpdateInfoResponse response =
                    new UnityResponseEvent.UpdateInfoResponse();
            response.json = jsonInfo.toString();
            sendEvent(response);
        } else if (updateInfoBean != null) {
            if (updateInfoBean.getType() != 0 && updateInfoBean.getApkUrl() != null) {
                updateInfo = updateInfoBean;
                JsonObject jsonInfo = new JsonObject();
                jsonInfo.addProperty("result", res.ordinal());
                if (Updater.Result.kRequestResultOK == res) {
                    jsonInfo.addProperty("type", updateInfoBean.getType());
                    jsonInfo.addProperty("apkUrl", updateInfoBean.getApkUrl());
                    jsonInfo.addProperty("version", updateInfoBean.getVersion());
                    jsonInfo.addProperty("text", updateInfoBean.getText());
                }
                UnityResponseEvent.UpdateInfoResponse response =
                        new UnityResponseEvent.UpdateInfoResponse();
                response.json = jsonInfo.toString();
                sendEvent(response);
            } else {
                Logger.e(TAG, "UpdateInfoBean error");
            }
        }
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        if (Updater.Result.kRequestResultNoAction != res
                && Updater.Result.kRequestResultOK != res) {
            Logger.debug(TAG, "updapte connection failed.");
        } else {
            handleUpdateResult(res, updateInfoBean);
        }
    }

    /**
     * Does nothing until an update has been stored. The file name keeps the URL's last slash, so a
     * URL ending in /app.apk saves to the app directory path followed by /app.apk.
     */
    public void startDownload() {
        if (updateInfo != null) {
            String url = updateInfo.getApkUrl();
            String fileName = url.substring(url.lastIndexOf('/'));
            apkPath = AppConstants.appDir.getAbsolutePath() + fileName;
            ImageLoader.getInstance().downloadFile(apkPath, url, this);
        }
    }

    @Override
    public void onSuccess(Void response) {
        JsonObject jsonResult = new JsonObject();
        // Result codes are UpdateDownloadResult ordinals: 0 for success, 1 for failure.
        jsonResult.addProperty("result", UpdateDownloadResult.kSuccess.ordinal());
        jsonResult.addProperty("msg", "success");

        UnityResponseEvent.DownloadUpdateFileResponse result =
                new UnityResponseEvent.DownloadUpdateFileResponse();
        result.json = jsonResult.toString();
        sendEvent(result);
    }

    @Override
    public void onError(String error) {
        JsonObject jsonResult = new JsonObject();
        jsonResult.addProperty("result", UpdateDownloadResult.kFailed.ordinal());
        jsonResult.addProperty("msg", error);

        UnityResponseEvent.DownloadUpdateFileResponse response =
                new UnityResponseEvent.DownloadUpdateFileResponse();
        response.json = jsonResult.toString();
        sendEvent(response);
    }

    @Override
    public void onProgress(long fileSize, long downloadedSize) {
        JsonObject jsonProgress = new JsonObject();
        // Progress always reports result 0, the same value as kSuccess.
        jsonProgress.addProperty("result", 0);
        jsonProgress.addProperty("fileSize", fileSize);
        jsonProgress.addProperty("downloadedSize", downloadedSize);

        UnityResponseEvent.DownloadProgressChangeResponse response =
                new UnityResponseEvent.DownloadProgressChangeResponse();
        response.json = jsonProgress.toString();
        sendEvent(response);
    }

    /**
     * Depends on the apkPath set by startDownload, so call it only after a download has finished.
     */
    public void install() {
        installApp(apkPath);
    }

    private void installApp(String fileName) {
        File appFile = new File(fileName);
        if (!appFile.exists()) {
            Logger.e(TAG, "installApp appFile is not exist!" + fileName);
            return;
        }

        // make the downloaded apk readable for the package installer
        String[] commandApp = { "chmod", "604", fileName };
        ProcessBuilder builderApk = new ProcessBuilder(commandApp);
        try {
            // A chmod failure or an interrupt is logged, and installation still goes ahead; the
            // interrupt flag is restored.
            builderApk.start().waitFor();
        } catch (IOException e) {
            Logger.e(TAG, "builderApk.start() exception");
            e.printStackTrace();
        } catch (InterruptedException e) {
            Logger.e(TAG, "builderApk.start() interrupted");
            Thread.currentThread().interrupt();
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            uri = Uri.fromFile(appFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            ProcessUtils.getAppContext().startActivity(intent);

            // The flag is set only when startActivity did not throw.
            ConfigManager.getInstance().putBoolean("first_start_after_update", true);
        } catch (Exception e) {
            Logger.e(TAG, "startActivity exception");
            e.printStackTrace();
        }
    }

    /**
     * The ordinals are sent as result codes, so the order of the constants is part of the message
     * format.
     */
    public enum UpdateDownloadResult {
        kSuccess,
        kFailed,
    }
}
