/*
 * Tests Acp on a plain Application, so the app's own one is not booted; JUnit makes a new instance
 * per test, so the outcome list holds only that test's listener calls, in the order they happen.
 * askUser takes the next activity a request started, builds it from that intent and checks which
 * permissions it put to the user.
 */
package net.torromex.smartclass.teacher.acp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Permission requests end in AcpListener: granted at once, or after the user's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AcpTest {
    private final List<String> outcome = new ArrayList<>();
    private final AcpListener listener = new AcpListener() {
        @Override
        public void onGranted() {
            outcome.add("granted");
        }

        @Override
        public void onDenied(List<String> permissions) {
            outcome.add("denied " + permissions);
        }
    };

    private AcpOptions options(String... permissions) {
        return new AcpOptions.Builder().setPermissions(permissions).build();
    }

    @Test
    public void permissionAlreadyHeldIsGrantedWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow now reports CAMERA as held, so the request needs no screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Acp.getInstance(app).request(options(Manifest.permission.CAMERA), listener);
        assertEquals(Arrays.asList("granted"), outcome);
        // Nothing was queued as started, so no request screen was shown.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void userAnswerReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Acp.getInstance(app).request(options(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), listener);
        // CAMERA is already held, so only RECORD_AUDIO is put to the user.
        AcpActivity activity = askUser(app, new String[]{Manifest.permission.RECORD_AUDIO});
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The screen finishes itself once the answer has been passed on.
        assertTrue(activity.isFinishing());

        // Asked again because the denial left it unheld; this time the answer is a grant, which
        // adds "granted".
        Acp.getInstance(app).request(options(Manifest.permission.RECORD_AUDIO), listener);
        askUser(app, new String[]{Manifest.permission.RECORD_AUDIO}).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        // A cancelled request (empty answer) counts as denied.
        Acp.getInstance(app).request(options(Manifest.permission.WRITE_EXTERNAL_STORAGE), listener);
        askUser(app, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .onRequestPermissionsResult(1, new String[0], new int[0]);

        // Entries follow the order of the three answers, and each denial lists only what was
        // refused.
        assertEquals(Arrays.asList("denied [android.permission.RECORD_AUDIO]", "granted",
                "denied [android.permission.WRITE_EXTERNAL_STORAGE]"), outcome);
    }

    /** The invisible request screen, started for exactly the permissions not yet held. */
    private AcpActivity askUser(Application app, String[] expected) {
        // Takes and removes the head of the started-activity queue; with none started the intent
        // is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AcpActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, which is where the screen asks; the shadow keeps
        // that request for the check below.
        AcpActivity activity = Robolectric.buildActivity(AcpActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(expected),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        return activity;
    }
}
