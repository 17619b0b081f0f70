/*
 * Runs the app detail screen. A loader delivers the app's detail bean, which the presenter keeps,
 * shows, and links to any existing download task as its observer. A tap on the main button passes
 * network, storage and Wi-Fi checks; then the bean's status picks start, resume, stop, install or
 * run, and the action is reported on the EventBus. Download task callbacks replace or update the
 * kept bean and refresh the view's status. mBean is the state every handler reads; it starts as an
 * empty bean and is replaced on load and on matching change callbacks.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.report.events.AppDetailData;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.AppDetailLoader;

import org.greenrobot.eventbus.EventBus;

public class AppDetailPresenter implements AppContract.AppDetailPresenter, AppDownloadTask.AppDownloadTaskObserver, LoaderManager.LoaderCallbacks<AppDetailBean> {

    /**
     * Passed into the back-click statistic so it records where the page was opened from.
     */
    private int mActivityFrom = -1;
    /**
     * Only change callbacks whose bean carries this id are accepted in onChanged.
     */
    private int mAppId = -1;
    private AppContract.AppDetailView mView;
    private AppPageStatisticEvent.AppMode mAppMode = AppPageStatisticEvent.AppMode.AppMode_Default;
    /**
     * Starts non-null, so handlers that run before loading work on an empty bean rather than
     * skipping.
     */
    private AppDetailBean mBean = new AppDetailBean();

    private AppDetailLoader mAppDetailLoader;
    private LoaderManager mLoaderManager;

    public AppDetailPresenter(@NonNull AppContract.AppDetailView view,
                              @NonNull LoaderManager lm,
                              @NonNull AppDetailLoader loader,
                              int activityFrom, int appId, AppPageStatisticEvent.AppMode appMode) {
        mView = view;
        mActivityFrom = activityFrom;
        mAppId = appId;
        mAppMode = appMode;
        mLoaderManager = lm;
        mAppDetailLoader = loader;
        // Hands this presenter to the view so its button and back events come back here.
        mView.setPresenter(this);
    }

    @Override
    public void release() {
        // Registers this presenter as callbacks for the detail loader id; onCreateLoader then
        // returns the injected loader for that id.
        mLoaderManager.initLoader(AppContract.AppLoaderId.kLoaderDetail.ordinal(), null, this);
    }

    // <-------------------------- loader -------------------------->

    @Override
    public Loader<AppDetailBean> onCreateLoader(int id, Bundle args) {
        // Any other id gets null, so only the detail loader is ever created here.
        return AppContract.AppLoaderId.kLoaderDetail.ordinal() == id ? mAppDetailLoader : null;
    }

    @Override
    public void onLoadFinished(Loader<AppDetailBean> loader, AppDetailBean data) {
        // A null result is ignored and the previous bean stays in place.
        if(loader.getId() == mAppDetailLoader.getId()) {
            if (data != null) {
                mBean = data;
                // A task is only looked up when the status is not kSDefault; observing it lets
                // later status changes reach the view.
                if (mBean.getAppStatus() != AppDetailBean.AppStatus.kSDefault) {
                    AppDownloadTask task = getDownloadTask(mBean.getId());
                    if (task != null) {
                        task.addObserver(this);
                    }
                }
                mView.showAppDetail(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<AppDetailBean> loader) {
        if(loader.getId() == mAppDetailLoader.getId()) {
            // Uses mBean's id, which is the last bean loaded or taken from onChanged, so this
            // removes the observer added for that same app.
            AppDownloadTask task = getDownloadTask(mBean.getId());
            if(task != null) {
                task.removeObserver(this);
            }
        }
    }

    // <------------------------- NavBarCallBack-------------------------->

    @Override
    public void onClose(boolean fromTitleBar) {
        if (mBean != null) {
            EventBus.getDefault().post(new AppPageStatisticEvent.AppDetailPageBackClick(mBean.getName(), mBean.getId(), mActivityFrom,
                    fromTitleBar? AppPageStatisticEvent.BackMode.BackMode_AppBar:
                            AppPageStatisticEvent.BackMode.BackMode_PhysicalKey));
        }
        // The page closes even when no statistic is posted.
        mView.finishPage();
    }

    //点击下载按钮
    @Override
    public void onFrameClick() {
        if(mBean != null) {
            AppDetailBean.AppStatus appStatus = mBean.getAppStatus();

            // 检查网络状态
            if(!NetworkHelper.isNetworkAvailable()) {
                // 更新下载任务可执行操作不检查网络状态
                if(!(appStatus == AppDetailBean.AppStatus.kSDownloadComplete
                        || appStatus == AppDetailBean.AppStatus.kSInstalled)) {
                    // Example: with no network and status kSDownloading, this toast shows and the
                    // method returns, so a running download can't be stopped while offline; only
                    // install and run get past.
                    mView.showToast(R.string.connection_fail_tips);
                    return;
                }
            }

            // 检查内存是否足够
            long fileSize = mBean.getFileSize();
            // Ongoing, finished or installed apps skip this check, since they need no new space to
            // be claimed.
            if(fileSize > StorageHelper.getAvailableInternalMemorySize()) {
                //新任务和暂停 ，出错状态下 才检查内存是否足够
                if(appStatus == AppDetailBean.AppStatus.kSDefault
                        || appStatus == AppDetailBean.AppStatus.kSPause
                        || appStatus == AppDetailBean.AppStatus.kSError) {
                    mView.showToast(R.string.internal_storage_full);
                    return;
                }
            }

            // 检查wifi网络，如果当前无wifi网络需弹框提示用户，并给出相应的操作
            boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
            // The Wi-Fi-only setting defaults to true when never stored, so a first-time user off
            // Wi-Fi is asked before a new download.
            if(!isChecked) {
                doNextOperatorByStatusImmediately();
            }else {
                if (NetworkHelper.isWifiAvailable()) {
                    doNextOperatorByStatusImmediately();
                } else {
                    //暂停状态
                    if (appStatus == AppDetailBean.AppStatus.kSPause) {
                        // Off Wi-Fi, resuming a paused download is refused with a toast; only a
                        // fresh or failed download gets the confirm dialog.
                        mView.showToast(R.string.network_download_tips);
                    } else if (appStatus == AppDetailBean.AppStatus.kSDefault
                            || appStatus == AppDetailBean.AppStatus.kSError) {
                        // 弹框让用户选择是否在非wifi网络下开始下载
                        mView.showWifiDialog();
                    } else {
                        // Downloading, completed and installed states act at once on mobile data,
                        // since stop, install and run start no new transfer.
                        doNextOperatorByStatusImmediately();
                    }
                }
            }
        }
    }

    @Override
    public void startDownload(int appId) {
        // An existing task is reused; a new one is built from mBean, so appId is expected to be
        // mBean's id, as the callers here pass.
        AppDownloadTask task = getDownloadTask(appId);
        if (task == null) {
            //如果下载任务为空，将下载任务新增
            task = createDownloadTask(mBean);
        }
        if(task != null) {
            // Observing before starting means the first status change from the task reaches
            // onStatusChange.
            task.addObserver(this);
            task.startDownload();
        }
    }

    public void stopDownload(int appId) {
        // With no task for this id nothing happens.
        AppDownloadTask task = getDownloadTask(appId);
        if(task != null) {
            task.stopDownload();
        }
    }

    @Override
    public void onStatusChange(int status) {
        // status is taken as an ordinal of AppStatus; a value outside that range throws.
        mBean.setAppStatus(AppDetailBean.AppStatus.values()[status]);
        mView.updateAppStatus(mBean);
    }

    @Override
    public void onChanged(AppDetailBean bean) {
        if(bean != null && bean.getId() == mAppId) {
            // The view gets the new bean before it replaces mBean, so later clicks act on the
            // updated status.
            mView.updateAppStatus(bean);
            mBean = bean;
        }
    }

    AppDownloadTask getDownloadTask(int appId) {
        return AppDownloadManager.getInstance().getTask(appId);
    }

    AppDownloadTask createDownloadTask(AppDetailBean bean) {
        return AppDownloadManager.getInstance().addTask(bean);
    }

    /**
     * Maps the current status to one action: default, pause and error start the download,
     * downloading stops it, complete installs, installed runs.
     */
    private void doNextOperatorByStatusImmediately() {
        if (mBean != null) {
            AppDetailBean.AppStatus status = mBean.getAppStatus();
            if (status == AppDetailBean.AppStatus.kSDefault) {
                startDownload(mBean.getId());   // 开始下载
            } else if (status == AppDetailBean.AppStatus.kSPause) {
                startDownload(mBean.getId());   // 恢复下载
            } else if (status == AppDetailBean.AppStatus.kSDownloading) {
                stopDownload(mBean.getId());    // 停止下载
            } else if (status == AppDetailBean.AppStatus.kSDownloadComplete) {
                AppDownloadTask.installApp(mBean);  // 安装应用
            } else if (status == AppDetailBean.AppStatus.kSError) {
                startDownload(mBean.getId());   // 新开下载
            } else if(status == AppDetailBean.AppStatus.kSInstalled) {
                AppDownloadTask.runApp(mBean);  // 运行应用
            }
            // The status is read again after the action, so the event carries whatever status
            // mBean holds at that point, tagged as coming from the detail page with mAppMode.
            AppDetailData appDetailData = new AppDetailData();
            appDetailData.setAppStatus(mBean.getAppStatus().ordinal());
            appDetailData.setName(mBean.getName());
            appDetailData.setId(mBean.getId());
            EventBus.getDefault().post(
                    new AppItemBtnEvent(AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppDetailPage,appDetailData, mAppMode)
            );
        }
    }
}
