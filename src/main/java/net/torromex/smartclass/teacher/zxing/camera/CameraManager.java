/*
 * Keeps one process-wide instance, created by init and returned by get, which is null before init.
 * The expected order is openDriver on a ready surface, startPreview, then frame and focus requests
 * while previewing, then stopPreview and closeDriver. The previewing flag makes start and stop
 * repeatable and drops frame and focus requests while stopped. previewSize is read back after the
 * parameters are applied, and frame messages report it as width and height. The framing square is
 * worked out from display metrics once and cached.
 */
package net.torromex.smartclass.teacher.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import net.torromex.smartclass.teacher.zxing.QRCodeSConfig;

/**
 * The scanner's camera: opens it on the preview surface, hands single preview frames and
 * auto-focus results to a Handler, and gives the on-screen scanning frame.
 */
public final class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private boolean previewing;
    private Rect framingRect;

    /**
     * Only the first call creates the instance; later contexts are ignored and the first is held
     * for the life of the process.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /** Opens the back camera on the surface; the preview stands upright in portrait unless landscape is asked. */
    public void openDriver(SurfaceHolder holder, boolean isLandscape) throws IOException {
        // A camera that is already open is reused; only the surface, orientation and parameters
        // are applied again.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // A configured screen orientation of 1 is also treated as landscape.
        boolean landscape = isLandscape || QRCodeSConfig.SCREEN_ORENTATION == 1;
        camera.setDisplayOrientation(landscape ? 0 : QRCodeSConfig.DISPLAY_ORIENTATION);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        // Auto focus is set only when the camera lists it; otherwise the camera keeps its default
        // focus mode.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Read back from the camera rather than taken from the chosen size, so it is the size in
        // use even when no size was chosen.
        Camera.Size used = camera.getParameters().getPreviewSize();
        previewSize = new Point(used.width, used.height);
    }

    public void closeDriver() {
        if (camera != null) {
            // Stops before releasing, and nulls the field so the next openDriver opens the camera
            // again.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback, so no frame is delivered after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to the handler as message what, obj = the NV21 bytes, arg1/arg2 = width/height. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: only the next frame is delivered, so each decode must ask again. This
            // keeps one frame in flight at a time.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                }
            });
        }
    }

    /** Focuses once; the handler gets message what a moment later, to focus again. */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The result is ignored; the message is always sent after the interval,
                        // and the handler decides whether to focus again.
                        handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // a camera without auto focus keeps its fixed focus
            }
        }
    }

    /** The centred square the viewfinder draws, 5/8 of the shorter screen side. */
    public Rect getFramingRect() {
        // Computed on the first call only; a later rotation or size change does not recompute it.
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: 1080 by 1920 gives side 675, left 202, top 622, so the rectangle runs from
            // (202, 622) to (877, 1297).
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The target is the screen area, 2,073,600 for 1080 by 1920, so a 1920 by 1080 preview
        // matches exactly. The strict comparison keeps the earlier size on ties.
        int target = Math.max(dm.widthPixels, dm.heightPixels) * Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width * size.height - target) < Math.abs(best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }
}
