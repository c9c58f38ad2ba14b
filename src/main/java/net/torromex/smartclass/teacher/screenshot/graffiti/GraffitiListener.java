/*
 * Callbacks through which a graffiti view reports errors, readiness, saved bitmaps, and the
 * creation or selection of selectable items.
 */
package net.torromex.smartclass.teacher.screenshot.graffiti;

import android.graphics.Bitmap;

public interface GraffitiListener {
    public void onError(int i, String msg);

    public void onReady();

    public void onSaved(Bitmap bitmap, Bitmap bitmapEd);

    public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y);

    public void onSelectedItem(GraffitiSelectableItem selectableItem, boolean twinkle);

}
