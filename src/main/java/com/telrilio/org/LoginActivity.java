/*
 * Collects organisation id, user name and password and posts them to the login endpoint. On
 * success it stores the account, sets a preference and moves to MainUI. The click handler copies
 * the trimmed field values into members before sending, and the success path reads those members
 * when saving, so the saved account reflects the fields at click time. Once the preference is set,
 * initView skips the form on later launches.
 */
package com.telrilio.org;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.ViewInjector;
import com.app.lib.resource.annotation.ViewId;
import com.telrilio.org.model.LoginInfo;
import com.telrilio.org.util.AppUtils;
import com.telrilio.org.util.HttpHelper;
import com.telrilio.org.util.Logger;
import com.telrilio.org.util.PreferenceUtil;
import com.telrilio.org.util.ToastUtils;
import com.telrilio.org.base.BaseActivity;
import com.telrilio.scan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key: when its value is true, initView goes straight to MainUI. It is written on
     * every successful login.
     */
    public static String KEY_OPEN_CAPTURE_SCAN = "IsOpenCaptureScan";

    @ViewId(id = R.id.et_login_org_id)
    private EditText mOrgIdEdit;

    @ViewId(id = R.id.et_login_username)
    private EditText mUsernameEdit;

    @ViewId(id = R.id.et_login_password)
    private EditText mPasswordEdit;

    @ViewId(id = R.id.btn_login)
    private Button mLoginButton;

    @ViewId(id = R.id.btn_reset)
    private Button mResetButton;

    @ViewId(id = R.id.tv_msg_prompt)
    private TextView mMsgPrompt;

    private String mOrgId;
    private String mUsername;
    private String mPassword;

    /**
     * 登录
     */
    private void login(String orgId, String username, String password, String type) {
        Logger.debug(getClass().getSimpleName(), "orgId=" + orgId + "&userName=" + username);
        // Fields are checked in order, and only the first empty one is reported. Nothing is sent
        // unless all three are non-empty; TextUtils.isEmpty treats null and "" alike.
        if(TextUtils.isEmpty(orgId)) {
            ToastUtils.showToast(getApplicationContext(), "机构编号不能为空");
        } else if(TextUtils.isEmpty(username)) {
            ToastUtils.showToast(getApplicationContext(), "用户名不能为空");
        } else if(TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getApplicationContext(), "密码不能为空");
        } else {
            // Parameter names come from string resources. The login button always passes type "0".
            Map params = new HashMap();
            params.put(AppUtils.getString(R.string.username), username);
            params.put(AppUtils.getString(R.string.password), password);
            params.put(AppUtils.getString(R.string.orgNum), orgId);
            params.put("type", type);
            // The URL joins the server and login-path resources, and the reply goes to a handler
            // built around this activity.
            HttpHelper.postWithParams(ToastUtils.buildUrl(AppUtils.getString(R.string.SERVER_URL), AppUtils.getString(R.string.LOGIN_URL)), params, new LoginResponseHandler(this));
        }
    }

    final void onLoginResponse(String result) {
        try {
            // An empty or null reply is reported as a network failure. So is a reply that is not
            // JSON or lacks a "success" or "password" field, because getBoolean and getString
            // throw JSONException in those cases.
            if(!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                if(object.getBoolean("success")) {
                    //获取password
                    String password = object.getString("password");
                    LoginInfo loginInfo = mAccountDao.getAccount();
                    LoginInfo l = new LoginInfo();
                    l.setOrgId(mOrgId);
                    l.setPassword(password);
                    l.setUsername(mUsername);

                    // Only one stored account is kept: it is added when none exists and
                    // overwritten otherwise.
                    if(loginInfo == null) {
                        mAccountDao.addAccount(l);
                    } else {
                        mAccountDao.updateAccount(l);
                    }
                    ToastUtils.startActivity(this, MainUI.class);
                    // Setting the flag means the next launch of this screen forwards to MainUI
                    // without showing the form.
                    PreferenceUtil.putBoolean(getApplicationContext(), KEY_OPEN_CAPTURE_SCAN, true);
                    finish();
                } else {
                    // When "success" is false, the hidden prompt is shown and shaken, and the
                    // fields keep what was typed.
                    mMsgPrompt.setVisibility(View.VISIBLE);
                    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                    mMsgPrompt.startAnimation(shake);
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), "请求网络失败");
            }
        } catch(JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(getApplicationContext(), "请求网络失败");
        }
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // If the flag is set, this screen only forwards and finishes. Otherwise the stored org id
        // and user name are filled in, and the password field is left empty.
        boolean isOpenCaptureScan = PreferenceUtil.getBoolean(getApplicationContext(), KEY_OPEN_CAPTURE_SCAN, false);
        System.out.println("b=" + isOpenCaptureScan);
        if(isOpenCaptureScan) {
            ToastUtils.startActivity(this, MainUI.class);
            finish();
        } else {
            LoginInfo account = mAccountDao.getAccount();
            if(account != null) {
                mOrgIdEdit.setText(account.getOrgId());
                mUsernameEdit.setText(account.getUsername());
            }
        }
    }

    /**
     * 根据每个view的id不同 进行不同的事件操作
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_login:
                // Values are trimmed here, so input of only spaces counts as empty in login.
                mOrgId = mOrgIdEdit.getText().toString().trim();
                mUsername = mUsernameEdit.getText().toString().trim();
                mPassword = mPasswordEdit.getText().toString().trim();

                login(mOrgId, mUsername, mPassword, "0");
                break;
            case R.id.btn_reset:
                // Reset clears the three fields and hides the failure prompt.
                mMsgPrompt.setVisibility(View.GONE);
                mOrgIdEdit.setText("");
                mUsernameEdit.setText("");
                mPasswordEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The annotated view fields are only assigned by the injector, so it must run after
        // setContentView and before the listeners and initView use them.
        ViewInjector.inject(this);

        mLoginButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);

        initView();
    }
}
