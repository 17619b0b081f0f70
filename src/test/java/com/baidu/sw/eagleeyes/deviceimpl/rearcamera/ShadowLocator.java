package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native OpenCV analyser behind Locator, which can't be had: with this shadow
 * Robolectric skips loading the library. analyze takes the bright part of the luma plane as the
 * hand and reports how its centre moved from the first to the last of the NV21 frames: 5 left,
 * 6 right, 3 up, 4 down, 1 when it stays within a tenth of the frame, -1 without a hand.
 */
@Implements(Locator.class)
public class ShadowLocator {

    @Implementation
    protected int analyze(byte[] data, int width, int height, int count) {
        double[] first = centre(data, 0, width, height);
        double[] last = centre(data, (count - 1) * width * height * 3 / 2, width, height);
        if (first == null || last == null) {
            return -1;
        }
        double dx = last[0] - first[0];
        double dy = last[1] - first[1];
        if (Math.abs(dx) < width / 10.0 && Math.abs(dy) < height / 10.0) {
            return 1;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? 5 : 6;
        }
        return dy < 0 ? 3 : 4;
    }

    private static double[] centre(byte[] data, int offset, int width, int height) {
        double sumX = 0;
        double sumY = 0;
        int n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((data[offset + y * width + x] & 0xff) > 128) {
                    sumX += x;
                    sumY += y;
                    n++;
                }
            }
        }
        return n == 0 ? null : new double[] {sumX / n, sumY / n};
    }
}
