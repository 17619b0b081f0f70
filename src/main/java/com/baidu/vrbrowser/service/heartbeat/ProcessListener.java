/*
 * Heartbeat callback; onRunning defaults to nothing, onDeaded must be implemented.
 */
package com.baidu.vrbrowser.service.heartbeat;

public abstract class ProcessListener {
    public void onRunning() {

    }
    public abstract void onDeaded();
}
