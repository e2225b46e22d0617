package com.syrodex.core;

import android.os.AsyncTask;

/**
 * Runs the SDK's tasks on the shared thread pool. The parameters are handed on as given.
 */
public class TaskRunner {

	@SuppressWarnings("unchecked")
	public static void execute(AsyncTask task, Object... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
