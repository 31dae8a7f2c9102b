/*
 * Main screen after login. It shows the stored account's organisation and user name, and offers a
 * grid whose only cell opens the scanner. On creation it posts the stored credentials again as an
 * automatic login, and the reply comes back through AutoLoginHandler into handleLoginResult. It
 * also asks the server for the latest version, which UpdateCheckHandler may turn into a prompt
 * that calls downloadApk. The exit button asks for confirmation before logout.
 */
package com.telrilio.org;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lib.ViewInjector;
import com.app.lib.resource.annotation.ViewId;
import com.telrilio.org.base.BaseActivity;
import com.telrilio.org.model.LoginInfo;
import com.telrilio.org.util.AppUtils;
import com.telrilio.org.util.HttpHelper;
import com.telrilio.org.util.Logger;
import com.telrilio.org.util.PreferenceUtil;
import com.telrilio.org.util.ToastUtils;
import com.telrilio.scan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     主界面
 *</p>
 *
 */
public class MainUI extends BaseActivity implements View.OnClickListener {
    
    private LoginInfo userInfo;
    
    /**
     * gridLabels and gridIcons are parallel arrays read by position, so an entry added to one
     * needs a matching entry at the same index in the other.
     */
    String[] gridLabels = {"二维码"};
    
    int[] gridIcons = {R.drawable.scan_capture};
    
    @ViewId(id = R.id.tv_main_org)
    private TextView orgText;
    
    @ViewId(id = R.id.tv_main_user)
    private TextView userText;
    
    @ViewId(id = R.id.gv_main)
    private GridView gridView;
    
    @ViewId(id = R.id.iv_main_exit)
    private ImageView exitButton;

    /**
     * <p>
     *     网络文件下载
     *</p>
     * 
     * @param url 下载地址
     * @param name 应用名称
     */
    void downloadApk(String url, String name) {
        // The download result is handled by ApkDownloadHandler, which is given this activity.
        HttpHelper.download(url, name, new ApkDownloadHandler(this));
    }

    /**
     * <p>
     *     请求异步登陆
     *</p>
     * 
     * @param orgId 机构id
     * @param userName 用户名
     * @param password 密码
     * @param type 登陆类型
     */
    private void postLogin(String orgId, String userName, String password, String type) {
        Logger.debug(getClass().getSimpleName(), "orgId=" + orgId + "&userName=" + userName);

        // Parameter keys come from string resources, except "type", which the caller supplies;
        // autoLogin sends "1".
        Map<String, String> params = new HashMap<String, String>();
                
        params.put(AppUtils.getString(R.string.username), userName);
        params.put(AppUtils.getString(R.string.password), password);
        params.put(AppUtils.getString(R.string.orgNum), orgId);
        params.put("type", type);
        
        HttpHelper.postWithParams(ToastUtils.buildUrl(AppUtils.getString(R.string.SERVER_URL),
                AppUtils.getString(R.string.LOGIN_URL)), params,
                new AutoLoginHandler(this));
    }

    /**
     * <p>
     *     处理登陆结果
     *</p>
     * 
     * @param result 服务器返回的登陆结果
     */
    final void handleLoginResult(String result) {
        // An empty reply, invalid JSON or a missing success field leaves the user logged in. The
        // last two end in the catch below, because getBoolean throws JSONException.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj  = new JSONObject(result);
                if(!obj.getBoolean("success")){
                    logout();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * <p>
     *     检查当前版本
     *</p>
     *
     */
    private void checkVersion() {
        HttpHelper.post(ToastUtils.buildUrl(AppUtils.getString(R.string.BASE_MEMBER_URL), AppUtils.getString(R.string.UPDATE_URL)), new UpdateCheckHandler(this));
    }
    
    /**
     * <p>
     *     初始化视图
     *</p>
     *
     */
    private void initViews() {
        userInfo = mAccountDao.getAccount();
        
        // ViewInjector.inject fills the @ViewId fields, so it must run before orgText, userText,
        // gridView and exitButton are used below.
        ViewInjector.inject(this);

        orgText.setText(userInfo.getOrgId());
        userText.setText(userInfo.getUsername());
        
        gridView.setAdapter(new GridAdapter(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this));
    
        exitButton.setOnClickListener(this);
    }
    
    /**
     * <p>
     *     自动登陆
     *</p>
     *
     */
    private void autoLogin() {
        // Does nothing when no account is stored; otherwise the stored password is sent again.
        if (userInfo != null) {
            postLogin(userInfo.getOrgId(), userInfo.getUsername(),
                    userInfo.getPassword(), "1");
        }
    }
    
    /**
     * <p>
     *     注销退出
     *</p>
     *
     */
    final void logout() {
        // The KEY_OPEN_CAPTURE_SCAN flag is reset to false before LoginActivity starts. finish
        // then removes this screen, so back does not return to it.
        PreferenceUtil.putBoolean(getApplicationContext(), LoginActivity.KEY_OPEN_CAPTURE_SCAN, false);
        ToastUtils.startActivity(this, LoginActivity.class);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_exit:
                // The negative button has no listener, so it only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("是否要退出登录?");
                builder.setPositiveButton("确定", new LogoutConfirmListener(this));
                builder.setNegativeButton("取消", null);
                builder.show();
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // initViews has to run first, because it loads the userInfo that autoLogin reads.
        initViews();
        autoLogin();
        checkVersion();
    }

}
