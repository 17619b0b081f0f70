/*
 * One output frame: a timestamp, a device type and the command states recognized in it. The list
 * stores references to the states passed in, and keeps one state per command type as long as
 * entries are added only through pushActionCmdState.
 */
package com.baidu.sw.eagleeyes.core;

import java.util.Iterator;
import java.util.LinkedList;

public class FrameOutputCvtData {

    public LinkedList<ActionCmdState> actioncmdstates = new LinkedList<ActionCmdState>();
    public long timestamp = 0;
    public int devicetype = DeviceType.NONE;

    /**
     * Removes the first state with the same cmdtype, then appends the new one at the end.
     */
    public void pushActionCmdState(ActionCmdState newactioncmdstate) {
        Iterator<ActionCmdState> iter = this.actioncmdstates.iterator();
        while (iter.hasNext()) {
            ActionCmdState actioncmdstate = iter.next();
            if (actioncmdstate.cmdtype == newactioncmdstate.cmdtype) {
                iter.remove();
                break;
            }
        }
        this.actioncmdstates.add(newactioncmdstate);
    }

    /**
     * Returns the first state with that code, or null when there is none.
     */
    public ActionCmdState getActionCmdState(int actioncmdtype) {
        Iterator<ActionCmdState> iterator = this.actioncmdstates.iterator();
        while (iterator.hasNext()) {
            ActionCmdState actioncmdstate = iterator.next();
            if (actioncmdtype == actioncmdstate.cmdtype) {
                return actioncmdstate; 
            }
        }
        return null;
    }

}
