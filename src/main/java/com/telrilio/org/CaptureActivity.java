/*
 * Scans codes through the camera preview and opens the scanned text in WebViewActivity when it
 * carries the stored account's organisation id. The camera opens once a surface exists, either
 * straight from onResume or from surfaceCreated. The on-screen crop box is then scaled into
 * screen-resolution pixels and exposed through the getters. onPause stops the decode handler and
 * closes the camera, so each resume opens it again. A match plays the beep and vibration set up in
 * onResume, then the activity finishes.
 */
package com.telrilio.org;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilio.org.base.BaseActivity;
import com.telrilio.org.camera.CameraManager;
import com.telrilio.org.capture.CaptureController;
import com.telrilio.org.capture.CaptureHandler;
import com.telrilio.org.model.LoginInfo;
import com.telrilio.org.util.Logger;
import com.telrilio.org.util.ToastUtils;
import com.telrilio.scan.R;

import java.io.IOException;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * True while the preview surface exists. It is set in surfaceCreated and cleared in
     * surfaceDestroyed, and it decides whether onResume can open the camera at once.
     */
    private boolean mHasSurface;
    private CaptureHandler mDecodeHandler;
    private boolean mVibrate;
    private boolean mPlayBeep;
    private final MediaPlayer.OnCompletionListener mCompletionListener = new ReplayOnCompletionListener(this);

    private CaptureController mScanController;
    private MediaPlayer mBeepPlayer;
    /**
     * Crop rectangle in screen-resolution pixels, zero until initCamera succeeds.
     */
    private int mCropLeft = 0;
    private int mCropTop = 0;

    public void setCropLeft(int mCropLeft) {
        this.mCropLeft = mCropLeft;
    }

    public void setCropTop(int mCropTop) {
        this.mCropTop = mCropTop;
    }

    /**
     * 扫码成功后检测正确性
     *
     * @param result 扫码结果
     */
    public void onScanResult(String result) {
        // On a mismatch only a toast is shown and the activity stays open. On a match the
        // controller is told first, then feedback plays, then the result goes out as the url extra
        // and this activity finishes, so back does not return to the scanner.
        if(!checkOrgId(result)) {
            ToastUtils.showToast(this, "对不起，没有相关权限");
        } else {
            mScanController.onScanned();
            playBeepAndVibrate();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", result);
            startActivity(intent);
            finish();
        }
    }

    public void setCameraReady(boolean mCameraReady) {
        this.mCameraReady = mCameraReady;
    }

    public void setCropWidth(int mCropWidth) {
        this.mCropWidth = mCropWidth;
    }

    public void setCropHeight(int mCropHeight) {
        this.mCropHeight = mCropHeight;
    }

    public boolean isCameraReady() {
        return mCameraReady;
    }

    public int getCropLeft() {
        return mCropLeft;
    }

    public int getCropTop() {
        return mCropTop;
    }

    public int getCropWidth() {
        return mCropWidth;
    }

    public int getCropHeight() {
        return mCropHeight;
    }

    private int mCropWidth = 0;
    private int mCropHeight = 0;
    private RelativeLayout mContainer = null;
    private RelativeLayout mCropLayout = null;
    /**
     * Becomes true only after the camera opened and the crop was computed; nothing in this class
     * sets it back to false.
     */
    private boolean mCameraReady = false;
    boolean mEnabled = true;


    public Handler getHandler() {
        return mDecodeHandler;
    }

    /**
     * 初始化相机操作
     *
     * @param surfaceHolder 承载surface对象，支持输出图像
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        CameraManager cameraManager;
        try {
            // CameraManager.init in onCreate must have run before get is called here.
            cameraManager = CameraManager.get();
            cameraManager.openDriver(surfaceHolder);
            //屏幕分辨率
            Point point = CameraManager.get().getScreenResolution();
            // The resolution's axes are swapped on assignment, so width takes point.y and height
            // takes point.x, and the crop maths below uses them that way.
            int width = point.y;
            int height = point.x;

            // Each coordinate is multiplied before it is divided, to keep integer precision. For
            // example, a crop left of 135 in a container 1080 wide, with width 1920, gives 135 *
            // 1920 / 1080 = 240. A container whose width or height is zero throws
            // ArithmeticException, which the RuntimeException branch reports as a camera failure.
            int x = mCropLayout.getLeft() * width / mContainer.getWidth();
            int y = mCropLayout.getTop() * height / mContainer.getHeight();

            //扫描框大小
            int cropWidth = mCropLayout.getWidth() * width / mContainer.getWidth();
            int cropHeight = mCropLayout.getHeight() * height / mContainer.getHeight();

            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
            setCameraReady(true);

        } catch(IOException e) {
            ToastUtils.showToast(this, "打开相机失败");
            return;
        } catch(RuntimeException e) {
            ToastUtils.showToast(this, "打开相机失败");
            return;
        }
        // The handler is created once per resume. onPause nulls it, so the next initCamera builds
        // a fresh one.
        if(mDecodeHandler == null) {
            mDecodeHandler = new CaptureHandler(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        //初始化 CameraManager
        CameraManager.init(getApplication());
        mHasSurface = false;
        mScanController = new CaptureController(this);
        mContainer = findViewById(R.id.capture_containter);
        mCropLayout = findViewById(R.id.capture_crop_layout);

        TextView titleText = findViewById(R.id.tv_title_bar_title);
        titleText.setText("扫一扫");
        //分享
        findViewById(R.id.iv_title_bar_share).setOnClickListener(this);
        //返回
        ImageButton backButton = findViewById(R.id.ib_title_bar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        ImageView scanLineView = findViewById(R.id.capture_scan_line);
        // The scan line slides vertically from the top of its parent to 90% of the parent's
        // height, with no horizontal movement.
        TranslateAnimation scanLineAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);

        scanLineAnimation.setDuration(1500);
        // Infinite repeats in REVERSE mode make the line sweep down for 1.5 s and back up for 1.5
        // s, at constant speed, until the view goes away.
        scanLineAnimation.setRepeatCount(Animation.INFINITE);
        scanLineAnimation.setRepeatMode(Animation.REVERSE);
        scanLineAnimation.setInterpolator(new LinearInterpolator());
        scanLineView.setAnimation(scanLineAnimation);
    }

    @Override
    protected void onDestroy() {
        // Shuts down the controller and frees the beep player; the camera was already closed in
        // onPause.
        mScanController.shutdown();
        if(mBeepPlayer != null) {
            mBeepPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mDecodeHandler != null) {
            // The decode handler is stopped and dropped before the camera driver closes, so the
            // next initCamera creates a new handler.
            mDecodeHandler.quitSynchronously();
            mDecodeHandler = null;
        }

        CameraManager.get().closeDriver();
    }

    private boolean checkOrgId(String barcode) {
        // Everything after the first "org_id=" (up to any later occurrence) is taken as the id and
        // compared whole. For "a?org_id=42" the id is "42", but "a?org_id=42&x=1" yields "42&x=1",
        // which fails the match. Text without the marker yields one part and is rejected.
        String[] parts = barcode.split("org_id=");
        if(parts.length < 2) {
            return false;
        }
        LoginInfo account = mAccountDao.getAccount();
        Logger.debug(getClass().getSimpleName(), "org_id====>" + parts[1] + "--account orgid=->" + (account != null ? account.getOrgId() : null));
        // With no stored account, every scan is rejected.
        return account != null && account.getOrgId().equals(parts[1]);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived a pause, the camera opens directly; otherwise initCamera waits
        // for surfaceCreated.
        if(mHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mPlayBeep = true;
        AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off. mVibrate is set to true on every
        // resume, whatever the ringer mode.
        if(audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mPlayBeep = false;
        }
        initBeep();
        mVibrate = true;
    }

    /**
     * 初始化声音
     */
    private void initBeep() {
        // The player is built once and kept across resumes; only onDestroy releases it.
        if(mPlayBeep && mBeepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mBeepPlayer = new MediaPlayer();
            mBeepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mBeepPlayer.setOnCompletionListener(mCompletionListener);
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.beep);
            try {
                mBeepPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // The descriptor is closed once setDataSource has taken it. If any step throws
                // IOException, the player is dropped, so playBeepAndVibrate skips the sound.
                fileDescriptor.close();
                mBeepPlayer.setVolume(0.5f, 0.5f);
                mBeepPlayer.prepare();
            } catch(IOException e) {
                mBeepPlayer = null;
            }
        }
    }

    /**
     * 播放声音和振动
     */
    private void playBeepAndVibrate() {
        if(mPlayBeep && mBeepPlayer != null) {
            mBeepPlayer.start();
        }
        if(mVibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard stops a second initCamera if the callback fires while a surface is already
        // recorded.
        if(!mHasSurface) {
            mHasSurface = true;
            initCamera(surfaceHolder);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mHasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * 点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // Only the back button acts, by finishing the activity; any other id falls through with no
        // action.
        switch(v.getId()) {
            case R.id.ib_title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
