/*
 * Per-device hook that fills the command list and screens each input frame, returning a boolean.
 */
package com.baidu.sw.eagleeyes.core;

import java.util.List;

public interface IDevicePropertyHandle {
    int getDeviceType();

    void init();

    void initActionCmdList(List<IActionCommand> actioncmdlist);

    boolean preProcInputCvtData(FrameInputCvtData inputdata);
}
