/*
 * Keeps two bounded, newest-first histories for one device type, one of converted input frames and
 * one of output frames, and answers lookups by position or by nearest timestamp. Each push drops
 * frames of another device type, adds at the head, then trims the tail by count and by age. Set
 * the device type before pushing, because changing it clears both histories.
 */
package com.baidu.sw.eagleeyes.core;

import java.util.Iterator;
import java.util.LinkedList;

public class FrameCvtDataMgr {

    /**
     * Each push adds one entry and removes at most one by count, so neither list exceeds 64.
     */
    final static private int maxframedatacount = 64;
    /**
     * Age window in timestamp units: tail entries older than the newest pushed timestamp minus
     * 2000 are dropped.
     */
    final static private int maxframetimerange = 2000;	

    private LinkedList<FrameInputCvtData> inputcvtdatalist = new LinkedList<FrameInputCvtData>();
    private LinkedList<FrameOutputCvtData> ouputcvtdatalist = new LinkedList<FrameOutputCvtData>();

    private int devicetype = DeviceType.NONE;

    public FrameCvtDataMgr() {
    }

    public int getDeviceType() {
        return devicetype;
    }

    public void setDeviceType(int newdevicetype) {
        if (newdevicetype != devicetype) {
            inputcvtdatalist.clear();	
            ouputcvtdatalist.clear();
        }
        devicetype = newdevicetype;
    }

    public void clear() {
        inputcvtdatalist.clear();	
        ouputcvtdatalist.clear();
    }

    public void pushInputCvtDataList(final FrameInputCvtData inputdata) {
        if (inputdata.devicetype != this.devicetype) {
            return;
        }

        // The age trim inspects only the tail, so it removes every stale entry only when pushes
        // come in timestamp order.
        this.inputcvtdatalist.addFirst(inputdata);

        if (this.inputcvtdatalist.size() > maxframedatacount) {
            this.inputcvtdatalist.removeLast();
        }
        // Stops at the latest on the entry just added, so getLast never meets an empty list; a
        // push at 5000 drops tail entries below 3000.
        while (this.inputcvtdatalist.getLast().timestamp < inputdata.timestamp - maxframetimerange) {
            this.inputcvtdatalist.removeLast();
        }		
    }

    public void pushOutputCvtDataList(final FrameOutputCvtData outputdata) {
        if (outputdata.devicetype != this.devicetype) {
            return;
        }

        this.ouputcvtdatalist.addFirst(outputdata);

        if (this.ouputcvtdatalist.size() > maxframedatacount) {
            this.ouputcvtdatalist.removeLast();
        }
        while (this.ouputcvtdatalist.getLast().timestamp < outputdata.timestamp - maxframetimerange) {
            this.ouputcvtdatalist.removeLast();
        }		
    }

    public int getOutputCvtDataListSize() {
        return this.ouputcvtdatalist.size();		
    }

    /**
     * Counts from the tail: index 0 is the earliest retained entry; with 5 entries, index 1
     * returns get(3).
     */
    public FrameInputCvtData getLastInputCvtData(int reverseindex) {
        if (reverseindex < this.inputcvtdatalist.size() && reverseindex >= 0) {
            return this.inputcvtdatalist.get(this.inputcvtdatalist.size() - reverseindex - 1);
        } else {
            return null;
        }
    }

    /**
     * Counts from the head, so index 0 is the most recently pushed output frame.
     */
    public FrameOutputCvtData getLastOutputCvtData(int index) {
        if (index < this.ouputcvtdatalist.size() && index >= 0) {
            return this.ouputcvtdatalist.get(index);
        } else {
            return null;
        }
    }

    public ActionCmdState getLastActionCmdState(int index, int cmdtype) { 
        FrameOutputCvtData opcvtdata = getLastOutputCvtData(index);
        if (opcvtdata == null) {
            return null;
        } else { 
            return opcvtdata.getActionCmdState(cmdtype);  
        }
    }

    /**
     * Walks newest to oldest and stops once the distance starts growing, assuming timestamps
     * decrease along the list; equal distances favour the older entry. For timestamps 300, 200,
     * 100 and time 190 the distances are 110, 10, 90, so with offset 50 the 200 entry is returned,
     * and with offset 10 the result is null.
     */
    public FrameInputCvtData getInputCvtDataNearTime(long time, long offset) {
        if (this.inputcvtdatalist.isEmpty()) {
            return null;
        }
        long timediff = Math.abs(this.inputcvtdatalist.getFirst().timestamp - time);
        FrameInputCvtData neardata = null;
        FrameInputCvtData backwarddata = null;
        long curtimediff;		
        Iterator<FrameInputCvtData> iter = this.inputcvtdatalist.iterator();
        while (iter.hasNext()) {
            neardata = iter.next();
            curtimediff = Math.abs(neardata.timestamp - time);
            // the time difference starts growing again: the previous entry was the nearest
            if (curtimediff > timediff) {
                if (timediff < offset && backwarddata != null) {
                    return backwarddata;
                } else {
                    return null;
                }
            }
            timediff = curtimediff;
            backwarddata = neardata;
        }			
        if (timediff < offset && backwarddata != null) {
            return backwarddata;
        }
        return null;
    }

    /**
     * Same nearest search as for input frames, with identical tie and offset behaviour.
     */
    public FrameOutputCvtData getOutputCvtDataNearTime(long time, long offset) {
        if (this.ouputcvtdatalist.isEmpty()) {
            return null;
        }
        long timediff = Math.abs(this.ouputcvtdatalist.getFirst().timestamp - time);
        FrameOutputCvtData neardata = null;
        FrameOutputCvtData backwarddata = null;
        long curtimediff;		
        Iterator<FrameOutputCvtData> iter = this.ouputcvtdatalist.iterator();
        while (iter.hasNext()) {
            neardata = iter.next();
            curtimediff = Math.abs(neardata.timestamp - time);
            if (curtimediff <= timediff) {
                timediff = curtimediff;
                backwarddata = neardata;
                continue;
            }
            if (timediff < offset && backwarddata != null) {
                return backwarddata;
            } else {
                return null;
            }
        }			
        if (timediff < offset && backwarddata != null) {
            return backwarddata;
        }
        return null;
    }

    /**
     * Null when no output frame lies within offset, or that frame holds no state of cmdtype.
     */
    public ActionCmdState getActionCmdState(long time, long offset, int cmdtype) {
        FrameOutputCvtData opcvtdata = getOutputCvtDataNearTime(time, offset);
        if (opcvtdata == null) {
            return null;
        } else { 
            return opcvtdata.getActionCmdState(cmdtype);  
        }		
    }
}
