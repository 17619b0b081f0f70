/*
 * Clips the drawn image to a rounded rectangle or a circle by painting a mask over it. After each
 * layout that changes bounds, onLayout settles the corner radius (half the shorter side in circle
 * mode, the configured radius otherwise) and sizes a RoundRectShape. onDraw lets ImageView draw,
 * then paints that shape in DST_IN mode so only pixels inside it remain; mode 0, the default,
 * draws the plain image.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.baidu.vrbrowser2d.R;

import java.util.Arrays;

/**
 * 圆角的，圆形的
 */
public class RoundCornerImageView extends ImageView {
    /**
     * 圆角矩形
     */
    private static final int MODE_ROUND_RECT = 1;
    /**
     * 圆形
     */
    private static final int MODE_CIRCLE = 2;

    /**
     * shapeMode 1 is a rounded rectangle and 2 a circle; any other value draws no mask. radius is
     * in pixels.
     */
    private int shapeMode = 0;
    private float radius = 0;
    /**
     * Built on the first changed layout and afterwards only resized, so its corner radii stay as
     * they were then.
     */
    private Shape shape;
    private Paint paint;

    public RoundCornerImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // A hardware layer gives the view its own buffer, so the DST_IN mask acts on this view's
        // pixels rather than on what lies beneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Without attributes, as from the one-argument constructor, mode and radius stay 0 until
        // the setters are used.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RoundCornerNetImageView);
            shapeMode = typedArray.getInt(
                    R.styleable.RoundCornerNetImageView_shape_mode, 0);
            radius = typedArray.getDimension(
                    R.styleable.RoundCornerNetImageView_cornerRadius, 0);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Only alpha matters under DST_IN: the opaque fill keeps the image where the shape covers
        // it and clears it elsewhere.
        paint.setColor(0xff000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the bounds change, so a mode or radius set later waits for the next size
        // change.
        if (changed) {
            switch (shapeMode) {
                case MODE_ROUND_RECT:
                    break;
                case MODE_CIRCLE:
                    final int minSize = Math.min(getWidth(), getHeight());
                    // A 200 x 120 view gets radius 60, giving fully rounded ends; only a square
                    // view gives a true circle.
                    radius = minSize / 2.0f;
                    break;
                default:
                    break;
            }

            if (shape == null) {
                // Eight values, an x and a y radius for each of the four corners, all set to the
                // same radius.
                float[] radii = new float[8];
                Arrays.fill(radii, radius);

                shape = new RoundRectShape(radii, null, null);
            }

            shape.resize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is taken before save, so restoreToCount undoes that save along with anything
        // super.onDraw left unbalanced.
        int sc = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);

        switch (shapeMode) {
            case MODE_ROUND_RECT:
            case MODE_CIRCLE:
                // Null before the first changed layout, in which case the image is drawn unmasked.
                if (shape != null) {
                    shape.draw(canvas, paint);
                }
                break;
            default:
                break;
        }

        canvas.restoreToCount(sc);
    }
}
