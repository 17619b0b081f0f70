// Stand-in for the android-gif-drawable library (its JNI decoder does not load on the JVM): shows a GIF's first frame and times its loops from the frame delays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    /** Browsers show frames with a delay under 20 ms for 100 ms. */
    private static final int DEFAULT_FRAME_DELAY_MS = 100;

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long loopDurationMs;
    private int loopCount;
    private int loopsDone;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            // Each tick only counts a loop and tells the listeners. The picture never changes, so
            // nothing is invalidated here, whereas the library redraws as each new frame comes
            // due.
            loopsDone++;
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loopsDone);
            }
            if (loopCount == 0 || loopsDone < loopCount) {
                handler.postAtTime(this, SystemClock.uptimeMillis() + loopDurationMs);
            } else {
                running = false;
            }
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        this(readAll(res.openRawResource(id)));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        int[] delays = frameDelays(bytes);
        // Only the first frame is decoded and drawn. The library's GifDrawable decodes every frame
        // and shows each in turn.
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("GIF image cannot be decoded");
        }
        long total = 0;
        for (int delay : delays) {
            total += delay;
        }
        loopDurationMs = Math.max(total, DEFAULT_FRAME_DELAY_MS);
        loopCount = loopCountOf(bytes);
        start();
    }

    /** Number of loops to play; 0 plays forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void recycle() {
        stop();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            handler.postAtTime(loopEnd, SystemClock.uptimeMillis() + loopDurationMs);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Walks the GIF blocks and returns each frame's delay in ms: the delay of the graphic control
     * extension before the frame's image descriptor.
     */
    static int[] frameDelays(byte[] gif) throws IOException {
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("not a GIF");
        }
        int[] delays = new int[0];
        int pos = 13 + colorTableSize(gif[10]);
        int delay = 0;
        while (pos < gif.length) {
            int block = gif[pos++] & 0xff;
            if (block == 0x21) {
                int label = gif[pos++] & 0xff;
                if (label == 0xF9 && pos + 4 < gif.length) {
                    delay = ((gif[pos + 2] & 0xff) | (gif[pos + 3] & 0xff) << 8) * 10;
                }
                pos = skipSubBlocks(gif, pos);
            } else if (block == 0x2C) {
                int packed = gif[pos + 8];
                pos += 9 + colorTableSize(packed) + 1;
                pos = skipSubBlocks(gif, pos);
                delays = Arrays.copyOf(delays, delays.length + 1);
                delays[delays.length - 1] = delay < 20 ? DEFAULT_FRAME_DELAY_MS : delay;
                delay = 0;
            } else {
                break;
            }
        }
        return delays;
    }

    /** Loop count of the NETSCAPE2.0 application extension; 0 (forever) without one, 1 for a still image. */
    private static int loopCountOf(byte[] gif) {
        String text = new String(gif, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("NETSCAPE2.0");
        if (at < 0 || at + 15 >= gif.length) {
            return 1;
        }
        return (gif[at + 13] & 0xff) | (gif[at + 14] & 0xff) << 8;
    }

    private static int colorTableSize(int packed) {
        return (packed & 0x80) != 0 ? 3 * (1 << ((packed & 7) + 1)) : 0;
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (pos < gif.length) {
            int size = gif[pos++] & 0xff;
            if (size == 0) {
                break;
            }
            pos += size;
        }
        return pos;
    }
}
