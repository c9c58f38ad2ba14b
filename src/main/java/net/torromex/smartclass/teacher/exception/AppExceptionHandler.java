/*
 * Keeps one process-wide instance that, after init, becomes the default uncaught-exception handler
 * and remembers the handler it replaced. On a crash it builds a text report (time, app version,
 * device, Android version, thread name, stack trace) and writes it to crash/crash_report.txt in
 * the app's files directory. It then passes the exception to the remembered handler, or ends the
 * process itself when there was none. init also sends any report left by an earlier crash as the
 * crash app event and deletes the file once that request succeeds.
 */
package net.torromex.smartclass.teacher.exception;

import android.content.Context;
import android.os.Build;

import com.quamenix.info.libraryapi.net.bean.BaseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.utils.AppEventUtil;
import net.torromex.smartclass.teacher.utils.ZZAndroidInfoUil;

import rx.functions.Action1;

/**
 * The app's handler of uncaught exceptions. A crash is written to a report file and then handed on
 * to the handler that was in place before, which ends the process. On the next start, init sends
 * the report as the crash event and deletes it once the server has it.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static AppExceptionHandler instance;
    private Context mContext;
    /**
     * The default handler found by the first init; null when none was set.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized AppExceptionHandler getInstance() {
        if (instance == null) {
            instance = new AppExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Without this check, a second init would record this object as the previous handler and
        // hand each crash back to itself in a loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // Runs on every init and returns at once when no report file exists.
        sendSavedReport();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building or writing the report is printed and dropped, so the crash
        // still reaches the previous handler.
        try {
            saveReport(buildReport(thread, ex));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended here rather than left running after
            // the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private File getReportFile() {
        // The same path is used for writing and reading. saveReport creates the crash folder, and
        // a new crash overwrites an older report that was not yet sent.
        return new File(mContext.getFilesDir(), "crash/crash_report.txt");
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        // The stack trace follows the header lines, each on its own line.
        return "time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + "\nappVersion:" + ZZAndroidInfoUil.getVersionName(mContext)
                + "(" + ZZAndroidInfoUil.getVersionCode(mContext) + ")"
                + "\ndevice:" + Build.MANUFACTURER + " " + ZZAndroidInfoUil.getSystemModel()
                + "\nandroid:" + ZZAndroidInfoUil.getSystemVersion()
                + "\nthread:" + thread.getName()
                + "\n" + stack;
    }

    private void saveReport(String report) throws IOException {
        File file = getReportFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private void sendSavedReport() {
        final File file = getReportFile();
        if (!file.isFile()) {
            return;
        }
        try {
            // Reads in a loop because one read may return fewer bytes than asked. If the file
            // turns out shorter than its length said, the loop ends at -1.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            String report = new String(data, StandardCharsets.UTF_8);
            // A report the server did not take stays for the next start.
            APIServiceManage.getInstance().updateAppEvent(TeacherApplication.getToken(),
                    AppEventUtil.APP_EVENT_CRASH, AppEventUtil.APP_EVENT_CRASH_DESC, report)
                    .subscribe(new Action1<BaseBean>() {
                        @Override
                        public void call(BaseBean baseBean) {
                            file.delete();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } catch (IOException | RuntimeException e) {
            // Sending must never stop the app from starting.
            e.printStackTrace();
        }
    }
}
