package com.baidu.vrbrowser.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

/**
 * This Activity provides the feedback function. The user can input the feedback contents, which are reported.
 */
public class FeedbackActivity extends SimpleAppBarActivity {

    /**the log tag*/
    private String TAG = getClass().getSimpleName();

    /**display the feedback content*/
    private EditText mETFeedback = null;

    /**the ImageView used to display the envelope*/
    private ImageView mIVEnvelope = null;

    /**the Handler object used to set timer*/
    private Handler handler = new Handler();

    /**the feedback tips text view*/
    private TextView mTVFeedbackTips = null;

    public FeedbackActivity() {
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.mine_feedback_activity;
    }

    // When the activity is created,calling this function.
    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);

        // set the AppBar
        setActionText("发送");
        setActionEnableStatus(false);

        // get the EditText
        mETFeedback = (EditText)findViewById(R.id.feedback_edit_text);
        mETFeedback.setVisibility(View.VISIBLE);

        // add the text changed listener
        mETFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtils.d(TAG, "current text is: = "+ s);
                if (!TextUtils.isEmpty(s)) {
                    setActionEnableStatus(true);
                } else {
                    setActionEnableStatus(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // get the ImageView
        mIVEnvelope = (ImageView) findViewById(R.id.feedback_letter);
        mIVEnvelope.setVisibility(View.GONE);

        // get the feedback tips layout
        mTVFeedbackTips = (TextView) findViewById(R.id.feedback_tips);  // feedback tips
        mTVFeedbackTips.setVisibility(View.GONE);

        // show the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActionClicked() {
        super.onActionClicked();

        // if this page is not main page, we need to finish this page by given the animation.
        if(!isMainActivity()) {
            isBackPressed = true;
        }

        // if no, prompt. if yes, send the feedback.
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(this,
                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            setActionEnableStatus(false);
            // report the feedback content
            if (mETFeedback != null) {
                // report the content
                String strFeedback = mETFeedback.getText().toString();
                LogUtils.d(TAG, "feedback content is:"+strFeedback);
                RepoterProxy.reportMinePageFeedbackContent(1, strFeedback);
            }

            if (mTVFeedbackTips != null) {
                mTVFeedbackTips.setVisibility(View.VISIBLE);
            }
            if (mETFeedback != null) {
                mETFeedback.setVisibility(View.GONE);
            }

            // show an animation of envelope
            envelopeAppearAnimation();
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            envelopeDisappearAnimation();
                        }
                    }, 1000);
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1500);
        }
    }

    /**
     * This function used to play the animation that envelope appear.
     */
    private void envelopeAppearAnimation() {
        // There are two animations, translate animation and alpha animation.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.1f,
                0.1f, 0.1f, -100.0f);
        translateAnimation.setFillEnabled(false);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillEnabled(false);
        alphaAnimation.setFillAfter(true);

        // Add the two animations to a set and start the animation.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // If the animation is started, display the ImageView.
                if (mIVEnvelope != null) {
                    // Update the position of the ImageView, in order to make it in the certain position.
                    mIVEnvelope.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)mIVEnvelope.getLayoutParams();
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
        set.setDuration(300);
        mIVEnvelope.startAnimation(set);
        mTVFeedbackTips.startAnimation(set);
    }

    /**
     * This function used to play the animation that envelope disappear.
     */
    private void envelopeDisappearAnimation() {
        // Set the animation
        // There are two animations, translate animation and alpha animation.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.1f,
                0.1f, -100.0f, -200.1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // Add the two animations to a set and start the animation.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setFillAfter(true);
        set.setDuration(300);
        mIVEnvelope.startAnimation(set);
        mTVFeedbackTips.startAnimation(set);
    }
}
