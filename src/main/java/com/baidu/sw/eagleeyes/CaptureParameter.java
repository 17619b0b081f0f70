/*
 * Holds the capture settings with their defaults (simple model, 3 frames, 2000 ms period, 176x144
 * image, 3 minimum and 30 stored frames) plus a map of extra values keyed by string. setPair
 * stores a value and then tells the listener given at construction. Each getter casts the stored
 * object back, so the getter used must match the type that was stored.
 */
package com.baidu.sw.eagleeyes;

import java.util.HashMap;
import java.util.Map;

public class CaptureParameter {

    public interface OnParamChangeListener{
        void onParamChanged();
    }

    private OnParamChangeListener listener;

    public static final String INFORMLEVEL="informlevel";

    public static final int BEST_WIDTH = 176;
    public static final int BEST_HEIGHT = 144;

    public enum CapModel {
        SIMPLEMODEL,
        TRACEMODEL
    }

    CapModel capModel;
    public int frames;
    public int periodMsec;
    public int imgWidth;
    public int imgHeight;
    public int minProcess;
    public int maxStore;



    Map<String, Object> pairs;

    /**
     * The listener must not be null, because every setPair call invokes it.
     */
    CaptureParameter(OnParamChangeListener listener){
        this.listener =listener;
        capModel = CapModel.SIMPLEMODEL;
        frames = 3;
        periodMsec=2000;
        imgWidth = BEST_WIDTH;
        imgHeight = BEST_HEIGHT;
        minProcess = 3;
        maxStore = 30;
        pairs = new HashMap<String,Object>();
    }

    void setPair(String key,Object value){
        pairs.put(key, value);
        listener.onParamChanged();
    }

    public String getString(String key){
        return (String)(pairs.get(key));
    }

    int getInt(String key){
        // Casting the Object to int unboxes an Integer. A missing key gives null and a
        // NullPointerException. A value stored as another type, such as a Long, throws
        // ClassCastException. The other primitive getters behave the same way.
        return (int)(pairs.get(key));
    }
    long getLong(String key){
        return (long)(pairs.get(key));
    }
    float getFloat(String key){
        return (float)(pairs.get(key));
    }
    double getDouble(String key){
        return (double)(pairs.get(key));
    }
    boolean getBool(String key){
        return (boolean)(pairs.get(key));
    }

}
