/*
 * Robolectric tests of GraffitiView with native graphics. view() shows a 100x50 white image in a
 * 200x100 view, at twice the image's size, and its listener stores each saved bitmap in saved. The
 * tests draw strokes in view coordinates, save, and check pixels in image coordinates. They also
 * check that clear erases strokes and that zooming with a matching translation keeps an image
 * point fixed under the pinch centre.
 */
package net.torromex.smartclass.teacher.screenshot.graffiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Annotating a feedback screenshot: strokes land on the full-size image that is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraffitiViewTest {

    /**
     * A one-element array, so the anonymous listener can write the result back to the test.
     */
    private final Bitmap[] saved = new Bitmap[1];

    private GraffitiView view() {
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        GraffitiView view = new GraffitiView(RuntimeEnvironment.getApplication(), image, null, true, new GraffitiListener() {
            @Override
            public void onError(int i, String msg) {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onSaved(Bitmap bitmap, Bitmap bitmapEd) {
                // Keeps the first bitmap the view passes; the second is ignored.
                saved[0] = bitmap;
            }

            @Override
            public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y) {
            }

            @Override
            public void onSelectedItem(GraffitiSelectableItem selectableItem, boolean twinkle) {
            }
        });
        // 200x100 shows the 100x50 image at twice its size.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        return view;
    }

    private static void stroke(View view, float fromX, float toX, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void strokeIsSavedAtImageScaleAndClearRemovesIt() {
        GraffitiView view = view();
        // At half scale, view y 20 maps to image y 10 and x 20..180 maps to x 10..90, so image
        // pixel (50,10) lies on the stroke and (50,40) does not.
        stroke(view, 20, 180, 20);
        view.save();
        // The save is at the image's 100-pixel width, not the view's 200.
        assertEquals(100, saved[0].getWidth());
        assertNotEquals(Color.WHITE, saved[0].getPixel(50, 10));
        assertEquals(Color.WHITE, saved[0].getPixel(50, 40));

        view.clear();
        view.save();
        assertEquals(Color.WHITE, saved[0].getPixel(50, 10));
    }

    @Test
    public void zoomKeepsTheImagePointUnderThePinchCentre() {
        GraffitiView view = view();
        // The image x under view x 60 at the starting scale.
        float imageX = view.toX(60);
        view.setScale(3);
        // toTransX gives the translation that puts imageX back under view x 60 at the new scale of
        // 3.
        view.setTrans(view.toTransX(60, imageX), 0);
        assertEquals(imageX, view.toX(60), 0.001f);
    }
}
