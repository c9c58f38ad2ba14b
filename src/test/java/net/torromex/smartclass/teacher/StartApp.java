package net.torromex.smartclass.teacher;

import android.app.Activity;

import classroom.standin.ClassroomServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone's launcher would, on its host (Robolectric): the classroom
 * server stand-in comes up on loopback, Robolectric boots the Application named in the manifest,
 * then the MAIN/LAUNCHER activity, whose storage permission question is answered yes; a
 * screenshot and the visible texts come out. With -Dstart.school=true the school address (the
 * setting that activation saves) points at the stand-in first. Not a *Test: `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws Exception {
        ClassroomServer server = AppFlow.server();
        System.out.println("Classroom server stand-in: " + server.baseUrl() + " (socket.io " + server.socketUrl() + ")");
        if (Boolean.getBoolean("start.school")) {
            AppFlow.setSchoolAddress();
        }
        System.out.println("Application: " + AppFlow.app().getClass().getName());
        Activity activity = AppFlow.launch(true);
        Thread.sleep(Long.getLong("start.wait", 4000));
        AppFlow.idle();
        Activity shown = AppFlow.follow();
        if (shown != null) {
            activity = shown;
            Thread.sleep(1000);
            AppFlow.idle();
        }
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Screenshot: "
                + Screens.save(activity.getWindow().getDecorView(), "start").getAbsolutePath());
        for (String text : Screens.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
