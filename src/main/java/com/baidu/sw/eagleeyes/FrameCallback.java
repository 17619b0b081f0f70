/*
 * Receives converted frames and finished instructions from a device.
 */
package com.baidu.sw.eagleeyes;

import com.baidu.sw.eagleeyes.core.FrameInputCvtData;

public interface FrameCallback {
    public void onFrame(FrameInputCvtData data);
    public void onInstruction(AnalyzeResult result);
}
