/*
 * Loads the videos listed in the system media store into a list kept for the life of the process
 * and pushes that list to whichever list view is attached. One lazily created instance holds both
 * the list and a weak reference to the view. The view must therefore be set with setLocalVideoView
 * before setup or refresh can reach it, and a destroyed view is not kept alive.
 * setupLocalVideoData reuses a list already loaded, while refreshLocalVideoData always reloads.
 * Both query only once storage read permission is held; otherwise they ask for it, and the list
 * stays empty until a later call.
 */
package com.baidu.vrbrowser.ui.mine.LocalVideos;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 获取手机内存中的视频文件列表并更新到界面中
 */
public class LocalVideoPresenter implements LocalVideoContract.Presenter {

    private String TAG = getClass().getSimpleName();
    // 指向关联主界面activity等的弱引用
    private WeakReference<LocalVideoContract.LocalVideoView> mView;
    // 手机内存中的视频列表信息
    private List<LocalVideoInfo> mListDatas = new ArrayList<>();

    private static LocalVideoPresenter instance = null;

    private LocalVideoPresenter() {
    }

    /**
     * The first call creates the shared instance and later calls return it, so the loaded list
     * survives between visits to the screen.
     */
    public static LocalVideoPresenter getInstance(){
        if (instance == null){
            instance = new LocalVideoPresenter();
        }
        return instance;
    }

    @Override
    public void start() {
    }

    @Override
    public void setLocalVideoView(LocalVideoContract.LocalVideoView view){
        mView = new WeakReference<>(view);
    }

    @Override
    public void setupLocalVideoData(Context context) {
        LogUtils.d(TAG, "setupLocalVideoData");
        // The held list is bound first, so a view reopened after an earlier load shows the old
        // entries without a new query.
        if (mView != null && mView.get() != null){
            // ListView绑定数据适配器
            mView.get().setAdapter(mListDatas);
        }
        // Only an empty list triggers the query; if permission is missing it stays empty, and the
        // view is bound to that empty list.
        if (mListDatas.isEmpty()) {
            // 从手机内存中获取本地视频文件列表信息
            tryGetLocalVideoList(context);
            if (mView != null && mView.get() != null) {
                // ListView绑定数据适配器
                mView.get().setAdapter(mListDatas);
            }
        }
    }

    @Override
    public void refreshLocalVideoData(Context context) {
        // Clearing first means that a missing permission leaves the view with an empty list rather
        // than the old entries.
        mListDatas.clear();
        // 从手机内存中获取本地视频文件列表信息
        tryGetLocalVideoList(context);
        if (mView != null && mView.get() != null) {
            // An empty result skips setAdapter, but refreshAdapter still runs so the view can
            // react to the empty list.
            if (!mListDatas.isEmpty()) {
                // ListView绑定数据适配器
                mView.get().setAdapter(mListDatas);
            }
            // 重新刷新ListView的内容显示
            mView.get().refreshAdapter(mListDatas);
        }
    }

    /**
     * When permission is missing, the request is made on the given context, and the answer arrives
     * through the activity's permission callbacks rather than here.
     */
    private void tryGetLocalVideoList(Context context) {
        if (EasyPermissions.hasPermissions(context, LocalVideoActivity.PERMISSION_READ_EXTERNAL_STORAGE)) {
            getLocalVideoList(context);
        } else {
            // 尚未获取权限时调用EasyPermissions.requestPermissions函数去申请
            EasyPermissions.requestPermissions(context, context.getString(R.string.permission_local_video),
                    LocalVideoActivity.MY_PERMISSION_CODE_READ_EXTERNAL_STORAGE, LocalVideoActivity.PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 从手机内存中获取本地视频文件列表信息
     */
    private void getLocalVideoList(Context context) {
        if (context != null) {
            // 调用Cursor获取Video数据
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Duration is read as an int and widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                    LocalVideoInfo video = new LocalVideoInfo(id, title, album, artist, displayName, mimeType, path, size, duration);
                    Log.d(TAG, "video name = " + displayName + ", path = " + path + "mime type = " + mimeType);
                    // Rows with no display name, and files whose name ends in ".3gp" (matched
                    // case-sensitively), are left out of the list, though they are still logged.
                    if (displayName != null && !displayName.endsWith(".3gp"))
                        mListDatas.add(video);
                }
                cursor.close();
            }
        }
    }
}
