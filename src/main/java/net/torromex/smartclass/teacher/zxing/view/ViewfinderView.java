/*
 * Each onDraw darkens the area around CameraManager's framing rectangle, draws the corner marks, a
 * moving scan line and the tips. It then schedules a redraw of the frame area after 20 ms, so the
 * view animates continuously. The rectangle comes from display metrics and is drawn as is in view
 * coordinates.
 */
package net.torromex.smartclass.teacher.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.torromex.smartclass.teacher.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the scanning frame, marks the
 * frame's corners, sweeps a scan line through it and shows the tips below it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    /**
     * ARGB black at alpha 0x99, about 60 percent opacity.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF22AAFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String tips = "";
    private int scanLineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setTips(String tips) {
        this.tips = tips;
        invalidate();
    }

    public void drawViewfinder() {
        scanLineTop = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before CameraManager.init there is no frame. Returning early schedules no redraw, so the
        // animation starts only after another invalidate.
        if (CameraManager.get() == null) {
            return;
        }
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // Full-width bands above and below, with side bands only between them, so the mask areas
        // never overlap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        int corner = (int) (20 * density);
        int thick = (int) (4 * density);
        paint.setColor(FRAME_COLOR);
        // Each corner is two bars, one across and one down, corner long by thick wide; at density
        // 3 that is 60 by 12 px.
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // A reset to -1 by drawViewfinder restarts the line at the top, and the line also wraps
        // once it nears the bottom.
        if (scanLineTop < frame.top || scanLineTop >= frame.bottom - thick) {
            scanLineTop = frame.top;
        }
        // Moves 2 dp plus 1 px per frame: 7 px at density 3, so a 675 px frame is swept in about
        // 95 steps, roughly 1.9 s at the 20 ms delay.
        scanLineTop += (int) (2 * density) + 1;
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + density * 2, paint);

        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits 32 dp below the frame, centred horizontally.
        canvas.drawText(tips, width / 2f, frame.bottom + 32 * density, paint);

        // Redraws only the frame area; the mask and the tips are repainted when something
        // invalidates the whole view, such as setTips.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
