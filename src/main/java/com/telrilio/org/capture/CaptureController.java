/*
 * Closes the scan activity after five minutes without a valid scan: the constructor starts the
 * countdown, onScanned cancels and reposts it on the main-thread handler, and shutdown cancels it.
 */
package com.telrilio.org.capture;

import com.telrilio.org.CaptureActivity;
import com.telrilio.org.util.AppUtils;

/**
 * <p>
 *     扫码界面长时间没有有效扫码时关闭界面
 *</p>
 *
 */
public final class CaptureController implements Runnable {

    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    static final long INACTIVITY_MILLIS = 5 * 60 * 1000L;

    private final CaptureActivity mActivity;

    public CaptureController(CaptureActivity activity) {
        mActivity = activity;
        onScanned();
    }

    /**
     * 有效扫码后重新计时
     */
    public void onScanned() {
        shutdown();
        AppUtils.getHandler().postDelayed(this, INACTIVITY_MILLIS);
    }

    public void shutdown() {
        AppUtils.getHandler().removeCallbacks(this);
    }

    @Override
    public void run() {
        mActivity.finish();
    }
}
