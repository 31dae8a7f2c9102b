/*
 * Activity base that sets up AppUtils and opens the account store in onCreate, so subclasses may
 * use both once super.onCreate has returned.
 */
package com.telrilio.org.base;

import android.app.Activity;
import android.os.Bundle;

import com.telrilio.org.util.AppUtils;

/**
 * <p>
 *     界面基类：保存应用上下文，提供账号存储
 *</p>
 *
 */
public class BaseActivity extends Activity {

    protected AccountDao mAccountDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(getApplicationContext());
        mAccountDao = new AccountDao(getApplicationContext());
    }
}
