/*
 * Exercises BackgroundTask under Robolectric through a RecordingTask that records which thread
 * each step runs on and appends start and end events to a shared list. Results and progress reach
 * the main looper only when the test idles it, so each test polls with idleUntil before asserting.
 * The tests cover thread placement and callback order, strictly serial execution on sExecutor, and
 * refusal of a second execute.
 */
package com.app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Synchronized because the background thread adds events while the test thread reads them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Records where each step runs; sleeps a little so that overlapping tasks would show. */
    private class RecordingTask extends BackgroundTask {
        Thread backgroundThread;
        Thread resultThread;
        Object result;
        String progress;

        @Override
        protected Object doInBackground(Object... params) {
            backgroundThread = Thread.currentThread();
            events.add("start " + params[0]);
            // Published mid-work so the test can see it arrive on the main thread.
            publishProgress(params[0], 50);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            events.add("end " + params[0]);
            return params[0] + " done";
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            progress = Arrays.toString(values) + " on main " + (Looper.myLooper() == Looper.getMainLooper());
        }

        @Override
        protected void onPostExecute(Object obj) {
            result = obj;
            resultThread = Thread.currentThread();
            super.onPostExecute(obj);
        }

        @Override
        protected void onCancelled(Object obj) {
            fail("a task that ran was reported cancelled");
        }
    }

    private static void idleUntil(RecordingTask task) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 seconds, ending early once
        // onPostExecute has stored a non-null result.
        for (int i = 0; i < 500 && task.result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void runsInBackgroundThenDeliversProgressAndResultOnMainThread() throws Exception {
        RecordingTask task = new RecordingTask();
        task.setCallback(() -> events.add("callback"));
        task.executeOnExecutor(BackgroundTask.sExecutor, "a");
        idleUntil(task);

        assertEquals("a done", task.result);
        assertSame(Looper.getMainLooper().getThread(), task.resultThread);
        assertNotSame(Looper.getMainLooper().getThread(), task.backgroundThread);
        assertEquals("[a, 50] on main true", task.progress);
        // The callback event comes before start because ExecuteRunnable calls onExecute before
        // running the future.
        assertEquals(Arrays.asList("callback", "start a", "end a"), events);
    }

    @Test
    public void serialExecutorRunsTasksOneAtATimeInOrder() throws Exception {
        RecordingTask first = new RecordingTask();
        RecordingTask second = new RecordingTask();
        first.executeOnExecutor(BackgroundTask.sExecutor, "1");
        second.executeOnExecutor(BackgroundTask.sExecutor, "2");
        idleUntil(second);
        // With 30 ms sleeps, overlapping execution would interleave these events.
        assertEquals(Arrays.asList("start 1", "end 1", "start 2", "end 2"), events);
    }

    @Test
    public void taskRunsOnlyOnce() {
        RecordingTask task = new RecordingTask();
        task.executeOnExecutor(BackgroundTask.sExecutor, "x");
        try {
            // The first call has already marked the task as executed, so this call must throw.
            task.executeOnExecutor(BackgroundTask.sExecutor, "x");
            fail("second execute was accepted");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("already executed"));
        }
    }
}
