/*
 * Callback pair: returnSelect receives a chosen path string, and getSelectBack returns a boolean
 * the implementer supplies.
 */
package net.torromex.smartclass.teacher.photopicker;

public interface PhotoPickInterface {
    void returnSelect(String path);
    boolean getSelectBack();
}
