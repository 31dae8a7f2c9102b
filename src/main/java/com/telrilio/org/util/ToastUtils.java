/*
 * Groups small stateless helpers for toasts, dialogs, activity starts, URL building and device
 * queries; each takes its context or activity as a parameter.
 */
package com.telrilio.org.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telrilio.org.model.DialogCallback;

public final class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 拼接服务器地址与接口路径，中间只留一个 "/"
     */
    public static String buildUrl(String baseUrl, String path) {
        // Only one trailing slash is removed: base "a" or "a/" with path "b" or "/b" gives "a/b",
        // but "a//" with "/b" gives "a//b".
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return path.startsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    public static void startActivity(Activity activity, Class cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name is returned when the package lookup fails.
            return "";
        }
    }

    /**
     * 显示对话框，negative 为 null 时只有确定按钮
     */
    public static void showDialog(Activity activity, String title, String message, String positive,
            String negative, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, callback);
        if (negative != null) {
            // A null listener means the negative button only dismisses the dialog.
            builder.setNegativeButton(negative, null);
        }
        builder.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
