package net.torromex.smartclass.teacher.photopicker.event;

import net.torromex.smartclass.teacher.photopicker.entity.Photo;

/**
 * selectable
 */
public interface Selectable {
  /**
   * is select
   * @param photo photo
   * @return selected or not
   */
  public boolean isSelected(Photo photo);

  /**
   * clear selection
   */
  public void clearSelection();

  /**
   * toggle selected
   * @param photo photo
   */
  public void toggleSelection(Photo photo);

  /**
   * get selected photos
   * @return current selected photo count
   */
  public int getSelectedItemCount();
}
