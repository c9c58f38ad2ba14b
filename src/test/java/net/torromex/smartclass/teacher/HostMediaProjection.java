package net.torromex.smartclass.teacher;

import android.media.projection.MediaProjection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's screen capture on the host (@Config(shadows = HostMediaProjection.class)): a
 * capture needs a callback registered first only for apps that target SDK 34 or later, as on a
 * device; the host otherwise applies that rule to every app.
 */
@Implements(MediaProjection.class)
public class HostMediaProjection {
    @Implementation(minSdk = 34)
    protected boolean shouldMediaProjectionRequireCallback() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34;
    }
}
