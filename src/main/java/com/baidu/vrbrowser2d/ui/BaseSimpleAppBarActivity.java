/*
 * Builds a screen with a shared app bar around layouts a subclass supplies. onCreate inflates the
 * subclass bar layout into the bar container and, if one is given, the content layout into the
 * content frame. It then routes the back button to onNavBackClicked and both action buttons to
 * onActionClicked, hooks that subclasses override. The setters show a title, an icon with a
 * pressed image, or a text action. The activity title reaches the bar through onPostCreate and
 * onTitleChanged until a subclass sets the title itself.
 */
package com.baidu.vrbrowser2d.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;

/**
 * 带有简单AppBar的基类
 */
public abstract class BaseSimpleAppBarActivity extends BaseStatActivity {
    protected LinearLayout appbarContainer;

    protected LinearLayout topFrame;

    protected FrameLayout mFlContent;

    /**
     * True once a subclass calls setBarTitle directly; while true, framework title changes leave
     * the bar title alone.
     */
    protected boolean bManualSetted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_appbar);

        topFrame = (LinearLayout) $(R.id.top_container_frame);
        appbarContainer = (LinearLayout) $(R.id.appbar_container);
        appbarContainer.addView(LayoutInflater.from(this)
                .inflate(getSimpleAppbarLayoutRes(), null, false));

        // A content layout id of 0 skips inflation and leaves mFlContent null, so subclasses
        // returning 0 must not use it.
        if (getContentViewLayoutRes() != 0) {
            mFlContent = (FrameLayout) $(R.id.fl_content);
            mFlContent.addView(LayoutInflater.from(this)
                    .inflate(getContentViewLayoutRes(), null, false));
        }

        View btnBack = $(R.id.appbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavBackClicked();
            }
        });
        // The icon and the text action both call onActionClicked, so a subclass cannot tell which
        // one was tapped.
        View btnActionIcon = $(R.id.appbar_action_icon);
        btnActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
        View btnActionText = $(R.id.appbar_action_text);
        btnActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
    }

    /**
     * 获取ContentView的layout资源ID
     *
     * @return 布局资源ID
     */
    protected abstract int getContentViewLayoutRes();

    /**
     * 获取简单的appbar布局资源ID, 必须自定义, 此处并未提供
     *
     * @return 简单的appbar的layout资源ID
     */
    protected abstract int getSimpleAppbarLayoutRes();

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A child activity skips this step, so only a top-level activity copies its current title
        // into the bar here.
        if (!isChild()) {
            onTitleChanged(getTitle(), getTitleColor());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Once a subclass calls setBarTitle, titles that arrive here no longer reach the bar.
        if (!bManualSetted) {
            setBarTitle(title);
            // setBarTitle has just set the flag; clearing it again keeps later framework title
            // changes flowing to the bar, so only a direct subclass call blocks them.
            bManualSetted = false;
        }
    }

    /**
     * 左侧导航back按钮被点击
     */
    protected void onNavBackClicked () {
        // Default back behaviour closes the activity; override to intercept it.
        finish();
    }

    /**
     * AppBar右侧按钮被点击
     */
    protected void onActionClicked() {

    }

    protected void setBarTitle(CharSequence title) {
        bManualSetted = true;
        TextView tvTitle = (TextView) $(R.id.appbar_title);
        tvTitle.setText(title);
    }

    protected void setActionIcon(final int resID, final int resPressedID) {
        final ImageButton btnAction = (ImageButton) $(R.id.appbar_action_icon);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setImageResource(resID);
        // Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP; returning false leaves
        // the event unconsumed, so the click listener set in onCreate still fires.
        btnAction.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAction.setImageResource(resPressedID);
                }else  if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnAction.setImageResource(resID);
                }
                return false;
            }
        });
    }

    protected void setActionText(CharSequence text) {
        Button btnAction = (Button) $(R.id.appbar_action_text);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText(text);
    }

    /**
     * Only the text action button is affected; an icon shown by setActionIcon keeps its enabled
     * state.
     */
    protected void setActionEnableStatus(boolean bEnabled) {
        Button btnAction = (Button) $(R.id.appbar_action_text);
        btnAction.setEnabled(bEnabled);
    }
}
