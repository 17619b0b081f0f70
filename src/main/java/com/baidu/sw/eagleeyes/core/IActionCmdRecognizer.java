/*
 * Recognizer contract: set the device type, parameters and per-command listeners, feed input
 * frames, and start or stop recognition.
 */
package com.baidu.sw.eagleeyes.core;

public interface IActionCmdRecognizer {

    void setDeviceType(int devicetype);

    void setParam(String name, double val);

    void setParam(String name, String val);

    void setListener(int commandtype, IActionCmdCallBack callback);
	
    void clearListener();

    void pushFrameCvtData(final FrameInputCvtData inputdata);

    void startRecognizer();

    void stopRecognizer();
	
}
