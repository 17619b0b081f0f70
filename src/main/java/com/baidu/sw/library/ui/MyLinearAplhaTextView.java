/*
 * A text view that fades its text toward transparent as it nears the top of the screen, by setting
 * a vertical gradient shader on its paint before each draw. The fading band is the top 40dp of the
 * screen, measured against the view's position on screen. Outside that band the shader is a flat
 * gradient in the normal text color. The dp helpers scale values by the display density of the
 * application context.
 */
package com.baidu.sw.library.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.baidu.sw.library.base.AppContextHolder;

public class MyLinearAplhaTextView extends AppCompatTextView {

    public MyLinearAplhaTextView(Context context) {
        super(context);
    }

    public MyLinearAplhaTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearAplhaTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int wh = dpToPx(40);
        int[] location = new int[2];
        getLocationOnScreen(location);
        int y = location[1];
        ColorStateList textColor = getTextColors();
        int originalColor = textColor.getColorForState(getDrawableState(), 0);

        // This branch runs only when the view overlaps the band [0, wh) on screen; y0 and y1 clip
        // the gradient to the overlapping part, in view coordinates.
        if (y < wh && y + h > 0) {
            int y0 = 0;
            int y1 = h;
            if (y + h > wh) {
                y1 = wh - y;
            }
            if (y < 0) {
                y0 = 0 - y;
            }

            int alpha = Color.alpha(originalColor);
            int r = Color.red(originalColor);
            int g = Color.green(originalColor);
            int b = Color.blue(originalColor);

            // Alpha scales with screen distance from the top: with wh 120px, y 60 and h 30, the
            // start scale is 0.5 and the end scale 0.75, so an alpha of 255 runs from 127 to 191.
            float sAlphaScare = (float) y / wh;
            if (sAlphaScare < 0) {
                sAlphaScare = 0;
            }
            float eAlphaScare = ((float) (y + h)) / wh;
            if (eAlphaScare < 0) {
                eAlphaScare = 0;
            }
            if (eAlphaScare > 1) {
                eAlphaScare = 1;
            }

            int startAlpha = (int) (alpha * sAlphaScare);
            int endAlpha = (int) (alpha * eAlphaScare);
            int mStartColor = Color.argb(startAlpha, r, g, b);
            int mEndColor = Color.argb(endAlpha, r, g, b);

            Paint mPaint = getPaint();
            // 整个字体作为一个渐变背景
            Shader mShader = new LinearGradient(w / 2, y0, w / 2, y1, mStartColor, mEndColor, Shader.TileMode.CLAMP);
            // CLAMP holds the end color below y1, so the rest of the text keeps the end alpha.
            mPaint.setShader(mShader);
        } else {
            // The paint keeps its shader between draws, so this flat gradient restores the plain
            // color once the view leaves the band.
            Paint mPaint = getPaint();
            Shader mShader = new LinearGradient(w / 2, 0, w / 2, h, originalColor, originalColor, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
        }

        super.onDraw(canvas);
    }

    public static int dpToPx(float dpValue) {
        Context context = AppContextHolder.getContext();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 40dp at density 1.5 gives 60.5, which truncates
        // to 60.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(float pxValue) {
        Context context = AppContextHolder.getContext();
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
