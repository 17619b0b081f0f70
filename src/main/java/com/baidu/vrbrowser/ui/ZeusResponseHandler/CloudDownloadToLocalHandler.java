/*
 * Watches heartbeat responses for one command ID and, when a response carries a non-empty value
 * under the configured cloud key, uses that value as a URL to replace a local file. The
 * constructor registers the handler itself, so creating an instance is enough to start listening.
 * Each match starts a Task that deletes the existing file on a background thread and then, back on
 * the main thread, asks DownloadManager to fetch the URL into the same path, logging only the
 * outcome.
 */
package com.baidu.vrbrowser.ui.ZeusResponseHandler;

import android.os.AsyncTask;

import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;

import java.util.List;

public class CloudDownloadToLocalHandler implements HeartbeatService.OnHeartbeatActionHandler {

    /**
     * Taken from the runtime class, so a subclass instance logs under its own simple name; the
     * inner Task reads this same field.
     */
    private String TAG = getClass().getSimpleName();

    private int mZeusCmdID;
    private String mLocalFilePath;
    /**
     * Key looked up in each parsed key/value list; only entries whose key equals it exactly
     * trigger a download.
     */
    private String mCloudFileKey;

    public CloudDownloadToLocalHandler(int cmdID, String cloudFileKey, String versionName, String localFilePath) {
        mZeusCmdID = cmdID;
        mLocalFilePath = localFilePath;
        mCloudFileKey = cloudFileKey;

        // Registering inside the constructor publishes this before the constructor returns, so
        // heartbeat actions for cmdID can reach the handler from then on.
        HeartbeatService.getInstance().register(mZeusCmdID,versionName,this);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // A non-zero errCode or a missing action map ends the call silently, without logging or
        // downloading.
        if(errCode != 0 || actionMapBean==null)
            return;

        LogUtils.d(TAG,"onHeartbeatAction actionMapBean: " + actionMapBean.toString() + "errCode: " + errCode);
        // A null list means nothing was parsed for this command ID and the loop is skipped; an
        // empty list does nothing either.
        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = ZeusService.commonParseKVList(mZeusCmdID,actionMapBean);
        if(keyValueBeanList != null) {
            for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean : keyValueBeanList) {
                String key = keyValueBean.getKeyOriginal();
                String value = keyValueBean.getValueOriginal();
                // Every matching entry in the list starts its own Task, so two matching entries
                // give two delete-then-download runs on the same path.
                if(key.equals(mCloudFileKey) && (value != null && !value.isEmpty())){
                    downloadJsContent(value);
                }
            }
        }
    }

    private void downloadJsContent(final String downloadUrl) {
        //异步更新
        Task task = new Task(downloadUrl,mLocalFilePath);
        task.execute();
    }

    /**
     * Inner, not static, so it can reach the outer TAG; the Boolean result carries the outcome of
     * the delete into onPostExecute.
     */
    class Task extends AsyncTask<Void, Void, Boolean> {

        private String mDownloadUrl;
        private String mStoreFilePath;

        public Task(String downloadUrl, String storeFilePath) {
            mDownloadUrl = downloadUrl;
            mStoreFilePath = storeFilePath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the download is attempted only when deleteFile returns
            // true.
            return FileHelper.deleteFile(mStoreFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so DownloadFile is called from there, after
            // the delete has finished.
            if (result) {
                DownloadManager.getInstance().DownloadFile(mStoreFilePath, mDownloadUrl, new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        LogUtils.d(TAG, "Download success, file path = " + mStoreFilePath);
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.d(TAG, "Download failed, file path= " + mStoreFilePath + "; error: " + error);
                    }
                });
            }
        }
    }


}
