/*
 * State for the move command: the constructor sets cmdtype to MOVE and clears the other fields,
 * and clone fills a new instance through dump.
 */
package com.baidu.sw.eagleeyes.deviceimpl;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;

public class ActionCmdMoveState extends ActionCmdState {

    public ActionCmdMoveState() {
        super();
        this.cmdtype = ActionCmdType.ACTION_COMMAND_TYPE_MOVE;
        resetParams();
    }

    public void reset() {
        resetParams();
    }

    public ActionCmdState clone() {
        ActionCmdMoveState newstate = new ActionCmdMoveState();
        this.dump(newstate);
        return newstate;
    }
}
