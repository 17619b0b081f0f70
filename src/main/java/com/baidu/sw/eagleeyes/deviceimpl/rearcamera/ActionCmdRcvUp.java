/*
 * Detects an upward hand gesture for the rear-camera device from recent move states.
 * handleInputCvtData copies the position of the latest move state into one reused state object,
 * stamped with the frame's time. isMatch then applies a cooldown and gathers the move states
 * inside the judge window. It accepts the gesture when at least three states show y never
 * decreasing and the vertical rate is high while the horizontal rate stays low. init must run
 * before isMatch, and setFrameCvtDataMgr before either of the other two, since both dereference
 * the fields they set.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdUpState;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.ArrayList;
import java.util.List;

public class ActionCmdRcvUp implements IActionCommand {
	private FrameCvtDataMgr cvtdatamgr;
	private ActionCmdUpState curstate = new ActionCmdUpState();
	private DevicePropertyMgr dpmgr;
	private double judgerange;
	private double actioncmdcd;
	private double thresholdnegate;
	private double thresholdcertain;
	private int actionframecount = 0;

	@Override
	public void init() {
		dpmgr = DevicePropertyMgr.getInstance();
		// RcvPropertyHandle.init stores 320, 500, 0.32 and 0.5 under these four keys, which differ
		// from the second arguments passed here.
		judgerange = dpmgr.getConf(
				RcvPropertyHandle.ACTION_CMD_JUDGE_RANGE, 500.0);
		actioncmdcd = dpmgr.getConf(RcvPropertyHandle.ACTION_CMD_CD,
				1000.0);
		thresholdnegate = dpmgr.getConf(
				RcvPropertyHandle.ACTION_RATE_THRESHOLD_NEGATE, 0.28);
		thresholdcertain = dpmgr.getConf(
				RcvPropertyHandle.ACTION_RATE_THRESHOLD_CERTAIN, 0.5);
	}

	@Override
	public int getDeviceType() {
		return DeviceType.REARCAMERA_VR;
	}

	@Override
	public int getActionCmdType() {
		return ActionCmdType.ACTION_COMMAND_TYPE_UP;
	}

	@Override
	public void setFrameCvtDataMgr(FrameCvtDataMgr cvtdatamgr) {
		this.cvtdatamgr = cvtdatamgr;
	}

	@Override
	public ActionCmdState handleInputCvtData(FrameInputCvtData inputcvtdata) {
		ActionCmdUpState result = null;
		if (inputcvtdata != null
				&& inputcvtdata.devicetype == getDeviceType()) {
			// Index 0 is the first move state the manager returns; with none available, nothing is
			// filled and null is returned.
			ActionCmdState movestate = cvtdatamgr.getLastActionCmdState(0,
					ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
			if (movestate != null) {
				curstate.time = inputcvtdata.timestamp;
				curstate.x = movestate.x;
				curstate.y = movestate.y;
				curstate.z = movestate.z;
				// The same curstate object is returned on every call, so callers that keep it see
				// later frames overwrite it.
				result = curstate;
			}
		}
		return result;

	}

	@Override
	public boolean isMatch(ActionCmdState state) {
		// still cooling down after the last recognized action
		if (dpmgr.getConf(RcvPropertyHandle.LAST_ACTION_TIME)
				+ actioncmdcd > state.time) {
			return false;
		}
		List<ActionCmdState> movestats = new ArrayList<ActionCmdState>();
		for (int i = 0; i < cvtdatamgr.getOutputCvtDataListSize(); ++i) {
			ActionCmdState tmp = cvtdatamgr.getLastActionCmdState(i,
					ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
			// Collection stops at the first state older than the window, e.g. state time 1000 with
			// range 320 keeps states timed 680 or later.
			if (tmp.time < state.time - judgerange)
				break;
			movestats.add(tmp);
		}
		
		if (movestats.size() >= 3) {
			boolean match = true;
			for (int i = 0; i < movestats.size() - 1; ++i) {
				// Any drop in y between neighbouring entries, in the order gathered, rules out the
				// gesture.
				if (movestats.get(i).y > movestats.get(i + 1).y) {
					match = false;
					break;
				}
			}
			if (match) {
				double disx = Math.abs(movestats.get(0).x
						- movestats.get(movestats.size() - 1).x);
				double disy = Math.abs(movestats.get(0).y
						- movestats.get(movestats.size() - 1).y);
				double dist = Math.abs(movestats.get(0).time
						- movestats.get(movestats.size() - 1).time);
				// Rates are distance per time unit between the first and last gathered states,
				// e.g. disy 200 and disx 60 over 300 give 0.67 and 0.2, which pass 0.5 and 0.32.
				double ratex = disx / dist;
				double ratey = disy / dist;
				if (ratey > thresholdcertain && ratex < thresholdnegate) {
					// Storing the match time in the shared property starts the cooldown checked at
					// the top of this method.
					dpmgr.setConf(
							RcvPropertyHandle.LAST_ACTION_TIME, state.time);
					// getHandledFrameCount reports how many move states made up the last match.
					actionframecount = movestats.size();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public ActionCmdState getActionCmdStatusInfo() {
		return curstate;
	}

	@Override
	public int getHandledFrameCount() {
		return actionframecount;
	}

}
