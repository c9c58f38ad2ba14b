package net.torromex.smartclass.teacher.mycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The capture area of the camera screens. takePicture shoots a photo, reports its thumbnail at
 * once, then saves the JPEG under DCIM/Camera, has the media scanner list it (so the gallery
 * and the pickers show it) and reports the thumbnail with the file path. reSetCamera resumes the
 * preview for the next shot.
 */
public class CameraContainer extends FrameLayout {

    public interface TakePictureListener {
        /** The photo is taken; it is not saved yet. */
        void onTakePictureEnd(Bitmap bm);

        /** The photo is saved at path (null when it could not be written). */
        void onTakePictureEnd(Bitmap bm, String path);

        void onAnimtionEnd(Bitmap bm, boolean isVideo);
    }

    private static final String TAG = "CameraContainer";
    private static final int THUMBNAIL_WIDTH = 200;

    private final CameraView cameraView;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void takePicture(final TakePictureListener listener) {
        cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                final Bitmap thumbnail = thumbnail(data);
                listener.onTakePictureEnd(thumbnail);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = save(data);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTakePictureEnd(thumbnail, path);
                            }
                        });
                    }
                }).start();
            }
        }, listener);
    }

    public void reSetCamera() {
        cameraView.startPreview();
    }

    private static Bitmap thumbnail(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = Math.max(1, options.outWidth / THUMBNAIL_WIDTH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    private String save(byte[] jpeg) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "photo not saved", e);
            return null;
        }
        MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }
}
