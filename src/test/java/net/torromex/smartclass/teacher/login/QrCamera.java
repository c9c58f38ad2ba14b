package net.torromex.smartclass.teacher.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.torromex.smartclass.teacher.AppFlow;
import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.zxing.camera.CameraManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The device's camera in front of a QR code: the scan screen's preview surface comes up, the
 * camera opens on it, and each preview frame the scan asks for shows the code of the given text
 * (an NV21 frame, white with the code in the middle) or nothing.
 */
final class QrCamera {
    private final Camera camera;

    private QrCamera(Camera camera) {
        this.camera = camera;
    }

    /** Puts the device on silent before a scan screen opens: the host cannot play the beep file. */
    static void silentDevice() {
        ((AudioManager) AppFlow.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /** The camera of a scan screen, once its preview surface is created. */
    static QrCamera on(MipcaActivityCapture screen) {
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return new QrCamera((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera"));
    }

    /**
     * Waits for the scan to ask for a frame (time passes on the main looper, for the scan's delayed
     * restarts), then hands it the frame showing text (null: no code).
     */
    void show(String text) throws Exception {
        LoginSteps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null;
            }
        });
        shadowOf(camera).invokePreviewCallback(frame(text));
        camera.setOneShotPreviewCallback(null);
        AppFlow.idle();
    }

    /** A photo of the QR code of text, saved where the gallery keeps it; its path. */
    static String photo(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(AppFlow.app().getExternalFilesDir(Environment.DIRECTORY_DCIM), "qr" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The frame of text's code. About 2 in 100 texts (here: which port the stand-in got) make a
     * code whose perfect, noise-free picture zxing's detector misses; a printed code would be read
     * in the camera's next frames. Such a text is shown at the next error-correction level.
     */
    private byte[] frame(String text) throws WriterException {
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            byte[] nv21 = frame(text, level);
            if (text == null || reads(nv21, text)) {
                return nv21;
            }
        }
        throw new AssertionError("no readable code of " + text);
    }

    private boolean reads(byte[] nv21, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            return text.equals(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    nv21, size.width, size.height, 0, 0, size.width, size.height, false)))).getText());
        } catch (ReaderException e) {
            return false;
        }
    }

    private byte[] frame(String text, ErrorCorrectionLevel level) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            int side = Math.min(size.width, size.height) / 2;
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
