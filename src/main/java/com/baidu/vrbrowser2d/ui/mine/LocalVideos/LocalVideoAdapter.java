/*
 * Binds each local video item to a grid cell. Each cell gets a thumbnail loaded asynchronously by
 * VideoThumbnailLoader, the display name split into base name and extension, the formatted size,
 * and a play button. A click posts a LocalVideoClickEvent to EventBus and then hands the item to
 * the LocalVideoPresenter singleton, which starts the player. The adapterSource given at
 * construction is reported in the event and also picks a fallback video source.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.common.localvideo.LocalVideoInfo;
import com.baidu.vrbrowser.common.localvideo.VideoThumbnailLoader;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser2d.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoAdapter extends CommonAdapter<LocalVideoInfo> {

    private final Context context;
    /**
     * Reported as the first field of each click event; the value 2 also chooses the fallback video
     * source 6 instead of 5.
     */
    private final int adapterSource;

    public LocalVideoAdapter(int adapterSource, Context mContext, List<LocalVideoInfo> mDatas, int mLayoutId) {
        super(mContext, mDatas, mLayoutId);
        context = mContext;
        this.adapterSource = adapterSource;
    }

    @Override
    public void convert(ViewHolder holder, final LocalVideoInfo item) {
        ImageView image = (ImageView)holder.getView(R.id.local_video_thumbNail);
        if(image != null){
            // Cells are recycled, so the tag marks which path this view currently shows. The
            // listener below compares the tag with the token it receives and drops a result meant
            // for an earlier item. The default icon is set first so a reused cell does not show
            // the previous item's thumbnail while loading.
            image.setTag(item.getPath());
            image.setImageResource(R.mipmap.video_grid_view_default_icon);
            VideoThumbnailLoader.getInstance().loadThumbnail(item.getPath(), image, 270, 180, new VideoThumbnailLoader.ThumbnailListener() {
                @Override
                public void onThumbnailLoaded(String token, String fileName, ImageView iv, Bitmap thumbnail) {
                    String tag = ((String) iv.getTag());
                    if (thumbnail != null) {
                        if(tag != null && tag.equals(token)) {
                            iv.setImageBitmap(thumbnail);
                        }
                    } else if(tag != null && tag.equals(token)) {
                        // A failed load resets to the default icon only if the view still belongs to it.
                        iv.setImageResource(R.mipmap.video_grid_view_default_icon);
                    }
                }
            });
        }

        ImageButton ibVideoPlay = (ImageButton) holder.getView(R.id.local_video_play_btn);

        ibVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A source of -1 from the path lookup is replaced by a fixed value chosen by
                // adapterSource, so the event never reports -1.
                int videoSource = LocalVideoInfo.getVideoSource(item.getPath());
                if(videoSource == -1) {
                    if(adapterSource == 2){
                        videoSource = 6;
                    } else {
                        videoSource = 5;
                    }
                }
                EventBus.getDefault().post(new MinePageStatisticEvent.LocalVideoClickEvent(
                        adapterSource,
                        videoSource,
                        item.getDisplayName(), //video name(或url地址)
                        "", //video_id
                        item.getMimeType(), //video_type
                        item.getSize(),
                        ""
                ));

                // The statistic is posted before playback starts, so the click is reported even if
                // playVideo returns early on a null path.
                LocalVideoPresenter.getInstance().playVideo(context, item);
            }
        });

        String videoNameWithPostfix = item.getDisplayName();
        TextView tvName = (TextView) holder.getView(R.id.local_video_name);
        TextView tvDotPostfix = (TextView) holder.getView(R.id.local_video_dot_postfix);
        // Both texts are reset first so a recycled cell keeps no postfix from an earlier item when
        // the new name has none.
        tvName.setText(videoNameWithPostfix);
        tvDotPostfix.setText("");
        if(!TextUtils.isEmpty(videoNameWithPostfix)) {
            // Splits the name at the last dot: "clip.v2.mp4" becomes "clip.v2" and ".mp4". With no
            // dot, or a leading-only dot like ".mp4", the whole name is shown with no postfix.
            int indexDot = videoNameWithPostfix.lastIndexOf(".");
            // last dot is in (0, length)
            if(indexDot > 0 && indexDot < videoNameWithPostfix.length()) {
                String strDotPostfix = videoNameWithPostfix.substring(indexDot, videoNameWithPostfix.length());
                String strNameWithoutPostfix = videoNameWithPostfix.substring(0, indexDot);
                tvName.setText(strNameWithoutPostfix);
                tvDotPostfix.setText(strDotPostfix);
            }
        }

        TextView tvSize = (TextView)holder.getView(R.id.local_video_size);
        String sizeInMb = FileHelper.formatFileSize(item.getSize());
        tvSize.setText(sizeInMb);
    }
}
