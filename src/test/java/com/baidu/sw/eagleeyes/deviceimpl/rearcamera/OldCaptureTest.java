/*
 * Feeds synthetic frames to OldCapture's camera preview callback and checks that the controller
 * reports one command per eight frames. Each command comes from the first and last frame of its
 * batch, as ShadowLocator analyses them.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.baidu.sw.eagleeyes.AnalyzeResult;
import com.baidu.sw.eagleeyes.CaptureParameter;
import com.baidu.sw.eagleeyes.EagleEyesController;
import com.baidu.sw.eagleeyes.Notifyer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLocator.class)
public class OldCaptureTest {

    /** An NV21 preview frame, dark but for a bright square whose left edge is at x. */
    private static byte[] frame(int x) {
        // The square covers rows 50 to 89 and columns x to x + 39 at luma 220, above
        // ShadowLocator's threshold of 128; the chroma plane stays zero.
        int w = CaptureParameter.BEST_WIDTH;
        byte[] data = new byte[w * CaptureParameter.BEST_HEIGHT * 3 / 2];
        for (int row = 50; row < 90; row++) {
            for (int col = x; col < x + 40; col++) {
                data[row * w + col] = (byte) 220;
            }
        }
        return data;
    }

    @Test
    public void eachBatchOfEightPreviewFramesIsAnalyzedIntoOneCommand() {
        final List<Integer> commands = new ArrayList<>();
        OldCapture capture = new OldCapture();
        EagleEyesController controller = EagleEyesController.create(RuntimeEnvironment.getApplication(), capture);
        controller.start(new Notifyer() {
            @Override
            public void notifyMsg(String msg) {
            }

            @Override
            public void notifyCmd(AnalyzeResult info) {
                commands.add(info.getInstruction());
            }
        });
        // Seven frames with the square at x = 120 down to 60 make no command yet.
        for (int i = 0; i < 7; i++) {
            shadowOf(capture.camera).invokePreviewCallback(frame(120 - 10 * i));
        }
        assertEquals("[]", commands.toString());
        // The eighth frame ends the batch: the centre moved from x 139.5 to 69.5, which is 70
        // pixels left, so the command is 5.
        shadowOf(capture.camera).invokePreviewCallback(frame(50));
        assertEquals("[5]", commands.toString());
        // A new batch with the square held at 60 shows no movement and gives 1; the earlier
        // batch's frames don't carry over.
        for (int i = 0; i < 8; i++) {
            shadowOf(capture.camera).invokePreviewCallback(frame(60));
        }
        assertEquals("[5, 1]", commands.toString());
        controller.stop();
    }
}
