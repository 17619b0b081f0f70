/*
 * Serves as a single shared presenter for the app store's recommend, download and detail screens.
 * It fetches pages of recommended apps and a single app's details from a remote API, and reads the
 * list of downloaded apps from the local database. It also drives each APK download through
 * DownloadManager, writing each status change to the database and pushing it to whichever views
 * are attached. Views register with attachView by fragment type and are held weakly, so every
 * callback delivers only while its view is still attached and alive. Shared state is the paging
 * offset and the two lists that back the recommend and download views.
 */
package com.baidu.vrbrowser.ui.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.baidu.sw.library.app.BaseView;
import com.baidu.sw.library.threadmanager.AsyncWorkTask;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.MyApplication;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppPresenter implements AppContract.Presenter {
    /**
     * Created eagerly, and the constructor is private, so every caller shares the same view
     * references, lists and paging offset.
     */
    private static AppPresenter INSTANCE = new AppPresenter();
    private String TAG = this.getClass().getSimpleName();
    /**
     * Weak references let attached fragments be collected even though this static singleton
     * outlives them; every use checks both the field and get() for null.
     */
    private WeakReference<AppContract.RecommendView> recommendView;
    private WeakReference<AppContract.DownloadView> downloadView;
    private WeakReference<AppContract.DetailView> detailView;
    /**
     * This same list object is passed to setAdapter and afterwards cleared and appended in place,
     * so Refresh and LoadMore results reach the view only through onRefresh and onLoadMore,
     * without passing data.
     */
    private List<AppDetailBean> recommendInfo = new ArrayList<AppDetailBean>();
    private List<AppDetailBean> downloadInfo = new ArrayList<AppDetailBean>();
    /**
     * Offset of the next recommend page: setup and refresh reset it to 0, and each non-empty
     * response adds its size, e.g. two responses of 20 items leave it at 40.
     */
    private int start = 0;
    /**
     * Page size sent as the limit query parameter on refresh and load-more requests.
     */
    private final int limit = 20;

    private AppPresenter() {
    }

    public static AppPresenter getInstance() {
        return INSTANCE;
    }

    @Override
    public void start() {
    }

    @Override
    public void attachView(BaseView<AppContract.Presenter> view,
                           AppContract.FragmentType fragmentType) {
        // A null view is ignored; the cast assumes the view implements the interface matching
        // fragmentType, otherwise a ClassCastException is thrown.
        if (view != null) {

            switch (fragmentType) {
                case Recommend:
                    recommendView =
                            new WeakReference<AppContract.RecommendView>((AppContract.RecommendView) view);
                    break;

                case Download:
                    downloadView =
                            new WeakReference<AppContract.DownloadView>((AppContract.DownloadView) view);
                    break;

                case Detail:
                    detailView =
                            new WeakReference<AppContract.DetailView>((AppContract.DetailView) view);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void detachView(AppContract.FragmentType fragmentType) {
        // Clearing and nulling the field makes later callbacks skip that view; detaching a type
        // that is not attached does nothing.
        switch (fragmentType) {
            case Recommend:
                if (recommendView != null) {
                    recommendView.clear();
                    recommendView = null;
                }

                break;

            case Download:
                if (downloadView != null) {
                    downloadView.clear();
                    downloadView = null;
                }

                break;

            case Detail:
                if (detailView != null) {
                    detailView.clear();
                    detailView = null;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void setupRecommendData() {
        LogUtils.d(TAG, "setupRecommendData");
        // The first load requests the bare list URL with no start or limit parameters; after it
        // succeeds, start equals the number of items returned.
        start = 0;
        String downloadUrl = Const.appListInfoDownloadUrl;

        getRecommendFragmentData(downloadUrl, AppContract.GetDataType.SetAdapter);
    }

    @Override
    public void refreshRecommendData() {
        LogUtils.d(TAG, "refreshRecommendData");

        start = 0;
        // With start 0 and limit 20 this yields "<list url>?start=0&limit=20".
        String downloadUrl = String.format(Locale.getDefault(), "%s?start=%d&limit=%d",
                Const.appListInfoDownloadUrl, start, limit);

        getRecommendFragmentData(downloadUrl, AppContract.GetDataType.Refresh);
    }

    @Override
    public void loadMoreRecommendData() {
        LogUtils.d(TAG, "loadMoreRecommendData");

        // Uses the current offset, so after a refresh that returned 20 items this requests
        // start=20&limit=20.
        String downloadUrl = String.format(Locale.getDefault(), "%s?start=%d&limit=%d",
                Const.appListInfoDownloadUrl, start, limit);

        getRecommendFragmentData(downloadUrl, AppContract.GetDataType.LoadMore);
    }

    private void getRecommendFragmentData(String downloadUrl,
                                          final AppContract.GetDataType type) {
        // The TypeToken passes the full generic type APIBean<AppDetailBean> so the response can be
        // parsed into a typed list for onSuccess.
        DownloadManager.getInstance().DownloadAPI(downloadUrl,
                new TypeToken<APIBean<AppDetailBean>>() {
                }.getType(),
                new DownloadManager.OnListDownloadCallback<AppDetailBean>() {
                    @Override
                    public void onSuccess(List<AppDetailBean> response) {
                        // Refresh and SetAdapter replace the list, while LoadMore appends. The
                        // clear happens even when the response is null or empty, so an empty
                        // refresh leaves an empty list.
                        switch (type) {
                            case Refresh:
                            case SetAdapter:
                                recommendInfo.clear();
                                break;
                        }

                        // A null or empty response leaves start unchanged, so the next load-more
                        // asks for the same offset again.
                        if (null != response && false == response.isEmpty()) {
                            recommendInfo.addAll(response);

                            //更新下一个请求的起始start值
                            start += response.size();
                        }

                        // The list is updated even with no view attached; only the notification is
                        // skipped.
                        if (null != recommendView && null != recommendView.get()) {
                            switch (type) {
                                case Refresh:
                                    recommendView.get().onRefresh();
                                    break;
                                case LoadMore:
                                    recommendView.get().onLoadMore();
                                    break;
                                case SetAdapter:
                                    recommendView.get().setAdapter(recommendInfo);
                                    recommendView.get().onRefresh();  //set完数据后dismiss 加载动画
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Only Refresh and LoadMore are notified, so their loading indicators can
                        // end; the list and start stay as they were.
                        if (null != recommendView && null != recommendView.get()) {
                            switch (type) {
                                case Refresh:
                                    recommendView.get().onRefresh();
                                    break;
                                case LoadMore:
                                    recommendView.get().onLoadMore();
                                    break;
                                default:
                                    break;
                            }
                        }
                        LogUtils.e(TAG, "getRecommendFragmentData onError" + error);
                    }
                });
    }

    @Override
    public void setupDownloadData() {
        LogUtils.d(TAG, "setupDownloadData");
        getDownloadFragmentData(AppContract.GetDataType.SetAdapter);
    }

    @Override
    public void refreshDownloadData() {
        LogUtils.d(TAG, "refreshDownloadData");
        getDownloadFragmentData(AppContract.GetDataType.Refresh);
    }

    /**
     * The list is emptied at once. The first runnable queries the database into a local buffer,
     * and the second copies that buffer into downloadInfo and notifies the view, so the code
     * depends on AsyncWorkTask running the second runnable after the first.
     */
    private void getDownloadFragmentData(final AppContract.GetDataType type) {
        if (null != downloadInfo) {
            downloadInfo.clear();
        }

        // Each call gets its own buffer, so overlapping reloads don't write into one another's
        // results.
        final List<AppDetailBean> lst = new ArrayList<>();

        AsyncWorkTask.post(new Runnable() {
            @Override
            public void run() {
                List<AppDetailBean> tmp = DBHelper.getInstance().getNotDefaultAppList();

                if (tmp != null) {
                    lst.addAll(tmp);
                }
            }

        }, new Runnable() {
            @Override
            public void run() {
                // Cleared again just before the copy, so the list holds exactly this query's rows
                // even if another reload's result was applied in between.
                downloadInfo.clear();
                downloadInfo.addAll(lst);

                if (null != downloadView && null != downloadView.get()) {
                    switch (type) {
                        case Refresh:
                            // 不管刷新回来的数据是0还是多指，都调用refresh方法刷新
                            downloadView.get().onRefresh(downloadInfo.size() != 0);
                            break;
                        case SetAdapter:
                            downloadView.get().setAdapter(downloadInfo);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void setupDetailData(final int id) {
        LogUtils.d(TAG, "setupDetailData");
        // The detail URL appends the id as a path segment, e.g. id 15 gives "<list url>/15".
        String url = Const.appListInfoDownloadUrl + "/" + Integer.toString(id);
        DownloadManager.getInstance().DownloadAPIObject(url,
                new TypeToken<APIObjectBean<AppDetailBean>>() {
                }.getType(),
                new DownloadManager.OnObjectDownloadCallback<AppDetailBean>() {
                    // Only success is handled, and the data is dropped if the detail view is gone.
                    @Override
                    public void onSuccess(AppDetailBean response) {
                        if (null != detailView && null != detailView.get()) {
                            detailView.get().setData(response);
                        }
                    }
                });
    }


    @Override
    public void onButtonClick(AppDetailBean info, final AppContract.FragmentType fragmentType,
                              boolean fromDetailPage) {
        // Copied into finals so the download callback below can use them after this method
        // returns.
        final int id = info.getId();
        String url = info.getDownloadUrl();
        final long totalFileSize = info.getFileSize();
        final String name = info.getName();
        final String pkgName = info.getPkgName();

        // Saves to apkSaveDir/<id>.apk, e.g. id 42 gives ".../42.apk"; installApp later looks up
        // the same name in the same directory.
        String savePath = String.format(Locale.getDefault(), "%s/%d%s",
                Const.apkSaveDir.getAbsolutePath(),
                id, ".apk");

        final DBHelper dbHelper = DBHelper.getInstance();
        DownloadManager downloadManager = DownloadManager.getInstance();
        // The existing task is looked up by URL; null means no task is known for it, which makes
        // the branches below start a new download rather than pause or resume.
        DownloadTask downloadTask = downloadManager.getDownloadTask(url);
        Gson gson = new Gson();
        // Serialized once and stored with every status write, so the database row carries the full
        // app info.
        final String json = gson.toJson(info);
        // 状态值: 0 默认, 1 下载中, 2 待安装, 3 已安装, 4 暂停, 5 等待, 6 失败
        final DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback =
                new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                        // Progress uses the bean's file size as the total, not the fileSize
                        // reported by the download.
                        UpdateView(id, (short) 1, totalFileSize, downloadedSize);
                    }

                    @Override
                    public void onSuccess(Void response) {
                        dbHelper.updateAppInfoToDB(id, (short) 2,
                                json, true);
                        //更新页面按钮状态
                        UpdateView(id, (short) 2, totalFileSize, totalFileSize);
                        refreshDownloadData();

                        boolean current3DVRProcessIsRun =
                                MyApplication.is3DProcessForeground(MyApplication.getContext());
                        LogUtils.d(TAG, "current process status: " + current3DVRProcessIsRun);

                        // The installer opens automatically only when the 3D process is not in the
                        // foreground; otherwise the app stays at status 2 and the user installs it
                        // with the button.
                        if (!current3DVRProcessIsRun) {
                            installApp(Integer.toString(id) + ".apk");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The downloaded size is read from the database before the new status is
                        // written and is shown in the views.
                        long downloadSize = dbHelper.queryAppDownloadedSizeFromDB(id);

                        // An error text containing "NetworkError" is treated as a pause (4), so
                        // the partial file is kept and a later click resumes it. Any other error
                        // marks the download failed (6) and deletes the partial .apk.tmp file.
                        if (null != error && error.contains("NetworkError")) {
                            //无网络时，暂停继续下载
                            dbHelper.updateAppInfoToDB(id, (short) 4,
                                    json, true);
                            //更新页面
                            UpdateView(id, (short) 4, totalFileSize, downloadSize);
                        } else {
                            dbHelper.updateAppInfoToDB(id, (short) 6,
                                    json, true);
                            //更新页面
                            UpdateView(id, (short) 6, totalFileSize, downloadSize);
                            //异常中断，删除未下完的文件
                            final String fileName = Integer.toString(id) + ".apk.tmp";
                            // The delete runs on AsyncTask's executor instead of the callback's
                            // thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    FileHelper.deleteFile(1, fileName);
                                }
                            });
                        }
                    }

                    @Override
                    public void onDownloadPause(long fileSize, long downloadedSize) {
                        // Pause and waiting use the overload that also stores downloadedSize,
                        // unlike the error branch.
                        dbHelper.updateAppInfoToDB(id, (short) 4, downloadedSize,
                                json, true);
                        //更新页面
                        UpdateView(id, (short) 4, totalFileSize, downloadedSize);
                    }

                    @Override
                    public void onDownloadWaiting(long fileSize, long downloadedSize) {
                        dbHelper.updateAppInfoToDB(id, (short) 5, downloadedSize,
                                json, true);
                        //更新页面
                        UpdateView(id, (short) 5, totalFileSize, downloadedSize);
                    }

                    @Override
                    public void onDownloadBegin(long fileSize, long downloadedSize) {
                        dbHelper.updateAppInfoToDB(id, (short) 1, downloadedSize,
                                json, true);
                        //更新页面
                        UpdateView(id, (short) 1, totalFileSize, downloadedSize);
                    }
                };

        // The report source depends on whether the click came from the detail page, and the mode
        // on the fragment type; Detail keeps AppMode_Default.
        RepoterProxy.AppItemClickSource itemClickSource;
        if (fromDetailPage) {
            itemClickSource =
                    RepoterProxy.AppItemClickSource.AppItemClickSource_AppDetailPage;
        } else {
            itemClickSource = RepoterProxy.AppItemClickSource.AppItemClickSource_AppPage;
        }

        RepoterProxy.AppMode appMode = RepoterProxy.AppMode.AppMode_Default;
        if (fragmentType == AppContract.FragmentType.Download) {
            appMode = RepoterProxy.AppMode.AppMode_Downloaded;
        } else if (fragmentType == AppContract.FragmentType.Recommend) {
            appMode = RepoterProxy.AppMode.AppMode_Recommend;
        }

        // The action is chosen from the status stored in the database, not from what the view
        // currently shows.
        int appStatus = dbHelper.queryAppStatusFromDB(id);

        switch (appStatus) {
            // For a new download, at most 3 run at once: with 2 running the row is inserted as
            // downloading (1), and with 3 or more it is inserted as waiting (5) and the views show
            // the waiting state at size 0.
            case 0:
                RepoterProxy.reportAppItemBtnClick(
                        RepoterProxy.AppItemBtnType.AppItemBtnType_Download, itemClickSource,
                        name, id, appMode);
                if (downloadManager.getNumDownloadingTask() < 3) {
                    dbHelper.insertAppInfoToDB(id, (short) 1, json, true);
                } else {
                    dbHelper.insertAppInfoToDB(id, (short) 5, json, true);
                    //更新页面，显示等待状态
                    UpdateView(id, (short) 5, totalFileSize, 0);
                }

                // A download starts only if no task exists for the URL; otherwise only the
                // database row is written.
                if (downloadTask == null) {  //第一次添加的情况
                    downloadManager.DownloadFile(savePath, url, onFileDownloadCallback);
                }

                break;
            // Pausing writes status 4 before the task is paused; the task's onDownloadPause then
            // writes 4 again together with the downloaded size.
            case 1:
                RepoterProxy.reportAppItemBtnClick(
                        RepoterProxy.AppItemBtnType.AppItemBtnType_Pause, itemClickSource,
                        name, id, appMode);
                dbHelper.updateAppInfoToDB(id, (short) 4, json, true);

                if (downloadTask != null) {
                    downloadTask.pause();
                }

                break;
            // A failed download is retried like a new one: the row is inserted again with status 1
            // or 5 under the same limit of 3.
            case 6:
                if (downloadManager.getNumDownloadingTask() < 3) {
                    dbHelper.insertAppInfoToDB(id, (short) 1, json, true);
                } else {
                    dbHelper.insertAppInfoToDB(id, (short) 5, json, true);
                    //更新页面，显示等待状态
                    UpdateView(id, (short) 5, totalFileSize, 0);
                }

                if (downloadTask == null) {  //第一次添加的情况
                    downloadManager.DownloadFile(savePath, url, onFileDownloadCallback);
                }
                break;
            // Resuming updates the existing row instead of inserting. The waiting state shows the
            // size stored in the database. A null task starts a fresh DownloadFile to the same
            // path, and an existing task is resumed.
            case 4:
                RepoterProxy.reportAppItemBtnClick(
                        RepoterProxy.AppItemBtnType.AppItemBtnType_Download, itemClickSource,
                        name, id, appMode);
                if (downloadManager.getNumDownloadingTask() < 3) {
                    dbHelper.updateAppInfoToDB(id, (short) 1, json, true);
                } else {
                    dbHelper.updateAppInfoToDB(id, (short) 5, json, true);
                    //更新页面，显示等待状态
                    long downloadSize = DBHelper.getInstance().queryAppDownloadedSizeFromDB(id);
                    UpdateView(id, (short) 5, totalFileSize, downloadSize);
                }

                if (downloadTask == null) {  // 下载中被销毁的情况
                    downloadManager.DownloadFile(savePath, url, onFileDownloadCallback);
                } else {
                    downloadTask.resume();
                }

                break;
            // Rebuilds the same <id>.apk name used for savePath.
            case 2:
                RepoterProxy.reportAppItemBtnClick(
                        RepoterProxy.AppItemBtnType.AppItemBtnType_Install, itemClickSource,
                        name, id, appMode);
                installApp(String.format(Locale.getDefault(), "%d%s", id, ".apk"));
                break;
            case 3:
                RepoterProxy.reportAppItemBtnClick(
                        RepoterProxy.AppItemBtnType.AppItemBtnType_Run, itemClickSource,
                        name, id, appMode);
                runApp(pkgName);
                break;
            // Status 5 (waiting) and any unknown status do nothing on click.
            default:
                break;
        }
    }

    /**
     * The recommend and detail views always get the item update. For the download view, statuses 0
     * and 2 reload the whole list from the database because the set of listed apps may change;
     * other statuses update the single item in place.
     */
    private void UpdateView(int id, short status, long totalFileSize, long downloadedSize) {
        if (null != recommendView && null != recommendView.get()) {
            recommendView.get().updateAppStatus(id, status, totalFileSize, downloadedSize);
        }

        if (null != detailView && null != detailView.get()) {
            detailView.get().updateAppStatus(id, status, totalFileSize, downloadedSize);
        }

        switch (status) {
            case 0:
            case 2:
                refreshDownloadData();
                break;
            default:
                if (null != downloadView && null != downloadView.get()) {
                    downloadView.get().updateAppStatus(id, status, totalFileSize, downloadedSize);
                }
                break;
        }
    }

    static public void installApp(String fileName) {
        // The file is looked up in apkSaveDir by name; if it is missing, the method logs and
        // returns without opening the installer.
        String saveDir = Const.apkSaveDir.getPath();
        File appFile = new File(saveDir, fileName);
        if (!appFile.exists()) {
            LogUtils.e("AppManager", "installApp appFile is not exist!" + fileName);
            return;
        }

        // Mode 604 gives the owner read-write and others read access to the APK before its file
        // URI is handed to another activity.
        String[] commandApp = {"chmod", "604", saveDir + "/" + fileName};
        ProcessBuilder builderApk = new ProcessBuilder(commandApp);
        try {
            Process processApk = builderApk.start();
            // Waits for chmod to finish before the installer is launched. On interruption the
            // interrupt flag is restored and the install is still attempted.
            processApk.waitFor();
            processApk.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(appFile),
                    "application/vnd.android.package-archive");
            MyApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void runApp(String packageName) {

        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity; the
            // resulting failure in startActivity is caught and printed.
            Intent intent = MyApplication.getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            MyApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only if PackageManager finds the package; the GET_ACTIVITIES flag adds activity
     * info, but only whether the lookup succeeds matters here.
     */
    static public boolean isAppInstalled(String packageName) {
        PackageManager manager = MyApplication.getContext().getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Action 0 handles a package install and action 1 an uninstall; a null package name and any
     * other action are ignored.
     */
    public void onReceive(int action, final String packageName) {
        if (null == packageName) {
            return;
        }

        final List<AppDetailBean> lst = new ArrayList<>();
        final DBHelper dbHelper = DBHelper.getInstance();

        switch (action) {
            case 0: //内部安装监听
                AsyncWorkTask.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every row in the database's install list with a matching package name is
                        // marked installed (3) with freshly serialized JSON, and collected for the
                        // view update.
                        List<AppDetailBean> installAppData = dbHelper.getInstallAppList();
                        if (installAppData != null) {
                            for (AppDetailBean bean : installAppData) {
                                if (bean != null &&
                                        packageName.equals(bean.getPkgName())) {
                                    lst.add(bean);
                                    dbHelper.updateAppInfoToDB(bean.getId(),
                                            (short) 3,
                                            appStoreDBJsonGenerator(bean), true);
                                }
                            }
                        }
                    }

                }, new Runnable() {
                    @Override
                    public void run() {
                        // Only the first match updates the recommend and detail views, while the
                        // download list is reloaded as a whole; with no match, nothing changes on
                        // screen.
                        if (lst.size() > 0 && lst.get(0) != null) {
                            AppDetailBean data = lst.get(0);
                            final long totalFileSize = data.getFileSize();

                            //更新页面按钮状态
                            if (null != recommendView && null != recommendView.get()) {
                                recommendView.get()
                                        .updateAppStatus(data.getId(), 3,
                                                totalFileSize, 0);
                            }

                            if (null != detailView && null != detailView.get()) {
                                detailView.get().updateAppStatus(data.getId(),
                                        3, totalFileSize, 0);
                            }

                            refreshDownloadData();

                            // Once installed, the downloaded <id>.apk is deleted on AsyncTask's
                            // executor.
                            final String fileName = Integer.toString(data.getId()) + ".apk";
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    FileHelper.deleteFile(1, fileName);
                                }
                            });
                        }
                    }
                });

                break;
            case 1: //卸载监听
                AsyncWorkTask.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every installed row matching the package is deleted from the database,
                        // so its button returns to the default state (0) and a later click
                        // downloads it again.
                        List<AppDetailBean> installedAppData = dbHelper.getInstalledAppList();

                        if (installedAppData != null) {
                            for (AppDetailBean bean : installedAppData) {
                                if (bean != null &&
                                        packageName.equals(bean.getPkgName())) {
                                    lst.add(bean);

                                    dbHelper.deleteAppInfoFromDB(bean.getId(), true);
                                }
                            }
                        }
                    }

                }, new Runnable() {
                    @Override
                    public void run() {
                        if (lst.size() > 0 && lst.get(0) != null) {
                            AppDetailBean data = lst.get(0);
                            long totalFileSize = data.getFileSize();

                            //更新页面按钮状态
                            if (null != recommendView && null != recommendView.get()) {
                                recommendView.get().updateAppStatus(data.getId(), 0,
                                        totalFileSize, 0);
                            }

                            if (null != detailView && null != detailView.get()) {
                                detailView.get().updateAppStatus(data.getId(), 0,
                                        totalFileSize, 0);
                            }

                            refreshDownloadData();
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Called on a connectivity change; only the recommend view is told, and only when the network
     * is available.
     */
    public void onReceive() {
        if (NetworkHelper.isNetworkAvailable()) {
            if (null != recommendView && null != recommendView.get()) {
                recommendView.get().onNetworkConnectionSuccess();
            }
        }
    }

    /**
     * Builds a new Gson on each call; the output is the JSON stored with the app's database row.
     */
    private String appStoreDBJsonGenerator(AppDetailBean appDetailBean) {
        Gson gson = new Gson();
        return gson.toJson(appDetailBean);
    }
}
