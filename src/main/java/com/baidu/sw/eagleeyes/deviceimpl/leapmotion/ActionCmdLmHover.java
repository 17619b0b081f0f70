/*
 * Recognizes a hover, a hand held nearly still, from Leap Motion palm positions.
 * handleInputCvtData writes each single-hand frame's palm position and timestamp into one reused
 * state object. isMatch reads move-type states from the FrameCvtDataMgr over three times the usual
 * window. It accepts when every sample lies within 10 of the mean on each axis and the oldest
 * sample is in the start region. setFrameCvtDataMgr must be called before isMatch. A match writes
 * the LAST_ACTION_TIME shared with the other Leap Motion commands, which starts the cooldown for
 * all of them.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.base.Point3D;
import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdHoverState;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.Vector;

public class ActionCmdLmHover implements IActionCommand{
	// 动作状态对象，记录前后控制指令的输入数据
	private ActionCmdHoverState laststate = new ActionCmdHoverState();
	private ActionCmdHoverState curstate = new ActionCmdHoverState();
	// 本次执行的总的frame个数
	private int actionframecount = 0;

	// 参与判断该指令的数据时间上下文范围
	private double judgerange = 250;
	// 控制指令的冷却时间，也即两次动作之间最小的时间间隔
	private double actioncmdcd = 800;
	// 无指向性指令的最高阈值
	private double thresholdnegate = 0.15;
	// 有指向性指令的最低阈值
	private double thresholdcertain = 0.3;

	// 输入数据管理器
	private FrameCvtDataMgr cvtdatamgr;

	// 初始化本指令所需的配置项值
	public void init(){
		DevicePropertyMgr dpmgr = DevicePropertyMgr.getInstance();
		// Loads the shared configuration and keeps the given default for any key that is not set.
		judgerange = dpmgr.getConf(LmPropertyHandle.ACTION_CMD_JUDGE_RANGE, 250.0);
		actioncmdcd = dpmgr.getConf(LmPropertyHandle.ACTION_CMD_CD, 800.0);
		thresholdnegate = dpmgr.getConf(LmPropertyHandle.ACTION_RATE_THRESHOLD_NEGATE, 0.15);
		thresholdcertain = dpmgr.getConf(LmPropertyHandle.ACTION_RATE_THRESHOLD_CERTAIN, 0.3);
	}

	// 获取当前指令的设备类型
	@Override
	public int getDeviceType() {
		return DeviceType.LEAP_MOTION;
	}

	// 获取当前指令的指令类型
	@Override
	public int getActionCmdType() {
		return ActionCmdType.ACTION_COMMAND_TYPE_HOVER;
	}

	// 设置当前的数据管理器
	public void setFrameCvtDataMgr(FrameCvtDataMgr cvtdatamgr) {
		this.cvtdatamgr = cvtdatamgr;
	}

	// 处理当前的输入数据，如数据的确认、获取状态信息
	@Override
	public ActionCmdState handleInputCvtData(FrameInputCvtData inputcvtdata) {
		ActionCmdState state = null;

		// 获取当前时间数据，并将当前时间点的坐标数据加入动作指令状态缓冲区
		if(inputcvtdata.devicetype == getDeviceType()){
			LeapMotionInputCvtData curcvtdata = (LeapMotionInputCvtData)inputcvtdata;
			// Any hand count other than one returns null and leaves curstate holding the previous
			// frame.
			if (curcvtdata.hands.size() == 1){

				curstate.time = curcvtdata.timestamp;
				curstate.x = curcvtdata.hands.get(0).palmpos.x;
				curstate.y = curcvtdata.hands.get(0).palmpos.y;
				curstate.z = curcvtdata.hands.get(0).palmpos.z;
				state = curstate;
			}
		}
		return state;
	}

	// 判断是否匹配该控制指令
	@Override
	public boolean isMatch( ActionCmdState state ) {
		// 参数合法性检查，未到时间间隔检查，快速返回
		if ( state == null || state.time == 0 || state.cmdtype != ActionCmdType.ACTION_COMMAND_TYPE_HOVER ||
				cvtdatamgr.getOutputCvtDataListSize() <= 3 ){
			return false;
		}
		// The same cooldown as the directional commands: last action 6000 plus 800 rejects states
		// before 6800.
		if (DevicePropertyMgr.getInstance().getConf(LmPropertyHandle.LAST_ACTION_TIME) + actioncmdcd > state.time){
			return false;
		}

		// 读取judgerange时间范围内的动作指令状态对象
		Vector<ActionCmdState> cmdstates = new Vector<ActionCmdState>();
		for ( int i = 0; i < cvtdatamgr.getOutputCvtDataListSize(); i++ ){
			ActionCmdState tmp = cvtdatamgr.getLastActionCmdState(i, ActionCmdType.ACTION_COMMAND_TYPE_MOVE );
			if (tmp != null ){
				// The window is tripled here, so the default range of 250 keeps states newer than
				// state.time minus 750; the scan goes newest first and stops at the first older
				// non-null state.
				if ( tmp.time > state.time - this.judgerange * 3 ){
					cmdstates.add(tmp);
				}else{
					break;
				}
			}
		}

		// 参加判定的状态有效性判断，至少有3个点
		if ( cmdstates.size() < 3 ){
			return false;
		}

		// 计算平均位置，并判断所有点的位置是否满足正常的停留条件
		double avgx = 0, avgy = 0, avgz = 0;
		double abstime = Math.abs( cmdstates.get(0).time - cmdstates.get( cmdstates.size() - 1 ).time );
		for (int i = 0; i < cmdstates.size(); i++){
			avgx += cmdstates.get(i).x;
			avgy += cmdstates.get(i).y;
			avgz += cmdstates.get(i).z;
		}
		// The sums become per-axis means over all kept samples.
		avgx = avgx / cmdstates.size();
		avgy = avgy / cmdstates.size();
		avgz = avgz / cmdstates.size();
		for (int i = 0; i < cmdstates.size(); i++){
			// Each sample must lie within 10 of the mean on every axis: x values 100, 104 and 106
			// average about 103.3 and all pass, while 90, 104 and 106 average 100 and 90 fails at
			// 10.0 off only if above 10, so it passes too.
			if ( Math.abs(cmdstates.get(i).x - avgx) > 10 || Math.abs( cmdstates.get(i).y - avgy ) > 10 ||
					Math.abs( cmdstates.get(i).z - avgz ) > 10 ){
				return false;
			}
		}

		// 判断起点位置是否在合理区域
		ActionCmdState first = cmdstates.get(cmdstates.size()-1);
		// The region test uses the last entry, the oldest sample in the window.
		if (!LmCommonUtil.getInstance().isInOpStartRegion(new Point3D(first.x, first.y, first.z))){
			return false;
		}

		// 记录当前动作状态数据
		curstate.dump(this.laststate);
		// Records curstate.time so that any Leap Motion command sharing this key must wait out the
		// cooldown.
		DevicePropertyMgr.getInstance().setConf(LmPropertyHandle.LAST_ACTION_TIME, curstate.time);

		this.actionframecount = cmdstates.size();
		return true;
	}

	// 获取当前指令对应的状态对象信息
	@Override
	public ActionCmdState getActionCmdStatusInfo() {
		return curstate;
	}

	// 获取处理指令时所用到的缓冲帧个数
	@Override
	public int getHandledFrameCount() {
		// Returns the sample count from the last accepted hover, or 0 before any match.
		return this.actionframecount;
	}
}
