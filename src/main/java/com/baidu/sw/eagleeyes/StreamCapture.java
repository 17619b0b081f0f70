/*
 * Puts the controller into effect by linking a Device, a recognizer and a CaptureParameter. start
 * hands the parameters and this object to the device as its frame callback, then starts the
 * recognizer and the device. The device sends each frame to onFrame, which pushes it to the
 * recognizer and forwards hand-rectangle, hand-shift or edge data to the UI handler and notifyer.
 * Recognized actions come back through procActionCmdCallBack and become AnalyzeResult objects,
 * which are appended to a bounded history and passed to the notifyer. The history is read and
 * written only under its own lock.
 */
package com.baidu.sw.eagleeyes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.sw.eagleeyes.core.ActionCmdState;
import com.baidu.sw.eagleeyes.core.ActionCmdType;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;
import com.baidu.sw.eagleeyes.core.IActionCmdCallBack;
import com.baidu.sw.eagleeyes.core.IActionCmdRecognizer;
import com.baidu.sw.eagleeyes.deviceimpl.leapmotion.LeapMotionCapture;
import com.baidu.sw.eagleeyes.deviceimpl.rearcamera.CamShiftData;
import com.baidu.sw.eagleeyes.deviceimpl.rearcamera.RawEdge;
import com.baidu.sw.eagleeyes.deviceimpl.rearcamera.RearCameraVrInputCvtData;
import com.baidu.sw.eagleeyes.recognizer.ActionCmdRecognizer;

import java.util.LinkedList;
import java.util.List;

