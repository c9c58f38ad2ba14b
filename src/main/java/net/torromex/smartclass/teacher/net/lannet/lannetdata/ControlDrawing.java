/*
 * Drawing on a screen image, holding its strokes as DrawingInfo entries plus a view transform.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.util.List;

public class ControlDrawing {
    public String screenId;
    public String imageURL;
    public float width;
    public long snapshotContentId;
    public List<DrawingInfo> linelist;
    /**
     * Transform defaults are no rotation, scale 1 and zero translation on both axes.
     */
    public int rotate = 0;
    public float scale = 1;
    public float transX = 0;
    public float transY = 0;
}
