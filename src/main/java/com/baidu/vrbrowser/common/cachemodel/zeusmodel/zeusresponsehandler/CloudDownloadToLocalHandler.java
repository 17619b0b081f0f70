/*
 * Listens for heartbeat responses for one command ID and, when a config entry under the configured
 * cloud key has a non-empty value, treats that value as a URL and downloads it to the local path.
 * The constructor registers the instance with the heartbeat service, so building one is enough to
 * start receiving callbacks. Each download first deletes the existing local file on the file-write
 * thread pool, then starts the download on the main thread only if the delete reported success.
 * After scanning the configs, the handler reports the config's name and version back to the
 * heartbeat service.
 */
package com.baidu.vrbrowser.common.cachemodel.zeusmodel.zeusresponsehandler;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

import java.util.List;

public class CloudDownloadToLocalHandler implements HeartbeatService.OnHeartbeatActionHandler {
    private final String TAG = this.getClass().getSimpleName();

    private String mCloudFileKey;
    private String mLocalFilePath;
    private int mZeusCmdID;

    public CloudDownloadToLocalHandler(int cmdID, String cloudFileKey, String localFilePath) {
        mZeusCmdID = cmdID;
        mLocalFilePath = localFilePath;
        mCloudFileKey = cloudFileKey;
        // The fields are assigned before registering, so a callback arriving right after
        // registration already sees the key and path.
        HeartbeatService.getInstance().register(mZeusCmdID, this);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // A nonzero error code or a null bean ends handling here, before logging and without
        // updating the stored version.
        if (errCode != 0 || actionMapBean == null){
            return;
        }

        LogUtils.d(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean.toString() + "errCode: " + errCode);

        if (actionMapBean == null
                || actionMapBean.getActions() == null
                || actionMapBean.getActions().size() <= 0)
        {
            return;
        }

        // Only the first action is read, and below only its first kv config; any later ones are
        // ignored.
        CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(0);
        if (actionBean == null
                || actionBean.getKv_configs() == null
                || actionBean.getKv_configs().size() <= 0)
        {
            return;
        }

        CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigBean = actionBean.getKv_configs().get(0);
        if (kvConfigBean == null
                || kvConfigBean.getConfigs() == null
                || kvConfigBean.getConfigs().size() <= 0)
        {
            return;
        }

        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = kvConfigBean.getConfigs();
        if ( keyValueBeanList == null ) return;
        // Each entry whose key equals the cloud key and has a non-empty value starts its own
        // download task into the same local path.
        for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean : keyValueBeanList){
            String key = keyValueBean.getKey();
            String value = keyValueBean.getValue();

            if (key.equals( mCloudFileKey ) && value != null && !value.isEmpty()){
                downloadContent(value);
            }
        }

        // Reached after the scan whether or not a download started, passing the command, config
        // name and config version.
        HeartbeatService.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
    }

    /**
     * Download content from downloadUrl and store to specified local file (storeFilePath);
     * If the local file with the same path already exists, delete it and create a new one.
     *
     * @param downloadUrl
     */
    private void downloadContent(String downloadUrl){
        // A new task is created per URL and run on the file-write pool rather than AsyncTask's
        // default executor.
        Task task = new Task(downloadUrl,mLocalFilePath);
        task.executeOnExecutor(ThreadPoolService.fileWriteThreadPool);
    }

    class Task extends AsyncTask<Void, Void, Boolean> {
        private String mDownloadUrl;
        private String mStoreFilePath;

        public Task(String downloadUrl, String storeFilePath) {
            mDownloadUrl = downloadUrl;
            mStoreFilePath = storeFilePath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The background step only deletes the old file; its boolean result decides in
            // onPostExecute whether the download runs.
            return FileHelper.deleteFile(mStoreFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // When the delete returns false, no download starts and nothing is logged.
            if (result) {
                DownloadManager.getInstance().downloadFile(mStoreFilePath, mDownloadUrl,
                        new DownloadManager.OnFileDownloadCallback<Void>() {

                            @Override
                            public void onSuccess(Void response) {
                                LogUtils.d(TAG, "Download success, file path = " + mStoreFilePath);
                            }

                            @Override
                            public void onError(String error) {
                                LogUtils.d(TAG, "Download failed, file path = " + mStoreFilePath + "; error: " + error);
                            }
                        });
            }
        }
    }
}
