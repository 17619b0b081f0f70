/*
 * Runs a Runnable on an AsyncTask worker thread and, optionally, a second Runnable on the main
 * thread once the first returns.
 */
package com.baidu.sw.library.threadmanager;

import android.os.AsyncTask;

public class AsyncWorkTask {
    public static void post(Runnable runnable) {
        (new WorkTask(runnable, null)).execute();
    }

    public static void post(Runnable runnable, Runnable postRunnable) {
        (new WorkTask(runnable, postRunnable)).execute();
    }

    static class WorkTask extends AsyncTask<Void, Void, Void> {
        Runnable runnable;
        Runnable postRunnable;

        WorkTask(Runnable runnable,Runnable postRunnable) {
            this.runnable = runnable;
            this.postRunnable = postRunnable;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // If this throws, onPostExecute is not called, so postRunnable is skipped.
            runnable.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (postRunnable!=null)
                postRunnable.run();
        }
    }
}
