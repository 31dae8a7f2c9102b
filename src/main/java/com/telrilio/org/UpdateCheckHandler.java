/*
 * Handles the version-check reply that MainUI requests at startup. It parses the JSON and compares
 * its version with the installed version name. On any difference it shows an update dialog whose
 * positive button downloads the APK through MainUI. A failed request is ignored without any
 * message.
 */
package com.telrilio.org;

import android.text.TextUtils;

import com.telrilio.org.model.ResponseCallback;
import com.telrilio.org.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

    /**
     * <p>
     *     检测版本更新回调结果接受处理
     *</p>
     *
     */
    class UpdateCheckHandler extends ResponseCallback {

        final MainUI activity;

        UpdateCheckHandler(MainUI activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Exception ex, String strMsg) {
        }

        @Override
        public void onSuccess(Object result) {
            handleVersionInfo((String)result);
        }
        
        public void handleVersionInfo(String result) {
            // All five fields are read with getString, so a reply missing any one of them throws
            // JSONException and no dialog appears.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String version = obj.getString("version");
                    String remarks = obj.getString("description");
                    final String url = obj.getString("apkurl");
                    final String name = obj.getString("appname");
                    String state = obj.getString("state");
                    String verName = ToastUtils
                            .getVersionName(activity.getApplicationContext());
                    
                    // This is plain string equality, not ordering. For example, an installed "1.2"
                    // against a server "1.1" still counts as different and prompts.
                    if (!verName.equals(version)) {
                        // State "0" passes null as the negative button, so that dialog has no
                        // ignore button; any other state adds "忽略".
                        if ("0".equals(state)) {
                            ToastUtils.showDialog(activity, "提示", remarks, "立即更新", null,
                                    new ForcedUpdateListener(this, url, name));
                        } else {
                            ToastUtils.showDialog(activity, "提示", remarks, "立即更新", "忽略",
                                    new OptionalUpdateListener(this, url, name));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }
