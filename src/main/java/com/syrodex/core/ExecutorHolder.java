/*
 * Process-wide holder of a one-thread executor kept behind a soft reference. getExecutor returns
 * the held executor, or builds and stores a new one if the reference was cleared.
 */
package com.syrodex.core;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

	private SoftReference<ExecutorService> executorRef;
	private static final ExecutorHolder instance = new ExecutorHolder();
	
	private ExecutorHolder() {
		executorRef = new SoftReference<ExecutorService>(createExecutor());
	}
	
	public static ExecutorHolder getInstance() {
		return instance;
	}
	
	public ExecutorService getExecutor() {
		ExecutorService executor = executorRef.get();
		if (executor == null) {
			executor = createExecutor();
			executorRef = new SoftReference<ExecutorService>(executor);
		}
		return executor;
	}
	
	private ExecutorService createExecutor() {
		// With one thread, submitted tasks run one after another.
		return Executors.newFixedThreadPool(1);
	}
}
