/*
 * Decides whether a 3D position lies in a box-shaped start region: y between a start and end
 * height, and x and z within plus or minus a radius. The three bounds are read from
 * DevicePropertyMgr on first use and then cached in this singleton.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.base.Point3D;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

public class LmCommonUtil {
    private static LmCommonUtil ourInstance = new LmCommonUtil();

    public static LmCommonUtil getInstance() {
        return ourInstance;
    }

    private LmCommonUtil() {
    }

    private double horizotalridius = 0;
    private double verticalstart = 0;
    private double verticalend = 0;

    /**
     * Bounds are re-read on every call while any of them is zero; once all are nonzero, later
     * config changes are not seen. With radius 60 and heights 60 to 240, (30, 100, -50) is inside
     * and (70, 100, 0) is outside.
     */
    public boolean isInOpStartRegion(Point3D pos) {
        if (horizotalridius == 0 || verticalend == 0 || verticalstart == 0) {
            DevicePropertyMgr dpmgr = DevicePropertyMgr.getInstance();
            horizotalridius = dpmgr.getConf(LmPropertyHandle.OP_START_HORIZOTAL_RADIUS);
            verticalstart = dpmgr.getConf(LmPropertyHandle.OP_START_VERTICAL_START);
            verticalend = dpmgr.getConf(LmPropertyHandle.OP_START_VERTICAL_END);
        }
        // region not configured: every position counts as inside
        if (horizotalridius == 0 || verticalend == 0 || verticalstart == 0) {
            return true;
        }

        if (pos.y < verticalstart || pos.y > verticalend) {
            return false;
        }
        if (pos.x < -horizotalridius || pos.x > horizotalridius) {
            return false;
        }
        if (pos.z < -horizotalridius || pos.z > horizotalridius) {
            return false;
        }

        return true;
    }
}
