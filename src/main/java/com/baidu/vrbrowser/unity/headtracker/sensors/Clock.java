package com.baidu.vrbrowser.unity.headtracker.sensors;

/**
 * Provides a time value in nanoseconds.
 *
 * This interface abstracts the clock source, allowing tests to provide a custom
 * implementation for the clock.
 */
public interface Clock {
    /** Returns the current time value, in nanoseconds. */
    public long nanoTime();
}
