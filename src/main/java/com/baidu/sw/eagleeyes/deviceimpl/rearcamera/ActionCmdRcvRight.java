/*
 * Recognizes a rightward gesture from the rear camera. handleInputCvtData copies the newest MOVE
 * position from the shared FrameCvtDataMgr into its own state. isMatch scans the MOVE history
 * inside a time window for x that never decreases over time, with a fast enough horizontal rate
 * and a slow enough vertical one. setFrameCvtDataMgr and init must run before isMatch, since init
 * sets dpmgr and the thresholds.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdRightState;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.ArrayList;

public class ActionCmdRcvRight implements IActionCommand {
	private FrameCvtDataMgr cvtdatamgr;
    private ActionCmdRightState curstate = new ActionCmdRightState();
    private DevicePropertyMgr dpmgr;
    private double judgerange;
    private double actioncmdcd;
    private double thresholdnegate;
    private double thresholdcertain;
    private int actionframecount = 0;
    
    
    public ActionCmdRcvRight(){
    }

	@Override
	public void init() {
		dpmgr = DevicePropertyMgr.getInstance();
        judgerange = dpmgr.getConf(RcvPropertyHandle.ACTION_CMD_JUDGE_RANGE, 500.0);
        actioncmdcd = dpmgr.getConf(RcvPropertyHandle.ACTION_CMD_CD, 1000.0);
        thresholdnegate = dpmgr.getConf(RcvPropertyHandle.ACTION_RATE_THRESHOLD_NEGATE, 0.28);
        thresholdcertain = dpmgr.getConf(RcvPropertyHandle.ACTION_RATE_THRESHOLD_CERTAIN, 0.5);
	}

	@Override
	public int getDeviceType() {
		return DeviceType.REARCAMERA_VR;
	}

	@Override
	public int getActionCmdType() {
		return ActionCmdType.ACTION_COMMAND_TYPE_RIGHT;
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
		// Unlike the down and left commands, this returns null when no MOVE entry exists.
		ActionCmdState movestate = this.cvtdatamgr.getLastActionCmdState(0, ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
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
	public boolean isMatch(ActionCmdState state) {        
		// Reads and, on a match, writes the same LAST_ACTION_TIME key as the down and left
		// commands, so a match by any of them blocks this one for the cooldown.
		double last_time = dpmgr.getConf(RcvPropertyHandle.LAST_ACTION_TIME);
		if (last_time + actioncmdcd > state.time) {
            return false;
        }
        
        //按时间截取判断条件历史数据
        ArrayList<ActionCmdState> movestats = new ArrayList<ActionCmdState>();
        int i;
        
        // With judge range 500 and state time 6000, states at 5900, 5700 and 5400 keep only the
        // first two, fewer than three, so nothing matches.
        for (i = 0; i < this.cvtdatamgr.getOutputCvtDataListSize(); i++) {
        	ActionCmdState tmp = this.cvtdatamgr.getLastActionCmdState(i, ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
            if (tmp.time < state.time - judgerange) {
                break;
            }
            
            movestats.add(tmp);
        }
        if (movestats.size() < 3) {
            return false;
        }
        
        //进行各项判断
        boolean match = true;
        
        // With index 0 newest, requiring x[i] >= x[i+1] means x never falls over time; equal
        // neighbours still pass.
        for(i = 0; i < movestats.size() - 1; i++) {
            if (movestats.get(i).x < movestats.get(i + 1).x) {
                match = false;
                break;
            }
        }
        if (match) {
            double disx = Math.abs(movestats.get(0).x - movestats.get(movestats.size() - 1).x);
            double disy = Math.abs(movestats.get(0).y - movestats.get(movestats.size() - 1).y);
            // If all kept states share one time, dist is 0 and the rates become NaN or Infinity,
            // which never pass both tests.
            double dist = Math.abs(movestats.get(0).time - movestats.get(movestats.size() - 1).time);
            double ratex = disx / dist;
            double ratey = disy / dist;

            if(ratex > thresholdcertain && ratey < thresholdnegate) {
            	dpmgr.setConf(RcvPropertyHandle.LAST_ACTION_TIME, state.time);
                actionframecount = movestats.size();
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
