package com.telrilio.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrilio.org.wv.WeixinPayJSInterface;
import com.telrilio.scan.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Host and port match the stub server's address, which is what earns the bindJs interface; no
     * server runs, because nothing is fetched.
     */
    private static final String URL = "http://127.0.0.1:18080/page?org_id=1001";

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_act_login_page));
    }

    private static int visibility(WebViewActivity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void loadsUrlWithProgressShowsTitleAndBackCloses() {
        WebViewActivity page = open(URL);
        WebView view = page.findViewById(R.id.wv_act_login_page);
        assertEquals(URL, web(page).getLastLoadedUrl());
        assertTrue(web(page).getJavascriptInterface("bindJs") instanceof WeixinPayJSInterface);

        // onPageStarted shows the progress dialog, and onPageFinished dismisses it.
        web(page).getWebViewClient().onPageStarted(view, URL, null);
        assertTrue(page.progressDialog.isShowing());
        assertEquals("正在加载…", shadowOf(page.progressDialog).getMessage().toString());
        web(page).getWebViewClient().onPageFinished(view, URL);
        assertFalse(page.progressDialog.isShowing());

        // An ordinary title goes to the title bar and leaves iv_title_bar_share hidden.
        web(page).getWebChromeClient().onReceivedTitle(view, "订单");
        assertEquals("订单", ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertEquals(View.GONE, visibility(page, R.id.iv_title_bar_share));

        // With history available, back steps the web view back once and keeps the activity open;
        // without history, the title bar's back button finishes the activity.
        web(page).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        web(page).setCanGoBack(false);
        page.findViewById(R.id.ib_title_bar_back).performClick();
        assertTrue(page.isFinishing());

        // Following a link to another host drops bindJs, and a page opened on another host never
        // gets it.
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/");
        assertNull(web(page).getJavascriptInterface("bindJs"));
        assertNull(web(open("http://example.com/page?org_id=1001")).getJavascriptInterface("bindJs"));
    }

    @Test
    public void noNetworkShowsErrorAndRetryLoadsOnceOnline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later; a null active network is how
        // the activity sees being offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        WebViewActivity page = open(URL);
        // Offline at start, the activity shows the error layout, hides the web view and loads
        // nothing.
        assertEquals(View.VISIBLE, visibility(page, R.id.fl_layout_error));
        assertEquals(View.GONE, visibility(page, R.id.wv_act_login_page));
        assertNull(web(page).getLastLoadedUrl());

        // A retry while still offline keeps the error layout and marks the message with red text
        // and an animation.
        page.findViewById(R.id.btn_layout_error_retry).performClick();
        TextView errorText = page.findViewById(R.id.tv_layout_error_net_text);
        assertEquals("请连接网络后再重试", errorText.getText().toString());
        assertEquals(Color.RED, errorText.getCurrentTextColor());
        assertFalse(shadowOf(errorText).getAnimations().isEmpty());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Once online, a retry hides the error layout and loads the original url.
        page.findViewById(R.id.btn_layout_error_retry).performClick();
        assertEquals(View.GONE, visibility(page, R.id.fl_layout_error));
        assertEquals(URL, web(page).getLastLoadedUrl());
    }

    @Test
    public void emptyUrlShowsEmptyLayoutAgainOnRetry() {
        // An empty url shows the empty layout at once, and retry keeps it there without loading
        // anything.
        WebViewActivity page = open("");
        assertEquals(View.VISIBLE, visibility(page, R.id.rl_layout_empty_refresh));
        page.findViewById(R.id.btn_layout_empty_retry).performClick();
        assertEquals(View.VISIBLE, visibility(page, R.id.rl_layout_empty_refresh));
        assertNull(web(page).getLastLoadedUrl());
    }

    @Test
    public void pageStillLoadingAfterTimeoutShowsEmptyLayout() {
        WebViewActivity page = open(URL);
        web(page).getWebViewClient().onPageStarted(page.findViewById(R.id.wv_act_login_page), URL, null);
        // No onPageFinished follows, so advancing the looper clock by timeoutMillis runs the
        // activity's delayed timeout, which shows the empty layout and closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(page.timeoutMillis));
        assertEquals(View.VISIBLE, visibility(page, R.id.rl_layout_empty_refresh));
        assertFalse(page.progressDialog.isShowing());
    }

    @Test
    public void paymentSuccessTitleShowsHomeButtonThatCloses() {
        WebViewActivity page = open(URL);
        // Unlike an ordinary title, this one reveals iv_title_bar_share, and clicking that view
        // closes the page.
        web(page).getWebChromeClient().onReceivedTitle(page.findViewById(R.id.wv_act_login_page), "支付成功");
        assertEquals(View.VISIBLE, visibility(page, R.id.iv_title_bar_share));
        page.findViewById(R.id.iv_title_bar_share).performClick();
        assertTrue(page.isFinishing());
    }
}
