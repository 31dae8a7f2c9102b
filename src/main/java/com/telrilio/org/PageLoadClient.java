/*
 * Tracks page loading in WebViewActivity. When a page starts, it records the URL, shows the
 * progress dialog and arms the load timeout. It hides the dialog when the page finishes, switches
 * to the empty view on an error, and records each clicked link. It removes bindJs once navigation
 * leaves the app's servers.
 */
package com.telrilio.org;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrilio.org.util.AppUtils;
import com.telrilio.org.util.Logger;

    /**
     * <p>
     *     网页加载事件处理
     *</p>
     * 
     */
    class PageLoadClient extends WebViewClient {
        final WebViewActivity activity;

        PageLoadClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            activity.dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.currentUrl = url;
            Logger.debug(
                    getClass().getSimpleName(),
                    "开始访问网页了" + url);
            // Both checks show their own error views when they return true, so this early return
            // skips the timeout and the dialog. Because of short-circuiting, checkUrl is not
            // called when the network is down.
            if (activity.checkNetwork() || activity.checkUrl(url)) {
                return;
            }
            // 延迟加载超时
            AppUtils.getHandler().postDelayed(activity.timeoutTask, activity.timeoutMillis);
            activity.showProgress();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            activity.showError();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            activity.clickedUrl = url;
            Logger.debug(getClass().getSimpleName(),
                    "----------------shouldOverrideUrlLoading-------------------"
                            + url);
            // 离开本应用服务器后网页不再能使用 bindJs 接口
            if (!activity.isAppUrl(url)) {
                view.removeJavascriptInterface("bindJs");
            }
            // Returning false lets the WebView load the link itself.
            return false;
        }

    }
