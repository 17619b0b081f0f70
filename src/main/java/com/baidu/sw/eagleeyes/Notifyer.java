/*
 * Client callback for text messages and recognized command results.
 */
package com.baidu.sw.eagleeyes;

public interface Notifyer {
    void notifyMsg(String msg);
    void notifyCmd(AnalyzeResult info);
}
