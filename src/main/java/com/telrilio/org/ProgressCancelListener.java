/*
 * Runs when the user cancels WebViewActivity's progress dialog, for example with the back key. It
 * dismisses the dialog and stops the current load, and leaves the views as they are.
 */
package com.telrilio.org;

import android.content.DialogInterface;

/**
 * <p>
 *     等待框取消事件处理
 *</p>
 *
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener{
    
    final WebViewActivity activity;

    ProgressCancelListener(WebViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissProgress();
        activity.webView.stopLoading();
    }
    
}
