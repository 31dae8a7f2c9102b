/*
 * Runs task results and progress on the main thread; msg.obj must be a TaskResult, and unknown
 * what codes are ignored.
 */
package com.app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程上的处理器：1 为任务结果，2 为任务进度
 */
class InternalHandler extends Handler {

	InternalHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		TaskResult result = (TaskResult) msg.obj;
		switch(msg.what) {
			case 1:
				result.mTask.finish(result.mData);
				break;
			case 2:
				result.mTask.onProgressUpdate((Object[]) result.mData);
				break;
			default:
				break;
		}
	}
}
