/*
 * State for the backward command: the constructor sets cmdtype to BACKWARD and clears the other
 * fields, and clone fills a fresh instance with a copy of every field.
 */
package com.baidu.sw.eagleeyes.deviceimpl;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;

public class ActionCmdBackwardState extends ActionCmdState {

    public ActionCmdBackwardState() {
        super();
        this.cmdtype = ActionCmdType.ACTION_COMMAND_TYPE_BACKWARD;
        resetParams();
    }

    public void reset() {
        resetParams();
    }

    public ActionCmdState clone() {
        ActionCmdBackwardState newstate = new ActionCmdBackwardState();
        this.dump(newstate);
        return newstate;
    }
}
