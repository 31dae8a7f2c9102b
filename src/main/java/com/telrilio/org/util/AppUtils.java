/*
 * Holds the application context set by init and a handler bound to the main looper at class load,
 * so posted work always runs on the main thread.
 */
package com.telrilio.org.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * <p>
 *     应用上下文与主线程处理器
 *</p>
 *
 */
public final class AppUtils {

    private static Context sContext;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getString(int resId) {
        // Throws NullPointerException if init has not run yet.
        return sContext.getString(resId);
    }

    public static Handler getHandler() {
        return sHandler;
    }
}
