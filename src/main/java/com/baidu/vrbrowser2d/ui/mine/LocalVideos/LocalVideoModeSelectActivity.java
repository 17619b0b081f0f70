/*
 * Lets the user pick one of six projection modes for a local video and then play it in that mode.
 * onCreate reads the video's details from the launching Intent, shows a large thumbnail, and
 * restores the mode saved in ConfigManager under the video path. It also fills a grid whose
 * positions are the mode codes. Play launches LandscapeSwitchGuideActivity with a JSON parameter
 * naming the file and mode, saves the mode, and posts a LocalVideoPlayEvent. A muted
 * IjkMediaPlayer is used here only by the fallback thumbnail loader and is released in onDestroy.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.localvideo.ThumbnailLoader;
import com.baidu.vrbrowser.common.localvideo.VideoThumbnailLoader;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 本地视频下方模式选择界面
 */
public class LocalVideoModeSelectActivity extends StatisticActivity {

    private ImageButton closeButton = null;
    private ImageView bigThumbnail = null;
    private ImageView modeImage = null;
    private GridView modeGrid = null;
    private Button playButton = null;
    private IjkMediaPlayer mediaPlayer = null;

    /**
     * Mode codes equal grid positions and indexes into modeNames, since onItemClick stores the
     * clicked position directly in selectedMode; reordering modeNames would change which mode each
     * label selects.
     */
    private static final short MODE_2D = 0;
    private static final short MODE_3D_LR = 1;
    private static final short MODE_3D_TB = 2;
    private static final short MODE_FULL = 3;
    private static final short MODE_FULL_LR = 4;
    private static final short MODE_FULL_TB = 5;

