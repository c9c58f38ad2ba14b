package net.torromex.smartclass.teacher.mycamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The camera's preview. The camera is opened while the surface exists and released with it;
 * photos are taken at the largest picture size, upright for the current screen rotation, with
 * the flash mode set (automatic at first). It switches between the device's cameras, zooms and
 * records video into DCIM/Camera.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, CameraOperation {

    public enum FlashMode {
        ON(Camera.Parameters.FLASH_MODE_ON),
        OFF(Camera.Parameters.FLASH_MODE_OFF),
        AUTO(Camera.Parameters.FLASH_MODE_AUTO),
        TORCH(Camera.Parameters.FLASH_MODE_TORCH);

        final String value;

        FlashMode(String value) {
            this.value = value;
        }
    }

    private static final String TAG = "CameraView";

    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int rotation;
    private FlashMode flashMode = FlashMode.AUTO;
    private MediaRecorder mediaRecorder;
    private File recordFile;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    /** The size or rotation of the surface changed: the preview starts again to fit it. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(getHolder());
            rotation = cameraRotation();
            camera.setDisplayOrientation(isFront() ? (360 - rotation) % 360 : rotation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(rotation);
            Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            applyFlashMode(parameters);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera unavailable", e);
            releaseCamera();
        }
    }

    /**
     * Without an open camera the listener hears at once that no photo was saved (null path);
     * otherwise the JPEG goes to the callback and the preview stays frozen until startPreview.
     */
    @Override
    public void takePicture(Camera.PictureCallback pictureCallback, CameraContainer.TakePictureListener listener) {
        if (camera == null) {
            listener.onTakePictureEnd(null, null);
            return;
        }
        camera.takePicture(null, null, pictureCallback);
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /** Goes on to the device's next camera, after the last back to the first. */
    @Override
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            releaseCamera();
            cameraId = (cameraId + 1) % count;
            openCamera();
        }
    }

    /** Kept for the next camera too; a camera without that mode keeps its own. */
    @Override
    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlashMode(parameters);
            camera.setParameters(parameters);
        }
    }

    @Override
    public FlashMode getFlashMode() {
        return flashMode;
    }

    @Override
    public int getZoom() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    @Override
    public void setZoom(int zoom) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
                camera.setParameters(parameters);
            }
        }
    }

    @Override
    public int getMaxZoom() {
        if (camera == null) {
            return 0;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    /** Records the preview with sound into a new mp4 file in DCIM/Camera; false if it cannot start. */
    @Override
    public boolean startRecord() {
        if (camera == null || mediaRecorder != null) {
            return false;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        recordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(recordFile.getPath());
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.setOrientationHint(rotation);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording not started", e);
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            return false;
        }
    }

    /** Ends the recording: the video is added to the gallery and its thumbnail returned. */
    @Override
    public Bitmap stopRecord() {
        if (mediaRecorder == null) {
            return null;
        }
        try {
            mediaRecorder.stop();
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(recordFile)));
        } catch (RuntimeException e) {
            // stopped before any frame was written: the file holds no video
            recordFile.delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
        return ThumbnailUtils.createVideoThumbnail(recordFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private void applyFlashMode(Camera.Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flashMode.value)) {
            parameters.setFlashMode(flashMode.value);
        }
    }

    private void releaseCamera() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private boolean isFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The turn of pictures (and of the back camera's preview) for the current screen rotation. */
    private int cameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int screen = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = screen == Surface.ROTATION_90 ? 90
                : screen == Surface.ROTATION_180 ? 180
                : screen == Surface.ROTATION_270 ? 270 : 0;
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }
}
