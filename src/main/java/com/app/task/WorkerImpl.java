/*
 * Runs the task's doInBackground with the stored parameters when called.
 */
package com.app.task;

class WorkerImpl extends WorkerCallable {

	private final BackgroundTask mTask;

	WorkerImpl(BackgroundTask task) {
		mTask = task;
	}

	@Override
	public Object call() {
		return mTask.doInBackground(mParams);
	}
}
