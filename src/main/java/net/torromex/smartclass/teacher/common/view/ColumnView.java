/*
 * Draws a bar chart with one bar per label, each bar's height in proportion to its integer value
 * against a rounded-up maximum, plus horizontal grid lines and numbers on the vertical axis.
 * setCountInfo fills the lists and computes the scale, and setProgressList replaces only the
 * values. onMeasure works out the plot area that onDraw uses. A bar whose label also appears in
 * the right-answer list is drawn in a second colour.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class ColumnView extends View {

    /**
     * Plot area in pixels after padding, computed in onMeasure and read by onDraw.
     */
    private int height, width;
    private Context mContext;
    private List<String> horizontalList;
    private List<String> rightList;
    private List<Integer> progressList;
    private Paint paint;
    private Paint linePaint;
    private Paint textPaint;
    private int painColor = 2131302704;
    private int paddingBottom = 0;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int textPadding = 0;
    private int textSize = 30;
    private int lineWidth = 1;
    private int tagColor = 0xff2196F3;
    private int rightColor = 0xff03C9A5;
    private String mUnit = "单位";
    private int mTotal = 100; //纵向刻度的最大值
    private int mStep = 4; //纵向刻度的数量
    private int mStepNum = 1;//每刻度的数量

    public ColumnView(Context context) {
        super(context);
        init(context);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /***
     * count ui 显示数据的方法
     * @param hl 横坐标（姓名）数据集
     * @param rl 正确答案的姓名
     * @param pl 纵坐标（人数）数据集
     * @param total 纵坐标的最大值
     * @param unit 纵坐标单位
     */
    public void setCountInfo(List<String> hl, List<String> rl, List<Integer> pl, int total, String unit) {
        horizontalList.clear();
        horizontalList.addAll(hl);
        rightList.clear();
        rightList.addAll(rl);
        progressList.clear();
        progressList.addAll(pl);
        // Rounds the maximum up to a multiple of the step count: total 10 with mStep 4 gives
        // mStepNum ceil(2.5)=3 and mTotal 12, so the axis reads 3, 6, 9 and bars scale against 12.
        mStepNum = (int) Math.ceil(total * 1.0f / mStep);
        mTotal = mStepNum * mStep;
        mUnit = unit;
        invalidate();
    }

    /***
     * count ui 数据变化，调用此方法
     * @param pl 纵坐标（人数）数据集
     */
    public void setProgressList(List<Integer> pl) {
        progressList.clear();
        progressList.addAll(pl);
        invalidate();
    }

    private void init(Context context) {
        mContext = context;
        horizontalList = new ArrayList<>();
        progressList = new ArrayList<>();
        rightList = new ArrayList<>();

        textSize = ScreenUtil.dip2px(mContext, 18);
        paddingBottom = ScreenUtil.dip2px(mContext, 35);
        paddingTop = ScreenUtil.dip2px(mContext, 2);
        textPadding = ScreenUtil.dip2px(mContext, 5);
        paddingLeft = ScreenUtil.dip2px(mContext, 30);

        paint = new Paint();
        paint.setColor(tagColor);
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(painColor);
        textPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0x3F091930);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Subtracting 1 keeps the right end of the grid lines inside the view.
        width = getMeasuredWidth() - 1 - paddingLeft;
        height = getMeasuredHeight() - paddingTop - paddingBottom;

    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both lists have entries. progressList needs at least as many
        // entries as there are labels, because it is read by the same index.
        if (horizontalList != null && horizontalList.size() != 0 && progressList != null && progressList.size() != 0) {

            //柱形数量
            int hSize = horizontalList.size();
            //柱形可用宽度
            int colunmW = width - 2 * textPadding;
            // Each bar takes 1.5 bar widths: the bar itself plus a half-width gap. For example,
            // colunmW 300 with 4 labels gives cW 50 and disW 75.
            int cW = (int) (colunmW / (hSize * 1.5f));
            //间距
            int disW = cW + cW / 2;
            //左侧刻度线
            canvas.drawLine(paddingLeft, 0, paddingLeft, paddingTop + height, linePaint);
            //画刻度线和文字
            for (int r = 0; r < mStep - 1; r++) {
                //计算当前刻度高度
                int addh = height * (r + 1) / mStep;
                // The loop draws mStep-1 interior lines; for mStep 4 they sit at 1/4, 2/4 and 3/4
                // of the height. The top edge gets no line, and the 0 line is drawn after the
                // loop.
                canvas.drawLine(paddingLeft, paddingTop + height - addh, paddingLeft + width, paddingTop + height - addh, linePaint);
                // Axis labels are multiples of mStepNum, drawn at x=0 with the text baseline on
                // the grid line.
                canvas.drawText((r + 1) * mStepNum + "", 0, paddingTop + height - addh, textPaint);
            }

            //0刻度
            canvas.drawText("0", 0, paddingTop + height, textPaint);
            //底部刻度线
            canvas.drawLine(paddingLeft, paddingTop + height, paddingLeft + width, paddingTop + height, linePaint);

            //绘制柱形和柱形下的文字
            for (int i = 0; i < hSize; i++) {

                String tCount = String.valueOf(progressList.get(i)) + mUnit;
                int textWidth = (int) textPaint.measureText(tCount);

                //柱形高度比值
                float fProgress = (progressList.get(i) * 1.0f / mTotal);
                //柱形顶部
                float top = paddingTop + height * (1 - fProgress) - lineWidth - 3;
                //柱形姓名
                int tw = (int) textPaint.measureText(horizontalList.get(i));
                //文字
                canvas.drawText(horizontalList.get(i), paddingLeft + textPadding + cW / 2.0f + disW * i - tw / 2, height + textSize + paddingTop + textPadding * 2, textPaint);
                //正确答案使用不同颜色
                if (rightList.contains(horizontalList.get(i))) {
                    // Labels are matched to the right-answer list by string equality.
                    paint.setColor(rightColor);
                }
                //柱形
                canvas.drawRect(paddingLeft + textPadding + disW * i, top, paddingLeft + textPadding + cW + disW * i, paddingTop + height - lineWidth, paint);
                // Resets the colour so the next bar starts from the default.
                paint.setColor(tagColor);
            }

            // The base drawing runs only when data was drawn.
            super.onDraw(canvas);
        }
    }

    /**
     * Changes only the colour of the text and axis numbers, not the bars.
     */
    public void setColor(int color) {
        this.painColor = color;
        textPaint.setColor(color);
        this.postInvalidate();
    }

    /**
     * Keeps the caller's lists by reference, so a later setCountInfo or setProgressList clears and
     * refills those same lists. The axis scale is left as it was.
     */
    public void setCountData(List<String> data1, List<Integer> data2) {
        this.horizontalList = data1;
        this.progressList = data2;
        this.postInvalidate();
    }

}
