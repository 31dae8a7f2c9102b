/*
 * Holds a reference to the WebViewActivity it was built for; no methods are declared here.
 */
package com.telrilio.org.wv;

import com.telrilio.org.WebViewActivity;

/**
 * <p>
 *     网页调用的 JS 接口对象（以 "bindJs" 注册到网页）
 *</p>
 *
 */
public class WeixinPayJSInterface {

    final WebViewActivity activity;

    public WeixinPayJSInterface(WebViewActivity activity) {
        this.activity = activity;
    }
}
