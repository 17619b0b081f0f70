/*
 * Callback interface through which an implementer receives an integer command.
 */
package com.baidu.sw.speaker;

public interface SpeechCallback {
    void onCmd(int cmd);
}
