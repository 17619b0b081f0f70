/*
 * Builds the update dialogs and runs the APK download behind a progress dialog. The prompt, forced
 * and no-update dialogs each inflate their own layout into an AlertDialog that cannot be
 * cancelled. Each dismisses on a button press and hands the choice to an abstract callback,
 * leaving the next step to the caller. showDownloadProcessDialog downloads through DownloadManager
 * and shows progress in whole MiB. It then installs the file, posts a version-update statistic
 * with flag 1 or 0, and calls back. A static format flag is shared by all download dialogs and
 * reset at the start of each download.
 */
package com.baidu.vrbrowser2d.ui.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import org.greenrobot.eventbus.EventBus;

/**
 * update confirm dialog
 */
public class UpdateDialog {
    private static final String TAG = "UpdateDialog";

    /**
     * Tracks whether the progress number text is still hidden, so the MiB format is applied only
     * on the first progress report. Being static, it is shared across downloads and reset by each
     * new one.
     */
    private static boolean bProgressNumberFormatIsNull = true;
    /**
     * 下载更新的弹框里的展示信息
     */
    private static final String UPDATE_PROCESS_TIPS = "正在下载更新";//弹出框的文字提示
    /**
     * In ProgressDialog's number format, %1d takes the current progress and %2d the maximum, here
     * both in MiB.
     */
    private static final String UPDATE_PROCESS_INFO_FORMAT = "%1dM/%2dM"; //下载更新的信息：已下载
    // xM，总大小 xM
    /**
     * show common update dialog
     * @param context the activity
     * @param updateInfoBean update info about url、text、type info
     * @param onAlertDialogCallBack called when the user confirms or cancels the update
     */
    public static void showAlertUpdateDialog(final Activity context,
                                             final Updater.UpdateInfoBean updateInfoBean,
                                             OnAlertDialogUpdateCallback onAlertDialogCallBack) {
        LogUtils.d(TAG, String.format("showAlertUpdateDialog!"));

        // A null or finishing activity gets no dialog, since showing a window on a finishing
        // activity can fail.
        if (context == null || context.isFinishing()) {
            return ;
        }

        if (updateInfoBean == null) {
            return ;
        }

        final AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(context);
        final  AlertDialog dialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_update, null);
        updateDialogBuilder.setView(layout);
        dialog =updateDialogBuilder.create();
        // Back presses and outside taps do nothing, so only the two buttons close the dialog.
        dialog.setCancelable(false);

        TextView textView = (TextView) layout.findViewById(R.id.update_text);
        textView.setText(updateInfoBean.getText());
        textView.setMovementMethod(new ScrollingMovementMethod());
        final OnAlertDialogUpdateCallback callback = onAlertDialogCallBack;

