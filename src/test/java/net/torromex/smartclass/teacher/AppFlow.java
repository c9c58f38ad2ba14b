package net.torromex.smartclass.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import classroom.standin.ClassroomServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.acp.AcpActivity;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainModel;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.classcontrol.main.module.overview.OverviewModel;
import net.torromex.smartclass.teacher.homework.CourseToolsActivity;
import net.torromex.smartclass.teacher.iot.ControlPresenter;
import net.torromex.smartclass.teacher.login.LoginActivity;
import net.torromex.smartclass.teacher.main.MainActivity;
import net.torromex.smartclass.teacher.main.MainFragmentActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helpers that drive the app as a user would: the classroom server stand-in, the launcher,
 * the screens each started screen leads to, the permission questions, and waiting for answers
 * that arrive from the network on the main looper.
 */
public final class AppFlow {
    private static ClassroomServer server;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppFlow() {
    }

    /** The classroom server stand-in, started once (its data changes with the jobs that write). */
    public static synchronized ClassroomServer server() {
        if (server == null) {
            server = ClassroomServer.start();
        }
        return server;
    }

    /** A stand-in started again from its seed data, for tests that must not see others' writes. */
    public static synchronized ClassroomServer freshServer() {
        if (server != null) {
            server.stop();
        }
        server = null;
        return server();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app's school address (the setting its activation saves) at the stand-in. */
    public static void setSchoolAddress() {
        CacheUtils.getInstance().getACache().put("teacher_school_address", server().baseUrl());
    }

    /**
     * Drops what an earlier test left in the app's static state (Robolectric gives each test a new
     * Application and data folder, but classes keep their statics): the cache bound to the old
     * folder, the logged-in user and token, the API clients and the LAN connection and class.
     */
    public static void freshState() throws Exception {
        started.clear();
        Field cache = CacheUtils.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        TeacherApplication.cleanStatic();
        // the class console's models keep the API client (and data) of the class they last served
        ClassMainModel.getInstance().clear();
        ClassCoursewareModel.getInstance().clear();
        OverviewModel.getInstance().clear();
        // and so do the room-control screen's five models, when it was not left by its back button
        new ControlPresenter(null).onDestroy();
        APIServiceManage.resetApiServiceManager();
        LanServer.clean();
        LanServer.isInClass = false;
        LanServer.mSnapshotId = -1;
        LanServer.mGroup = "";
        LanServer.RainBoxId = "";
        LanServer.mScreenInfoList.clear();
        LanServer.isSupportSupervisionTeaching = true;
        TeacherApplication.setLoginState(false);
    }

    /**
     * Closes the screens still open, as the system does when the app ends: their sockets, timers and
     * bus subscriptions go with them (those of an earlier test would otherwise answer this test's events).
     */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (Throwable notResumed) {
                try {
                    controller.destroy();
                } catch (Throwable alreadyGone) {
                    // a screen of an earlier test's application
                }
            }
        }
        started.clear();
    }

    /** Starts the app as the launcher does and answers its permission question. */
    public static Activity launch(boolean grant) throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(launch);
        answerPermissions(grant);
        return activity;
    }

    /** Builds and shows the activity of an intent, as the system would after startActivity. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** The next activity the app asked to start, shown; null when it started none. */
    public static Activity follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return start(next);
            }
        }
        return null;
    }

    /** Waits for the app to start an activity of the given type and shows it. */
    public static <A extends Activity> A follow(final Class<A> type, long timeoutMs) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        }, timeoutMs);
        return type.cast(start(found[0]));
    }

    /** Answers the permission question the app asked (the system dialog shown by AcpActivity). */
    public static void answerPermissions(boolean grant) throws Exception {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        if (next == null || !AcpActivity.class.getName().equals(next.getComponent().getClassName())) {
            return;
        }
        Activity acp = follow();
        ShadowActivity.PermissionsRequest request = shadowOf(acp).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        acp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * From the launcher with the school address on the stand-in, through the login screen with
     * the given account, to the main screen (MainActivity on a tablet, MainFragmentActivity on a
     * phone: the test's qualifiers decide, e.g. @Config(qualifiers = "xlarge-land")).
     */
    public static Activity loginFromStart(String account) throws Exception {
        freshState();
        setSchoolAddress();
        launch(true);
        LoginActivity login = follow(LoginActivity.class, 8000);
        ((EditText) login.findViewById(R.id.login_ed_accout)).setText(account);
        ((EditText) login.findViewById(R.id.login_ed_pwd)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        return TeacherApplication.isTablet()
                ? follow(MainActivity.class, 10000) : follow(MainFragmentActivity.class, 10000);
    }

    /** Wang Lin signed in on a phone: the interactive classroom tab, then its interaction button's classroom tools. */
    public static CourseToolsActivity toolsFromStart() throws Exception {
        Activity main = loginFromStart("13800000501");
        main.findViewById(R.id.nav_item_course_review).performClick();
        idle();
        main.findViewById(R.id.view_interaction).performClick();
        return follow(CourseToolsActivity.class, 8000);
    }

    /** Runs what is due on the main looper; screens that finished are then destroyed, as the system does, and what they posted runs. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean destroyed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            if (controller.get().isFinishing()) {
                started.remove(controller);
                controller.pause().stop().destroy();
                destroyed = true;
            }
        }
        if (destroyed) {
            shadowOf(Looper.getMainLooper()).idle(); // what their onDestroy posted
        }
    }

    /**
     * Runs the main looper until the condition holds, its clock going on 10 ms a round, so that
     * what the app posts with a delay from other threads (the socket's room joins) comes due;
     * fails after the timeout, given for an idle machine and tripled, as the host may be running
     * other test JVMs.
     */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until the view's text is the given one. */
    public static void waitForText(final Activity activity, final int id, final String text, long timeoutMs) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view instanceof TextView && text.equals(((TextView) view).getText().toString());
            }
        }, timeoutMs);
    }

    /** The text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
