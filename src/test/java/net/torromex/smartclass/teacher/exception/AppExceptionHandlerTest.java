package net.torromex.smartclass.teacher.exception;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A crash is written down and then handed on to the handler that was there before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppExceptionHandlerTest {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashIsRecordedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        AppExceptionHandler.getInstance().init(app);
        assertSame(AppExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        IllegalStateException crash = new IllegalStateException("lesson list broke");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        String report = new String(Files.readAllBytes(
                new File(app.getFilesDir(), "crash/crash_report.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("IllegalStateException: lesson list broke"));
        assertTrue(report, report.contains("thread:" + Thread.currentThread().getName()));
    }
}
