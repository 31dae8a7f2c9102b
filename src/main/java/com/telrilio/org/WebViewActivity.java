/*
 * Shows one web page, taken from the "url" intent extra, in a WebView with JavaScript enabled and
 * caching off. PageLoadClient and WebTitleClient write into the package-private fields and call
 * showProgress, dismissProgress, showError and checkUrl. LoadTimeoutTask and
 * ProgressCancelListener work on the same dialog and WebView. The WebView, the empty layout and
 * the network-error layout share the screen: each error path makes one of them visible and hides
 * the other two, and a successful retry restores the WebView.
 */
package com.telrilio.org;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilio.org.base.BaseActivity;
import com.telrilio.org.util.AppUtils;
import com.telrilio.org.util.Logger;
import com.telrilio.org.util.ToastUtils;
import com.telrilio.org.wv.WeixinPayJSInterface;
import com.telrilio.scan.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private String url;
    private FrameLayout errorLayout;
    private RelativeLayout emptyLayout;
    private TextView errorText;
    private ImageButton backButton;
    /**
     * Package-private so that WebTitleClient can change them.
     */
    ImageView shareButton;
    TextView titleText;
    // 加载最大超时时间
    long timeoutMillis = 60000;

    /**
     * Created in initViews; dismissProgress and showProgress dereference it, so they must not run
     * before initViews.
     */
    public ProgressDialog progressDialog;

    /**
     * PageLoadClient posts this single instance, which lets LoadTimeoutTask remove it from the
     * handler by reference.
     */
    LoadTimeoutTask timeoutTask;

    // 最近一次跳转的网页地址
    String clickedUrl = null;
    
    private void initViews() {
        setContentView(R.layout.act_webview);

        // If the extra is missing, url is null, and checkUrl then shows the empty view and nothing
        // is loaded.
        url = getIntent().getStringExtra("url");
        Logger.debug(getClass().getSimpleName(),
                "----------------url-------------------" + url);

        webView = findViewById(R.id.wv_act_login_page);
        emptyLayout = findViewById(R.id.rl_layout_empty_refresh);
        emptyLayout.setVisibility(View.GONE);
        errorLayout = findViewById(R.id.fl_layout_error);
        errorText = findViewById(R.id.tv_layout_error_net_text);
        findViewById(R.id.btn_layout_error_retry).setOnClickListener(this);
        findViewById(R.id.btn_layout_empty_retry).setOnClickListener(this);
        
        titleText = findViewById(R.id.tv_title_bar_title);
        shareButton = findViewById(R.id.iv_title_bar_share);
        shareButton.setImageResource(R.drawable.home);
        shareButton.setOnClickListener(this);
        backButton = findViewById(R.id.ib_title_bar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        if (timeoutTask == null) {
            timeoutTask = new LoadTimeoutTask(this);
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AppUtils.getString(R.string.dialog_progress_msg));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));

        webView.getSettings().setJavaScriptEnabled(true);// 可用JS
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        webView.setWebViewClient(new PageLoadClient(this));

        webView.setWebChromeClient(new WebTitleClient(this));
        // bindJs is added only when the start URL begins with SERVER_URL or BASE_MEMBER_URL.
        // PageLoadClient removes it when a link leaves those prefixes, and no code here adds it
        // back.
        if (isAppUrl(url)) {
            webView.addJavascriptInterface(new WeixinPayJSInterface(this), "bindJs");
        }
        loadInitialUrl();
    }
    
    private void loadInitialUrl(){
        // The page loads only when a network is available and url is non-empty; otherwise the
        // check that failed has already shown its error view.
        if (!checkNetwork()) {
            // 验证url合法性
            if (!checkUrl(url)) {
                webView.loadUrl(url);
            }
        }
    } 
    
    /**
     * <p>
     *     显示空页面并停止加载
     *</p>
     *
     */
    final void showError() {
        // The empty layout's retry button brings the WebView back.
        dismissProgress();
        webView.stopLoading();

        emptyLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

    }
    
    /**
     * <p>
     *     取消
     *</p>
     *
     */
    final void dismissProgress() {
        // Checking isShowing makes repeated calls harmless, since the page-finish, error, timeout
        // and cancel paths can all dismiss the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * <p>
     *     显示网络等待
     *</p>
     *
     */
    final void showProgress() {
        // 等待框
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    
    /**
     * <p>
     *     检查url
     *</p>
     * 
     * @param url 待检查的地址
     * @return url为空时返回true
     */
    final boolean checkUrl(String url) {
        // TextUtils.isEmpty treats null and zero length as empty; a blank string such as " " still
        // passes.
        if (TextUtils.isEmpty(url)) {
            Logger.debug(
                    getClass().getSimpleName(),
                    "----------------checkUrl-------------------");
            showError();
            return true;
        }
        return false;
    }
    
    /**
     * <p>
     *     只有本应用服务器上的网页可以使用 bindJs 接口
     *</p>
     *
     * @param url 网页地址
     * @return 地址在本应用服务器上时返回true
     */
    final boolean isAppUrl(String url) {
        // A null url gives false; otherwise the url must begin with one of the two server URL
        // strings from resources.
        return url != null && (url.startsWith(AppUtils.getString(R.string.SERVER_URL))
                || url.startsWith(AppUtils.getString(R.string.BASE_MEMBER_URL)));
    }

    /**
     * <p>
     *     检查网络
     *</p>
     * 
     * @return 网络不可用时返回true
     */
    final boolean checkNetwork() {
        // 检查网络
        if (!ToastUtils.isNetworkAvailable(this)) {
            Logger.debug(getClass().getSimpleName(),
                    "===========checkNet============");
            showNetError();
            return true;
        }
        return false;
    }

    /**
     * <p>
     *     显示网络错误信息
     *</p>
     *
     */
    private void showNetError() {
        // Unlike showError, this shows the network-error layout, whose retry button checks the
        // network before it loads again.
        dismissProgress();
        errorLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        webView.stopLoading();
    }
    
    /**
     * <p>
     *     当点击系统返回键的时候，如果能返回上一网页则返回，否则关闭WebView
     *</p>
     * 
     * @return 返回上一网页时为true
     */
    public boolean handleBack() {
        if ("支付成功".equals(titleText.getText().toString().trim())) {
            finish();
        }
        // Returns true after going back in history. Otherwise the activity is finished and false
        // is returned, which onKeyDown passes on.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            finish();
            return false;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_layout_empty_retry:
            Logger.debug(getClass().getSimpleName(),
                    "btn_layout_empty_retry...重试.................");
            // Empty-view retry: if no link has been clicked, the start url is loaded again;
            // otherwise the current page is reloaded. Without a network, the network-error layout
            // takes over.
            if (ToastUtils.isNetworkAvailable(this)) {
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                if (clickedUrl == null) {
                    loadInitialUrl();
                }else{
                    webView.reload();
                }
            }else{
                showNetError();
            }
            break;
        case R.id.btn_layout_error_retry:
            Logger.debug(getClass().getSimpleName(),
                    "btn_layout_error_retry..重试.................");
            // Network-error retry loads clickedUrl directly instead of reloading. Without a
            // network it keeps this layout and shakes a red message.
            if (ToastUtils.isNetworkAvailable(this)) {
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                if (clickedUrl == null) {
                    loadInitialUrl();
                }else{
                    webView.loadUrl(clickedUrl);
                }
            } else {
                Animation shakeAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.shake);
                errorText.setTextColor(Color.RED);
                errorText.setText("请连接网络后再重试");
                errorText.startAnimation(shakeAnimation);
            }
            break;
        case R.id.ib_title_bar_back:
            handleBack();
            break;
        case R.id.iv_title_bar_share:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * Assigned in initViews and read directly by PageLoadClient, LoadTimeoutTask and
     * ProgressCancelListener.
     */
    WebView webView;
    /**
     * Written by PageLoadClient at every page start.
     */
    String currentUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        
    }
    @Override
    protected void onDestroy() {
        // The WebView must not be used after this call.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is consumed only when handleBack went back in history.
            return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

}