    private final String[] modeNames = {"2D", "3D左右", "3D上下", "全景", "全景左右", "全景上下"};
    /**
     * Read by ModeAdapter on every bind to decide which cell is highlighted, so any change must be
     * followed by notifyDataSetChanged.
     */
    private int selectedMode = MODE_2D;
    private ModeAdapter modeAdapter = null;
    private String videoPath = null;
    private String videoName = null;
    private String videoType = null;
    private long videoSize = 0;
    private int videoSource = 0;
    private String videoFolder = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_video_mode_select_activity);

        closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalVideoModeSelectActivity.this.finish();
            }
        });

        Intent intent = getIntent();

        // A missing extra gives -1 for the source and 0 for the size, and the strings become null;
        // a null videoPath later stops the launch.
        videoPath = intent.getStringExtra("videoPath");
        videoName = intent.getStringExtra("videoName");
        videoSource = intent.getIntExtra("videoSource", -1);
        videoFolder = intent.getStringExtra("videoFolder");
        videoType = intent.getStringExtra("videoType");
        videoSize = intent.getLongExtra("videoSize", 0);

        bigThumbnail = (ImageView) findViewById(R.id.local_video_thumbNail_big);
        // The player must exist before the thumbnail request, because the fallback loader below is
        // handed this mediaPlayer.
        initMediaPlayer();
        VideoThumbnailLoader.getInstance().loadThumbnail(videoPath, bigThumbnail, 720 , 399, new VideoThumbnailLoader.ThumbnailListener() {
            // isDestroyed needs API 17, hence the annotation; both callbacks check it so a result
            // arriving after the activity closes touches no views. A null bitmap from the first
            // loader triggers ThumbnailLoader, which is given the muted player and falls back to
            // the detail default icon.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onThumbnailLoaded(String token, String fileName, ImageView iv, Bitmap thumbnail) {
                if (!isDestroyed()) {
                    if (thumbnail != null) {
                        iv.setImageBitmap(thumbnail);
                    } else {
                        ThumbnailLoader.getInstance().loadThumbnail(mediaPlayer, videoPath, bigThumbnail, 720, 399, 270, 180, new ThumbnailLoader.ThumbnailListener() {
                            @Override
                            public void onThumbnailReady(String token, String fileName, ImageView iv, Bitmap thumbnail) {
                                if (!isDestroyed()) {
                                    if(thumbnail != null) {
                                        iv.setImageBitmap(thumbnail);
                                    } else {
                                        iv.setImageResource(R.mipmap.video_detial_default_icon);
                                    }
                                }
                            }
                        });
                        iv.setImageResource(R.mipmap.video_detial_default_icon);
                    }
                }
            }
        });

        modeImage = (ImageView)findViewById(R.id.video_mode_image);
        modeGrid = (GridView)findViewById(R.id.gv_video_modes);
        // Arrays.asList wraps modeNames as a fixed-size list, so the grid always has exactly six
        // items in constant order.
        modeAdapter = new ModeAdapter(this, Arrays.asList(modeNames), R.layout.mine_local_video_modes_list_item);
        modeGrid.setAdapter(modeAdapter);
        modeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position becomes the mode code; redrawing the grid moves the
                // highlight, and the preview image is switched to match.
                selectedMode = position;
                modeAdapter.notifyDataSetChanged();
                showModeBackground(position);
            }
        });

        // The adapter was attached while selectedMode was still 2D, so a different saved value
        // needs a redraw to move the highlight and set the matching preview. For 2D the grid
        // highlight already fits and the preview is left as the layout draws it.
        selectedMode = ConfigManager.getInstance().getInt(videoPath);
        if (selectedMode != MODE_2D) {
            modeAdapter.notifyDataSetChanged();
            showModeBackground(selectedMode);
        }

        playButton = (Button) findViewById(R.id.local_video_mode_activity_play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mode of -1 shows a toast asking for a mode instead of playing.
                if(selectedMode != -1){
                    // Launches the player first. If videoPath is null, switchToUnityActivity returns
                    // without launching, but the mode is still saved and the event is still
                    // posted.
                    switchToUnityActivity();
                    ConfigManager.getInstance().putInt(videoPath, selectedMode);
                    // The statistic numbers modes from 1, so the third label, at position 2, is
                    // reported as 3.
                    EventBus.getDefault().post(new MinePageStatisticEvent.LocalVideoPlayEvent(
                            selectedMode + 1,
                            videoName, //video name(或url地址)
                            "", //video_id
                            videoType, //video_type
                            videoSize,//video_size
                            videoSource,
                            videoFolder
                    ));
                } else {
                    TipToast.makeText(LocalVideoModeSelectActivity.this, R.string.choose_one_video_mode_at_least, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Changes only the background of the preview image; a value outside 0..5 leaves the current
     * background in place.
     */
    private void showModeBackground(int selectedMode) {
        switch (selectedMode) {
            case MODE_2D:
                modeImage.setBackgroundResource(R.mipmap.video_mode_2d);
                break;
            case MODE_3D_LR:
                modeImage.setBackgroundResource(R.mipmap.video_mode_3d_lr);
                break;
            case MODE_3D_TB:
                modeImage.setBackgroundResource(R.mipmap.video_mode_3d_tb);
                break;
            case MODE_FULL:
                modeImage.setBackgroundResource(R.mipmap.video_mode_full);
                break;
            case MODE_FULL_LR:
                modeImage.setBackgroundResource(R.mipmap.video_mode_full_lr);
                break;
            case MODE_FULL_TB:
                modeImage.setBackgroundResource(R.mipmap.video_mode_full_tb);
                break;
            default:
                break;
        }
    }

    /**
     * Draws each mode label. The cell whose position equals the activity's selectedMode gets dark
     * text and the selected background; every other cell gets light text and the unselected
     * background. It reads the outer field directly, so it has no selection state of its own.
     */
    class ModeAdapter extends CommonAdapter<String> {
        public ModeAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final String mode) {
            TextView tvMode = (TextView) holder.getView(R.id.tv_mode);
            tvMode.setText(mode);
            tvMode.setTextColor(getResources()
                    .getColor(selectedMode == holder.getPosition() ? R.color.color_222427_Background : R.color.color_EAEEF4_text_p0));
            holder.getView(R.id.mode_item_container).setBackgroundResource(
                    (selectedMode == holder.getPosition()) ?
                            R.drawable.select_phone_setting_button_state :
                            R.drawable.unselect_phone_setting_button_state);
        }
    }

    /**
     * Builds a parameter such as
     * {"scene":"VideoScene","name":"clip.mp4","type":"NORMAL_3D_LR","Local":[{"playUrl":"/videos/clip.mp4"}]}
     * and starts LandscapeSwitchGuideActivity for a result with request code 0. The path goes in
     * as given, with no file URL prefix.
     */
    private void switchToUnityActivity() {
        if (videoPath == null) {
            Logger.d("BaseStatActivity", " LocalVideoModeSelectActivity: switchToUnityActivity videoPath is null!");
            return;
        }

        Intent intent = new Intent(this, LandscapeSwitchGuideActivity.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("name", videoName);
        jsonObject.addProperty("type", getModeTypeName());
        JsonArray jsonArray = new JsonArray();

        JsonObject jsonLocal = new JsonObject();

        String playUrl;

        playUrl = videoPath;

        jsonLocal.addProperty("playUrl", playUrl);
        try {
            jsonArray.add(jsonLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        jsonObject.add("Local", jsonArray);

        intent.putExtra("param", jsonObject.toString());
        Logger.d("LocalVideoModeSelectActivity", "switchToUnityActivity jsonObject = " + jsonObject.toString());
        startActivityForResult(intent, 0);
    }

    /**
     * Only the result code is checked, not the request code. On RESULT_OK a playErrorCode extra
     * other than -1 shows a play error toast; an absent extra reads as -1 and shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (data != null) {
                    int errorCode = data.getIntExtra("playErrorCode", -1);
                    if (errorCode != -1) {
                        TipToast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps the current mode code to the type string sent to the player, for example 4 to
     * FULL_3D_LR; any code outside 0..5 yields an empty string.
     */
    private String getModeTypeName() {
        String strType = "";
        switch (selectedMode) {
            case MODE_2D:
                strType = "NORMAL_2D";
                break;
            case MODE_3D_LR:
                strType = "NORMAL_3D_LR";
                break;
            case MODE_3D_TB:
                strType = "NORMAL_3D_TB";
                break;
            case MODE_FULL:
                strType = "FULL_2D";
                break;
            case MODE_FULL_LR:
                strType = "FULL_3D_LR";
                break;
            case MODE_FULL_TB:
                strType = "FULL_3D_TB";
                break;
            default:
                break;
        }

        return strType;
    }

    /**
     * Muted so the fallback thumbnail loader's use of it produces no sound.
     */
    private void initMediaPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setVolume(0.0f, 0.0f);
        mediaPlayer.setOption(4, "mediacodec", 0);
    }

    /**
     * Releases the player before super.onDestroy and nulls the field, so the null check stops a
     * second release.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
