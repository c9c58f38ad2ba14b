/*
 * Robolectric shadows that fake screen capture for tests: a test first calls shows() with the
 * activity on screen, and that static view is shared by every Reader. Projections hands out a
 * MediaProjection only for an allowed result, and Projection opens no virtual display. Reader
 * answers each acquireLatestImage by drawing the recorded view, scaled to the reader's size, into
 * a bitmap. It wraps that bitmap's pixels in a single-plane Frame, so the app's capture code reads
 * them as if they came from a real display.
 */
package net.torromex.smartclass.teacher.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

/**
 * The host's screen capture (test scope): the system grants a media projection when the user
 * allows it, and the projection's virtual display mirrors the screen the user sees into the app's
 * image reader. Use with @Config(shadows = {Projections.class, Projection.class, Reader.class}).
 */
public final class HostScreen {
    /**
     * Static, so one view serves every reader in the test; each call to shows replaces it, and
     * acquireLatestImage fails until shows has set it.
     */
    private static View shown;

    private HostScreen() {
    }

    /** The screen the user sees now. */
    public static void shows(Activity activity) {
        // The decor view is the root of the window, so drawing it renders everything the activity
        // shows.
        shown = activity.getWindow().getDecorView();
    }

    @Implements(MediaProjectionManager.class)
    public static class Projections {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Only an allowed result with a non-null Intent yields a projection; a cancelled
            // result, or OK with null data, gives null.
            return resultCode == Activity.RESULT_OK && data != null ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // No display is created, because frames come from the drawing in
            // Reader.acquireLatestImage.
            return null;
        }

        @Implementation
        protected void stop() {
        }
    }

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        /**
         * Robolectric injects the ImageReader this shadow backs, whose width and height set the
         * frame size.
         */
        @RealObject
        private ImageReader reader;

        /** The latest frame of the mirrored screen, scaled to the reader's size. */
        @Implementation
        protected Image acquireLatestImage() {
            Bitmap frame = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            // Maps the view onto the reader's size; for example, a 1080x1920 view in a 540x960
            // reader scales by 0.5 on both axes.
            canvas.scale(reader.getWidth() / (float) shown.getWidth(), reader.getHeight() / (float) shown.getHeight());
            shown.draw(canvas);
            // ARGB_8888 uses 4 bytes per pixel, so the buffer holds exactly width*height*4 bytes
            // with no row padding.
            ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
            frame.copyPixelsToBuffer(pixels);
            // The copy leaves the position at the end; rewinding lets readers start from the first
            // pixel.
            pixels.rewind();
            return new Frame(frame.getWidth(), frame.getHeight(), pixels);
        }
    }

    /** One RGBA frame in a single plane without row padding. */
    private static class Frame extends Image {
        private final int width;
        private final int height;
        private final Plane plane;

        /**
         * The buffer must hold width*height*4 bytes, row after row, as Reader produces it.
         */
        Frame(int width, int height, final ByteBuffer pixels) {
            this.width = width;
            this.height = height;
            plane = new Plane() {
                @Override
                public int getRowStride() {
                    // Rows are tightly packed, so the stride is the width times the 4-byte pixel
                    // stride; a 100-pixel row is 400 bytes.
                    return Frame.this.width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // The same buffer object is returned on every call, so reading it moves the
                    // position that later callers see.
                    return pixels;
                }
            };
        }

        @Override
        public int getFormat() {
            // The bytes that copyPixelsToBuffer writes from an ARGB_8888 bitmap fall in R, G, B, A
            // order, which this format names.
            return android.graphics.PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // Timestamp, transform and scaling mode are fixed at zero, since no capture time or
            // display state is kept.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{plane};
        }

        @Override
        public void close() {
        }
    }
}
