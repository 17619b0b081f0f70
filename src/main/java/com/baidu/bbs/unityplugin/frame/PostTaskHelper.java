/*
 * Posts runnables to the UI thread of an Activity, which initialize must register before any UI
 * post.
 */
package com.baidu.bbs.unityplugin.frame;

import android.app.Activity;

public final class PostTaskHelper {

	public enum ID {
		UI,
	};

	public static void initialize(Activity mainActivity) {
		sActivity = mainActivity;
	}

	public static void postTask(ID thread_id, Runnable task) {
		// Calling before initialize fails with an explicit exception instead of a null
		// dereference.
		if (thread_id == ID.UI && sActivity == null) {
			throw new RuntimeException("You need set Activity,before use"
					+ " PostTaskHelper::postTask(ID.UI, runnable)");
		}

		switch (thread_id) {
			case UI:
				sActivity.runOnUiThread(task);
				break;

			// Any ID other than UI is rejected.
			default:
				throw new RuntimeException("[xbase]Unsupported post thread ID");
		}
	}

	private PostTaskHelper() {
	}

	private static Activity sActivity = null;
}
