package com.baidu.vrbrowser.report.events;

/**
 * Leaving the game tab; the type is the signal.
 */
public class GamePageStatistic {

    public static class GameExitEvent {
    }
}
