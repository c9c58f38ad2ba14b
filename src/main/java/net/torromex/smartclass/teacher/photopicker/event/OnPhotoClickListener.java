package net.torromex.smartclass.teacher.photopicker.event;

import android.view.View;

/**
 * on item photo click listener
 */
public interface OnPhotoClickListener {
  /**
   * Receives the clicked view, its position and the showCamera flag together.
   */
  public void onClick(View v, int position, boolean showCamera);
}
