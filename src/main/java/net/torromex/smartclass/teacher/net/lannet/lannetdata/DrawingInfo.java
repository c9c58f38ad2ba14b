/*
 * One stroke as a list of float x, y points, with colour type 0, draw type 1 and paint size 0 by
 * default.
 */
package net.torromex.smartclass.teacher.net.lannet.lannetdata;

import java.util.List;

public class DrawingInfo {
    /**
     * Point is an inner, non-static class, so creating one needs an enclosing DrawingInfo
     * instance.
     */
    public class Point {
        public float x;
        public float y;
    }

    public List<Point> pointlist;
    public int colorType = 0;
    public int drawType = 1;
    public int paintSize = 0;
}
