/*
 * Info-panel form of the detail fragment, built on the videodetail_bottom layout. It adds a source
 * URL line that opens in a web view, a title for the source label, and a button that expands the
 * description. The presenter is started in every onStart. After each refresh, it waits 50 ms and
 * shows the expand button only if the description runs past 3 lines, changing the description's
 * bottom margin to match.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.ToolsHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailInfoFragment extends VideoDetailInfoBaseFragment
        implements VideoDetailContract.VideoDetailInfoView {
    private static final String LOG_TAG = "VideoDetailInfoFragment";


    private TextView titleView;
    private TextView sourceView;
    private ImageButton expandButton;
    private FrameLayout expandFrame;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // Must run before super.onCreateView, which inflates whatever layout is set at that
        // moment.
        setLayoutRes(R.layout.videodetail_bottom);
        View root = super.onCreateView(inflater, container, savedInstanceState);

        sourceView = (TextView) root.findViewById(R.id.tv_source_url);
        titleView = (TextView) root.findViewById(R.id.tv_name);
        expandButton = (ImageButton) root.findViewById(R.id.desc_open);
        expandFrame = (FrameLayout) root.findViewById(R.id.desc_open_frame);
        // This class's own private bindListeners; the base class has already wired the shared
        // listeners during super.onCreateView.
        bindListeners();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting on each onStart refreshes the detail and requests recommendations again
        // whenever the fragment returns to view.
        if (presenter != null) {
            presenter.start();
        }
    }

    private void bindListeners() {
        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no presenter or no bean there is no URL to open, so the tap is ignored.
                if (presenter == null || presenter.getDetailBean() == null) {
                    return;
                }
                Intent intent;
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("viewUrl", presenter.getDetailBean().getUrl());
                intent.putExtra("webpagesource", 6);
                startActivity(intent);

                // Reported after the web view is started, with the same URL.
                reportUrlClick();
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDescription();
            }
        });

    }

    @Override
    protected void showSourceName(String name) {
        titleView.setText(name);
    }

    /**
     * Hides the expand button, drops the gap kept for it, and lifts the line limit to 100 lines.
     */
    private void expandDescription() {
        if (expandFrame != null) {
            expandFrame.setVisibility(View.GONE);
            setDescMargin(false);
        }
        if (descView != null) {
            descView.setMaxLines(100);
        }
    }

    private void reportUrlClick() {
        EventBus.getDefault().post(new VideoPageStatisticEvent.OpenUrlEvent(presenter
                .getDetailBean().getUrl()));
    }

    @Override
    public void refreshDetail() {
        super.refreshDetail();
        VideoDetailBean detailData = presenter.getDetailBean();
        if (detailData != null) {
            String movieType = detailData.getType();

            // For type id 9, the source URL is shown as clickable text; for any other type the
            // line is hidden.
            if (ToolsHelper.getVideoTypeId(movieType) == 9) {
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setText(detailData.getUrl());
            } else {
                sourceView.setVisibility(View.GONE);
            }

            // The 50 ms delay lets the description lay out its new text, so getLineCount reflects
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (descView != null) {
                        if (descView.getLineCount() > 3 && expandFrame != null) {
                            expandFrame.setVisibility(View.VISIBLE);
                            setDescMargin(true);
                        } else {
                            expandFrame.setVisibility(View.GONE);
                            setDescMargin(false);
                        }
                    }
                }
            }, 50);
        }

    }

    /**
     * The bottom margin is the dimension value when the button is hidden and 0 when it is shown.
     * The frame's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
     * LinearLayout.
     */
    private void setDescMargin(boolean buttonShow) {
        int nbottomMargin = getResources().getDimensionPixelSize(R.dimen
                .video_preview_detail_textViewMarginButton);
        if (buttonShow) {
            nbottomMargin = 0;
        }

        if (descFrame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descFrame
                    .getLayoutParams();
            params.bottomMargin = nbottomMargin;
            descFrame.setLayoutParams(params);
        }
    }
}
