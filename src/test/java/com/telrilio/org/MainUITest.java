/*
 * Exercises MainUI after a real login. @Before starts the stub with one account and version 1.0,
 * puts a small file at files/new.apk, logs in through LoginActivity and keeps the intent it
 * started, so every test builds MainUI with the extras the login screen passed. A test may rewrite
 * accounts.txt or version.json first, because the stub reads them on each request. startMain then
 * lets MainUI's background work finish before results are read from views, shown dialogs, toasts
 * and the next started activity.
 */
package com.telrilio.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telrilio.org.util.PreferenceUtil;
import com.telrilio.scan.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path dir;
    private StubServer server;
    private Intent mainIntent;

    @Before
    public void logIn() throws Exception {
        dir = folder.getRoot().toPath();
        server = TestSupport.startServer(dir, "1001,admin,123456", TestSupport.version("1.0", "1", "new.apk"));
        // The stub's /files/ handler serves the folder's files/<name>, so this file is what an
        // apkurl ending in /files/new.apk downloads.
        Files.createDirectory(dir.resolve("files"));
        Files.writeString(dir.resolve("files/new.apk"), "apk bytes");
        mainIntent = TestSupport.login("1001", "admin", "123456");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Creates MainUI as the login screen started it and waits for its auto login and version check. */
    private MainUI startMain() throws InterruptedException {
        MainUI main = Robolectric.buildActivity(MainUI.class, mainIntent).setup().get();
        TestSupport.drainTasks();
        return main;
    }

    /**
     * Logout shows as three things: the activity finishing, KEY_OPEN_CAPTURE_SCAN stored false,
     * and LoginActivity started next. Passing true as the default to getBoolean makes a missing
     * key fail the check too.
     */
    private static void assertLoggedOut(MainUI main) {
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtil.getBoolean(main, LoginActivity.KEY_OPEN_CAPTURE_SCAN, true));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsAccountAndGridOpensScanner() throws Exception {
        MainUI main = startMain();
        assertFalse(main.isFinishing());
        // No dialog here means the version 1.0 from @Before is not offered as an update; update()
        // swaps in 2.0 to get one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1001", ((TextView) main.findViewById(R.id.tv_main_org)).getText().toString());
        assertEquals("admin", ((TextView) main.findViewById(R.id.tv_main_user)).getText().toString());
        GridView grid = main.findViewById(R.id.gv_main);
        assertEquals(1, grid.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh item view that the test can inspect
        // and click.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("二维码", ((TextView) item.findViewById(R.id.tv_main_scan)).getText().toString());
        // getCreatedFromResId tells which drawable resource the image was loaded from.
        assertEquals(R.drawable.scan_capture,
                shadowOf(((android.widget.ImageView) item.findViewById(R.id.iv_main_scan)).getDrawable()).getCreatedFromResId());
        grid.performItemClick(item, 0, 0);
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLoginRefusedLogsOut() throws Exception {
        // The stub's type-1 check compares the token of this line's password with the token sent.
        // The token stored at login from 123456 therefore no longer matches, and MainUI's
        // automatic login is refused.
        Files.writeString(dir.resolve("accounts.txt"), "1001,admin,changed");
        assertLoggedOut(startMain());
    }

    /** Starts MainUI with the stub offering version 2.0, checks the dialog, clicks "立即更新", waits for the download. */
    private MainUI update(String state, String apkName, int negativeVisibility) throws Exception {
        // Example: update("0", "new.apk", View.GONE) offers 2.0 as forced and expects no negative
        // button, while state "1" expects it shown.
        Files.writeString(dir.resolve("version.json"), TestSupport.version("2.0", state, apkName));
        MainUI main = startMain();
        assertFalse(main.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        assertEquals(negativeVisibility, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The click handler runs through the main looper, and the download then runs in the
        // background, so the main looper is idled and then drainTasks is called before the caller
        // checks results.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.drainTasks();
        return main;
    }

    /**
     * The installer intent must name a local file holding exactly the bytes the stub served, which
     * shows the download was written to disk before the install started.
     */
    private static void assertInstallerGetsDownload(MainUI main) throws Exception {
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("apk bytes", Files.readString(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndInstallsDownload() throws Exception {
        // State "0" hides the negative button, which leaves update as the only choice.
        assertInstallerGetsDownload(update("0", "new.apk", View.GONE));
    }

    @Test
    public void optionalUpdateAlsoOffersIgnore() throws Exception {
        MainUI main = update("1", "new.apk", View.VISIBLE);
        assertEquals("忽略", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertInstallerGetsDownload(main);
    }

    @Test
    public void failedDownloadTellsUser() throws Exception {
        // files/missing.apk does not exist, so the stub's read fails and no download completes: no
        // installer starts, and a failure toast is the latest one.
        MainUI main = update("1", "missing.apk", View.VISIBLE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksThenLogsOutOnConfirm() throws Exception {
        MainUI main = startMain();
        main.findViewById(R.id.iv_main_exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要退出登录?", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and keeps the user logged in; the looper has to
        // run before the effect of the dialog click can be seen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.findViewById(R.id.iv_main_exit).performClick();
        // The second click shows a new dialog, and confirming it logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOut(main);
    }
}
