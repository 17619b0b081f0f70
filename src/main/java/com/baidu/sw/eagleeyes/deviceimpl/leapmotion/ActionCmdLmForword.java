/*
 * Recognizes a forward hand gesture from Leap Motion palm positions. handleInputCvtData stores the
 * palm coordinates and timestamp of a frame with exactly one hand in a reused state object.
 * isMatch pulls move-type states within the time window from the FrameCvtDataMgr, which
 * setFrameCvtDataMgr must supply first. It accepts only when z never increases from older to newer
 * sample, the z rate exceeds the certain threshold and the x and y rates stay below the negate
 * threshold. Success sets the shared LAST_ACTION_TIME, so the other Leap Motion commands also wait
 * out the cooldown.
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
import com.baidu.sw.eagleeyes.deviceimpl.ActionCmdForwardState;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.Vector;

public class ActionCmdLmForword implements IActionCommand {
	// 动作状态对象，记录前后控制指令的输入数据
	private ActionCmdForwardState laststate = new ActionCmdForwardState();
	private ActionCmdForwardState curstate = new ActionCmdForwardState();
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
		// Configured values override the field initializers; the given defaults apply when a key
		// is absent.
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
		return ActionCmdType.ACTION_COMMAND_TYPE_FORWARD;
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
			// Zero hands or several hands produce null and leave curstate as it was; the returned
			// object is overwritten by the next frame.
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
		if ( state == null || state.time == 0 || state.cmdtype != ActionCmdType.ACTION_COMMAND_TYPE_FORWARD ||
				cvtdatamgr.getOutputCvtDataListSize() <= 3 ){
			return false;
		}
		// If the last gesture was at 4000 and the cooldown is 800, states before 4800 are
		// rejected.
		if (DevicePropertyMgr.getInstance().getConf(LmPropertyHandle.LAST_ACTION_TIME) + actioncmdcd > state.time){
			return false;
		}


		// 读取judgerange时间范围内的动作指令状态对象
		Vector<ActionCmdState> cmdstates = new Vector<ActionCmdState>();
		// Reads from index 0 outward and ends at the first non-null state older than state.time
		// minus the range, so entries are ordered newest first; nulls are passed over.
		for ( int i = 0; i < cvtdatamgr.getOutputCvtDataListSize(); i++ ){
			ActionCmdState tmp = cvtdatamgr.getLastActionCmdState(i, ActionCmdType.ACTION_COMMAND_TYPE_MOVE);
			if (tmp != null ){
				if ( tmp.time > state.time - this.judgerange ){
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

		// 判断起点位置是否在合理区域
		ActionCmdState first = cmdstates.get(cmdstates.size()-1);
		// The oldest kept sample, the list's last entry, must lie in the start region.
		if (!LmCommonUtil.getInstance().isInOpStartRegion(new Point3D(first.x, first.y, first.z))){
			return false;
		}

		// 判断一次滑动动作在这一时间范围内的移动方向，只能按最近->将来的方向前进
		// Z轴数据形态：越来越大的台阶式，负方向
		for ( int i = 0; i < cmdstates.size() - 1; i++ ){
			ActionCmdState t1 = cmdstates.get(i);
			ActionCmdState t2 = cmdstates.get(i+1);
			// t1 is the newer sample, so z rising from older to newer rejects the gesture; equal z
			// values are allowed.
			if (t1.z > t2.z ) {
				return false;
			}
		}

		// 计算起点到终点在各轴上的移动速率，用于判定滑动动作
		double abstime = Math.abs( cmdstates.get(0).time - cmdstates.get( cmdstates.size() - 1 ).time );
		double ratex = Math.abs( cmdstates.get(0).x - cmdstates.get( cmdstates.size() - 1 ).x ) / abstime;
		double ratey = Math.abs( cmdstates.get(0).y - cmdstates.get( cmdstates.size() - 1 ).y ) / abstime;
		// For example, z falling from 200 to 60 over 250 time units gives a rate of 0.56, which
		// passes the 0.3 minimum if the x and y rates are under 0.15.
		double ratez = Math.abs( cmdstates.get(0).z - cmdstates.get( cmdstates.size() - 1 ).z ) / abstime;

		if ( ratex < this.thresholdnegate && ratey < this.thresholdnegate && ratez > this.thresholdcertain ){
			EagleLog.v("action params", "rate: x:"+ratex+" y:"+ratey+" z:"+ratez );

			// 记录当前动作状态数据
			curstate.dump(this.laststate);
			DevicePropertyMgr.getInstance().setConf(LmPropertyHandle.LAST_ACTION_TIME, curstate.time);
			// getHandledFrameCount reports this count until the next successful match.
			this.actionframecount = cmdstates.size();
			return true;
		}

		return false;
	}

	// 获取当前指令对应的状态对象信息
	@Override
	public ActionCmdState getActionCmdStatusInfo() {
		return curstate;
	}

	// 获取处理指令时所用到的缓冲帧个数
	@Override
	public int getHandledFrameCount() {
		return this.actionframecount;
	}
}