class StreamCapture implements EagleEyesController,
        CaptureParameter.OnParamChangeListener,IActionCmdCallBack,FrameCallback{

    /**
     * Ordered oldest to newest and trimmed to param.maxStore entries by update.
     */
    private final List<AnalyzeResult> record = new LinkedList<AnalyzeResult>();

    /**
     * Obtained from ActionCmdRecognizer.getInstance() rather than constructed here.
     */
    private IActionCmdRecognizer recognizer;
    Handler uiHandler;

    private Device currentDevice;
    private CaptureParameter param;
    /**
     * True from start until stop. Only setModel checks it.
     */
    private boolean inWorking;
    private Context context;
    private Notifyer notifyer;

    protected StreamCapture(Context context,Device device){
        this.context = context;
        currentDevice = device;
        EagleLog.setLogEnable(true);
        // Passing this makes each setPair call onParamChanged.
        param = new CaptureParameter(this);
        inWorking = false;

        //init recognizer: listen for action types 1..8
        recognizer = ActionCmdRecognizer.getInstance();
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_MOVE, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_HOVER, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_LEFT, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_RIGHT, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_UP, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_DOWN, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_FORWARD, this);
        recognizer.setListener(ActionCmdType.ACTION_COMMAND_TYPE_BACKWARD, this);
    }


    @Override
    public void addHandler(Handler handler) {
        uiHandler=handler;
    }

    @Override
    public void start(Notifyer notifyer) {
        // When the notifyer is null, procActionCmdCallBack neither records nor delivers results,
        // and onFrame sends no text messages.
        this.notifyer = notifyer;
        inWorking = true;


        // The device receives the parameters and callback before it starts.
        currentDevice.setParam(param);
        currentDevice.setFrameCallback(this);
        // The device type is set only for LeapMotionCapture. For any other device the recognizer
        // keeps whatever type it already had.
        if(currentDevice instanceof LeapMotionCapture){
            recognizer.setDeviceType(DeviceType.LEAP_MOTION);
        }
        // The recognizer is started before the device, so it is running when the device begins to
        // deliver frames.
        recognizer.startRecognizer();
        currentDevice.start(context);
    }

    @Override
    public void stop() {
        // The device stops before the recognizer. The history and notifyer are not cleared, so the
        // getters still return earlier results after stop.
        inWorking =false;
        currentDevice.stop();
        recognizer.stopRecognizer();
    }

    @Override
    public void setModel(CaptureParameter.CapModel model) {
        // A model change is ignored while capture is running. The other setters below have no such
        // check and write into param directly, without validation.
        if(!inWorking)
        param.capModel = model;
    }

    @Override
    public void setFrame(int frames) {
        param.frames = frames;
    }

    @Override
    public void setPeroid(int msecs) {
        param.periodMsec = msecs;
    }

    @Override
    public void setCaptureSize(int width, int height) {
        param.imgWidth = width;
        param.imgHeight = height;
    }

    @Override
    public void setMinProcessFrame(int num) {
        param.minProcess = num;
    }

    @Override
    public void setMaxStoreFrame(int num) {
        // The new limit takes effect at the next update. A value of 0 drops each result right
        // after it is added. With a negative value, the trimming loop eventually calls remove on
        // an empty list, which throws.
        param.maxStore = num;
    }

    @Override
    public void setParam(String key, int value) {
        // Each overload boxes the value, stores it in param's map and then triggers
        // onParamChanged.
        param.setPair(key, value);
    }

    @Override
    public void setParam(String key, long value) {
        param.setPair(key, value);
    }

    @Override
    public void setParam(String key, float value) {
        param.setPair(key, value);
    }

    @Override
    public void setParam(String key, double value) {
        param.setPair(key, value);
    }

    @Override
    public void setParam(String key, boolean value) {
        param.setPair(key, value);
    }

    @Override
    public void setParam(String key, String value) {
        param.setPair(key, value);
    }

    @Override
    public AnalyzeResult getLatestResult() {
        // This returns null if no result has been recorded yet.
        synchronized (record) {
            if (record.isEmpty()) {
                return null;
            }
            // The last element is the newest because update appends to the end.
            return record.get(record.size() - 1);
        }
    }

    @Override
    public AnalyzeResult[] getResultTrace() {

        synchronized (record){
            // The array is filled under the lock, so it matches one state of the history. The
            // array is new, but its elements are the same objects held in record.
            AnalyzeResult[] nr= new AnalyzeResult[record.size()];
            int i = 0;
            for(AnalyzeResult res:record){
                nr[i] = res;
                i++;
            }
            return nr;
        }
    }



    private void update(AnalyzeResult res) {

        synchronized (record){
            // Keeps the newest maxStore results, also right after maxStore is lowered.
            record.add(res);
            // With maxStore 30, the 31st add triggers a single removal. If maxStore drops from 30
            // to 5 while 30 results are held, the next add makes 31 and the loop removes 26 of
            // them.
            while(record.size()>param.maxStore){
                record.remove(0);
            }
        }
    }



    @Override
    public void onParamChanged() {
        //do nothing now
    }

    @Override
    public void procActionCmdCallBack(int resultIndex, long timestamp,
                                      ActionCmdState actionCmdState) {
        // The switch only logs the coordinates. An index outside the eight cases is not logged but
        // still flows to the recording step below.
        switch (resultIndex) {
            case ActionCmdType.ACTION_COMMAND_TYPE_HOVER:
                EagleLog.v("action callback hover",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_MOVE:
                EagleLog.v("action callback move",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_UP:
                EagleLog.v("action callback up",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_DOWN:
                EagleLog.v("action callback down",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_LEFT:
                EagleLog.v("action callback left",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_RIGHT:
                EagleLog.v("action callback right",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_FORWARD:
                EagleLog.v("action callback forword",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
            case ActionCmdType.ACTION_COMMAND_TYPE_BACKWARD:
                EagleLog.v("action callback backward",
                        actionCmdState.x + "," + actionCmdState.y + ","
                                + actionCmdState.z);

                break;
        }
        AnalyzeResult res;
        // Only x and y are copied into the result. z appears only in the log above.
        if(notifyer!=null){
            res = new AnalyzeResult();
            res.setInstruction(resultIndex);
            res.setX(actionCmdState.x);
            res.setY(actionCmdState.y);
            // Recording happens before notifyCmd, so a notifyer that calls getLatestResult sees
            // this result.
            update(res);
            notifyer.notifyCmd(res);
        }

    }


    @Override
    public void onFrame(FrameInputCvtData data) {
        // Every frame reaches the recognizer first, whatever its concrete type.
        recognizer.pushFrameCvtData(data);
        // The three instanceof checks are independent rather than else-if, so an object matching
        // more than one type produces one message for each match.
        if (data instanceof RearCameraVrInputCvtData) {
            RearCameraVrInputCvtData temp = (RearCameraVrInputCvtData) data;
            if(uiHandler!=null){
                Message m =uiHandler.obtainMessage();
                // message type: hand rectangle
                m.arg1= 10;
                Bundle bundle = new Bundle();
                int[] rect={temp.handrect.left,temp.handrect.top,
                        temp.handrect.right,temp.handrect.bottom};
                bundle.putIntArray("rect",rect);
                m.setData(bundle);
                uiHandler.sendMessage(m);
            }
            if(notifyer!=null){
                // For example, a rectangle of 10, 20, 50, 80 on a 176x144 frame gives
                // "check:10:20:50:80:176:144".
                notifyer.notifyMsg("check:"+temp.handrect.left + ":"
                    + temp.handrect.top + ":"
                    + temp.handrect.right + ":"
                    + temp.handrect.bottom + ":"
                    + temp.width + ":"
                    + temp.height);
            }
        }

        // This case and the edge case send UI messages only, never text to the notifyer.
        if (data instanceof CamShiftData) {
            CamShiftData temp = (CamShiftData) data;
            if(uiHandler!=null){
                Message m =uiHandler.obtainMessage();
                // message type: hand shift
                m.arg1= 11;
                Bundle bundle = new Bundle();
                // Five ints are stored under the same "rect" key as message type 10, so receivers
                // must tell the two apart by arg1.
                int[] rect={temp.handrect.x,temp.handrect.y,
                        temp.handrect.width,temp.handrect.height,
                        temp.handrect.angle};
                bundle.putIntArray("rect",rect);
                m.setData(bundle);
                uiHandler.sendMessage(m);
            }
        }

        if (data instanceof RawEdge) {
            RawEdge temp = (RawEdge) data;
            if(uiHandler!=null){
                Message m =uiHandler.obtainMessage();
                // message type: edge
                m.arg1= 12;
                Bundle bundle = new Bundle();
                bundle.putIntArray("edge",temp.edgeData);
                m.setData(bundle);
                uiHandler.sendMessage(m);

            }
        }
    }

    @Override
    public void onInstruction(AnalyzeResult actionCmd) {
        if(notifyer!=null){
            notifyer.notifyCmd(actionCmd);
        }
    }
}
