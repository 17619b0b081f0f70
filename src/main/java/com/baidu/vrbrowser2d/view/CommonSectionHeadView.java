/*
 * Header view for a list section, showing a name, a "more" area on the right and a transparent
 * button. It inflates common_section_head into itself and caches three child views. Constructors
 * that receive XML attributes then apply the sectionName and rightVisibility attributes.
 * setupViews must run before parseAttrs, because parseAttrs writes into the cached views and would
 * hit null fields otherwise. The public setters let code change the same views after construction.
 */
package com.baidu.vrbrowser2d.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;

public class CommonSectionHeadView extends FrameLayout {

    private TextView sectionName;
    private LinearLayout rightMore;
    private Button transparentLayerButton;

    /**
     * Built from code with no attribute set, the name text and right-side visibility stay as the
     * inflated layout defines them.
     */
    public CommonSectionHeadView(@NonNull Context context) {
        super(context);
        setupViews();
    }

    public CommonSectionHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
        parseAttrs(context, attrs);
    }

    public CommonSectionHeadView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
        parseAttrs(context, attrs);
    }

    private void setupViews() {
        inflate(getContext(), R.layout.common_section_head, this);

        sectionName = (TextView) findViewById(R.id.section_name);
        rightMore = (LinearLayout) findViewById(R.id.right_more);
        transparentLayerButton = (Button) findViewById(R.id.transparent_layer_button);
    }

    private void parseAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSectionHeadView);
        try {
            sectionName.setText(typedArray.getString(R.styleable.CommonSectionHeadView_sectionName));

            // rightVisibility defaults to true. False gives INVISIBLE rather than GONE, so the
            // right area still takes its space.
            rightMore.setVisibility(
                    typedArray.getBoolean(R.styleable.CommonSectionHeadView_rightVisibility, true) ? View.VISIBLE : View.INVISIBLE);
        } finally {
            // Recycling in finally returns the TypedArray even if applying an attribute throws.
            typedArray.recycle();
        }
    }

    public void setSectionName(String name) {
        sectionName.setText(name);
    }

    public void setRightMoreVisibility(int visibility) {
        rightMore.setVisibility(visibility);
    }

    /**
     * The listener goes on the transparent button, not on rightMore, so clicks count only where
     * that button receives them.
     */
    public void setOnRightClickListener(OnClickListener listener) {
        transparentLayerButton.setOnClickListener(listener);
    }
}
