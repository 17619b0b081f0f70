/*
 * Listens for heartbeat responses to one command ID and, when the parsed key/value list has a
 * non-empty value under the fixed key "jscloud", treats it as a URL and refreshes the file at
 * Const.jsCloudFile. The constructor performs the registration with HeartbeatService. A match
 * starts a Task that deletes the old file in the background and, only if that delete reports true,
 * asks DownloadManager on the main thread to download the URL to the same path and log the result.
 */
package com.baidu.vrbrowser.ui.ZeusResponseHandler;

import android.os.AsyncTask;

import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;

import java.util.List;

public class JSCloudHandler implements HeartbeatService.OnHeartbeatActionHandler {

    private String TAG = getClass().getSimpleName();

    /**
     * Protected, unlike its private TAG neighbour, so a subclass can read the command ID that was
     * used to register and to parse responses.
     */
    protected int mZeusCmdID;

    public JSCloudHandler(int zeusCmdID, String versionName) {
        mZeusCmdID = zeusCmdID;
        // The handler is live as soon as this returns; versionName is passed on here and not kept.
        HeartbeatService.getInstance().register(mZeusCmdID,versionName,this);
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // Error codes other than zero and null action maps are dropped before anything is logged.
        if(errCode != 0 || actionMapBean==null)
            return;
        LogUtils.d(TAG,"onHeartbeatAction actionMapBean: " + actionMapBean.toString() + "errCode: " + errCode);
        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = ZeusService.commonParseKVList(mZeusCmdID,actionMapBean);
        if(keyValueBeanList != null) {
            for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean : keyValueBeanList) {
                String key = keyValueBean.getKeyOriginal();
                String value = keyValueBean.getValueOriginal();
                 // The key is compared with a literal rather than a field, so every instance
                 // reacts to the same key whatever its command ID; empty or null values are
                 // ignored.
                 if(key.equals("jscloud") && (value != null && !value.isEmpty())){
                    downloadJsContent(value);
                }

            }
        }
    }

    private void downloadJsContent(final String downloadUrl) {
        //异步更新
        Task task = new Task(downloadUrl);
        task.execute();
    }

    /**
     * Inner class, so the callbacks below read the outer TAG; the Boolean returned from the
     * background step decides whether a download starts.
     */
    class Task extends AsyncTask<Void, Void, Boolean> {


        private String downloadUrl;

        public Task(String url) {
            downloadUrl = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The target path is the shared constant rather than a constructor argument, so every
            // Task writes to the same file.
            return FileHelper.deleteFile(Const.jsCloudFile);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result from the delete means no download and no log line for this URL.
            if (result) {
                DownloadManager.getInstance().DownloadFile(Const.jsCloudFile, downloadUrl, new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        LogUtils.d(TAG, "Download XBase JSContent success, file path = " + Const.jsCloudFile);
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.d(TAG, "Download XBase JSContent error: " + error);
                    }
                });
            }
        }
    }


}
