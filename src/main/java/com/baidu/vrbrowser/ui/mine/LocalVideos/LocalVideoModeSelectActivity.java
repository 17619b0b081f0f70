/*
 * Lets the user pick how a local video is projected before it is played, from six modes shown in a
 * grid under a large thumbnail. The video's path and name arrive as intent extras. The path also
 * keys a stored preference that holds the last mode played for that file, and this value
 * preselects the grid. The selected index lives in mCurSelectID. The grid adapter reads it to
 * highlight a cell, updateVideoModeImage reads it to pick the preview picture, and
 * getVideoTypeBySelectedPosition reads it to name the type. Play packs path, name and type into a
 * JSON string, starts LandscapeSwitchGuideActivity with it, and then saves the mode.
 */
package com.baidu.vrbrowser.ui.mine.LocalVideos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.BaseStatActivity;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.ui.others.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * 视频播放选项, 包括2D 3D左右 3D上下 全景 全景左右 全景上下
 */
public class LocalVideoModeSelectActivity extends BaseStatActivity {

    // 关闭按钮
    private ImageButton mIBClose = null;
    // 视频缩略图
    private ImageView mIVThumbNailBig = null;
    // 影片模式显示标示图片
    private ImageView mIVVideoMode = null;
    // 视频模式切换显示列表
    private GridView mGVVideoMode = null;
    // 播放按钮
    private Button mBtnPlay = null;
    // 视频模式选择
    private String[] modes = {"2D", "3D左右", "3D上下", "全景", "全景左右", "全景上下"};
    // 当前屏显模式ID, 缺省为"2D"
    private int mCurSelectID = 0;
    // 模式选择适配器
    private VideoModesAdapter mAdapter = null;
    // 本地视频文件路径
    private String videoPath = null;
    // 本地视频文件名称
    private String videoName = null;

