/*
 * Holds one three-axis gyroscope reading and compares readings with a fixed per-axis tolerance.
 */
package com.baidu.vrbrowser.ui.mine.DeviceAdjust;

class GryoscopeEntry {

    private float mX;
    private float mY;
    private float mZ;

    /**
     * Per-axis tolerance that equalEntity allows on each side of this reading.
     */
    private float BlurRadius = 0.07f;

    public GryoscopeEntry(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    /**
     * Matches when every axis of entry lies within BlurRadius of this reading, bounds included.
     * Against (1.0, 0, 0), a reading of (1.05, 0.03, 0) matches but (1.1, 0, 0) does not. A null
     * entry never matches.
     */
    public boolean equalEntity(GryoscopeEntry entry) {
        if (entry != null) {
            float toBeCheckX = entry.getXGryo();
            float tobeCheckY = entry.getYGryo();
            float tobeCheckZ = entry.getZGryo();
            if (toBeCheckX >= mX - BlurRadius && toBeCheckX <= mX + BlurRadius &&
                    tobeCheckY >= mY - BlurRadius && tobeCheckY <= mY + BlurRadius &&
                    tobeCheckZ >= mZ - BlurRadius && tobeCheckZ <= mZ + BlurRadius) {
                return true;
            }
        }
        return false;
    }

    float getXGryo() {
        return mX;
    }

    float getYGryo() {
        return mY;
    }

    float getZGryo() {
        return mZ;
    }

}
