/*
 * Writes error logs under one fixed tag; a null message logs as "null".
 */
package com.app.lib.util;

import android.util.Log;

public final class LogUtils {

	private static final String TAG = "app";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
