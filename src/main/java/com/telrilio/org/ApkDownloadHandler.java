/*
 * Handles an installer download result: failure logs the message and shows a toast, while success
 * opens the result with the system package installer.
 */
package com.telrilio.org;

import android.content.Intent;
import android.net.Uri;

import com.telrilio.org.model.ResponseCallback;
import com.telrilio.org.util.Logger;
import com.telrilio.org.util.ToastUtils;

import java.io.File;

    /**
     * <p>
     *     新版本下载完成后交给系统安装
     *</p>
     *
     */
    class ApkDownloadHandler extends ResponseCallback {
        final MainUI activity;

        ApkDownloadHandler(MainUI activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Exception ex, String strMsg) {
            Logger.debug(getClass().getSimpleName(), "error->:" + strMsg);
            ToastUtils.showToast(activity, "下载失败");
        }

        @Override
        public void onSuccess(Object result) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Relies on the success value being a File; any other type throws ClassCastException
            // here.
            intent.setDataAndType(Uri.fromFile((File) result), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
