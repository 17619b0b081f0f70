package com.baidu.vrbrowser.utils.threadmanager;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * each thread pool should contain one or only a few threads. Their roles are strictly defined. Prevent thread pool from proliferating
 */
public class ThreadPoolService {
	/**
	 * The pool a job runs on: file reads or file writes.
	 */
	public enum ThreadType {
		kFileRead,
		kFileWrite
	}

	// for FixedThreadPool, the size of the pool size, core size and max size is all fixed
	private static final int THREAD_COUNT_IN_FILE_READ_POOL = 1;
	/**
	 * Holds one thread, so reads run one at a time in submission order.
	 */
	public final static ExecutorService fileReadThreadPool = Executors.newFixedThreadPool(THREAD_COUNT_IN_FILE_READ_POOL);
	public final static ExecutorService fileReadExecutor = fileReadThreadPool;

	//the single thread is used for writing files in background
	private static final int THREAD_COUNT_IN_FILE_WRITE_POOL = 1;
	/**
	 * Holds one thread, so background writes never overlap and keep their order.
	 */
	public final static ExecutorService fileWriteThreadPool = Executors.newFixedThreadPool(THREAD_COUNT_IN_FILE_WRITE_POOL);

	//a few threads for other background work
	private static final int THREAD_COUNT_IN_COMMON_POOL = 2;
	public final static ExecutorService commonExecutor = Executors.newFixedThreadPool(THREAD_COUNT_IN_COMMON_POOL);

	private static ExecutorService getPool(ThreadType type) {
		return type == ThreadType.kFileRead ? fileReadThreadPool : fileWriteThreadPool;
	}

	/**
	 * Runs the job on the pool of its type.
	 */
	public static void execute(ThreadType type, Runnable runnable) {
		getPool(type).execute(runnable);
	}

	/**
	 * Runs the job as an AsyncTask on the pool of its type.
	 */
	public static void post(ThreadType type, Runnable runnable) {
		new WorkTask(runnable, null).executeOnExecutor(getPool(type));
	}
	
	/**
	 * Uses AsyncTask on the write pool with no follow-up Runnable.
	 */
	public static void postToFileWriteInBackground(Runnable runnable){
		WorkTask newWorkTask = new WorkTask(runnable, null);
		newWorkTask.executeOnExecutor(fileWriteThreadPool);
	}
	
	public static class WorkTask extends AsyncTask<Void, Void, Void>{
		Runnable runnable;
		Runnable postRunnable;
		
		public WorkTask(Runnable runnable, Runnable postRunnable){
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
