/*
 * Turns each rear-camera frame into a MOVE state, the hand position that the other rear-camera
 * gestures read back as history from FrameCvtDataMgr. handleInputCvtData takes the center of the
 * hand rectangle and normalizes it through CalcUtil. isMatch accepts every state and reports a
 * handled frame count of 1.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdMoveState;
import com.baidu.sw.eagleeyes.util.CalcUtil;

public class ActionCmdRcvMove implements IActionCommand {
	private ActionCmdMoveState state;
	private int actionframecount = 0;
	private FrameCvtDataMgr cvtdatamgr = null;

    public ActionCmdRcvMove() {
		this.state = new ActionCmdMoveState();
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
		return ActionCmdType.ACTION_COMMAND_TYPE_MOVE;
	}

	@Override
	public void setFrameCvtDataMgr(FrameCvtDataMgr cvtdatamgr) {
		this.cvtdatamgr = cvtdatamgr;
	}

	@Override
	public ActionCmdState handleInputCvtData(FrameInputCvtData inputcvtdata) {
		// The state is reset before the device check, so a frame from another device also clears
		// the previous position. The input must not be null.
		this.state.reset();

		if (inputcvtdata.devicetype != getDeviceType()) {
			return null;
		}

		RearCameraVrInputCvtData curinputcvtdata = (RearCameraVrInputCvtData) inputcvtdata;
		this.state.time = inputcvtdata.timestamp;
		// The hand center is the midpoint of the rectangle edges; both coordinates are normalized
		// against the frame width, and z keeps the value reset left.
		this.state.x = CalcUtil
				.calculateNormalizePos(
						(curinputcvtdata.handrect.left + curinputcvtdata.handrect.right) / 2,
						curinputcvtdata.width);
		this.state.y = CalcUtil
				.calculateNormalizePos(
						(curinputcvtdata.handrect.top + curinputcvtdata.handrect.bottom) / 2,
						curinputcvtdata.width);
		return this.state;
	}

	@Override
	public boolean isMatch(ActionCmdState inputstate) {
		this.actionframecount = 1;
		return true;
	}

	@Override
	public ActionCmdState getActionCmdStatusInfo() {
		return this.state;
	}

	@Override
	public int getHandledFrameCount() {
		return this.actionframecount;
	}
	
}
