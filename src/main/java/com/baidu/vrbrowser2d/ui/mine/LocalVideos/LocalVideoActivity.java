/*
 * Shows the device's local videos as a list of thumbnail, name, extension and size, or an
 * empty-state label when there are none. On creation it attaches itself to the shared
 * LocalVideoPresenter and asks it to load. showVideos binds a list, and prepareRefresh re-reads
 * the presenter's list after a reload. Pull-to-refresh, the app bar refresh icon, a granted
 * storage permission and a return from the settings screen with permission all trigger the same
 * refreshVideos call. Tapping a row or its play button opens the mode selection screen with the
 * video's path and name, and the view detaches from the presenter in onDestroy.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.localvideo.LocalVideoInfo;
import com.baidu.vrbrowser.common.localvideo.VideoThumbnailLoader;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 手机本地视频列表主界面, 以列表的方式在界面上显示本地视频文件的名称大小及视频封面
 */
public class LocalVideoActivity extends SimpleAppBarActivity implements LocalVideoContract.View,
        AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks{

    private String TAG = getClass().getSimpleName();
    // 列表视图
    private ListView mLVLocalVideos = null;
    // 无视频文件时提示标签
    private TextView mTVNoLocalVideos = null;
    // 刷新按钮
    private ImageButton mIBRefreshBtn = null;
    // 下拉刷新布局
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoAdapter mAdapter = null;

    /**
     * Request code used with the storage permission below; both are package-visible statics, so
     * other classes in this package can use them.
     */
    static int MY_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1001;

    static String PERMISSION_READ_EXTERNAL_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // 获取资源句柄
        mLVLocalVideos = (ListView)findViewById(R.id.local_video_list_view);
        mTVNoLocalVideos = (TextView)findViewById(R.id.text_no_local_video);
        // The action icon is set before its button is looked up and given the refresh handler in
        // bindClickEvent.
        setActionIcon(R.mipmap.local_video_refresh_normal, R.mipmap.local_video_refresh_press);
        mIBRefreshBtn = (ImageButton)findViewById(R.id.appbar_action_icon);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.mine_local_video_swipe_layout);
        // 配置下拉刷新布局属性
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d(TAG, "onRefresh!");
                LocalVideoPresenter.getInstance().refreshVideos(LocalVideoActivity.this);
            }
        });
        // 绑定点击事件
        bindClickEvent();
        // ListView绑定数据适配器
        LocalVideoPresenter.getInstance().attachView(this);
        // The view is attached before loading so that results can reach this activity.
        LocalVideoPresenter.getInstance().loadVideos(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching before destruction keeps the shared presenter from pushing results into a
        // destroyed view.
        LocalVideoPresenter.getInstance().attachView(null);
        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.mine_local_video_activity;
    }

    @Override
    public void setPresenter(Object presenter) {
    }

    @Override
    public void showVideos(List datas){
        // An empty list hides the whole swipe layout, so pull-to-refresh is unavailable; only the
        // refresh icon or a permission callback can reload then.
        if (datas.isEmpty()) {
            // 没有获取到视频文件
            mTVNoLocalVideos.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mTVNoLocalVideos.setVisibility(View.GONE);
            // 绑定数据适配器
            mAdapter = new com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoAdapter(1, this, datas, R.layout.mine_local_video_list_item);
            if (mLVLocalVideos != null)
                mLVLocalVideos.setAdapter(mAdapter);
        }
    }

    /**
     * 重新刷新ListView的内容
     */
    @Override
    public void prepareRefresh() {
        // Reads the presenter's list instead of taking one as an argument; both branches stop the
        // refresh spinner.
        List items = LocalVideoPresenter.getInstance().getLocalVideos();
        // The toast is shown only when items were found.
        if (items.isEmpty()) {
            mTVNoLocalVideos.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mTVNoLocalVideos.setVisibility(View.GONE);
            //停止刷新播放动画
            mSwipeRefreshLayout.setRefreshing(false);
            // The adapter may not exist yet if showVideos never had entries; then only visibility
            // changes here.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            ToastCustom.makeText(this, R.string.local_video_list_updated, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 自定义ListView item的数据适配器
     */
    public class LocalVideoAdapter extends BaseAbsAdapter<LocalVideoInfo> {
        LocalVideoAdapter(Context context, List<LocalVideoInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, final LocalVideoInfo item) {
            ImageView image = holder.getView(R.id.local_video_thumbNail);
            if (image != null) {
                // Tagging the image with this row's path lets the asynchronous callback check that
                // a recycled row still shows the same video before it sets a bitmap or the default
                // icon; with a mismatched tag the result is dropped.
                image.setTag(item.getPath());
                VideoThumbnailLoader.getInstance().loadThumbnail(item.getPath(), image, 270, 180, new VideoThumbnailLoader.ThumbnailListener() {
                    @Override
                    public void onThumbnailLoaded(String url, String thumbnailUrl, ImageView iv, Bitmap bitmap) {
                        String tag = (String)iv.getTag();
                        if (bitmap != null) {
                            if (tag != null && tag.equals(url)) {
                                iv.setImageBitmap(bitmap);
                            }
                        } else if (tag != null && tag.equals(url)) {
                            iv.setImageResource(R.mipmap.video_grid_view_default_icon);
                        }
                    }
                });
            }
            ImageButton ibVideoPlay = holder.getView(R.id.local_video_play_btn);
            // The play button and a row tap both open the mode selection screen for this item.
            ibVideoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, "play btn clicked!");
                    switchToVideoModeSelectActivity(item.getPath(), item.getDisplayName());
                }
            });
            String videoNameWithPostfix = item.getDisplayName();
            // Example: "clip.mp4" gives name "clip" and postfix ".mp4". A name with no dot, or
            // only a leading dot such as ".mp4", is shown whole with no postfix.
            int indexDot = videoNameWithPostfix.lastIndexOf(".");
            TextView tvName = holder.getView(R.id.local_video_name);
            TextView tvDotPostfix = holder.getView(R.id.local_video_dot_postfix);
            tvName.setText(videoNameWithPostfix);
            tvDotPostfix.setText("");
            // 获取文件名及点后的后缀标识
            if (indexDot > 0 && indexDot < videoNameWithPostfix.length()) {
                String strDotPostfix = videoNameWithPostfix.substring(indexDot, videoNameWithPostfix.length());
                String strNameWithoutPostfix = videoNameWithPostfix.substring(0, indexDot);
                tvName.setText(strNameWithoutPostfix);
                tvDotPostfix.setText(strDotPostfix);
            }
            TextView tvSize = holder.getView(R.id.local_video_size);
            // Size is shown in whole kilobytes, truncated: 5,000,000 bytes gives "4882KB".
            String sizeInMb = Integer.toString((int)(item.getSize() / 1024)) + "KB";
            tvSize.setText(sizeInMb);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG, String.format("list item position %d clicked!", position));
        // Takes the item from the list's current adapter; the cast needs that adapter to hold
        // LocalVideoInfo objects.
        LocalVideoInfo videoInfo = (LocalVideoInfo)parent.getAdapter().getItem(position);
        switchToVideoModeSelectActivity(videoInfo.getPath(), videoInfo.getDisplayName());
    }

    /**
     * permission回调统一注册到该回调函数，然后调用EasyPermissions的函数处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the result and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 获取权限成功时回调
     */
    @Override
    public  void onPermissionsGranted(int requestCode, List<String> perms){
        // 刷新数据
        LocalVideoPresenter.getInstance().refreshVideos(this);
    }

    /**
     * 获取权限失败时回调
     * @param perms  获取失败的权限列表
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms){
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        DialogInterface.OnClickListener denyPermCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastCustom.makeText(LocalVideoActivity.this,
                        R.string.deny_permission_storage, Toast.LENGTH_SHORT).show();
            }
        };
        // If a permission was denied permanently, this shows a dialog offering the app settings
        // screen or cancel; cancel runs the callback above and shows a toast, and a return from
        // settings arrives in onActivityResult. A denial that can still be asked again shows
        // nothing here.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel,
                denyPermCallback, perms);
    }

    /**
     * 从系统权限设置界面返回时回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 16061: 系统权限设置界面的请求码
        if (requestCode == 16061){
            //调用EasyPermissions提供的hasPermissions判断是否已经获取了权限
            boolean hasSomePermissions = EasyPermissions.hasPermissions(this, PERMISSION_READ_EXTERNAL_STORAGE);
            // Permission is checked again because the settings screen returns no grant result;
            // without it only a toast is shown and the list is left as it is.
            if(hasSomePermissions){
                //能执行到这里说明用户已经授予读写权限
                // 刷新数据
                LocalVideoPresenter.getInstance().refreshVideos(this);
            }else{
                ToastCustom.makeText(this,
                        R.string.deny_permission_storage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 跳转到视频模式选择界面
     * @param strPath 视频文件路径
     * @param strName 视频文件名称
     */
    private void switchToVideoModeSelectActivity(String strPath, String strName) {
        Intent intent = new Intent(LocalVideoActivity.this, LocalVideoModeSelectActivity.class);
        // 传递视频文件路径, 视频文件名称
        intent.putExtra("videoPath", strPath);
        intent.putExtra("videoName", strName);
        startActivity(intent);
    }

    /**
     * UI事件绑定
     */
    private void bindClickEvent() {
        // ListView Item 点击事件
        if (mLVLocalVideos != null)
            mLVLocalVideos.setOnItemClickListener(this);
        // 刷新按钮点击事件
        if (mIBRefreshBtn != null) {
            // Does the same reload as pulling the list down, and still works when an empty list
            // has hidden the swipe layout.
            mIBRefreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, "onClick!");
                    LocalVideoPresenter.getInstance().refreshVideos(LocalVideoActivity.this);
                }
            });
        }
    }
}
