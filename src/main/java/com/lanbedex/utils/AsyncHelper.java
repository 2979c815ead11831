package com.lanbedex.utils;

public class AsyncHelper {
	/**
	 * Runs the task on a new thread named after the tag.
	 */
	public static void runInBackground(String tag, Runnable task) {
		new Thread(task, tag + " Thread").start();
	}
}
