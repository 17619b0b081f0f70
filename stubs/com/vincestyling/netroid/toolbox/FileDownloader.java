// Stand-in for the Netroid HTTP library (not served): file downloads with a limit on parallel tasks, progress, pause/resume (HTTP Range) and discard.
package com.vincestyling.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

public class FileDownloader {

    private static final long PROGRESS_INTERVAL_MS = 300;

    private final RequestQueue requestQueue;
    private final int parallelTaskCount;
    private final LinkedList<DownloadController> tasks = new LinkedList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public FileDownloader(RequestQueue requestQueue, int parallelTaskCount) {
        this.requestQueue = requestQueue;
        this.parallelTaskCount = parallelTaskCount;
    }

    /** Queues a download of url into storeFilePath; the part loaded so far is kept in storeFilePath + ".tmp". */
    public synchronized DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        tasks.add(controller);
        controller.enqueue();
        return controller;
    }

    /** Starts waiting tasks in the order they were added while fewer than the limit run. */
    private synchronized void schedule() {
        int running = 0;
        for (DownloadController task : tasks) {
            if (task.status == DownloadController.STATUS_DOWNLOADING) {
                running++;
            }
        }
        for (DownloadController task : tasks) {
            if (running >= parallelTaskCount) {
                break;
            }
            // A task resumed right after a pause waits until its old request has ended.
            if (task.status == DownloadController.STATUS_WAITING && task.request == null) {
                task.status = DownloadController.STATUS_DOWNLOADING;
                task.request = new DownloadRequest(task);
                requestQueue.add(task.request);
                running++;
            }
        }
    }

    public class DownloadController {
        public static final int STATUS_WAITING = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_PAUSE = 2;
        public static final int STATUS_SUCCESS = 3;
        public static final int STATUS_DISCARD = 4;

        private final String storeFilePath;
        private final String url;
        private final Listener<Void> listener;
        private volatile int status;
        private DownloadRequest request;
        private long fileSize;
        private long downloadedSize;

        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            this.storeFilePath = storeFilePath;
            this.url = url;
            this.listener = listener;
            this.downloadedSize = tempFile().length();
        }

        public int getStatus() {
            return status;
        }

        /** Stops a waiting or running download; the loaded part is kept for resume(). */
        public boolean pause() {
            synchronized (FileDownloader.this) {
                if (status == STATUS_WAITING) {
                    status = STATUS_PAUSE;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                        }
                    });
                    return true;
                }
                if (status == STATUS_DOWNLOADING) {
                    status = STATUS_PAUSE;
                    request.cancel();
                    return true;
                }
                return false;
            }
        }

        public boolean resume() {
            synchronized (FileDownloader.this) {
                if (status != STATUS_PAUSE) {
                    return false;
                }
                enqueue();
                return true;
            }
        }

        /** Drops the download and its loaded part. */
        public boolean discard() {
            synchronized (FileDownloader.this) {
                if (request != null && status != STATUS_SUCCESS && status != STATUS_DISCARD) {
                    status = STATUS_DISCARD;
                    request.cancel();
                    return true;
                }
                if (status == STATUS_WAITING || status == STATUS_PAUSE) {
                    status = STATUS_DISCARD;
                    tasks.remove(this);
                    tempFile().delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                            listener.onFinish();
                        }
                    });
                    return true;
                }
                return false;
            }
        }

        /** Waiting is reported first, then the task may start. */
        private void enqueue() {
            status = STATUS_WAITING;
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgressChange(fileSize, downloadedSize);
                    schedule();
                }
            });
        }

        private File tempFile() {
            return new File(storeFilePath + ".tmp");
        }
    }

    private class DownloadRequest extends Request<Void> {
        private final DownloadController task;

        DownloadRequest(DownloadController task) {
            super(Method.GET, task.url, task.listener);
            this.task = task;
        }

        @Override
        protected Void parseResponse(byte[] data) {
            return null;
        }

        /** Continues the temp file with an HTTP Range request, then moves it to the store path. */
        @Override
        protected Void perform() throws NetroidError {
            File temp = task.tempFile();
            long existing = temp.exists() ? temp.length() : 0;
            HttpURLConnection connection = null;
            try {
                connection = openConnectionFrom(existing);
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    existing = 0;
                } else if (code == 416 && existing > 0) {
                    // The temp file already holds the whole file.
                    finishFile(temp, existing, existing);
                    return null;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new NetroidError("HTTP " + code + " for " + task.url);
                }
                long length = connection.getContentLength();
                long total = length < 0 ? 0 : existing + length;
                long downloaded = existing;
                long lastReport = 0;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp, existing > 0);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCanceled()) {
                            return null;
                        }
                        out.write(buffer, 0, n);
                        downloaded += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            report(total, downloaded);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (total > 0 && downloaded < total) {
                    throw new NetroidError("connection closed after " + downloaded + " of " + total + " bytes");
                }
                finishFile(temp, downloaded, downloaded);
                return null;
            } catch (IOException e) {
                throw new NetroidError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private HttpURLConnection openConnectionFrom(long offset) throws IOException {
            if (offset > 0) {
                addHeader("Range", "bytes=" + offset + "-");
            }
            return openConnection();
        }

        private void finishFile(File temp, long total, long downloaded) throws NetroidError {
            report(total, downloaded);
            File target = new File(task.storeFilePath);
            target.delete();
            if (!temp.renameTo(target)) {
                throw new NetroidError("cannot move " + temp + " to " + target);
            }
        }

        private void report(long total, long downloaded) {
            task.fileSize = total;
            task.downloadedSize = downloaded;
            deliverProgress(total, downloaded);
        }

        @Override
        protected void deliverSuccess(Void result) {
            synchronized (FileDownloader.this) {
                task.status = DownloadController.STATUS_SUCCESS;
                task.request = null;
                tasks.remove(task);
            }
            super.deliverSuccess(result);
            schedule();
        }

        /** A failed download stays resumable: it is paused, and its finish is reported. */
        @Override
        protected void deliverError(NetroidError error) {
            synchronized (FileDownloader.this) {
                task.status = DownloadController.STATUS_PAUSE;
                task.request = null;
            }
            super.deliverError(error);
            schedule();
        }

        /** Pause reports only the cancel; discard also drops the part and reports the finish. */
        @Override
        protected void deliverCancel() {
            synchronized (FileDownloader.this) {
                task.request = null;
            }
            if (task.status == DownloadController.STATUS_DISCARD) {
                synchronized (FileDownloader.this) {
                    tasks.remove(task);
                }
                task.tempFile().delete();
                super.deliverCancel();
            } else {
                task.listener.onCancel();
            }
            schedule();
        }
    }
}
