/*
 * Provides stroke-drawing views with a preconfigured pen and eraser Paint, a six-entry colour
 * palette, and dp-based stroke widths. Subclasses read `mPaint` and `mEraserPaint` directly and
 * resolve colours and widths through the lookup helpers. The eraser uses DST_OUT, so whatever it
 * strokes is cut out of the existing pixels rather than painted over.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

/**
 * @desc 画笔基础类
 */
public class DrawingBaseView extends View {

    protected Context mContext;

    protected Paint mPaint;
    protected Paint mEraserPaint;

    private int brushWidth1 = 3;
    private int brushWidth2 = 8;
    private int eraserWidth1 = 8;
    private int eraserWidth2 = 16;
    private int eraserWidth3 = 32;

    //画笔颜色列表：黑 红 黄 绿 蓝 紫
    private int[] colorList = new int[]{0xff000000,0xfffc0000,0xfffaff00,0xff00b650,0xff0070c4,0xff742da5};

    public DrawingBaseView(Context context) {
        super(context);
        initCanvas(context);
    }

    public DrawingBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCanvas(context);
    }

    /**
     * An out-of-range index falls back to `colorList[1]`. For example, `getDrawColor(6)` returns
     * 0xfffc0000.
     */
    public int getDrawColor(int num) {
        if (num >=0 && num < colorList.length) {
            return colorList[num];
        }
        return colorList[1];
    }

    /**
     * This does the same lookup as `getDrawColor`, but an out-of-range value falls back to
     * `colorList[2]`. For example, `getColorByType(-1)` returns 0xfffaff00.
     */
    protected int getColorByType(int colorType) {
        if (colorType >= 0 && colorType < colorList.length) {
            return colorList[colorType];
        } else {
            return colorList[2];
        }
    }

    private void initCanvas(Context context) {
        mContext = context;

        mPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPaint.setColor(ContextCompat.getColor(context, R.color.drawing_view_color3));
        // The width values are in dp and are converted to pixels for the current screen density,
        // so 3 dp becomes about 9 px at density 3.0.
        mPaint.setStrokeWidth(ScreenUtil.dip2px(context, brushWidth1));

        mEraserPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);

        // With DST_OUT only the source alpha matters. Opaque black therefore fully clears the
        // pixels under the stroke, whatever its RGB.
        mEraserPaint.setColor(colorList[0]);
        // The initial eraser width uses `brushWidth2`, which is 8 dp, the same value as
        // `eraserWidth1`.
        mEraserPaint.setStrokeWidth(ScreenUtil.dip2px(context, brushWidth2));

        PorterDuffXfermode pdxMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        mEraserPaint.setXfermode(pdxMode);
    }

    /**
     * Holds one Path together with its type, colour and size values.
     */
    class DrawPath {
        int type;
        int color;
        int size;
        Path path;
    }

    /**
     * Type 0 is the eraser: sizeType 0, 1 and anything else give 8, 16 and 32 dp. Any other type
     * is the pen: sizeType 0 gives 3 dp and anything else gives 8 dp.
     */
    protected int getPaintSizeByType(int type, int sizeType) {
        if (type == 0) {//橡皮
            if (sizeType == 0) {
                return ScreenUtil.dip2px(mContext, eraserWidth1);
            } else if (sizeType == 1) {
                return ScreenUtil.dip2px(mContext, eraserWidth2);
            } else {
                return ScreenUtil.dip2px(mContext, eraserWidth3);
            }
        } else {//笔
            if (sizeType == 0) {
                return ScreenUtil.dip2px(mContext, brushWidth1);
            } else {
                return ScreenUtil.dip2px(mContext, brushWidth2);
            }
        }
    }
}
