/*
 * Owns one process-wide camera: init creates the instance, openDriver opens the camera onto a
 * preview surface, startPreview and stopPreview toggle frames, and closeDriver releases it.
 * requestPreviewFrame arms a one-shot callback so the next frame arrives as a handler message.
 * stopPreview clears any pending request, so a frame arriving afterwards is dropped.
 */
package com.telrilio.org.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * <p>
 *     相机管理：打开/关闭相机、预览，并把一帧预览数据交给请求者
 *</p>
 *
 */
public final class CameraManager implements Camera.PreviewCallback {

    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    // 等待下一帧预览数据的处理器及消息类型
    private Handler mPreviewHandler;
    private int mPreviewMessage;

    private CameraManager(Context context) {
        mContext = context;
    }

    public static void init(Application application) {
        sCameraManager = new CameraManager(application);
    }

    public static CameraManager get() {
        // Returns null until init has run.
        return sCameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call keeps the camera already open and leaves its preview surface unchanged.
        if (mCamera == null) {
            mCamera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (mCamera == null) {
                throw new IOException("没有可用的相机");
            }
            mCamera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            // Stopping first clears the pending frame request before the camera is released.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public Point getScreenResolution() {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        return point;
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        mPreviewHandler = null;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    /**
     * 请求一帧预览数据：以消息 what（arg1、arg2 为宽高，obj 为 NV21 数据）发给 handler
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (mCamera != null) {
            mPreviewHandler = handler;
            mPreviewMessage = what;
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = mPreviewHandler;
        if (handler != null) {
            // Clearing before sending means one request yields at most one message, even if
            // another frame arrives.
            mPreviewHandler = null;
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(mPreviewMessage, size.width, size.height, data).sendToTarget();
        }
    }
}
