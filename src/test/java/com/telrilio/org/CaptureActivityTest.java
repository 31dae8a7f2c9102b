/*
 * Drives CaptureActivity end to end under Robolectric: each test logs in against a local stub
 * server, opens the scanner and feeds synthetic NV21 frames through the shadow camera's preview
 * callback. The frames carry a QR code drawn into the scanner's crop rectangle, so the real decode
 * thread and the main-thread result handling both run. The tests cover a matching organisation
 * opening the page with a beep and vibration, a refused code followed by the inactivity close, a
 * blank frame followed by a retry, and pausing, resuming and closing.
 */
package com.telrilio.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrilio.org.camera.CameraManager;
import com.telrilio.scan.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static final String DENIED = "对不起，没有相关权限";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        // Every media file reports a 200 ms duration with no preparation delay, so the beep player
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Collects each created player so the beep's state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The account line given to the server matches the login that follows.
        server = TestSupport.startServer(folder.getRoot().toPath(), "1001,admin,123456", TestSupport.version("1.0", "1", "x"));
        TestSupport.login("1001", "admin", "123456");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the scanner and creates its preview surface, as the window would. */
    private static ActivityController<CaptureActivity> openScanner() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        SurfaceView surface = controller.get().findViewById(R.id.capture_preview);
        // Robolectric's SurfaceView does not create a surface itself, so the registered callbacks
        // are told about one here.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    private static Camera camera() throws Exception {
        // Reads CameraManager's private field, which is null whenever the camera is closed.
        Field field = CameraManager.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /** A 640x480 NV21 preview frame, white, with a QR code of text (if any) inside the scanner's crop rectangle. */
    private static byte[] frame(CaptureActivity scanner, String text) throws Exception {
        // 640 × 480 luminance bytes (307200) followed by half as many interleaved chroma bytes,
        // 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma 128 is neutral, so the image stays grey-scale.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        if (text != null) {
            // The code is square, as large as the crop's shorter side.
            int size = Math.min(scanner.getCropWidth(), scanner.getCropHeight());
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (code.get(x, y)) {
                        // A zero luminance byte is a black module; rows are 640 bytes apart,
                        // offset by the crop's top and left.
                        frame[(scanner.getCropTop() + y) * 640 + scanner.getCropLeft() + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void scanOfOwnOrgBeepsVibratesAndOpensPage() throws Exception {
        CaptureActivity scanner = openScanner().get();
        assertEquals("扫一扫", ((TextView) scanner.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertNotNull(scanner.findViewById(R.id.capture_scan_line).getAnimation());
        assertTrue(scanner.isCameraReady());
        assertTrue(shadowOf(camera()).isPreviewing());

        String url = "http://127.0.0.1:" + StubServer.PORT + "/page?org_id=1001";
        // Delivers the frame to the one-shot callback that CaptureHandler armed.
        shadowOf(camera()).invokePreviewCallback(frame(scanner, url));
        TestSupport.idleUntil(scanner::isFinishing);
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(200L, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void otherOrgIsRefusedAndScannerClosesAfterAWhile() throws Exception {
        CaptureActivity scanner = openScanner().get();
        shadowOf(camera()).invokePreviewCallback(frame(scanner, "http://127.0.0.1/page?org_id=2002"));
        TestSupport.idleUntil(() -> DENIED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // Advancing the main looper clock by five minutes, CaptureController's inactivity delay,
        // runs the posted finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void frameWithoutCodeAsksForNextFrame() throws Exception {
        CaptureActivity scanner = openScanner().get();
        Camera camera = camera();
        shadowOf(camera).invokePreviewCallback(frame(scanner, null));
        byte[] code = frame(scanner, "http://127.0.0.1/page?org_id=1001");
        TestSupport.idleUntil(() -> {
            // The frame is offered on every poll because the next one-shot request is armed only
            // after the blank frame's NOT_FOUND reply runs on the main looper.
            shadowOf(camera).invokePreviewCallback(code);
            return scanner.isFinishing();
        });
    }

    @Test
    public void pauseClosesCameraResumeReopensAndBackCloses() throws Exception {
        ActivityController<CaptureActivity> controller = openScanner();
        CaptureActivity scanner = controller.get();
        Camera first = camera();
        controller.pause();
        // Pausing must release the camera and clear the field.
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera());

        controller.resume();
        // A code with no organisation id is refused with the same toast, which shows the reopened
        // camera delivers frames to the decoder.
        shadowOf(camera()).invokePreviewCallback(frame(scanner, "http://127.0.0.1/page"));
        TestSupport.idleUntil(() -> DENIED.equals(ShadowToast.getTextOfLatestToast()));

        scanner.findViewById(R.id.ib_title_bar_back).performClick();
        assertTrue(scanner.isFinishing());
    }
}
