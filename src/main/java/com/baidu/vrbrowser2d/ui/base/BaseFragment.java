/*
 * Despite its name, this is an activity base built on StatisticActivity. onCreate calls the
 * superclass first, then sets the shell layout, inflates the bar, and only after that sets the
 * titles and listeners, because everything in the bar is found through appBar. Subclasses must
 * supply getLayoutResId; content stays null when the content layout id is 0.
 */
package com.baidu.vrbrowser2d.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;

/**
 * Base of the activities with an app bar above their content: the bar layout (getAppBarLayoutId,
 * by default getLayoutResId) goes into appbar_container, the content layout (getContentLayoutId,
 * by default getLayoutId; 0 for none) into fl_content. The bar's back button calls
 * onNavBackClicked, its text button onRightButtonClicked; the activity title is the text of that
 * button, the bar title comes from the activity's label or setBarTitle.
 */
public abstract class BaseFragment extends StatisticActivity {

    protected View appBar;
    protected View content;

    protected abstract int getLayoutResId();

    /**
     * 0 means no content layout, so content stays null.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected int getAppBarLayoutId() {
        return getLayoutResId();
    }

    protected int getContentLayoutId() {
        return getLayoutId();
    }

    /**
     * The argument is ignored here.
     */
    public void setPresenter(Object presenter) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_appbar);
        LinearLayout appBarContainer = (LinearLayout) findViewById(R.id.appbar_container);
        // The container is passed so the bar gets that parent's layout params, but attachToRoot is
        // false and addView attaches it.
        appBar = LayoutInflater.from(this).inflate(getAppBarLayoutId(), appBarContainer, false);
        appBarContainer.addView(appBar);
        // getContentLayoutId is read twice, so an override should return the same value on each
        // call.
        if (getContentLayoutId() != 0) {
            FrameLayout contentFrame = (FrameLayout) findViewById(R.id.fl_content);
            content = LayoutInflater.from(this).inflate(getContentLayoutId(), contentFrame, false);
            contentFrame.addView(content);
        }

        // This must run after appBar is inflated; before that, findViewInAppBar returns null and
        // no title is set. A null label becomes an empty string.
        setBarTitle(getTitle() != null ? getTitle().toString() : "");
        View back = findViewInAppBar(R.id.appbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavBackClicked();
                }
            });
        }
        View right = findViewInAppBar(R.id.appbar_action_text);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClicked();
                }
            });
        }
    }

    /**
     * Returns null before onCreate has inflated the bar.
     */
    public View findViewInAppBar(int id) {
        return appBar != null ? appBar.findViewById(id) : null;
    }

    public void setBarTitle(String title) {
        View titleView = findViewInAppBar(R.id.appbar_title);
        // The title is silently not set when the bar has no appbar_title view or that view is not
        // a TextView.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void setRightButtonText(String text) {
        View right = findViewInAppBar(R.id.appbar_action_text);
        if (right instanceof TextView) {
            ((TextView) right).setText(text);
        }
    }

    public void showRightButton(boolean show) {
        View right = findViewInAppBar(R.id.appbar_action_text);
        if (right != null) {
            right.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This toggles only the right button; the content view's visibility is left as it is.
     */
    public void setContentVisible(boolean visible) {
        showRightButton(visible);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The activity title is copied to the right button text, not to the bar title, which is
        // set through setBarTitle.
        setRightButtonText(title != null ? title.toString() : "");
    }

    protected void onNavBackClicked() {
        goBackOrFinish();
    }

    protected void goBackOrFinish() {
        finish();
    }

    /**
     * By default this goes to toggleEditMode, which does nothing unless a subclass overrides it.
     */
    protected void onRightButtonClicked() {
        toggleEditMode();
    }

    protected void toggleEditMode() {
    }
}
