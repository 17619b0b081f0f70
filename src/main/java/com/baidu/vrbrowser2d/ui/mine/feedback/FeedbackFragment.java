/*
 * Fragment screen where the user types feedback text, sends it through the presenter and sees a
 * short envelope animation before the host activity closes. The presenter must be set through
 * setPresenter before onCreateView runs, because view creation reads the group label from it. The
 * host activity must be a FeedbackActivity, since text changes and a successful send both cast
 * getActivity() to it to toggle the send action. On success the presenter calls back
 * displayEnvelopeAnimation, which hides the editor, runs the appear animation, then the disappear
 * animation at 1000 ms, and finishes the activity at 1500 ms.
 */
package com.baidu.vrbrowser2d.ui.mine.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the contract view. The presenter reports results back through showNetworkFailedTips
 * or displayEnvelopeAnimation.
 */
public class FeedbackFragment extends Fragment implements FeedbackContract.View {
    private static final String TAG = "FeedbackFragment";
    private static final int ANIMATION_DURATION = 300;
    private static final float ALPHA_0 = 0.0f;
    private static final float ALPHA_100 = 1.0f;
    private EditText mETFeedback;
    private ImageView mIVEnvelope;
    private TextView mTVFeedbackTips;
    /**
     * Set from outside through setPresenter. onCreateView dereferences it, so it must be non-null
     * before the view is created.
     */
    private FeedbackContract.Presenter mPresenter;
    private TextView mTVQQGroup;
    private Button mJoinQQGroup;

    public FeedbackFragment() {
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_feedback_frag, container, false);
        mETFeedback = (EditText) root.findViewById(R.id.feedback_edit_text);
        mETFeedback.setVisibility(View.VISIBLE);
        // Each edit enables the host's send action only while the text is non-empty, so clearing
        // the field disables sending again.
        mETFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.d(TAG, "current text is: = " + s);
                ((FeedbackActivity) getActivity()).updateActionEnableStatus(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //set height of feedback edit text view with 330:200
        ViewGroup.LayoutParams layoutParams = mETFeedback.getLayoutParams();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float padding = getContext().getResources()
                .getDimension(R.dimen.feedback_edit_padding);

        // The padding is truncated to int before doubling. For example, a 1080 px wide screen with
        // 30.6 px padding gives 1080 - 60 = 1020 px of width and 1020 * 200 / 330 = 618 px of
        // height after integer division.
        int width = dm.widthPixels - ((int) padding) * 2;
        int height = width * 200 / 330;
        layoutParams.height = height;
        mETFeedback.setLayoutParams(layoutParams);

        mIVEnvelope = (ImageView) root.findViewById(R.id.feedback_letter);
        // The envelope and the tips start hidden. Only displayEnvelopeAnimation and the envelope's
        // animation start make them visible.
        mIVEnvelope.setVisibility(View.GONE);

        mTVFeedbackTips = (TextView) root.findViewById(R.id.feedback_tips);
        mTVFeedbackTips.setVisibility(View.GONE);

        mTVQQGroup = (TextView) root.findViewById(R.id.feedback_qqgroup);
        mTVQQGroup.setText(mPresenter.getQQGroupTips());

        mJoinQQGroup = (Button) root.findViewById(R.id.feedback_join_qqgroup);
        mJoinQQGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever URL the presenter returns with a generic VIEW intent, then posts
                // a statistic event for the join action.
                String url = mPresenter.getJoinQQGroupUrl();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                EventBus.getDefault().post(new MinePageStatisticEvent.JoinQQGroup());
            }
        });

        // The join button becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (!AppUtils.isQQClientAvailable(BaseApplication.getContext())) {
            mJoinQQGroup.setVisibility(View.INVISIBLE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void setPresenter(@Nullable FeedbackContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * send feedback to cloud and display animation
     */
    public void sendFeedbackAndShowAnimation() {
        // Does nothing if called before onCreateView has bound the editor. Otherwise it passes the
        // current text, which may be empty, to the presenter.
        if (mETFeedback != null) {
            mPresenter.sendFeedback(mETFeedback.getText().toString());
        }
    }

    /**
     * show network connection failed message
     */
    @Override
    public void showNetworkFailedTips() {
        ToastCustom.makeText(getActivity(), R.string.connection_fail_tips,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayEnvelopeAnimation() {
        ((FeedbackActivity) getActivity()).updateActionEnableStatus(false);
        if (mTVFeedbackTips != null) {
            mTVFeedbackTips.setVisibility(View.VISIBLE);
        }

        if (mETFeedback != null) {
            mETFeedback.setVisibility(View.GONE);
        }

        // Timeline: the appear animation runs from 0 to 300 ms, the disappear animation from 1000
        // to 1300 ms, and the activity finishes at 1500 ms. These delays are independent of
        // ANIMATION_DURATION.
        envelopeAppearAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                envelopeDisappearAnimation();
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //动画结束,并退出当前Activity
                FragmentActivity activity = getActivity();
                // The activity may already be gone by the time this delayed runnable fires, so a
                // null activity is skipped.
                if (activity != null) {
                    activity.finish();
                }
            }
        }, 1500);
    }

    private void envelopeAppearAnimation() {
        // Translation values are in pixels. The views rise from y 0.1 to -100 while fading in, and
        // fillAfter keeps them at -100 at full opacity until the disappear animation takes over.
        TranslateAnimation moveAnimation = new TranslateAnimation(
                0.1f, 0.1f, 0.1f, -100f);
        moveAnimation.setFillEnabled(false);
        moveAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(ALPHA_0, ALPHA_100);
        alphaAnimation.setFillEnabled(false);
        alphaAnimation.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The envelope is shown only when the animation actually starts, and it is pushed
                // 300 px down from its layout position. This cast requires a LinearLayout parent.
                if (mIVEnvelope != null) {
                    mIVEnvelope.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layout =
                            (LinearLayout.LayoutParams) mIVEnvelope.getLayoutParams();
                    layout.setMargins(0, 300, 0, 0);
                    mIVEnvelope.setLayoutParams(layout);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.setDuration(ANIMATION_DURATION);
        // The same AnimationSet instance is started on both the envelope and the tips, so the two
        // move and fade together.
        mIVEnvelope.startAnimation(animationSet);
        mTVFeedbackTips.startAnimation(animationSet);
    }

    private void envelopeDisappearAnimation() {
        // Continues from the end of the appear animation, moving from y -100 to -200 while fading
        // to transparent. fillAfter keeps both views invisible until the activity finishes.
        TranslateAnimation moveAnimation = new TranslateAnimation(
                0.1f, 0.1f, -100f, -200f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(ALPHA_100, ALPHA_0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);

        animationSet.setDuration(ANIMATION_DURATION);
        mIVEnvelope.startAnimation(animationSet);
        mTVFeedbackTips.startAnimation(animationSet);
    }
}
