/*
 * Checks which output and input frames FrameCvtDataMgr keeps for its device type, and how it trims
 * them by age and count. Frames are read back newest first, by index.
 */
package com.baidu.sw.eagleeyes.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The frame history the recognizers read: only the device's own frames, newest first, at most 64
 * and none more than 2000 before the newest.
 */
public class FrameCvtDataMgrTest {

    private static FrameOutputCvtData output(int devicetype, long timestamp) {
        FrameOutputCvtData data = new FrameOutputCvtData();
        data.devicetype = devicetype;
        data.timestamp = timestamp;
        return data;
    }

    @Test
    public void keepsOnlyTheDevicesRecentFramesNewestFirst() {
        FrameCvtDataMgr mgr = new FrameCvtDataMgr();
        mgr.setDeviceType(DeviceType.LEAP_MOTION);
        // Frames of another device type are not stored: the output list stays empty and the input
        // lookup gives null.
        mgr.pushOutputCvtDataList(output(DeviceType.REARCAMERA_VR, 1000));
        FrameInputCvtData other = new FrameInputCvtData();
        other.devicetype = DeviceType.REARCAMERA_VR;
        mgr.pushInputCvtDataList(other);
        assertEquals(0, mgr.getOutputCvtDataListSize());
        assertEquals(null, mgr.getLastInputCvtData(0));

        mgr.pushOutputCvtDataList(output(DeviceType.LEAP_MOTION, 1000));
        mgr.pushOutputCvtDataList(output(DeviceType.LEAP_MOTION, 2000));
        // Against 3500, the frame at 1000 is 2500 older and dropped, while 2000 is 1500 older and
        // kept.
        mgr.pushOutputCvtDataList(output(DeviceType.LEAP_MOTION, 3500));
        assertEquals(2, mgr.getOutputCvtDataListSize());
        assertEquals(3500, mgr.getLastOutputCvtData(0).timestamp);
        assertEquals(2000, mgr.getLastOutputCvtData(1).timestamp);

        for (int i = 1; i <= 70; i++) {
            mgr.pushOutputCvtDataList(output(DeviceType.LEAP_MOTION, 3500 + i));
        }
        // 72 frames (2000, 3500 and 3501 to 3570) are cut to the newest 64, which run from 3570
        // down to 3507.
        assertEquals(64, mgr.getOutputCvtDataListSize());
        assertEquals(3507, mgr.getLastOutputCvtData(63).timestamp);
    }
}
