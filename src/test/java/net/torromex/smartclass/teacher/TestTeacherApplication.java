package net.torromex.smartclass.teacher;

import android.content.Context;

import com.facebook.soloader.SoLoader;

/**
 * The host's help for the app on Robolectric, which loads this class in place of the manifest's
 * TeacherApplication (its "Test" name): MultiDex and Fresco's native loader expect a device. The
 * VM is reported as one that loads every dex itself, and SoLoader runs in its test mode; the
 * app's own attachBaseContext and onCreate then run unchanged. The process's own handler of a
 * thread's crash, which the app's AppExceptionHandler hands on to, prints it and leaves the JVM
 * running (one JVM holds the apps of many tests, each in its own class loader).
 */
public class TestTeacherApplication extends TeacherApplication {

    @Override
    protected void attachBaseContext(Context base) {
        System.setProperty("java.vm.version", "2.1.0");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
            }
        });
        super.onCreate();
    }
}
