/*
 * State for the forward command: the constructor sets cmdtype to FORWARD and clears the other
 * fields, and clone fills a new instance through dump.
 */
package com.baidu.sw.eagleeyes.deviceimpl;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;

public class ActionCmdForwardState extends ActionCmdState{

    public ActionCmdForwardState() {
        super();
        this.cmdtype = ActionCmdType.ACTION_COMMAND_TYPE_FORWARD;
        resetParams();
    }

    public void reset() {
        resetParams();
    }

    public ActionCmdState clone() {
        ActionCmdForwardState newstate = new ActionCmdForwardState();
        this.dump(newstate);
        return newstate;
    }
}
