package com.app.task;

import com.app.lib.util.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Wraps a task's callable so that, when it completes, its outcome is handed back to the owning
 * BackgroundTask for delivery.
 */
class TaskFuture extends FutureTask {

	final BackgroundTask mOwner;

	TaskFuture(BackgroundTask owner, Callable callable) {
		super(callable);
		mOwner = owner;
	}

	@Override
	protected void done() {
		// done runs after completion, so get returns at once. A failure in doInBackground is
		// rethrown unchecked with its cause, and cancellation delivers null instead.
		try {
			this.mOwner.postResultIfNotInvoked(this.get());
		} catch (InterruptedException e) {
			LogUtils.e(e.getMessage());
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			mOwner.postResultIfNotInvoked(null);
		}
	}

}
