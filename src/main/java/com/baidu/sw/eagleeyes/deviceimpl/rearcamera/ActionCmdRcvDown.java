/*
 * Recognizes a downward gesture from the rear camera. handleInputCvtData copies the newest MOVE
 * position from the shared FrameCvtDataMgr into its own state. isMatch scans the MOVE history
 * inside a time window for y that never decreases over time, with a fast enough vertical rate and
 * a slow enough horizontal one. setFrameCvtDataMgr and init must run before isMatch; the cooldown
 * time sits in DevicePropertyMgr under the key the left and right commands also use.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdDownState;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.ArrayList;

public class ActionCmdRcvDown implements IActionCommand {
	private FrameCvtDataMgr cvtdatamgr;
    private ActionCmdDownState curstate = new ActionCmdDownState();
    private DevicePropertyMgr dpmgr;
    private double judgerange;
    private double actioncmdcd;
    private double thresholdnegate;
    private double thresholdcertain;
    private int actionframecount = 0;
    
    
    public ActionCmdRcvDown(){
    }

	@Override
	public void init() {
		dpmgr = DevicePropertyMgr.getInstance();
        judgerange = dpmgr.getConf(RcvPropertyHandle.ACTION_CMD_JUDGE_RANGE, 500.0);
        actioncmdcd = dpmgr.getConf(RcvPropertyHandle.ACTION_CMD_CD, 1000.0);
        // Reads its own negate-threshold key rather than the general one read by the left and
        // right commands.
        thresholdnegate = dpmgr.getConf(RcvPropertyHandle.ACTION_RATE_THRESHOLD_NEGATE_ACTION_DOWN, 0.28);
        thresholdcertain = dpmgr.getConf(RcvPropertyHandle.ACTION_RATE_THRESHOLD_CERTAIN, 0.5);	
	}

	@Override
	public int getDeviceType() {
		return DeviceType.REARCAMERA_VR;
	}

	@Override
	public int getActionCmdType() {
		return ActionCmdType.ACTION_COMMAND_TYPE_DOWN;
	}

	@Override
	public void setFrameCvtDataMgr(FrameCvtDataMgr cvtdatamgr) {
		this.cvtdatamgr = cvtdatamgr;
	}

	@Override
	public ActionCmdState handleInputCvtData(FrameInputCvtData inputcvtdata) {
		if (inputcvtdata == null
				|| inputcvtdata.devicetype != getDeviceType()) {
			return null;
		}
		ActionCmdState movestate = this.cvtdatamgr.getLastActionCmdState(0,
				ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
		// When no MOVE state exists yet, the previous position and time are returned unchanged.
		if (movestate != null) {
			this.curstate.time = inputcvtdata.timestamp;
			this.curstate.x = movestate.x;
			this.curstate.y = movestate.y;
			this.curstate.z = movestate.z;
		}
		return this.curstate;
	}

	@Override
	public boolean isMatch(ActionCmdState state) {
        double last_time = DevicePropertyMgr.getInstance().getConf(RcvPropertyHandle.LAST_ACTION_TIME);
		// Cooldown: with the last match at 5000 and a cooldown of 1000, a state at 5800 is
		// rejected and one at 6000 may match.
		if (last_time + actioncmdcd > state.time) {
            return false;
        }

        //按时间截取判断条件历史数据
        ArrayList<ActionCmdState> movestats = new ArrayList<ActionCmdState>();
        int i;

        // Walks back from index 0, the newest entry, and stops at the first state older than the
        // window; with a 500 window and state time 6000, only states at 5500 or later are kept.
        for (i = 0; i < cvtdatamgr.getOutputCvtDataListSize(); i++) {
            ActionCmdState tmp = cvtdatamgr.getLastActionCmdState(i,
                    ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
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

        for (i = 0; i < movestats.size() - 1; i++) {
            // With index 0 newest, requiring y[i] >= y[i+1] means y never falls over time; equal
            // neighbours still pass.
            if (movestats.get(i).y < movestats.get(i + 1).y) {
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

            if(ratey > thresholdcertain && ratex < thresholdnegate) {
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
