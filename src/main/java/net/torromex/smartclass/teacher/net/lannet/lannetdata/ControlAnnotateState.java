/*
 * Annotation state whose colour and draw types start at 1 and whose paint and eraser sizes start
 * at 0.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

public class ControlAnnotateState {
    public int colorType = 1;
    public int drawType = 1;
    public int paintSize = 0;
    public int eraserSize = 0;
}
