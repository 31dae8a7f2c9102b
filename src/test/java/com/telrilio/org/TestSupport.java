/*
 * Helpers shared by the Robolectric tests. startServer writes the stub's data files into a test
 * folder and binds the server, version builds the version.json text, and type and login drive the
 * login form. idleUntil and drainTasks wait for background work by pumping the main looper while
 * polling in real time. A started server must be stopped before another one can bind the fixed
 * port.
 */
package com.telrilio.org;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.task.BackgroundTask;
import com.telrilio.scan.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.StubServer;

/** Shared by the tests: the stub server on a folder of its own, waiting for background work, logging in. */
final class TestSupport {

    static StubServer startServer(Path dir, String accountLine, String versionJson) throws IOException {
        Files.writeString(dir.resolve("accounts.txt"), accountLine);
        Files.writeString(dir.resolve("version.json"), versionJson);
        StubServer server = new StubServer(dir);
        server.start();
        return server;
    }

    static String version(String version, String state, String apkName) {
        return "{\"version\":\"" + version + "\",\"description\":\"新版本\",\"apkurl\":\"http://127.0.0.1:"
                + StubServer.PORT + "/files/" + apkName + "\",\"appname\":\"new.apk\",\"state\":\"" + state + "\"}";
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Background work runs on real threads in real time, so each pass runs what is queued on
        // the main looper, checks the condition and sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        // A last check after the deadline lets a condition met during the final sleep still pass.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until every task handed to BackgroundTask.sExecutor so far has delivered its result. */
    static void drainTasks() throws InterruptedException {
        // A one-element array lets the anonymous task set a flag that the lambda can read.
        boolean[] done = new boolean[1];
        // This sentinel covers earlier tasks only if sExecutor runs tasks one at a time in
        // submission order; its onFinished is awaited by pumping the main looper.
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }

            @Override
            protected void onFinished() {
                done[0] = true;
            }
        }.executeOnExecutor(BackgroundTask.sExecutor);
        idleUntil(() -> done[0]);
    }

    /** Logs in through the login screen; gives the intent it started (MainUI). */
    static Intent login(String orgId, String username, String password) throws InterruptedException {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, orgId, username, password);
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent queued so the loop can poll; get then takes it off the queue and
        // returns it to the caller.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    static void type(Activity login, String orgId, String username, String password) {
        ((android.widget.EditText) login.findViewById(R.id.et_login_org_id)).setText(orgId);
        ((android.widget.EditText) login.findViewById(R.id.et_login_username)).setText(username);
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText(password);
    }
}
