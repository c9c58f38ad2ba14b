package net.torromex.smartclass.teacher.photopicker.event;

import net.torromex.smartclass.teacher.photopicker.entity.Photo;

/**
 * on item check listener
 */
public interface OnItemCheckListener {
  /**
   * when item be checked or not
   * @param position position
   * @param photo photo item
   * @return if check
   */
  public boolean onItemCheck(int position, Photo photo, int selectedItemCount);
}
