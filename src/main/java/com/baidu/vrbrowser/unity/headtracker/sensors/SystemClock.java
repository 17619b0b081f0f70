package com.baidu.vrbrowser.unity.headtracker.sensors;

/**
 * The default clock for the library.
 *
 * <p>This class delegates all calls to {@code System.nanoTime()}.
 */
public class SystemClock implements Clock {
    public SystemClock() {}

    @Override
    public long nanoTime() {
        // Arbitrary origin: only the difference between two readings is meaningful.
        return System.nanoTime();
    }
}
