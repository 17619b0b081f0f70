/*
 * Shows a Toast built from the common_toast layout and drops repeats of the same text for 2000 ms.
 * The last shown text and its time are static, so the limit applies across every ToastCustom
 * instance, not just one. makeText creates an instance and sets its text and duration; show then
 * compares the current text with the last one shown.
 */
package com.baidu.vrbrowser2d.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser2d.R;

public class ToastCustom {

    /**
     * These values match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, and setDuration passes them
     * straight to the Toast.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    Context mContext;
    TextView toastTextField;
    Toast toast;
    // 防止重复显示，设置点击间隔时间,ms
    private static final int TOAST_DURATION = 2000; // ms
    // 当前将要显示的文本
    private static String curShowMsg = null;
    // 上一次显示的内容
    private static String lastShowMsg = null;
    // 上次显示的时间
    private static long lastShowTime = 0;

    public ToastCustom(Context context) {
        mContext = context;
        toast = new Toast(mContext);
        // With centered gravity, the negative y offset lifts the toast 250 pixels above the middle
        // of the screen.
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 0,-250);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastRoot = inflate.inflate(R.layout.common_toast, null);
        toastTextField = (TextView) toastRoot.findViewById(R.id.common_toast_tips);
        toast.setView(toastRoot);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setText(CharSequence str) {
        toastTextField.setText(str);
        // str must not be null.
        curShowMsg = str.toString();
    }

    public static ToastCustom makeText(Context context, @StringRes int resId, int duration){
        ToastCustom result = new ToastCustom(context);
        // The resource text is passed as a CharSequence, so any styling is kept, and it is never
        // null as setText requires.
        result.setText(context.getResources().getText(resId));
        result.setDuration(duration);
        return result;
    }

    public void show(){
        long curTime = System.currentTimeMillis();
        // Same text shown at t=0 is dropped at 1500 ms and shown again at 2001 ms; new text always
        // shows at once.
        if (toastTextField.getText().toString().equals(lastShowMsg)){
            // The comparison is strict, so a repeat at exactly 2000 ms is still dropped.
            if (curTime - lastShowTime > TOAST_DURATION){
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
