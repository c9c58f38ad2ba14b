/*
 * Draws a border inside a drawable's bounds, using the left, top, right and bottom of a RectF as
 * the thickness of each side in pixels. The constructor decides once whether the border is dashed:
 * a non-zero rect plus a positive dash width and gap creates a DashPathEffect and a reusable Path,
 * and otherwise each side is a filled rectangle. draw reads the width and height that Shape holds
 * after resize. setBorder can later change or clear the thickness but never switches dash mode on
 * or off.
 */
package net.torromex.smartclass.teacher.common.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * 边框Shape
 */
public class BorderShape extends Shape {

    /**
     * Per-side thickness, not coordinates; null means draw paints nothing.
     */
    private RectF mBorder = null;
    private DashPathEffect mPathEffect = null;
    private Path mPath = null;

    public BorderShape(RectF border, float dashWidth, float dashGap) {
        // An all-zero rect leaves every field null, so the shape stays solid and empty until
        // setBorder gives it a thickness. Otherwise the caller's RectF is kept by reference, not
        // copied.
        if (border.left != 0 || border.top != 0 || border.right != 0 || border.bottom != 0) {
            mBorder = border;

            // Both values must be positive; for example (8, 4) gives 8px dashes with 4px gaps,
            // starting at phase 0.
            if (dashWidth > 0 && dashGap > 0) {
                mPathEffect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
                mPath = new Path();
            }
        }
    }

    public BorderShape(RectF border) {
        this(border, 0, 0);
    }

    public void setBorder(RectF border) {
        // All zeros clears the border; any other value is copied into the existing rect or a new
        // one.
        if (border.left == 0 && border.top == 0 && border.right == 0 && border.bottom == 0) {
            mBorder = null;
        } else {
            if (mBorder == null) {
                mBorder = new RectF(border);
            } else {
                mBorder.set(border);
            }
        }
    }

    /**
     * Copies the border into the caller's rect and returns that same rect; with no border or a
     * null argument, the argument comes back unchanged.
     */
    public RectF getBorder(RectF border) {
        if (mBorder != null && border != null) {
            border.set(mBorder);
        }

        return border;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (mBorder != null) {
            float width = getWidth();
            float height = getHeight();

            // Solid mode fills each side as a rectangle flush with the bounds; where two sides
            // meet, their rectangles overlap at the corner.
            if (mPathEffect == null) {
                if (mBorder.left > 0) {
                    canvas.drawRect(0, 0, mBorder.left, height, paint);
                }

                if (mBorder.top > 0) {
                    canvas.drawRect(0, 0, width, mBorder.top, paint);
                }

                if (mBorder.right > 0) {
                    canvas.drawRect(width - mBorder.right, 0, width, height, paint);
                }

                if (mBorder.bottom > 0) {
                    canvas.drawRect(0, height - mBorder.bottom, width, height, paint);
                }
            } else {
                // This changes the caller's Paint to stroke with dashes. Stroke width is then set
                // per side and stays at the last side drawn.
                if (paint.getPathEffect() != mPathEffect) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setPathEffect(mPathEffect);
                }

                if (mBorder.left > 0) {
                    paint.setStrokeWidth(mBorder.left);
                    // The line sits half the thickness in so the stroke stays inside the bounds;
                    // left 4 puts the line at x=2, covering 0 to 4.
                    initPath(mBorder.left / 2, 0, mBorder.left / 2, height);
                    canvas.drawPath(mPath, paint);
                }

                if (mBorder.top > 0) {
                    paint.setStrokeWidth(mBorder.top);
                    initPath(0, mBorder.top / 2, width, mBorder.top / 2);
                    canvas.drawPath(mPath, paint);
                }

                if (mBorder.right > 0) {
                    paint.setStrokeWidth(mBorder.right);
                    initPath(width - mBorder.right / 2, 0, width - mBorder.right / 2, height);
                    canvas.drawPath(mPath, paint);
                }

                if (mBorder.bottom > 0) {
                    paint.setStrokeWidth(mBorder.bottom);
                    initPath(0, height - mBorder.bottom / 2, width, height - mBorder.bottom / 2);
                    canvas.drawPath(mPath, paint);
                }
            }
        }
    }

    /**
     * The one shared Path is reset before each side, so each drawPath strokes only a single
     * segment.
     */
    private void initPath(float startX, float startY, float endX, float endY) {
        mPath.reset();
        mPath.moveTo(startX, startY);
        mPath.lineTo(endX, endY);
    }
}
