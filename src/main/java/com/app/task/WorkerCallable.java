/*
 * Callable base holding the parameters that WorkerImpl's call passes on.
 */
package com.app.task;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable {

	Object[] mParams;// 任务参数
}
