/*
 * Keeps a local file in step with a file delivered through the heartbeat service. The constructor
 * registers the handler for a Zeus command number and version name. When a heartbeat answer
 * arrives with code 0, the key/value configs for that command are scanned, and each entry whose
 * key matches the cloud file key and whose value is non-empty is taken as a download URL. For each
 * such URL, a Task first deletes the current local file on the file-write thread pool, then, back
 * on the main thread, starts the download to the same path only if the deletion reported success.
 */
package com.baidu.vrbrowser2d.ui.ZeusResponseHandler;

import android.os.AsyncTask;

import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

import java.util.List;

/**
 * 云下发数据 保存到本地文件
 */

public class CloudDownloadToLocalHandler implements HeartbeatService.OnHeartbeatActionHandler {

    private final String TAG = getClass().getSimpleName();
    private int mZeusCmdID; //Zeus 命令号
    private String mLocalFilePath; //本地存储路径
    private String mCloudFileKey; //云端key

    /**
     * Fields are assigned before register, so a callback that arrives right away already sees
     * them; versionName goes only to the heartbeat service and is not kept here.
     */
    public CloudDownloadToLocalHandler(int cmdID, String cloudFileKey, String versionName, String localFilePath) {
        mZeusCmdID = cmdID;
        mLocalFilePath = localFilePath;
        mCloudFileKey = cloudFileKey;
        HeartbeatService.getInstance().register(
                mZeusCmdID,
                versionName,
                this);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int ret) {
        // A nonzero ret or a missing bean ends handling with no log, leaving the current local
        // file as it is.
        if (ret == 0 && actionMapBean != null) {
            LogUtils.d(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean.toString() + "errCode: " + ret);
            List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = ZeusService.commonParseKVList(mZeusCmdID, actionMapBean);
            if (keyValueBeanList != null) {
                for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean : keyValueBeanList) {
                    String key = keyValueBean.getKeyOriginal();
                    String value = keyValueBean.getValueOriginal();
                    // Only entries whose key equals mCloudFileKey and whose value is non-empty get
                    // past this; several matching entries each start their own Task against the
                    // same path.
                    if (!(key.equals(mCloudFileKey) && value != null && !value.isEmpty()))
                        continue;

                    downloadContent(value);
                }
            }
        }
    }

    private void downloadContent(String url) {
        Task downloadToLocal = new Task(url, mLocalFilePath);
        // executeOnExecutor runs doInBackground on the given pool rather than the default
        // AsyncTask executor, and onPostExecute still runs on the main thread.
        downloadToLocal.executeOnExecutor(ThreadPoolService.fileWriteThreadPool);
    }

    class Task extends AsyncTask<Void, Void, Boolean> {

        private String mDownloadUrl;
        private String mStoreFilePath;

        public Task(String url, String filePath) {
            mDownloadUrl = url;
            mStoreFilePath = filePath;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The result decides whether onPostExecute starts the download.
            return FileHelper.deleteFile(mStoreFilePath);
        }

        @Override
        protected void onPostExecute(Boolean deleteSucess) {
            super.onPostExecute(deleteSucess);
            // If deletion fails, the download is skipped and nothing is logged.
            if (deleteSucess) {
                DownloadManager.getInstance()
                        .downloadFile(mStoreFilePath, mDownloadUrl, new DownloadManager.OnFileDownloadCallback<Void>() {
                            @Override
                            public void onSuccess(Void response) {
                                LogUtils.d(TAG, "Download success, file path = " + mStoreFilePath);
                            }

                            @Override
                            public void onError(String errMsg) {
                                LogUtils.d(TAG, "Download failed, file path = " + mStoreFilePath + "; error: " + errMsg);
                            }
                        });
            }
        }
    }
}
