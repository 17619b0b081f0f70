/*
 * Configures the rear-camera device. init writes tuning values into the shared DevicePropertyMgr.
 * initActionCmdList registers the move, up, down, left and right commands and then initialises
 * each entry. preProcInputCvtData filters out rear-camera frames whose hand rectangle is unusable.
 * init should run before initActionCmdList, because the commands read these values in their own
 * init and otherwise use their own fallbacks.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.core.IDevicePropertyHandle;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.Iterator;
import java.util.List;

public class RcvPropertyHandle implements IDevicePropertyHandle {

	@Override
	public int getDeviceType() {
		return DeviceType.REARCAMERA_VR;
	}
	
	public static final String ACTION_CMD_JUDGE_RANGE = "lm_action_cmd_judge_range";
	public static final String ACTION_CMD_CD = "lm_action_cmd_cd";
	public static final String ACTION_RATE_THRESHOLD_NEGATE = "lm_action_rate_threshold_negate";
	public static final String ACTION_RATE_THRESHOLD_CERTAIN = "lm_action_rate_threshold_certain";
	public static final String ACTION_RATE_THRESHOLD_NEGATE_ACTION_DOWN = "lm_action_rate_threshold_negate_action_down";
	/**
	 * Not set in init; ActionCmdRcvUp writes it on a match and reads it for its cooldown.
	 */
	public static final String LAST_ACTION_TIME = "lm_last_time";
	
	@Override
	public void init(){
		DevicePropertyMgr dpmgr = DevicePropertyMgr.getInstance();
		dpmgr.setConf(ACTION_CMD_JUDGE_RANGE, 320.0);
		dpmgr.setConf(ACTION_CMD_CD, 500.0);
		dpmgr.setConf(ACTION_RATE_THRESHOLD_NEGATE, 0.32);
		dpmgr.setConf(ACTION_RATE_THRESHOLD_CERTAIN, 0.5);
		dpmgr.setConf(ACTION_RATE_THRESHOLD_NEGATE_ACTION_DOWN, 0.42);
	}
	
	@Override
	public void initActionCmdList(List<IActionCommand> cmdlist){
		cmdlist.add(new ActionCmdRcvMove());
		cmdlist.add(new ActionCmdRcvUp());
		cmdlist.add(new ActionCmdRcvDown());
		cmdlist.add(new ActionCmdRcvLeft());
		cmdlist.add(new ActionCmdRcvRight());
		// Initialises every entry in the list, including any already present when it was passed
		// in.
		Iterator<IActionCommand> iter = cmdlist.iterator();
		while(iter.hasNext()){
			iter.next().init();
		}
	}
	
	@Override
	public boolean preProcInputCvtData(FrameInputCvtData inputcvtdata){
		// Data for other device types passes unchecked; rear-camera data is cast to
		// RearCameraVrInputCvtData.
		if(inputcvtdata.devicetype == DeviceType.REARCAMERA_VR){
			// With width 640, a rectangle narrower than 128 is rejected; a rectangle with any
			// negative edge is also rejected.
			RearCameraVrInputCvtData rcvdata = (RearCameraVrInputCvtData)inputcvtdata;
			// reject empty, too small or out-of-frame hand rects
			if((rcvdata.handrect.top == 0 && rcvdata.handrect.bottom == 0
				&& rcvdata.handrect.left == 0 && rcvdata.handrect.right == 0)
				|| Math.abs(rcvdata.handrect.right - rcvdata.handrect.left) < (0.2 * rcvdata.width)
				|| Math.abs(rcvdata.handrect.top - rcvdata.handrect.bottom) < (0.2 * rcvdata.height)
				|| rcvdata.handrect.top < 0
				|| rcvdata.handrect.bottom < 0
				|| rcvdata.handrect.left < 0
				|| rcvdata.handrect.right < 0){
				return false;
			}
		}
		
		return true;
	}
}
