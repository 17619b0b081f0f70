/*
 * Singleton recognizer that turns incoming device frames into action-command states and listener
 * callbacks. setDeviceType loads the device's handler and command list through the shared
 * DevicePropertyMgr. startRecognizer then hands each loaded command this recognizer's
 * FrameCvtDataMgr. From then on, pushFrameCvtData records each frame, runs every command of the
 * matching device type and notifies the listener registered for any command that matches.
 */
package com.baidu.sw.eagleeyes.recognizer;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameCvtDataMgr;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.FrameOutputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCmdCallBack;
import com.baidu.sw.eagleeyes.core.IActionCmdRecognizer;
import com.baidu.sw.eagleeyes.core.IActionCommand;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ActionCmdRecognizer implements IActionCmdRecognizer{
    private static ActionCmdRecognizer ourInstance = new ActionCmdRecognizer();


    private FrameCvtDataMgr cvtdatamgr;
    private DevicePropertyMgr devicepropertymgr;
    /**
     * Holds one listener per command type; calling setListener again for a type replaces its
     * callback.
     */
    private Map<Integer, IActionCmdCallBack> callbackmap;
    private boolean started;
    private int devicetype;

    public static IActionCmdRecognizer getInstance() {
           return ourInstance;
    }

    private ActionCmdRecognizer() {
        cvtdatamgr = new FrameCvtDataMgr();
        devicepropertymgr = DevicePropertyMgr.getInstance();
        callbackmap = new HashMap <Integer, IActionCmdCallBack>();
        started = false;
        devicetype = DeviceType.NONE;
    }
    @Override
    public void setDeviceType(int devicetype)
    {
        this.devicetype = devicetype;
        cvtdatamgr.setDeviceType(devicetype);
        devicepropertymgr.setDeviceType(devicetype);
    }

    @Override
    public void setParam(String param , String val)
    {
    }

    @Override
    public void setParam(String param , double val)
    {
        devicepropertymgr.setConf(param , val);
    }

    @Override
    public void startRecognizer()
    {
        started = true;

        //初始化运动命令
        LinkedList <IActionCommand> actioncmds = devicepropertymgr.getActionCmds();
        // Only the commands in the list at this moment receive the manager, so this call must
        // follow setDeviceType.
        for(IActionCommand ac : actioncmds)
        {
            ac.setFrameCvtDataMgr(cvtdatamgr);
        }

    }

    @Override
    public void stopRecognizer()
    {
        started = false;
        cvtdatamgr.clear();
    }

    @Override
    public void pushFrameCvtData(FrameInputCvtData inputcvtdata)
    {
        // Preprocessing runs before the started check, so it sees frames even while stopped. It
        // needs the handler that setDeviceType chose, and a false result discards the frame.
        if(devicepropertymgr.getDevicePropertyHandler().preProcInputCvtData(inputcvtdata) == false)
            return;

        if(started == false)
            return;

        if(inputcvtdata.devicetype != devicetype)
            return;

        cvtdatamgr.pushInputCvtDataList(inputcvtdata);

        // The output entry is pushed before the commands run, so it is already in the manager's
        // list while they handle the frame. Matched states are added to it afterwards.
        FrameOutputCvtData focd = new FrameOutputCvtData();
        focd.devicetype = devicetype;
        focd.timestamp = inputcvtdata.timestamp;
        cvtdatamgr.pushOutputCvtDataList(focd); //output数据先推进去

        LinkedList <IActionCommand> actioncmds = devicepropertymgr.getActionCmds();
        for(IActionCommand ac : actioncmds)
        {
            if(inputcvtdata.devicetype == ac.getDeviceType()){
                // Reset for each frame so that the status info passed to the callback describes
                // only this frame's handling.
                ac.getActionCmdStatusInfo().reset();
                ActionCmdState state = ac.handleInputCvtData(inputcvtdata); //处理命令

                if(null != state){
                    if(ac.isMatch(state)){
                        // A clone is stored so that the recorded output does not share the
                        // command's state object.
                        focd.pushActionCmdState(state.clone()); //将动作指令推进输出数据
    
                        IActionCmdCallBack cb = callbackmap.get(ac.getActionCmdType());
                        if(null != cb){
                            cb.procActionCmdCallBack(ac.getActionCmdType(), inputcvtdata.timestamp, ac.getActionCmdStatusInfo());
                        }
                    }
                } 
            }
        }
    }

    @Override
    public void setListener(int type, IActionCmdCallBack callback)
    {
        callbackmap.put(type, callback);
    }

    @Override
    public void clearListener()
    {
        callbackmap.clear();
    }
}
