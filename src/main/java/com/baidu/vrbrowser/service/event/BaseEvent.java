/*
 * Stamps creation time and reports elapsed milliseconds, with the current thread, in toString.
 * read and write carry the stamp through a Bundle under "timestamps", so cost spans a hand-off.
 */
package com.baidu.vrbrowser.service.event;

import android.os.Bundle;

public class BaseEvent {
    protected long startTime;

    protected BaseEvent() {
        startTime = System.currentTimeMillis();
    }

    protected long cost() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public String toString() {
        return String.format("[thread-name=%s, thread-id=%d][cost=%dms]", Thread.currentThread().getName(), Thread.currentThread().getId(), cost());
    }

    public void read(Bundle bundle) {
        startTime = bundle.getLong("timestamps");
    }

    public void write(Bundle bundle) {
        bundle.putLong("timestamps", startTime);
    }
}
