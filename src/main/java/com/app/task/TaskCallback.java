/*
 * Optional hook that ExecuteRunnable calls before a task's work starts.
 */
package com.app.task;

public interface TaskCallback {

	/**
	 * 任务在执行器上开始运行时调用
	 */
	void onExecute();
}
