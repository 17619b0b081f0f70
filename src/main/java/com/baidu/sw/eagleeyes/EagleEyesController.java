/*
 * Entry point of the SDK. create wraps the context and device in a StreamCapture. A caller sets
 * parameters, calls start with a notifyer, reads results through the output methods, and calls
 * stop when done.
 */
package com.baidu.sw.eagleeyes;

import android.content.Context;
import android.os.Handler;

public interface EagleEyesController {

    /**
     * The way in for a program using the SDK: a controller that recognizes the device's frames.
     */
    static EagleEyesController create(Context context, Device device) {
        return new StreamCapture(context, device);
    }

    void addHandler(Handler uiHandler);

    /**
     * In StreamCapture, results are recorded and sent only while the notifyer is non-null.
     */
    void start(Notifyer notifyer);

    void stop();

    //////////common parameters/////////////
    void setModel(CaptureParameter.CapModel model);

    public void setFrame(int frames);

    public void setPeroid(int msecs);

    public void setCaptureSize(int width,int height);

    public void setMinProcessFrame(int num);

    public void setMaxStoreFrame(int num);

    public void setParam(String key,int value);
    public void setParam(String key,long value);
    public void setParam(String key,float value);
    public void setParam(String key,double value);
    public void setParam(String key,boolean value);
    public void setParam(String key,String value);

    ///////////outputs/////////////////
    public AnalyzeResult getLatestResult();

    /**
     * Returns a new array of the stored results, oldest first and at most maxStore long.
     */
    public AnalyzeResult[] getResultTrace();
}
