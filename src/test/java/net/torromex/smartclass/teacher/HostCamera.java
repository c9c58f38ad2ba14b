package net.torromex.smartclass.teacher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera on the host (@Config(shadows = HostCamera.class)): Robolectric's camera,
 * whose shot is a real JPEG of a scene (a blackboard with a yellow disc), as a camera delivers it.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    /** A JPEG of the scene, as the camera and the gallery hold it. */
    public static byte[] photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff1e4d2b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(320, 240, 150, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(photo(Color.YELLOW), camera);
    }
}
