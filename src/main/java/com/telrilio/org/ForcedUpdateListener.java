/*
 * Dialog callback that UpdateCheckHandler attaches to the update prompt when the server reports
 * state "0". That dialog has no ignore button, and pressing its positive button starts the APK
 * download through the owner's MainUI.
 */
package com.telrilio.org;

import android.content.DialogInterface;

import com.telrilio.org.model.DialogCallback;

    /**
     * <p>
     *     点击立即更新后下载新版本文件
     *</p>
     *
     */
    class ForcedUpdateListener extends DialogCallback {
        final UpdateCheckHandler owner;
        final String apkUrl;
        final String appName;
        
        ForcedUpdateListener(UpdateCheckHandler owner, String apkUrl, String appName) {
            this.owner = owner;
            this.apkUrl = apkUrl;
            this.appName = appName;
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            owner.activity.downloadApk(this.apkUrl, this.appName);
        }
    }
