/*
 * Runs on the decode thread. For each R.id.decode it builds a luminance source from the whole
 * frame, binarises it and decodes with a reader configured once in the constructor. The reader is
 * reset after every attempt. The frame is used uncropped and unrotated, with its width and height
 * taken from the message arguments.
 */
package net.torromex.smartclass.teacher.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import net.torromex.smartclass.teacher.R;

/**
 * Runs on the decode thread: decodes one NV21 preview frame (R.id.decode) and answers the
 * capture handler with R.id.decode_succeeded (the Result, and the frame as a small greyscale
 * bitmap under BARCODE_BITMAP) or R.id.decode_failed. R.id.quit ends the thread.
 */
final class DecodeHandler extends Handler {

    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    /** Null formats read QR codes, the codes of the classroom, activation and login. */
    DecodeHandler(Looper looper, Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(looper);
        this.resultHandler = resultHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // An empty vector also falls back. It is replaced by a new vector, so the caller's vector
        // is left unchanged.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        // The hints are set once; the same reader is reused for every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Quitting the looper ends the thread's run, which lets the join in quitSynchronously
            // return.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        // The crop is the whole frame and the last argument asks for no horizontal flip. Only the
        // leading Y plane of the NV21 bytes is read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            // decodeWithState keeps the hints set in the constructor; reset in finally clears the
            // reader's state for the next frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        // A null result means the reader threw; decode_failed makes the capture handler ask for
        // the next frame.
        if (result == null) {
            Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
            return;
        }
        Message message = Message.obtain(resultHandler, R.id.decode_succeeded, result);
        Bundle bundle = new Bundle();
        // renderThumbnail gives downscaled greyscale ARGB pixels of the frame, attached so the
        // activity receives an image alongside the text.
        bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
