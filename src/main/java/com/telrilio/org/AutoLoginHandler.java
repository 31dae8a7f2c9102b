/*
 * Receives the server reply to the automatic login that MainUI posts at startup. A successful
 * reply goes on to MainUI.handleLoginResult, and a failure is only logged, so the user stays on
 * the main screen.
 */
package com.telrilio.org;

import com.telrilio.org.model.ResponseCallback;
import com.telrilio.org.util.Logger;

    /**
     * <p>
     *     自动登陆回调结果接受处理
     *</p>
     *
     */
    class AutoLoginHandler extends ResponseCallback {
        final MainUI activity;
        
        AutoLoginHandler(MainUI activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Exception ex, String strMsg) {
            Logger.debug(getClass().getSimpleName(),
                    "error->:" + strMsg);
        }

        @Override
        public void onSuccess(Object result) {
            this.onAutoLoginResponse((String)result);
        }

        public void onAutoLoginResponse(String result) {
            Logger.debug(getClass().getSimpleName(), "访问成功result->:" + result);
            // Only a reply that parses and has success set to false makes MainUI log out.
            activity.handleLoginResult(result);
        }
    }
