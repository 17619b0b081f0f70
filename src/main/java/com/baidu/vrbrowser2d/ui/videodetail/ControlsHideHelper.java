/*
 * Decides when a stalled-playback prompt may be shown, from buffering start and stop events.
 * onBufferingChanged turns start/stop pairs into timed spans, and tryPrompt checks the span
 * history together with the connection and the number of prompts already shown. Each prompt that
 * tryPrompt allows is recorded and clears the span history, and the time of the latest prompt
 * opens a cooling window in which buffering changes are dropped. reset clears both the prompt and
 * span histories.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import java.util.ArrayList;
import java.util.List;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.utils.NetworkUtils;

public class ControlsHideHelper {
    public static class PromptRecord{
        public PromptRecord(long time) {
            this.timeMillis = time;
        }
        public long timeMillis;
    }
    public static class BufferingSpan{
        public long startMillis;
        public long endMillis;
    }

    /**
     * -1 means no buffering is in progress; otherwise the wall-clock time buffering began.
     * Repeated start events keep the first start time.
     */
    private long bufferStartTick = -1;
    /**
     * One entry per prompt shown: its size enforces the prompt cap and its last entry drives the
     * cooling check; only reset clears it.
     */
    private List<PromptRecord> promptRecords = new ArrayList<PromptRecord>();
    private List<BufferingSpan> bufferSpans = new ArrayList<BufferingSpan>();

    // 当前缓冲超过5秒视为卡顿
    private final static int BUFFERING_TIMEOUT_MS = 5000;

    // 至少有2条缓冲记录时才检查缓冲间隔
    private final static int MIN_BUFFER_RECORDS = 2;

    // 距倒数第二次缓冲结束小于15秒视为卡顿
    private final static int BUFFERING_INTERVAL_MS = 15000;

    // 最多提示3次
    private static final int MAX_PROMPT_COUNT = 3;

    // 两次提示间隔至少4秒
    private static final int PROMPT_INTERVAL_MS = 4000;

    private static final String TAG = "VideoPlayStatusMonitor";

    public ControlsHideHelper() {
    }

    public boolean tryPrompt() {
        boolean isNeedShow = false;
        // Once three prompts are recorded the stall check is skipped; clearing spans after a
        // prompt means the next one needs fresh stalls.
        if (promptRecords.size() < MAX_PROMPT_COUNT && isBufferingStalled() &&
                NetworkUtils.isConnected()) {
            isNeedShow = true;
            promptRecords.add(new PromptRecord(System.currentTimeMillis()));
            resetBufferSpans();
        }

        return isNeedShow;
    }

    // 提示冷却期内不记录缓冲状态变化
    public void onBufferingChanged(boolean isBuffering) {
        if (isPromptCooling()) {
            return;
        }

        // Because tryPrompt also clears bufferStartTick, buffering already under way when a prompt
        // appears is timed again only from a start event that arrives after cooling.
        if (isBuffering) {
            if (bufferStartTick == -1) {
                bufferStartTick = System.currentTimeMillis();
            }
        } else {
            // A stop without a matching start is ignored, so every recorded span has a start no
            // later than its end.
            if (bufferStartTick != -1) {
                BufferingSpan record = new BufferingSpan();
                record.startMillis = bufferStartTick;
                record.endMillis = System.currentTimeMillis();
                bufferSpans.add(record);

                bufferStartTick = -1;
            }
        }
    }

    public void reset() {
        promptRecords.clear();
        resetBufferSpans();
    }

    public void resetBufferSpans() {
        bufferStartTick = -1;
        bufferSpans.clear();
    }

    private boolean isPromptCooling(){
        boolean isCooling = false;
        if (promptRecords.size() > 0) {
            long lastToastTick = promptRecords.get(promptRecords.size() - 1).timeMillis;
            // Example: a prompt at 10000 ms makes a call at 13000 cooling (3000 < 4000) and one at
            // 14000 not.
            long diration = System.currentTimeMillis() - lastToastTick;

            isCooling = diration < PROMPT_INTERVAL_MS;
        }

        return isCooling;
    }

    private boolean isBufferingStalled() {
        long currentTickCount = System.currentTimeMillis();
        // Check if current buffering time is too long
        if (bufferStartTick != -1) {
            long bufferingTimeout = currentTickCount - bufferStartTick;
            // Example: buffering began at 100 s and now is 106 s, so 6000 ms exceeds 5000 ms and
            // playback counts as stalled; the log shows 6 by integer division.
            if (bufferingTimeout > BUFFERING_TIMEOUT_MS) {
                Logger.d(TAG, String.format("BufferingTimeout(s):%d", bufferingTimeout / 1000));
                return true;
            }
        }

        // Check if two buffering are too near
        if (bufferSpans.size() >= MIN_BUFFER_RECORDS) {
            // Example: spans ending at 20 s and 28 s, now 30 s: the second-to-last ended 10 s ago,
            // under 15 s, so playback counts as stalled.
            long bufferingInterval = currentTickCount -
                    bufferSpans.get(bufferSpans.size() - 2).endMillis;
            if (bufferingInterval < BUFFERING_INTERVAL_MS) {
                Logger.d(TAG, String.format("bufferingInterval(s):%d, RecordCount:%d",
                        bufferingInterval / 1000, bufferSpans.size()));
                return true;
            }
        }

        return false;
    }
}
