/*
 * Recognizes a hover from the rear camera. isMatch takes the MOVE states from the last 300 time
 * units and matches when there are at least three and every one lies within 100 of their average
 * in both x and y. Its window, cooldown and spread limit are fixed in code. Its cooldown counts
 * from its own laststate rather than the shared DevicePropertyMgr key the other gestures use.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdHoverState;

import java.util.ArrayList;

public class ActionCmdRcvHover implements IActionCommand {
	public FrameCvtDataMgr cvtdatamgr;
	public ActionCmdHoverState curstate;
	public ActionCmdHoverState laststate;
	private int actionframecount = 0;
	
	public ActionCmdRcvHover(){
		this.curstate = new ActionCmdHoverState();
		this.laststate = new ActionCmdHoverState();
	}

	@Override
	public void init() {
	}

	@Override
	public int getDeviceType() {
		return DeviceType.REARCAMERA_VR;
	}

	@Override
	public int getActionCmdType() {
		return 4;
	}

	@Override
	public void setFrameCvtDataMgr(FrameCvtDataMgr cvtdatamgr) {
		this.cvtdatamgr = cvtdatamgr;
	}

	@Override
	public ActionCmdState handleInputCvtData(FrameInputCvtData inputcvtdata) {
		if (inputcvtdata == null || inputcvtdata.devicetype != getDeviceType()) {
			return null;
		}
		ActionCmdState movestate = this.cvtdatamgr.getLastActionCmdState(0, ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
		// Returns null rather than a stale state when no MOVE entry exists yet.
		if (movestate == null) {
			return null;
		}
		this.curstate.time = inputcvtdata.timestamp;
		this.curstate.x = movestate.x;
		this.curstate.y = movestate.y;
		this.curstate.z = movestate.z;
		return this.curstate;
	}

	@Override
	public boolean isMatch(ActionCmdState inputstate) {
		long judgerange = 300;
		// The 800 cooldown counts only from this instance's own previous match, recorded in
		// laststate.
		if (this.laststate.time + 800 > inputstate.time) {
			return false;
		}
		
		//按时间截取判断条件历史数据
		ArrayList<ActionCmdState> movestats = new ArrayList<ActionCmdState>();
		int i;
		
		for (i = 0; i < this.cvtdatamgr.getOutputCvtDataListSize(); i++) {
			ActionCmdState tmp = this.cvtdatamgr.getLastActionCmdState(i, ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
			if (tmp.time < inputstate.time - judgerange) {
				break;
			}
			movestats.add(tmp);
		}
		if (movestats.size() < 3) {
			return false;
		}
		
		//进行各项判断
		double averagex = 0.0, averagey = 0.0;
		for (i = 0; i < movestats.size(); i++) {
			averagex += movestats.get(i).x;
			averagey += movestats.get(i).y;
		}
		averagex /= movestats.size();
		averagey /= movestats.size();
		boolean match = true;
		// Example: x values 100, 150 and 320 average 190, and 320 is 130 away, so no hover is
		// reported.
		for (i = 0; i < movestats.size(); i++) {
			if (Math.abs(movestats.get(i).x - averagex) > 100
					|| Math.abs(movestats.get(i).y - averagey) > 100) {
				match = false;
				break;
			}
		}
		// A match records how many frames it spanned and restarts the cooldown.
		if (match) {
			this.actionframecount = movestats.size();
			this.laststate.time = inputstate.time;
		} else {
			return false;
		}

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