    /**
     * These values equal the positions in modes, so a grid position, the stored preference value
     * and both switches use one numbering; reordering modes alone would change what each cell
     * means.
     */
    private final short video_mode_2D = 0;
    private final short video_mode_3D_L_R = 1;
    private final short video_mode_3D_T_B = 2;
    private final short video_mode_FULL = 3;
    private final short video_mode_FULL_L_R = 4;
    private final short video_mode_FULL_T_B = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_video_mode_select_activity);
        // 关闭按钮点击事件
        mIBClose = (ImageButton) findViewById(R.id.btn_close);
        // Before finishing, sets the static isBackPressed flag on BaseStatActivity unless this
        // activity is the main one.
        mIBClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMainActivity()) {
                    BaseStatActivity.isBackPressed = true;
                }
                finish();
            }
        });
        // 获取传入的视频文件路径
        Intent intent = getIntent();
        // Either extra may be absent, which leaves the field null; switchToUnityActivity checks
        // the path for that before launching.
        videoPath = intent.getStringExtra("videoPath");
        videoName = intent.getStringExtra("videoName");
        // 影片缩略图
        mIVThumbNailBig = (ImageView) findViewById(R.id.local_video_thumbNail_big);
        // The thumbnail is requested at 720 by 399; the callback falls back to the default icon
        // when no bitmap comes back.
        VideoThumbnailLoader.getInstance().display(videoPath, mIVThumbNailBig, 720, 399, new VideoThumbnailLoader.ThumbnailListener() {
            @Override
            public void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap bitmap) {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.mipmap.video_detial_default_icon);
                }
            }
        });
        mIVVideoMode = (ImageView) findViewById(R.id.video_mode_image);
        mGVVideoMode = (GridView) findViewById(R.id.gv_video_modes);
        // 视频模式选择项
        mAdapter = new VideoModesAdapter(this, Arrays.asList(modes), R.layout.mine_local_video_modes_list_item);
        mGVVideoMode.setAdapter(mAdapter);
        mGVVideoMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new position is stored first because notifyDataSetChanged redraws every cell
                // through holdItem, which compares each cell's position with mCurSelectID to move
                // the highlight.
                mCurSelectID = position;
                mAdapter.notifyDataSetChanged();
                // 根据选择的视频模式更新上方视频模式图片
                updateVideoModeImage(position);
            }
        });
        // 根据之前存储的播放记录确定默认选项
        mCurSelectID = SharedPreferencesHelper.getInstance().getInt(videoPath);
        // The stored value is the mode last played for this path. At 0 (2D) the grid already marks
        // the first cell and the preview keeps the picture the layout gives it; any other value
        // redraws the grid and updates the image. Example: a file last played as 3D top-bottom
        // reads 2, so the third cell lights and video_mode_3d_tb is shown.
        if (mCurSelectID != 0) {
            mAdapter.notifyDataSetChanged();
            // 根据选择的视频模式更新上方视频模式图片
            updateVideoModeImage(mCurSelectID);
        }
        mBtnPlay = (Button) findViewById(R.id.local_video_mode_activity_play_btn);
        // 视频播放
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is refused with a toast only when the selection is -1; otherwise the player
                // starts and the mode is saved under the video path, so the next visit preselects
                // it.
                if (mCurSelectID != -1) {
                    switchToUnityActivity();
                    // 更新播放历史记录
                    SharedPreferencesHelper.getInstance().putInt(videoPath, mCurSelectID);
                } else {
                    ToastCustom.makeText(LocalVideoModeSelectActivity.this,
                                    R.string.choose_one_video_mode_at_least, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Grid adapter for the mode labels; it reads the activity's mCurSelectID, so a change of
     * selection shows only after notifyDataSetChanged.
     */
    class VideoModesAdapter extends BaseAbsAdapter<String> {
        public VideoModesAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, String item) {
            // The selected cell gets the dark text and selected background, and every other cell
            // gets the light text and unselected background, so a redraw also clears the old
            // highlight.
            TextView tvMode = holder.getView(R.id.tv_mode);
            tvMode.setText(item);
            // 根据当前选择的Item ID设置背景及字体颜色等
            tvMode.setTextColor(getResources().getColor(mCurSelectID == holder.getPosition() ? R.color.color_222427_Background : R.color.color_EAEEF4_text_p0));
            holder.getView(R.id.mode_item_container).setBackgroundResource(mCurSelectID == holder.getPosition() ? R.drawable.select_phone_setting_button_state : R.drawable.unselect_phone_setting_button_state);
        }
    }

    /**
     * 根据选择的视频模式更新上方视频模式图片
     */
    private void updateVideoModeImage(int videoMode) {
        // Sets the preview picture's background for mode ids 0 to 5; any other value leaves the
        // current picture unchanged.
        switch (videoMode) {
            case video_mode_2D:
                mIVVideoMode.setBackgroundResource(R.mipmap.video_mode_2d);
                break;
            case video_mode_3D_L_R:
                mIVVideoMode.setBackgroundResource(R.mipmap.video_mode_3d_lr);
                break;
            case video_mode_3D_T_B:
                mIVVideoMode.setBackgroundResource(R.mipmap.video_mode_3d_tb);
                break;
            case video_mode_FULL:
                mIVVideoMode.setBackgroundResource(R.mipmap.video_mode_full);
                break;
            case video_mode_FULL_L_R:
                mIVVideoMode.setBackgroundResource(R.mipmap.video_mode_full_lr);
                break;
            case video_mode_FULL_T_B:
                mIVVideoMode.setBackgroundResource(R.mipmap.video_mode_full_tb);
                break;
            default:
                break;
        }
    }

    /**
     * 根据视频播放类型生成参数并跳转到LandscapeSwitchGuideActivity进行播放
     */
    private void switchToUnityActivity() {
        // With no path, only a debug line is logged and no activity starts.
        if (videoPath == null) {
            LogUtils.d("BaseStatActivity", " LocalVideoModeSelectActivity: switchToUnityActivity videoPath is null!");
        } else {
            Intent intent = new Intent(this, LandscapeSwitchGuideActivity.class);
            // Builds a parameter object of the form {scene: "VideoScene", name, type, Local:
            // [{playUrl}]}, which is passed in string form as the "param" extra.
            JsonObject jsonObject = new JsonObject();
            //add scene
            jsonObject.addProperty("scene", "VideoScene");
            //add name
            jsonObject.addProperty("name", videoName);
            //add type
            jsonObject.addProperty("type", getVideoTypeBySelectedPosition());

            JsonArray jsonArray = new JsonArray();
            JsonObject jsonLocal = new JsonObject();
            String finalVideoPath = videoPath;
            if(videoPath.charAt(0) == '/'){
                finalVideoPath = finalVideoPath.substring(1);
            }
            String playUrl = "file:///" + finalVideoPath;
            jsonLocal.addProperty("playUrl", playUrl);

            try{
                jsonArray.add(jsonLocal);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            jsonObject.add("Local", jsonArray);

            intent.putExtra("param", jsonObject.toString());
            LogUtils.d("LocalVideoModeSelectActivity", "switchToUnityActivity jsonObject = "+jsonObject.toString());
            startActivity(intent);
        }
    }

    /**
     * Maps the selected mode to the type name sent to the player; for example, position 4 (全景左右)
     * gives "FULL_3D_LR", and an index outside 0 to 5 gives the empty string.
     */
    private String getVideoTypeBySelectedPosition() {
        String strType = "";
        switch(mCurSelectID){
            case video_mode_2D :
                strType = "NORMAL_2D";
                break;
            case video_mode_3D_L_R:
                strType = "NORMAL_3D_LR";
                break;
            case video_mode_3D_T_B:
                strType = "NORMAL_3D_TB";
                break;
            case video_mode_FULL:
                strType = "FULL_2D";
                break;
            case video_mode_FULL_L_R:
                strType = "FULL_3D_LR";
                break;
            case video_mode_FULL_T_B:
                strType = "FULL_3D_TB";
                break;
            default:
                break;
        }
        return strType;
    }
}
