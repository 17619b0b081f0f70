/*
 * Batches the sub requests of a heartbeat round. The first addRequest of a round opens a
 * ZeusService request and later calls append to it; send posts the request and closes the round,
 * so the next addRequest opens a fresh one. Both methods are synchronized on the instance, which
 * keeps the flag and the request consistent across threads.
 */
package com.baidu.vrbrowser.heartbeat.network;

import android.content.Context;
import android.support.v4.util.Pair;

import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.heartbeat.zeus.ZeusService;

import java.util.List;

/**
 * Collects the sub requests of one heartbeat round and posts them together through ZeusService,
 * and hands the answer on.
 */
public class HeartbeatSender {
    /**
     * Static and shared by every sender, so canSend is true only after setContext has run.
     */
    private static Context context;

    private final ZeusService zeusService = new ZeusService();
    private boolean requestOpen = false;

    /**
     * Test channels talk to the test config host.
     */
    public static void configure(boolean isTest) {
        ZeusService.setMode(isTest);
    }

    public static void setContext(Context appContext) {
        context = appContext;
        ZeusService.init(appContext);
    }

    public boolean canSend() {
        return context != null;
    }

    public synchronized void addRequest(int cmdID, List<Pair<String, ?>> keyValues) {
        if (!requestOpen) {
            // If createReq fails the flag stays false but the sub request is still added. send
            // then does nothing, and the next addRequest calls createReq again.
            requestOpen = zeusService.createReq();
        }
        zeusService.addSubReq(cmdID, keyValues);
    }

    public synchronized void send(final HeartbeatCallback callback) {
        if (!requestOpen) {
            return;
        }
        // The flag is cleared before the answer arrives, so requests added meanwhile start a new
        // round.
        requestOpen = false;
        zeusService.doRequest(new ZeusService.OnResponseListener() {
            @Override
            public void onResponse(CCResponse response, int errorCode) {
                callback.onResponse(response, errorCode);
            }
        });
    }

    public interface HeartbeatCallback {
        void onResponse(CCResponse bean, int errCode);
    }
}
