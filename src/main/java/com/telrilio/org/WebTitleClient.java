/*
 * Copies each received page title into WebViewActivity's title bar. The title-bar button is shown
 * only while the trimmed title equals "支付成功", and hidden for any other title. A click on that
 * button finishes the activity.
 */
package com.telrilio.org;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

    /**
     * <p>
     * 获取网页标题任务
     * </p>
     * 
     */
    class WebTitleClient extends WebChromeClient {
        final WebViewActivity activity;

        WebTitleClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            activity.titleText.setText(title);
            if ("支付成功".equals(activity.titleText.getText().toString()
                    .trim())) {
                activity.shareButton.setVisibility(View.VISIBLE);
            } else {
                activity.shareButton.setVisibility(View.GONE);
            }
            super.onReceivedTitle(view, title);
        }

    }
