/*
 * Plain data holder for one barrage entry: its text, color, size, speed, vertical position,
 * measured width and the TextView that shows it.
 */
package net.torromex.smartclass.teacher.common.bean;

import android.widget.TextView;

public class BarrageItem {
    public String text;      //内容
    public int moveSpeed;    //移动速度
    public int verticalPos;  //垂直位置
    public int textMeasuredWidth;  //文本宽度
    public int textColor;          //文本颜色
    public int textSize;          //文本大小
    public TextView textView;      //文本控件
}
