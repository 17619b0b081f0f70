package com.baidu.sw.eagleeyes;

import android.content.Context;
import android.os.Handler;

import com.baidu.sw.eagleeyes.core.FrameInputCvtData;

/**
 * A source of frames or commands. An EagleEyesController hands it parameters and a FrameCallback
 * before starting it; EagleService drives it on its own through the members below the line.
 */
public interface Device {

    boolean connnect();

    void start(Context context);

    void stop();

    void setFrameCallback(FrameCallback callback);

    void setParam(CaptureParameter param);

    ////////// driven by EagleService //////////

    /**
     * A device that needs no more than a FrameCallback takes the default capture parameters and
     * reports each instruction it recognizes to the callback.
     */
    default void setDeviceCallback(final DeviceCallback callback) {
        setParam(new CaptureParameter(() -> { }));
        setFrameCallback(new FrameCallback() {
            @Override
            public void onFrame(FrameInputCvtData data) {
            }

            @Override
            public void onInstruction(AnalyzeResult result) {
                callback.onInstruction(result.getInstruction());
            }
        });
    }

    default void setLogCallback(Poster poster) {
    }

    default void setMainHandler(Handler handler) {
    }

    default void sendCmd(int cmd) {
    }

    default void sendWithInt(int cmd, int value) {
    }

    default void sendWithMsg(int cmd, String msg) {
    }
}
