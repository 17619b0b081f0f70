/*
 * Draws a ring in the view's padded bounds, then draws the progress arc over it; setProgress
 * clamps the value and triggers the redraw.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress: a grey ring with a blue arc for the progress (0 to 100) from the top,
 * clockwise.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A stroke of 3 dp, converted to pixels for this screen's density, shared by both paints
        // so the arc lies exactly on the ring.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x2d, 0x8c, 0xf0));
    }

    public void setProgress(int progress) {
        // Clamped to 0..MAX, so 150 draws a full circle and -5 draws no arc.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke, because a stroke is centred on its path and would otherwise be
        // cut off at the view edges. A view that is not square gets an ellipse.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, ringPaint);
        // -90 degrees is the top of the circle. Progress 25 sweeps 360*25/100 = 90 degrees, ending
        // at the right.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, progressPaint);
    }
}
