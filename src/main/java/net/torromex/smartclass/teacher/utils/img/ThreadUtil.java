/*
 * Runs submitted tasks on a single lazily created cached thread pool shared by every caller.
 */
package net.torromex.smartclass.teacher.utils.img;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static ExecutorService threadExecutorService;

	/**
	 * synchronized makes the null check and creation atomic, so concurrent first calls still
	 * create only one pool.
	 */
	public static synchronized void executeThread(Runnable command) {
		if (null == threadExecutorService) {
			threadExecutorService = Executors.newCachedThreadPool();
		}
		threadExecutorService.execute(command);
	}
}
