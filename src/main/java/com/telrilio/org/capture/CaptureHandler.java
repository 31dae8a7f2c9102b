/*
 * Drives the scan loop between the camera and a decode thread. The constructor starts the thread
 * and the preview and asks for one frame; the decode thread reads a QR code from the crop
 * rectangle; the main thread either passes the text to the activity or requests the next frame.
 * Only one frame is in flight at a time, since a new one is requested only after a NOT_FOUND
 * reply.
 */
package com.telrilio.org.capture;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrilio.org.CaptureActivity;
import com.telrilio.org.camera.CameraManager;

/**
 * <p>
 *     扫码处理：在解码线程上解码扫描框内的预览帧，结果交回主线程
 *</p>
 *
 */
public final class CaptureHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODED = 2;
    private static final int NOT_FOUND = 3;

    private final CaptureActivity mActivity;
    private final HandlerThread mDecodeThread = new HandlerThread("decode");
    private final Handler mDecoder;

    public CaptureHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mDecodeThread.start();
        // Decoder only implements Handler.Callback, so obtainMessage and sendEmptyMessage inside
        // it post to this outer handler on the main looper.
        mDecoder = new Handler(mDecodeThread.getLooper(), new Decoder());
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(mDecoder, DECODE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODED) {
            mActivity.onScanResult((String) msg.obj);
        } else if (msg.what == NOT_FOUND) {
            CameraManager.get().requestPreviewFrame(mDecoder, DECODE);
        }
    }

    /**
     * 停止预览和解码线程，并丢弃尚未处理的结果
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // Quitting drops queued frames, and joining waits out a decode already running; only then
        // can stale replies be removed without a new one arriving.
        mDecodeThread.quit();
        try {
            mDecodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODED);
        removeMessages(NOT_FOUND);
    }

    private final class Decoder implements Handler.Callback {
        private final QRCodeReader mReader = new QRCodeReader();

        @Override
        public boolean handleMessage(Message msg) {
            // Only the first width × height bytes, the NV21 luminance plane, are read; a crop
            // rectangle that does not fit inside the frame makes this constructor throw.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
                    mActivity.getCropLeft(), mActivity.getCropTop(), mActivity.getCropWidth(),
                    mActivity.getCropHeight(), false);
            try {
                String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                obtainMessage(DECODED, text).sendToTarget();
            } catch (ReaderException e) {
                sendEmptyMessage(NOT_FOUND);
            } finally {
                mReader.reset();
            }
            return true;
        }
    }
}
