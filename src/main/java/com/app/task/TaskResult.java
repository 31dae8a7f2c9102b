/*
 * Pairs a task with its result or progress values for InternalHandler.
 */
package com.app.task;

class TaskResult {

	final BackgroundTask mTask;
	final Object mData;

	TaskResult(BackgroundTask task, Object data) {
		mTask = task;
		mData = data;
	}
}
