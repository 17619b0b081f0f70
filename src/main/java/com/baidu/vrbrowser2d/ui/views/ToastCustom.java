/*
 * Shows a toast with a custom inflated layout, centered above the middle of the screen, and drops
 * a repeat of the same text shown less than two seconds earlier. makeText builds an instance,
 * loads its text from a string resource and sets its duration. show compares the current text with
 * the static lastShowMsg and lastShowTime. Those fields are shared by every instance, so
 * suppression also works across separate ToastCustom objects.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser2d.R;

/**
 * Toast with a custom layout that suppresses repeating the same message within a short interval.
 */
public class ToastCustom {

    public final static int LENGTH_SHORT = 0;

    public final static int LENGTH_LONG = 1;

    /**
     * Suppression window in milliseconds; the check uses a strict greater-than, so the same text
     * exactly 2000 ms later is still dropped.
     */
    private final static int TOAST_DURATION = 2000;

    Context mContext;

    Toast toast;

    TextView toastTextField;

    /**
     * Static, so the last shown text and time are global to the process rather than per toast.
     */
    private static String lastShowMsg = null;

    private static String curShowMsg = null;

    private static long lastShowTime = 0;

    public ToastCustom(Context context) {

        mContext = context;
        toast = new Toast(mContext);
        // A negative y offset with CENTER gravity moves the toast 250 pixels above the screen
        // center.
        toast.setGravity(Gravity.CENTER, 0, -250);

        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the toast, not a view hierarchy, owns the root.
        @SuppressLint("InflateParams")
        View toastRoot = inflate.inflate(R.layout.common_toast, null);
        toastTextField = (TextView) toastRoot.findViewById(R.id.common_toast_tips);
        toast.setView(toastRoot);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setText(CharSequence text) {
        toastTextField.setText(text);
        // text.toString() means a null text throws here.
        curShowMsg = text.toString();
    }

    public static ToastCustom makeText(Context context, @StringRes int resId, int duration) {
        ToastCustom toastCustom = new ToastCustom(context);
        toastCustom.setText(context.getResources().getText( resId));
        toastCustom.setDuration(duration);
        return  toastCustom;
    }

    public void show() {
        long curTime = System.currentTimeMillis();
        // Example: "A" shown at t=0, again at 1500 is skipped and lastShowTime stays 0, so "A" at
        // 2500 is shown; a skipped call never extends the window.
        if (toastTextField.getText().toString().equals(lastShowMsg)) {
            if (curTime - lastShowTime > TOAST_DURATION) {
                toast.show();
                lastShowMsg = toastTextField.getText().toString();
                lastShowTime = curTime;
            }
        } else {
            toast.show();

            lastShowMsg = toastTextField.getText().toString();
            lastShowTime = curTime;
        }
    }

}
