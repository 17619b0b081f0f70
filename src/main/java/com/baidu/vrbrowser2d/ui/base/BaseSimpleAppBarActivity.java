/*
 * Base screen that wraps subclass layouts in a shared frame with an app bar. Subclasses supply the
 * bar layout and an optional content layout, and the base wires the back button and both action
 * views. The bar title follows the activity title until a subclass sets it directly. Back finishes
 * the activity by default, and the icon and text action views both route to one overridable action
 * hook.
 */
package com.baidu.vrbrowser2d.ui.base;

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

import com.baidu.vrbrowser2d.R;

public abstract class BaseSimpleAppBarActivity extends BaseStatActivity {

    protected LinearLayout appbarContainer = null;
    protected LinearLayout topFrame = null;
    protected FrameLayout mFlContent = null;
    /**
     * Stays true only after a direct setBarTitle call, since the automatic title path clears it
     * again right after applying a title.
     */
    protected boolean bManualSetted = false;

    protected abstract int getSimpleAppbarLayoutRes();

    protected abstract int getContentViewLayoutRes();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_appbar);
        topFrame = (LinearLayout) $(R.id.top_container_frame);
        appbarContainer = (LinearLayout) $(R.id.appbar_container);
        // The bar layout is inflated without a parent and then added, so its root layout params
        // are not applied to the container.
        appbarContainer.addView(
                LayoutInflater.from(this)
                        .inflate(getSimpleAppbarLayoutRes(), null, false));

        // A content layout id of 0 means no content is added and the frame field stays null.
        if (getContentViewLayoutRes() != 0) {
            mFlContent = (FrameLayout) $(R.id.fl_content);
            mFlContent.addView(
                    LayoutInflater.from(this)
                            .inflate(getContentViewLayoutRes(), null, false));
        }

        View btnBack = $(R.id.appbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavBackClicked();
            }
        });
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

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Pushes the initial activity title to the bar once the views exist; child activities skip
        // this.
        if (!isChild())
            onTitleChanged(getTitle(), getTitleColor());

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Once a subclass calls setBarTitle, titles that arrive here no longer reach the bar.
        if (!bManualSetted) {
            setBarTitle(title);
            bManualSetted = false;
        }
    }

    protected void onNavBackClicked() {
        finish();
    }

    protected void onActionClicked() { }

    protected void setBarTitle(CharSequence title) {
        bManualSetted = true;
        TextView tvTitle = (TextView) $(R.id.appbar_title);
        tvTitle.setText(title);
    }

    /**
     * Shows the icon action, swaps to the pressed image on touch down and restores it on up;
     * returning false lets the click listener set in onCreate still fire.
     */
    protected void setActionIcon(final int resID, final int resPressedID) {
        final ImageButton btnAction = (ImageButton) $(R.id.appbar_action_icon);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setImageResource(resID);
        btnAction.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAction.setImageResource(resPressedID);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnAction.setImageResource(resID);
                }
                return false;
            }
        });
    }

    /**
     * Reveals the text action, which shares onActionClicked with the icon.
     */
    protected void setActionText(CharSequence text) {
        Button btnAction = (Button) $(R.id.appbar_action_text);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText(text);
    }

    /**
     * Enabling affects only the text action, not the icon.
     */
    protected void setActionEnableStatus(boolean bEnabled) {
        Button btnAction = (Button) $(R.id.appbar_action_text);
        btnAction.setEnabled(bEnabled);
    }
}
