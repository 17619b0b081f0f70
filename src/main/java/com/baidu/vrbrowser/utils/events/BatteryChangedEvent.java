package com.baidu.vrbrowser.utils.events;

/**
 * The battery level changed; level is the charge in percent.
 */
public class BatteryChangedEvent {
    private final int level;

    public BatteryChangedEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
