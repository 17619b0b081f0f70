package com.baidu.vrbrowser2d.utils.threadmanager;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * each thread pool should contain one or only a few threads. Their roles are strictly defined. Prevent thread pool from proliferating
 */
public class ThreadPoolService {
	// for FixedThreadPool, the size of the pool size, core size and max size is all fixed
	private static final int THREAD_COUNT_IN_FILE_READ_POOL = 1;
	/**
	 * Holds one thread, so reads run one at a time in submission order.
	 */
	public final static ExecutorService fileReadThreadPool = Executors.newFixedThreadPool(THREAD_COUNT_IN_FILE_READ_POOL);

	//the single thread is used for writing files in background
	private static final int THREAD_COUNT_IN_FILE_WRITE_POOL = 1;
	/**
	 * Holds one thread, so background writes never overlap and keep their order.
	 */
	public final static ExecutorService fileWriteThreadPool = Executors.newFixedThreadPool(THREAD_COUNT_IN_FILE_WRITE_POOL);
	
	/**
	 * Uses AsyncTask on the write pool with no follow-up Runnable.
	 */
	public static void postToFileWriteInBackground(Runnable runnable){
		WorkTask newWorkTask = new WorkTask(runnable, null);
		newWorkTask.executeOnExecutor(fileWriteThreadPool);
	}
	
	static class WorkTask extends AsyncTask<Void, Void, Void>{
		Runnable runnable;
		Runnable postRunnable;
		
		WorkTask(Runnable runnable, Runnable postRunnable){
			this.runnable = runnable;
			this.postRunnable = postRunnable;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			runnable.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread after doInBackground returns.
			if (null != this.postRunnable) {
				postRunnable.run();
			}
		}
	}
}
