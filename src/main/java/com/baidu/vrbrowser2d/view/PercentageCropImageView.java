/*
 * updateMatrix computes the scale and offset and installs them as the image matrix. It runs again
 * whenever the frame, the drawable or the crop fraction changes, so the crop always matches the
 * current size and image.
 */
package com.baidu.vrbrowser2d.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fills the view like centerCrop, but places the vertical crop so that the given
 * fraction of the image height (0 top, 0.5 middle, 1 bottom) sits in the middle of the view, as
 * far as the image reaches.
 */
public class PercentageCropImageView extends ImageView {
    private float cropYCenterOffsetPct = 0.5f;

    public PercentageCropImageView(Context context) {
        super(context);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCropYCenterOffsetPct(float pct) {
        cropYCenterOffsetPct = pct;
        // Recomputes immediately; before layout, updateMatrix returns without doing anything, and
        // setFrame applies the fraction later.
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // setFrame is where the view first learns its size, so the matrix is computed here and not
        // only when the image is set.
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is done without a drawable, a laid-out padded area, or a drawable of known size;
        // this also keeps the divisions below from dividing by zero.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger of the two ratios, so the image covers both dimensions, as centerCrop does. A
        // 100x100 view with a 200x400 image gives max(0.5, 0.25) = 0.5, so the image is drawn at
        // 100x200.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        float scaledHeight = drawable.getIntrinsicHeight() * scale;
        // The horizontal overflow is split evenly: 0 in the example, since the width fits exactly.
        float dx = (viewWidth - drawable.getIntrinsicWidth() * scale) / 2;
        // Puts the chosen fraction of the scaled height at the view's middle. In the example, 0.5
        // gives 50 - 100 = -50, which centres the image.
        float dy = viewHeight / 2f - scaledHeight * cropYCenterOffsetPct;
        // Clamps the offset so no gap shows at either end. For fraction 0, dy = 50 becomes 0 (top
        // edge). For fraction 1, dy = -150 becomes -100 (bottom edge).
        dy = Math.max(viewHeight - scaledHeight, Math.min(0, dy));

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