        layout.findViewById(R.id.update_ok).setOnClickListener(new
                                                               View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the dialog is already gone if the callback
                // opens another screen.
                dialog.dismiss();
                SafeCheck.checkNotNull(callback);
                callback.onAlertDialogUpdateBtnClick(updateInfoBean);
            }
        });

        layout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SafeCheck.checkNotNull(callback);
                callback.onAlertDialogCancelBtnClick();
            }
        });
        dialog.show();
        // Width is 87% of the display width in pixels, truncated; for example, 1080 gives 939, and
        // the height wraps the content. This is set after show() so it applies to the created
        // window.
        dialog.getWindow().setLayout((int) (context.getWindowManager().getDefaultDisplay()
                .getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //强更弹框,不能取消
    public static void showForceUpdateDialog(final Activity context,
                                             final Updater.UpdateInfoBean updateInfoBean,
                                             OnForceDialogUpdateCallback onForceUpdateCallback) {
        if (context == null || context.isFinishing()) {
            return ;
        }

        if (updateInfoBean == null) {
            return ;
        }

        // Only update type 2 gets the forced dialog; any other type returns without showing
        // anything.
        if (updateInfoBean.getUpdateType() != 2) {
            return ;
        }

        final AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(context);
        final  AlertDialog dialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_force_update, null);
        updateDialogBuilder.setView(layout);
        dialog =updateDialogBuilder.create();
        // Only the update-now button is wired, so pressing it is the sole way to close this
        // dialog.
        dialog.setCancelable(false);

        TextView textView = (TextView) layout.findViewById(R.id.force_update_text);
        textView.setText(updateInfoBean.getText());
        textView.setMovementMethod(new ScrollingMovementMethod());

        final OnForceDialogUpdateCallback callback = onForceUpdateCallback;
        layout.findViewById(R.id.update_now).setOnClickListener(new
                                                               View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                SafeCheck.checkNotNull(callback);
                callback.onForceDialogUpdateBtnClick(updateInfoBean);
            }
        });
        dialog.show();
        dialog.getWindow().setLayout((int) (context.getWindowManager().getDefaultDisplay()
                .getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showDownloadProcessDialog(final Activity activity,
                                                 final Updater.UpdateInfoBean updateInfoBean,
                                                 final OnUpdateCallback onUpdateCallback){
        // Without an APK URL there is nothing to download, so no dialog is shown.
        if (updateInfoBean == null || TextUtils.isEmpty(updateInfoBean.getApkUrl())) {
            return;
        }
        final String url = updateInfoBean.getApkUrl();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null number format hides the count text until the first progress report sets the MiB
        // format.
        progressDialog.setProgressNumberFormat(null);
        bProgressNumberFormatIsNull = true;
        progressDialog.setMessage(UPDATE_PROCESS_TIPS);
        final String version = updateInfoBean.getVersion();
        // The name keeps its leading slash, so a URL ending in /app.apk gives /app.apk, which is
        // appended directly to the save directory path.
        final String fileName = url.substring(url.lastIndexOf('/'));
        final String filePath = UtilsConst.apkSaveDir.getAbsolutePath() +
                fileName;
        LogUtils.d(TAG, String.format("file name=%s, file path=%s", fileName, filePath));
        progressDialog.show();
        DownloadManager.getInstance().downloadFile(filePath, url, new
                DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        // On success, the dialog closes and the file is handed to the installer by
                        // name. A VersionUpdateEvent with the running version, the target version
                        // and flag 1 is posted before onUpdateSuccess.
                        progressDialog.dismiss();
                        AppUtils.installApp(fileName);
                        SafeCheck.checkNotNull(activity);
                        String curVersion = ApplicationUtils.getVersionName(activity
                                .getApplicationContext());
                        EventBus.getDefault().post(
                                new CommonStatisticEvent.VersionUpdateEvent(curVersion,
                                        version, 1));
                        SafeCheck.checkNotNull(onUpdateCallback);
                        onUpdateCallback.onUpdateSuccess();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Failure mirrors success: the dialog closes, a toast tells the user, and
                        // the same statistic is posted with flag 0 before onUpdateFailed.
                        super.onError(errorMsg);
                        progressDialog.dismiss();
                        ToastCustom.makeText(activity, R.string.update_download_fail,
                                Toast.LENGTH_SHORT
                        ).show();
                        String curVersion = ApplicationUtils.getVersionName(activity
                                .getApplicationContext());
                        EventBus.getDefault().post(
                                new CommonStatisticEvent.VersionUpdateEvent(curVersion,
                                        version, 0));
                        SafeCheck.checkNotNull(onUpdateCallback);
                        onUpdateCallback.onUpdateFailed();
                    }

                    @Override
                    public void onProgressChange(long total, long current) {
                        if (bProgressNumberFormatIsNull) {
                            bProgressNumberFormatIsNull = false;
                            progressDialog.setProgressNumberFormat(UPDATE_PROCESS_INFO_FORMAT);
                        }
                        // Shifting right by 20 turns bytes into whole MiB, truncating. For
                        // example, 52,428,800 bytes gives 50 and anything under 1,048,576 gives 0,
                        // which keeps the int casts in range for the progress bar.
                        total = total >> 20;
                        current = current >> 20;
                        super.onProgressChange(total, current);
                        progressDialog.setMax((int) total);
                        progressDialog.setProgress((int) current);
                    }
                });
    }

    public static void showNoNeedUpdateDialog(Activity activity,
                                              OnNoNeedUpdateDialogCallback callback) {
        // Shows a one-button notice that no update is needed; pressing the button dismisses the
        // dialog and calls back.
        SafeCheck.checkNotNull(activity);
        final AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(activity);
        final  AlertDialog dialog;
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.dialog_no_need_update, null);
        updateDialogBuilder.setView(layout);
        dialog = updateDialogBuilder.create();
        dialog.setCancelable(false);
        final OnNoNeedUpdateDialogCallback theCallback = callback;
        layout.findViewById(R.id.btn_known).setOnClickListener(new
                                                                       View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SafeCheck.checkNotNull(theCallback);
                theCallback.onNoNeedUpdateBtnClick();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout((int) (activity.getWindowManager().getDefaultDisplay()
                .getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The callbacks are abstract classes, so an implementation must extend one rather than
     * implement it. Each button press calls exactly one of its methods.
     */
    public abstract static class OnAlertDialogUpdateCallback {
        public abstract void onAlertDialogCancelBtnClick();
        public abstract void onAlertDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean);
    }

    public abstract static class OnForceDialogUpdateCallback {
        public abstract void onForceDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean);
    }

    public abstract static class OnUpdateCallback {
        public abstract void onUpdateSuccess();
        public abstract void onUpdateFailed();
    }

    public abstract static class OnNoNeedUpdateDialogCallback {
        public abstract void onNoNeedUpdateBtnClick();
    }
}
