package com.baidu.sw.speaker;

import android.content.Context;
import android.os.Handler;

import com.baidu.sw.eagleeyes.CaptureParameter;
import com.baidu.sw.eagleeyes.Device;
import com.baidu.sw.eagleeyes.DeviceCallback;
import com.baidu.sw.eagleeyes.FrameCallback;

import org.json.JSONException;

import java.io.IOException;

import speechengine.SpeechEngine;

/**
 * The voice Device that EagleService loads by name. While started it listens with the grammar that
 * GramarFile writes from InstructionManager, and reports the index of each recognized phrase as an
 * instruction, on the main handler when one is set.
 */
public class SpeechServant implements Device, SpeechCallback {
    private DeviceCallback deviceCallback;
    private Handler mainHandler;
    private SpeechEngine engine;

    @Override
    public boolean connnect() {
        return true;
    }

    @Override
    public void start(Context context) {
        if (engine != null) {
            return;
        }
        GramarFile.writeFile();
        try {
            engine = new SpeechEngine(GramarFile.getPath(), new SpeechEngine.Listener() {
                @Override
                public void onResult(String json) {
                    onCmd(InstructionManager.jsonCmd(json));
                }
            });
            engine.start();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            engine = null;
        }
    }

    @Override
    public void stop() {
        if (engine != null) {
            engine.stop();
            engine = null;
        }
    }

    /** A voice device gives no frames. */
    @Override
    public void setFrameCallback(FrameCallback callback) {
    }

    /** A voice device takes no capture parameters. */
    @Override
    public void setParam(CaptureParameter param) {
    }

    @Override
    public void setDeviceCallback(DeviceCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    @Override
    public void onCmd(final int cmd) {
        if (deviceCallback == null) {
            return;
        }
        if (mainHandler == null) {
            deviceCallback.onInstruction(cmd);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceCallback.onInstruction(cmd);
            }
        });
    }
}
