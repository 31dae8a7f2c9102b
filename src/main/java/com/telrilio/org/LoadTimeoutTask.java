/*
 * Runs after the delay that PageLoadClient posts when a page starts. If the WebView's progress is
 * still below 100, the load is stopped and the empty view is shown.
 */
package com.telrilio.org;

import com.telrilio.org.util.AppUtils;

/**
 * <p>
 *     延迟加载超时事件处理
 *</p>
 *
 */
class LoadTimeoutTask implements Runnable {
    
    final WebViewActivity activity;

    LoadTimeoutTask(WebViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.webView.getProgress() < 100) {
            activity.showError();
            AppUtils.getHandler().removeCallbacks(activity.timeoutTask);
        }
    }
}
