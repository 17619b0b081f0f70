/*
 * Singleton holding the current device's property handler, its action-command list and a
 * name-to-number configuration map shared with the recognizer. setDeviceType picks the handler and
 * fills the command list. Callers receive the list by reference, so they see every later reload.
 */
package com.baidu.sw.eagleeyes.recognizer;

import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.IActionCommand;
import com.baidu.sw.eagleeyes.core.IDevicePropertyHandle;
import com.baidu.sw.eagleeyes.deviceimpl.leapmotion.LmPropertyHandle;
import com.baidu.sw.eagleeyes.deviceimpl.rearcamera.RcvPropertyHandle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DevicePropertyMgr {

    private static DevicePropertyMgr ourInstance = new DevicePropertyMgr();

    private LinkedList <IActionCommand> actioncmds;
    private Map<String , Double> config;
    IDevicePropertyHandle devicePropertyHandler;
    private int devicetype;

    public static DevicePropertyMgr getInstance() {
        return ourInstance;
    }

    public void setDeviceType(int type){
        // The two known types each get a new handler. Any other type keeps the previous handler,
        // which is still re-initialised below.
        if(type == DeviceType.REARCAMERA_VR){
            devicePropertyHandler = new RcvPropertyHandle();
        }
        else if(type == DeviceType.LEAP_MOTION){
            devicePropertyHandler = new LmPropertyHandle();
        }

        devicePropertyHandler.init();

        // The list is rebuilt only on a real type change, and repeating the same type keeps the
        // existing commands. Because devicetype starts as NONE, the first real type always loads
        // them.
        if(devicetype != type){
            actioncmds.clear();
            devicePropertyHandler.initActionCmdList(actioncmds);
        }

        devicetype = type;
    }

    public int getDeviceType(){
        return devicetype;
    }

    public LinkedList <IActionCommand> getActionCmds(){
        return actioncmds;
    }

    public IDevicePropertyHandle getDevicePropertyHandler(){
        return devicePropertyHandler;
    }

    public void setConf(String param , double val){
        config.put(param , val);
    }

    public double getConf(String param){
        Double conf = config.get(param);
        // A missing key reads as 0; use the two-argument form when 0 is a meaningful value.
        if(conf == null)
            return 0;

        return conf;
    }

    public double getConf(String param , double defaultval){
        Double conf = config.get(param);
        if(conf == null)
            return defaultval;

        return conf;
    }

    private DevicePropertyMgr() {
        actioncmds = new LinkedList <IActionCommand>();
        config = new HashMap<String, Double>();
        devicePropertyHandler = null;
        devicetype = DeviceType.NONE;
    }
}
