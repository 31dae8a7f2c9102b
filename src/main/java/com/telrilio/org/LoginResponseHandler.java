/*
 * Receives the login reply for LoginActivity. A failed request is logged and shown as a
 * network-failure toast, and a successful reply is passed on to LoginActivity.onLoginResponse.
 */
package com.telrilio.org;

import com.telrilio.org.model.ResponseCallback;
import com.telrilio.org.util.Logger;
import com.telrilio.org.util.ToastUtils;

    /**
     * <p>
     *     登陆请求结果回调结果接受处理
     *</p>
     *
     */
    class LoginResponseHandler extends ResponseCallback {
        final LoginActivity activity;

        LoginResponseHandler(LoginActivity activity) {
            this.activity = activity;
        }
        
        @Override
        public void onFailure(Exception ex, String strMsg) {
            Logger.debug(getClass().getSimpleName(),
                    "error->:" + strMsg);
            ToastUtils.showToast(activity, "请求网络失败");
        }

        @Override
        public void onSuccess(Object result) {
            // The reply must arrive as a String; any other type throws ClassCastException at this
            // cast.
            this.onLoginResponse((String)result);
        }

        public void onLoginResponse(String result) {
            Logger.debug(getClass().getSimpleName(), "访问成功result->:" + result);
            activity.onLoginResponse(result);
        }
    }
