/*
 * Exercises AppExceptionHandler as the JVM's default uncaught-exception handler. The test installs
 * a recording handler, calls init, and crashes a named thread. The crash must reach the recorder
 * and leave a report file that names the thread and the exception. A second init must make the
 * handler the default again and upload the report, which is deleted once it is sent. The newest
 * appEvents row must then carry the report text unchanged and the signed-in user's name.
 */
package net.torromex.smartclass.teacher.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.TeacherApplication;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A crash is written down and handed on to the system's handler, which ends the process; the
 * app's next start sends the report to logs/app/event and drops it once the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExceptionHandlerTest {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void aCrashIsRecordedHandedOnAndReportedAtTheNextStart() throws Exception {
        AppFlow.loginFromStart("13800000501");
        // A one-element array lets the anonymous handler, which can capture only effectively final
        // locals, pass the exception back to the test thread.
        final Throwable[] handedOn = new Throwable[1];
        // the system's handler, which would end the process
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        // The recorder is installed first, so the handler that init takes over from is the
        // recorder, and the crash reaches it.
        AppExceptionHandler.getInstance().init(AppFlow.app());

        Thread rollCall = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("roll call broke");
            }
        }, "roll-call");
        rollCall.start();
        // The uncaught handler runs on the dying thread before it ends, so after join both
        // handedOn and the report file are ready without polling.
        rollCall.join();
        assertTrue(handedOn[0] instanceof IllegalStateException);
        final File report = new File(AppFlow.app().getFilesDir(), "crash/crash_report.txt");
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("thread:roll-call") && text.contains("IllegalStateException: roll call broke"));

        // the next start (TeacherApplication.onCreate) hands the report to the server
        AppExceptionHandler.getInstance().init(AppFlow.app());
        // After init the default handler is the singleton itself.
        assertSame(AppExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The report file's deletion is the sign the upload finished; it is polled for up to 8 s.
        AppFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !report.exists();
            }
        }, 8000);
        JsonArray events = JsonParser.parseString(AppFlow.server().table("appEvents")).getAsJsonArray();
        // The last element is read because the table may also hold earlier events.
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("app_event_crash", event.get("type").getAsString());
        assertEquals("应用崩溃", event.get("desc").getAsString());
        assertEquals(TeacherApplication.getUserInfoBean().getName(), event.get("userName").getAsString());
        assertEquals("1003", event.get("appId").getAsString());
        // The message must equal the file's text exactly, so the report is sent without changes.
        assertEquals(text, event.get("message").getAsString());
    }
}
