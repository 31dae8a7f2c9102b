/*
 * Runs doInBackground off the calling thread and reports back through one shared handler, as a
 * one-shot asynchronous task. executeOnExecutor stores the params in the worker, which TaskFuture
 * wraps, and hands the future and the callback to the executor. When the future completes, its
 * result is posted to the handler as message 1, and progress goes as message 2. finish then routes
 * a result to onCancelled or onPostExecute, depending on the cancelled flag.
 */
package com.app.task;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {

	/**
	 * Static, so every task instance posts its messages to the same handler.
	 */
	private static final InternalHandler sHandler;

	public static final Executor sExecutor = new SerialExecutor();

	private final FutureTask mFuture;// 非ui对象，工作对象（表示一个可取消的异步操作）
	private final WorkerCallable mWorker;// 异步操作过程的实现对象

	static {
		sHandler = new InternalHandler();
	}

	/**
	 * Volatile, so a second executeOnExecutor call on another thread sees the flag and throws.
	 */
	private volatile boolean mExecuted;//任务是否已执行
	private final AtomicBoolean mCancelled;//原子操作的boolean对象

	public BackgroundTask() {
		this.mExecuted = false;
		this.mCancelled = new AtomicBoolean();
		this.mTaskInvoked = new AtomicBoolean();
		this.mWorker = new WorkerImpl(this);
		this.mFuture = new TaskFuture(this, this.mWorker);
	}


	/**
	 * 任务未被调用过时发送结果
	 *
	 * @param v 任务结果
	 */
	void postResultIfNotInvoked(Object v) {
		if(!this.mTaskInvoked.get()) {
			this.sendResult(v);
		}
	}

	/**
	 * Read by postResultIfNotInvoked: while it is false, a completed future's result is sent to
	 * the handler.
	 */
	final AtomicBoolean mTaskInvoked;

	private Object sendResult(Object v) {
		sHandler.obtainMessage(1, new TaskResult(this, v)).sendToTarget();
		return v;
	}

	final void finish(Object v) {
		if(this.isCancelled()) {
			onCancelled(v);
		} else {
			onPostExecute(v);
		}
	}

	/**
	 * 在指定的执行器上执行任务
	 *
	 * @param executor 执行器
	 * @param params 任务参数
	 * @return 当前任务
	 */
	public final BackgroundTask executeOnExecutor(Executor executor, Object... params) {
		// 如果过 已执行则不能再执行
		if(this.mExecuted) {
			throw new IllegalStateException("Cannot execute task: the task is already executed.");
		} else {
			//设置变量 标识
			this.mExecuted = true;
			//执行前回调
			this.onPreExecute();

			this.mWorker.mParams = params;
			executor.execute(new ExecuteRunnable(mCallback, mFuture));
			return this;
		}
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground(Object... params);

	protected void onCancelled(Object obj) {
	}

	public final boolean isCancelled() {
		return this.mCancelled.get();
	}

	protected void onFinished() {
	}

	/**
	 * Once the task is cancelled, progress is dropped; otherwise the values reach the handler as
	 * message 2.
	 */
	protected final void publishProgress(Object... values) {
		if(!this.isCancelled()) {
			sHandler.obtainMessage(2, new TaskResult(this, values)).sendToTarget();
		}
	}


	private TaskCallback mCallback;
	public void setCallback(TaskCallback callback) {
		mCallback = callback;
	}

	/**
	 * The default completion path calls onFinished, so a subclass that overrides this must call
	 * super to keep that hook. Cancelled tasks go to onCancelled, which does not call onFinished
	 * by default.
	 */
	protected void onPostExecute(Object obj) {
		onFinished();
	}

	protected void onProgressUpdate(Object... values) {
	}

}
