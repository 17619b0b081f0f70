/*
 * Move state that also carries a full Leap Motion hand, which clone copies along with the base
 * fields.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdMoveState;

public class ActionCmdMoveLmState extends ActionCmdMoveState {

	public LeapMotionHand hand = new LeapMotionHand();

	@Override
	public void reset() {
		// Only the base parameters are reset; hand keeps its values until it is overwritten.
		super.resetParams();
	}

	@Override
	public ActionCmdState clone() {
		ActionCmdMoveLmState newstate = new ActionCmdMoveLmState();
		dump(newstate);
		hand.dump(newstate.hand);
		return newstate;
	}
}
