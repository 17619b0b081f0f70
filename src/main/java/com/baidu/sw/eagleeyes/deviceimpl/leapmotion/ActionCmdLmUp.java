/*
 * Recognizes an upward swipe of a single Leap Motion hand. handleInputCvtData turns each one-hand
 * frame into a palm position state. isMatch looks back through the move states that the frame
 * manager recorded within judgerange of that state's time. It accepts when the oldest of them lies
 * in the operation start region, y never shrinks toward the newest, and the net y speed is high
 * while the x and z speeds stay low. init reads the thresholds from DevicePropertyMgr, and a match
 * writes LAST_ACTION_TIME there, the same key the left and right commands read for their cooldown.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.EagleLog;
import com.baidu.sw.eagleeyes.base.Point3D;
import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdUpState;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.Vector;

public class ActionCmdLmUp implements IActionCommand {

	private FrameCvtDataMgr cvtdatamgr;
	/**
	 * Receives curstate's values each time isMatch accepts a swipe.
	 */
	private ActionCmdUpState laststate = new ActionCmdUpState();
	private ActionCmdUpState curstate = new ActionCmdUpState();
	/**
	 * Number of move states behind the most recent accepted swipe; it keeps that value until the
	 * next match.
	 */
	private int actionframecount = 0;

	/**
	 * Defaults used until init reads the configured values: the look-back window and cooldown in
	 * timestamp milliseconds, and speed limits in position units per millisecond.
	 */
	private double judgerange = 250.0;
	private double actioncmdcd = 800.0;
	private double thresholdnegate = 0.15;
	private double thresholdcertain = 0.3;

	@Override
	public void init() {
		DevicePropertyMgr dpmgr = DevicePropertyMgr.getInstance();
		judgerange = dpmgr.getConf(LmPropertyHandle.ACTION_CMD_JUDGE_RANGE, 250.0);
		actioncmdcd = dpmgr.getConf(LmPropertyHandle.ACTION_CMD_CD, 800.0);
		thresholdnegate = dpmgr.getConf(LmPropertyHandle.ACTION_RATE_THRESHOLD_NEGATE,
				0.15);
		thresholdcertain = dpmgr.getConf(LmPropertyHandle.ACTION_RATE_THRESHOLD_CERTAIN,
				0.3);
	}

	@Override
	public int getDeviceType() {
		return DeviceType.LEAP_MOTION;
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
		ActionCmdUpState state = null;
		// Only Leap Motion frames with exactly one hand produce a state, otherwise null is
		// returned; the same curstate object is overwritten and returned on every such frame.
		if (inputcvtdata.devicetype == this.getDeviceType()) {
			LeapMotionInputCvtData curcvtdata = (LeapMotionInputCvtData) inputcvtdata;
			if (curcvtdata.hands.size() == 1) {
				curstate.time = curcvtdata.timestamp;
				curstate.x = curcvtdata.hands.get(0).palmpos.x;
				curstate.y = curcvtdata.hands.get(0).palmpos.y;
				curstate.z = curcvtdata.hands.get(0).palmpos.z;
				state = curstate;
			}
		}
		return state;
	}

	@Override
	public boolean isMatch(ActionCmdState state) {
		if (state == null || state.time == 0
				|| state.cmdtype != ActionCmdType.ACTION_COMMAND_TYPE_UP) {
			return false;
		}
		// At least four frames of history are required before any swipe is considered.
		if (cvtdatamgr.getOutputCvtDataListSize() <= 3) {
			return false;
		}
		{
			// Cooldown shared through LAST_ACTION_TIME: with a last action at 5000 and actioncmdcd
			// 800, a state at 5700 is rejected because 5800 > 5700.
			double curtime = DevicePropertyMgr.getInstance().getConf(
					LmPropertyHandle.LAST_ACTION_TIME);
			if (curtime + actioncmdcd > state.time)
				return false;
		}
		Vector<ActionCmdState> cmdstates = new Vector<ActionCmdState>();
		// Walks the history from index 0, taken as newest. Frames without a move state are
		// skipped, and the walk stops at the first move state older than judgerange before
		// state.time.
		for (int i = 0; i < cvtdatamgr.getOutputCvtDataListSize(); i++) {
			ActionCmdState tmp = cvtdatamgr.getLastActionCmdState(i, ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
			if (tmp != null) {
				if (tmp.time > state.time - judgerange) {
					cmdstates.add(tmp);
				} else {
					break;
				}
			}
		}
		if (cmdstates.size() < 3) {
			return false;
		}
		// cmdstates is ordered newest first, so the last entry is the oldest
		ActionCmdState first = cmdstates.get(cmdstates.size() - 1);
		if (!LmCommonUtil.getInstance().isInOpStartRegion(
				new Point3D(first.x, first.y, first.z))) {
			return false;
		}
		// Each newer entry must have a y no smaller than the entry after it, so the palm never
		// drops inside the window.
		for (int i = 0; i < cmdstates.size() - 1; i++) {
			if (cmdstates.get(i).y < cmdstates.get(i + 1).y)
				return false;
		}
		{
			// Speeds compare only the newest and oldest entries: oldest y=150 at t=1000 and newest
			// y=250 at t=1200 give ratey = 100/200 = 0.5 > 0.3. The swipe is accepted if x and z
			// each change by less than 0.15 per ms.
			double abstime = Math.abs(cmdstates.get(0).time
					- cmdstates.get(cmdstates.size() - 1).time);
			double ratex = Math.abs(cmdstates.get(0).x
					- cmdstates.get(cmdstates.size() - 1).x)
					/ abstime;
			double ratey = Math.abs(cmdstates.get(0).y
					- cmdstates.get(cmdstates.size() - 1).y)
					/ abstime;
			double ratez = Math.abs(cmdstates.get(0).z
					- cmdstates.get(cmdstates.size() - 1).z)
					/ abstime;
			if (ratex < thresholdnegate && ratey > thresholdcertain
					&& ratez < thresholdnegate) {
				EagleLog.v("action params", "rate: x:" + ratex + " y:" + ratey
						+ " z:" + ratez);
				// Storing this match's time starts the shared cooldown checked at the top of
				// isMatch.
				curstate.dump(laststate);
				DevicePropertyMgr.getInstance().setConf(LmPropertyHandle.LAST_ACTION_TIME,
						curstate.time);
				this.actionframecount = cmdstates.size();
				return true;
			}
		}
		return false;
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
