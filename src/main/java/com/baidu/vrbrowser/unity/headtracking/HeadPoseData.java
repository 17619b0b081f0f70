package com.baidu.vrbrowser.unity.headtracking;

/**
 * The head pose handed to Unity: a 4x4 column-major view matrix that HeadTracker fills in place.
 */
public class HeadPoseData {
    private final float[] headView = new float[16];

    public float[] getHeadView() {
        return headView;
    }
}
