/*
 * Receives a recognized command's type code, its timestamp and its state object.
 */
package com.baidu.sw.eagleeyes.core;

public interface IActionCmdCallBack {
    void procActionCmdCallBack(int commandtype, long actioncommandtimestamp, ActionCmdState actioncommandstate);
}
