/*
 * Static helpers that style a TextView's text with Android spans. Most methods wrap content in a
 * new SpannableString, attach one span (two for color plus size) over the range start to end, and
 * replace the view's text, so earlier styling is lost. The setImage overloads instead cover all of
 * content with an ImageSpan and append it to the existing text, so several images can be added in
 * turn. The bold, italic and bold-italic helpers delegate to setPartTypeface with a Typeface style
 * constant.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class TextViewUtil {

    /**
     * One full-width (ideographic) space, so each indent step is as wide as one CJK character.
     */
    private static final String MARK = "　";

    /**
     * Prefixes text with indent copies of MARK, e.g. indent 2 gives two full-width spaces; zero or
     * a negative indent leaves text unchanged.
     */
    public static void setIndent(TextView tv, int indent, String text) {
        String mark = "";
        for (int i = 0; i < indent; i++) {
            mark += MARK;
        }
        tv.setText(mark + text);
    }

    public static void setPartTextColor(TextView tv, String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        // The span covers start inclusive to end exclusive within content; out-of-range indices
        // make setSpan throw IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE only matters if the
        // text is later edited: text inserted at either edge stays unstyled.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    public static void setPartBackgroundColor(TextView tv, String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    public static void setPartTextSize(TextView tv, String content, int start, int end, int dp) {
        SpannableString spannableString = new SpannableString(content);
        // The true flag makes AbsoluteSizeSpan read the size as density-independent pixels rather
        // than raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(dp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    public static void setPartTextColorAndTextSize(TextView tv, String content, int start, int end, int color, int dp) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans share the same range, so the segment gets color and size together in one
        // setText.
        spannableString.setSpan(new AbsoluteSizeSpan(dp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    public static void setImage(Context context, TextView tv, String content, int drawable) {
        // An ImageSpan built from the resource draws the drawable at its intrinsic size in place
        // of the characters of content, which serve only as placeholder text.
        ImageSpan imageSpan = new ImageSpan(context, drawable);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(imageSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spannableString);
    }

    public static void setImage(Context context, TextView tv, String content, int drawable, int dp) {
        SpannableString spannableString = new SpannableString(content);
        Drawable draw = context.getResources().getDrawable(drawable);
        // The size argument goes straight to setBounds, so the image is drawn that many pixels
        // square; ALIGN_BASELINE puts its bottom on the text baseline.
        draw.setBounds(0, 0, dp, dp);
        ImageSpan imageSpan = new ImageSpan(draw, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spannableString);
    }

    public static void setImage(Context context, TextView tv, String content, int drawable, int width, int height) {
        SpannableString spannableString = new SpannableString(content);
        Drawable draw = context.getResources().getDrawable(drawable);
        // Same as the square overload but with separate width and height bounds in pixels.
        draw.setBounds(0, 0, width, height);
        ImageSpan imageSpan = new ImageSpan(draw, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spannableString);
    }

    public static void setPartTypeface(Context context, TextView tv, String content, int start, int end, int style) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    public static void setPartBold(Context context, TextView tv, String content, int start, int end) {
        setPartTypeface(context, tv, content, start, end, Typeface.BOLD);
    }

    public static void setPartItalic(Context context, TextView tv, String content, int start, int end) {
        setPartTypeface(context, tv, content, start, end, Typeface.ITALIC);
    }

    public static void setPartBoldAndItalic(Context context, TextView tv, String content, int start, int end) {
        setPartTypeface(context, tv, content, start, end, Typeface.BOLD_ITALIC);
    }

    //添加删除线
    public static void setPartStrikethrough(Context context, TextView tv, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    //添加下划线
    public static void setPartUnderLine(Context context, TextView tv, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }
}
