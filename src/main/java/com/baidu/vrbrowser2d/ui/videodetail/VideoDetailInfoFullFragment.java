/*
 * Full-screen form of the detail fragment, built on the videodetail_bottomfull layout. It adds the
 * brand's name and description and a close button. The presenter is started in every onStart. The
 * close button calls the full presenter's close with code 1, which hides the panel through the
 * delegate.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.sw.library.ui.MyLinearAplhaTextView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.R;

public class VideoDetailInfoFullFragment extends VideoDetailInfoBaseFragment
        implements VideoDetailContract.VideoDetailFullView {
    private static final String LOG_TAG = "VideoDetailInfoFullFragment";

    private TextView brandNameView;
    private TextView brandDescView;
    private MyLinearAplhaTextView titleView;
    private Button closeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // Must run before super.onCreateView so the base class inflates this layout.
        setLayoutRes(R.layout.videodetail_bottomfull);
        View root = super.onCreateView(inflater, container, savedInstanceState);

        brandNameView = (TextView) root.findViewById(R.id.brand_logo_name);
        brandDescView = (TextView) root.findViewById(R.id.brand_logo_desc);

        titleView = (MyLinearAplhaTextView) root.findViewById(R.id.tv_name);
        closeButton = (Button) root.findViewById(R.id.close_btn_info);

        bindListeners();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    private void bindListeners() {
        // The cast requires the attached presenter to be a VideoDetailFullPresenter. Code 1 is
        // passed on in the posted CloseEvent.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoDetailContract.VideoDetailFullPresenter) presenter).close(1);
            }
        });
    }

    @Override
    protected void showSourceName(String name) {
        titleView.setText(name);
    }

    @Override
    public void bindBrandInfo(VideoDetailBean videoDetailBean) {
        // super shows the brand frame, the source label and the logo; this override adds the
        // brand's name and description.
        super.bindBrandInfo(videoDetailBean);
        if (videoDetailBean != null) {
            brandNameView.setText(videoDetailBean.getName());
            brandDescView.setText(videoDetailBean.getDesc());
        }
    }
}
