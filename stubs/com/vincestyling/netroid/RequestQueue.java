// Stand-in for the Netroid HTTP library (not served): runs requests on a pool of worker threads and delivers their results on the main looper.
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import com.vincestyling.netroid.cache.DiskCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final DiskCache cache;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> current = Collections.synchronizedSet(new HashSet<Request<?>>());

    /** cache may be null: then nothing is cached. */
    public RequestQueue(int threadPoolSize, DiskCache cache) {
        // The worker pool is created here, so each request starts as soon as it is added and the
        // queue has no start() method; Netroid's own RequestQueue dispatches nothing until start()
        // is called.
        this.executor = Executors.newFixedThreadPool(threadPoolSize);
        this.cache = cache;
    }

    public <T> Request<T> add(final Request<T> request) {
        request.setCache(cache);
        current.add(request);
        main.post(new Runnable() {
            @Override
            public void run() {
                request.deliverPreExecute();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
        return request;
    }

    private <T> void execute(final Request<T> request) {
        T result = null;
        NetroidError error = null;
        if (!request.isCanceled()) {
            try {
                result = request.perform();
            } catch (NetroidError e) {
                error = e;
            } catch (RuntimeException e) {
                error = new NetroidError(e);
            }
        }
        final T finalResult = result;
        final NetroidError finalError = error;
        main.post(new Runnable() {
            @Override
            public void run() {
                current.remove(request);
                if (request.isCanceled()) {
                    request.deliverCancel();
                } else if (finalError != null) {
                    request.deliverError(finalError);
                } else {
                    request.deliverSuccess(finalResult);
                }
            }
        });
    }

    /** Cancels every running or waiting request whose tag equals the given one. */
    public void cancelAll(Object tag) {
        List<Request<?>> requests;
        synchronized (current) {
            requests = new ArrayList<>(current);
        }
        for (Request<?> request : requests) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    /** Cancels everything and ends the worker threads. */
    public void stop() {
        synchronized (current) {
            for (Request<?> request : current) {
                request.cancel();
            }
        }
        executor.shutdownNow();
    }
}
