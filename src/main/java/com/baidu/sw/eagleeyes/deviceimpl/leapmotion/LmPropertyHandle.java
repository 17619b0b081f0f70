/*
 * Leap Motion device hooks for the recognizer. init seeds DevicePropertyMgr with default timing,
 * range, rate-threshold and start-region values under the keys declared here. initActionCmdList
 * registers the Leap Motion gesture commands, and preProcInputCvtData filters incoming frames. The
 * region keys are the ones LmCommonUtil reads back, and LeapMotionInputCvtData supplies the
 * frametime used for filtering.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.core.IDevicePropertyHandle;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.util.Iterator;
import java.util.List;

public class LmPropertyHandle implements IDevicePropertyHandle {
    public static final String CAPTURE_SPAN = "lm_capture_span";
    public static final String ACTION_CMD_JUDGE_RANGE = "lm_action_cmd_judge_range";
    public static final String ACTION_CMD_CD = "lm_action_cmd_cd";
    /**
     * LAST_ACTION_TIME is declared here but not seeded by init.
     */
    public static final String LAST_ACTION_TIME = "lm_last_time";
    public static final String ACTION_RATE_THRESHOLD_NEGATE = "lm_action_rate_threshold_negate";
    public static final String ACTION_RATE_THRESHOLD_CERTAIN = "lm_action_rate_threshold_certain";

    public static final String OP_START_HORIZOTAL_RADIUS = "op_start_horizotal_radius";
    public static final String OP_START_VERTICAL_START = "op_start_vertical_start";
    public static final String OP_START_VERTICAL_END = "op_start_vertical_end";

    @Override
    public int getDeviceType() {
        return DeviceType.LEAP_MOTION;
    }

    @Override
    public void init() {
        DevicePropertyMgr dpmgr = DevicePropertyMgr.getInstance();
        dpmgr.setConf(CAPTURE_SPAN, 33.0);
        dpmgr.setConf(ACTION_CMD_JUDGE_RANGE, 250.0);
        dpmgr.setConf(ACTION_CMD_CD, 800.0);
        dpmgr.setConf(ACTION_RATE_THRESHOLD_NEGATE, 0.2);
        dpmgr.setConf(ACTION_RATE_THRESHOLD_CERTAIN, 0.3);

        dpmgr.setConf(OP_START_HORIZOTAL_RADIUS, 60.0);
        dpmgr.setConf(OP_START_VERTICAL_START, 60.0);
        dpmgr.setConf(OP_START_VERTICAL_END, 240.0);

    }

    @Override
    public void initActionCmdList(List<IActionCommand> cmdlist) {
        cmdlist.add(new ActionCmdLmMove());
        cmdlist.add(new ActionCmdLmHover());
        cmdlist.add(new ActionCmdLmUp());
        cmdlist.add(new ActionCmdLmDown());
        cmdlist.add(new ActionCmdLmLeft());
        cmdlist.add(new ActionCmdLmRight());
        cmdlist.add(new ActionCmdLmForword());
        cmdlist.add(new ActionCmdLmBackward());

        Iterator<IActionCommand> itrcmd = cmdlist.iterator();
        for (; itrcmd.hasNext(); ) {
            IActionCommand iactioncmd = itrcmd.next();
            iactioncmd.init();
        }
    }

    /**
     * Timestamp of the last accepted frame; because it starts at 0, a first frame whose frametime
     * is 0 is rejected as a repeat.
     */
    private long frametime = 0;

    @Override
    public boolean preProcInputCvtData(FrameInputCvtData inputcvtdata) {
        if (inputcvtdata == null || inputcvtdata.devicetype != getDeviceType()) {
            return false;
        }
        // The cast relies on the device-type check above. Only consecutive duplicates are dropped:
        // times 100, 100, 133, 100 accept the first, third and fourth frames.
        LeapMotionInputCvtData lmicd = (LeapMotionInputCvtData) inputcvtdata;
        // skip frames already seen
        if (lmicd.frametime == frametime) {
            return false;
        }

        frametime = lmicd.frametime;
        return true;
    }

}
