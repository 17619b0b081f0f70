/*
 * The constructor configures and starts the codec; if that fails, the codec stays null and both
 * offerEncoder and close do nothing. offerEncoder never blocks: it feeds at most one frame, then
 * drains every encoded buffer ready so far, so output can lag input by a few calls. close releases
 * the codec and must be called once encoding is done.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.baidu.sw.eagleeyes.CaptureParameter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes NV21 preview frames of the best capture size to H.264 and hands each encoded buffer to
 * the EncodeCallback.
 */
class AvcEncoder {
    private static final int WIDTH = CaptureParameter.BEST_WIDTH;
    private static final int HEIGHT = CaptureParameter.BEST_HEIGHT;

    private MediaCodec mediaCodec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long frameIndex = 0;

    AvcEncoder() {
        try {
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
            // 125000 bits per second at 15 frames per second, with a key frame every second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 125000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (IOException | RuntimeException e) {
            Log.w("AvcEncoder", "no H.264 encoder", e);
            mediaCodec = null;
        }
    }

    void close() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    void offerEncoder(byte[] nv21, EncodeCallback callback) {
        if (mediaCodec == null) {
            return;
        }
        // A zero timeout means the frame is dropped when no input buffer is free, rather than
        // waiting.
        int inIndex = mediaCodec.dequeueInputBuffer(0);
        if (inIndex >= 0) {
            ByteBuffer in = mediaCodec.getInputBuffer(inIndex);
            in.clear();
            in.put(toNv12(nv21));
            // Presentation time in microseconds at 15 fps: frame 3 gets 3 * 1000000 / 15 = 200000.
            // frameIndex is a long, so the product does not overflow.
            mediaCodec.queueInputBuffer(inIndex, 0, nv21.length, frameIndex++ * 1000000 / 15, 0);
        }
        int outIndex;
        // A negative index, such as try-again or format-changed, ends the loop.
        while ((outIndex = mediaCodec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer out = mediaCodec.getOutputBuffer(outIndex);
            byte[] encoded = new byte[info.size];
            // The bytes are copied out before the buffer is released back to the codec.
            out.position(info.offset);
            out.get(encoded);
            mediaCodec.releaseOutputBuffer(outIndex, false);
            callback.onFrameReady(encoded);
        }
    }

    /** The encoder takes U before V in the chroma plane, where the camera's NV21 has V first. */
    private static byte[] toNv12(byte[] nv21) {
        byte[] nv12 = nv21.clone();
        // The chroma bytes start after the WIDTH * HEIGHT luma bytes; each V,U pair becomes U,V,
        // and the i + 1 bound stops before an unpaired last byte.
        for (int i = WIDTH * HEIGHT; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        return nv12;
    }
}
