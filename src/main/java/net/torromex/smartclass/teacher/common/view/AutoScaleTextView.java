/*
 * Text view that, while auto mode is on, picks its pixel text size at every draw so the text's
 * character count fits a grid of square cells inside the view; `closeAuto` stops further resizing.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * describe 自适应文本
 */
public class AutoScaleTextView extends TextView {

	private int mWidth = 0;
	private int mHeight = 0;
	private boolean auto = true;

	public AutoScaleTextView(Context context) {
		super(context);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onPreDraw() {
		return super.onPreDraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (auto) {
			mWidth   = getWidth();
			mHeight = getHeight();
			if (mWidth > 0) {
				setGravity(Gravity.CENTER_VERTICAL);
				String text = getText().toString();
				if (text.length() > 0) {
					// Starts at 5/6 of the height and shrinks by 5 px until columns × rows of
					// cells can hold every character, never going below roughly 10. Example: width
					// 300, height 60, 10 characters: sizes 50, 45, 40 and 35 give 6, 6, 7 and 8
					// cells; 30 gives 10, so 30 is used.
					double size = mHeight * 5.0f / 6.0f;
					double tmpSize = size;
					double tLength = text.length();
					while (tmpSize > 10.0) {
						double total = ((int) (mWidth / tmpSize)) * ((int) (size / tmpSize));
						if (total >= tLength) {
							break;
						}
						tmpSize -= 5;
					}
					setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) tmpSize);
					setIncludeFontPadding(false);
				}
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * 关闭自动缩放
	 */
	public void closeAuto() {
		// After this, the last computed size stays in effect.
		auto = false;
	}

}
