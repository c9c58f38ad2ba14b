/*
 * Runs on the main thread once the camera is open, and starts a HandlerThread with a
 * DecodeHandler. State is PREVIEW while frames are being decoded, SUCCESS after a decode, and DONE
 * after a stop or quit. Each decode_failed asks for one more frame only while the state is
 * PREVIEW, so one frame is in flight at a time. Auto focus is re-armed the same way.
 * quitSynchronously stops the preview, ends the decode thread and drops pending results.
 */
package net.torromex.smartclass.teacher.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.login.MipcaActivityCapture;
import net.torromex.smartclass.teacher.zxing.camera.CameraManager;

/**
 * Drives a scan on the main thread: starts the preview, passes frames to the decode thread until
 * one decodes, then hands the text to the activity's handleDecode. R.id.restart_preview scans
 * again, R.id.stop_preview stops the camera preview.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State { PREVIEW, SUCCESS, DONE }

    private final MipcaActivityCapture activity;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private State state;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
        // Starts at SUCCESS so the guard in restartPreviewAndDecode passes and the first frame is
        // requested.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus messages that arrive after leaving PREVIEW are dropped, which ends the focus
            // loop.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW stops both loops until restart_preview is sent.
            state = State.SUCCESS;
            Bitmap barcode = message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
            // obj is the Result that DecodeHandler put into the message.
            activity.handleDecode(((Result) message.obj).getText(), barcode);
        } else if (message.what == R.id.decode_failed) {
            if (state == State.PREVIEW) {
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            }
        } else if (message.what == R.id.stop_preview) {
            // restart_preview still works after DONE, because the guard only skips a restart while
            // the state is PREVIEW.
            state = State.DONE;
            CameraManager.get().stopPreview();
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        // The quit runs after any decode already queued. The join blocks the calling thread for up
        // to 500 ms.
        Message.obtain(decodeHandler, R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it stopped, so handleDecode is not called
        // after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // The guard keeps a second frame request out while one is in flight.
        if (state != State.PREVIEW) {
            CameraManager.get().startPreview();
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }
}
