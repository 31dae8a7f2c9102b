/*
 * Drives LoginActivity under Robolectric against a StubServer that each test starts on a fresh
 * temporary folder holding one account: org 1001, user admin, password 123456. Tests fill the
 * three fields through TestSupport.type, click the login button and pump the main looper until a
 * visible result appears. They then check what AccountDao kept. A successful login stores the
 * server's token instead of the password, and a stored account makes the next LoginActivity
 * forward straight to MainUI unless KEY_OPEN_CAPTURE_SCAN has been set false.
 */
package com.telrilio.org;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telrilio.org.base.AccountDao;
import com.telrilio.org.model.LoginInfo;
import com.telrilio.org.util.PreferenceUtil;
import com.telrilio.scan.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The stub reads accounts.txt and version.json from this folder on every request, so a test
     * can rewrite them partway through to change what the server answers.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer(folder.getRoot().toPath(), "1001,admin,123456", TestSupport.version("1.0", "1", "x"));
    }

    /**
     * The stub always binds the fixed port 18080, so it must be stopped after each test before the
     * next test's server can bind; tests that stop it themselves start it again before they end.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A fresh AccountDao over the Robolectric application reads what the activity stored; the
     * tests expect null when no login has succeeded.
     */
    private static LoginInfo storedAccount() {
        return new AccountDao(RuntimeEnvironment.getApplication()).getAccount();
    }

    @Test
    public void startWithNothingStoredShowsEmptyForm() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertEquals("", text(login, R.id.et_login_org_id));
        assertEquals("", text(login, R.id.et_login_username));
        assertEquals(View.GONE, login.findViewById(R.id.tv_msg_prompt).getVisibility());
    }

    @Test
    public void loginStoresAccountOpensMainUIAndNextStartSkipsTheForm() throws Exception {
        Intent next = TestSupport.login("1001", "admin", "123456");
        assertEquals(MainUI.class.getName(), next.getComponent().getClassName());
        LoginInfo account = storedAccount();
        assertEquals("1001", account.getOrgId());
        assertEquals("admin", account.getUsername());
        // What is stored is the token the stub returned, the hex SHA-256 of 123456, not the typed
        // password.
        assertEquals(StubServer.token("123456"), account.getPassword());

        // Now that an account is stored, setup alone makes the activity finish and start MainUI,
        // without any click.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainUI.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAfterLogoutFillsStoredAccountAndNextLoginUpdatesIt() throws Exception {
        TestSupport.login("1001", "admin", "123456");
        // A false KEY_OPEN_CAPTURE_SCAN is what a logout leaves behind (MainUITest.assertLoggedOut
        // checks this), and it stops the automatic forward; the account line is then changed so
        // that only 654321 is accepted.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), LoginActivity.KEY_OPEN_CAPTURE_SCAN, false);
        Files.writeString(folder.getRoot().toPath().resolve("accounts.txt"), "1001,admin,654321");

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is refilled from the stored account; only org id and user name are checked
        // here.
        assertEquals("1001", text(login, R.id.et_login_org_id));
        assertEquals("admin", text(login, R.id.et_login_username));
        TestSupport.type(login, "1001", "admin", "654321");
        login.findViewById(R.id.btn_login).performClick();
        // Finishing is the sign of success, because a refused login leaves the activity open.
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(StubServer.token("654321"), storedAccount().getPassword());
    }

    @Test
    public void emptyFieldsToastWithoutRequest() throws Exception {
        // With the server down, a request sent by mistake would end in a failure toast that
        // drainTasks lets arrive before the check, so seeing the validation text shows that no
        // request was made.
        server.stop();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row leaves exactly one field empty, in the order org id, user name, password,
        // followed by the toast expected for it; "1" only fills the password.
        String[][] cases = {{"", "admin", "1", "机构编号不能为空"}, {"1001", "", "1", "用户名不能为空"},
                {"1001", "admin", "", "密码不能为空"}};
        for (String[] c : cases) {
            // The same activity is reused, and type overwrites all three fields, clearing the
            // previous row's values.
            TestSupport.type(login, c[0], c[1], c[2]);
            login.findViewById(R.id.btn_login).performClick();
            TestSupport.drainTasks();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        server.start();
    }

    @Test
    public void wrongPasswordShakesPromptAndStoresNothing() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, "1001", "admin", "wrong");
        login.findViewById(R.id.btn_login).performClick();
        View prompt = login.findViewById(R.id.tv_msg_prompt);
        // The stub answers success false for a wrong password, and waiting on the prompt's
        // visibility covers that round trip; a started animation on the prompt is what the test
        // takes as the shake.
        TestSupport.idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertFalse(shadowOf(prompt).getAnimations().isEmpty());
        assertNull(storedAccount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void noServerToastsNetworkFailure() throws Exception {
        server.stop();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, "1001", "admin", "123456");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idleUntil(() -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(storedAccount());
        server.start();
    }

    @Test
    public void resetClearsFieldsAndHidesPrompt() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_msg_prompt).setVisibility(View.VISIBLE);
        TestSupport.type(login, "1001", "admin", "123456");
        // Reset takes effect at once: the checks follow the click with no looper idling.
        login.findViewById(R.id.btn_reset).performClick();
        assertEquals("", text(login, R.id.et_login_org_id));
        assertEquals("", text(login, R.id.et_login_username));
        assertEquals("", text(login, R.id.et_login_password));
        assertEquals(View.GONE, login.findViewById(R.id.tv_msg_prompt).getVisibility());
    }
}
