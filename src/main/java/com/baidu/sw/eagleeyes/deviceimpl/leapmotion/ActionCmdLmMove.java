/*
 * Turns every one-hand Leap Motion frame into a move state holding the palm position and a copy of
 * the hand, and accepts it unconditionally. These move states are the history that the left, right
 * and up commands fetch from the frame manager when judging a swipe.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;

public class ActionCmdLmMove implements IActionCommand {

	private FrameCvtDataMgr cvtdatamgr;
	/**
	 * One instance reused for every frame, so a returned state changes when the next frame
	 * arrives.
	 */
	private ActionCmdMoveLmState curstate = new ActionCmdMoveLmState();
	private int actionframecount = 0;

	@Override
	public void init() {
	}

	@Override
	public int getDeviceType() {
		return DeviceType.LEAP_MOTION;
	}

	@Override
	public int getActionCmdType() {
		return ActionCmdType.ACTION_COMMAND_TYPE_MOVE;
	}

	@Override
	public void setFrameCvtDataMgr(FrameCvtDataMgr cvtdatamgr) {
		this.cvtdatamgr = cvtdatamgr;
	}

	@Override
	public ActionCmdState handleInputCvtData(FrameInputCvtData inputcvtdata) {
		ActionCmdMoveLmState state = null;
		if (inputcvtdata.devicetype == this.getDeviceType()) {
			LeapMotionInputCvtData curcvtdata = (LeapMotionInputCvtData) inputcvtdata;
			if (curcvtdata.hands.size() == 1) {
				// reset clears the base fields before refilling; the hand is then overwritten by
				// dump, finger list included.
				curstate.reset();
				curstate.time = curcvtdata.timestamp;
				curstate.x = curcvtdata.hands.get(0).palmpos.x;
				curstate.y = curcvtdata.hands.get(0).palmpos.y;
				curstate.z = curcvtdata.hands.get(0).palmpos.z;
				curcvtdata.hands.get(0).dump(curstate.hand);
				state = curstate;
			}
		}
		return state;
	}

	@Override
	public boolean isMatch(ActionCmdState state) {
		// Every state counts as a match covering exactly one frame.
		actionframecount = 1;
		return true;
	}

	@Override
	public ActionCmdState getActionCmdStatusInfo() {
		return this.curstate;
	}

	@Override
	public int getHandledFrameCount() {
		return this.actionframecount;
	}

}
