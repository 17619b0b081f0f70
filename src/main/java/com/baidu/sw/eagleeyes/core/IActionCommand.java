/*
 * Contract for one command detector: it turns input frames into a state, tests output states, and
 * is given the shared frame history manager.
 */
package com.baidu.sw.eagleeyes.core;

public interface IActionCommand {

    void init();

    int getDeviceType();

    int getActionCmdType();

    ActionCmdState getActionCmdStatusInfo();

    ActionCmdState handleInputCvtData(final FrameInputCvtData inputdata);

    boolean isMatch(final ActionCmdState outputstate);
	
    void setFrameCvtDataMgr(FrameCvtDataMgr framecvtdatamgr);

    int getHandledFrameCount();

}
