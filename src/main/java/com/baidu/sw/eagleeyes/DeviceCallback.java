package com.baidu.sw.eagleeyes;

/**
 * Receives what a Device produces when EagleService drives it: raw data, instruction codes and
 * text messages.
 */
public interface DeviceCallback {
    void onData(byte[] data);

    void onInstruction(int ins);

    void onString(String s);
}
