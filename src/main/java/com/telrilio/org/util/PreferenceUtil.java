/*
 * Reads and writes boolean flags in the app's private shared-preferences file named config.
 */
package com.telrilio.org.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
