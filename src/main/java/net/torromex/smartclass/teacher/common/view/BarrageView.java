/*
 * Draws scrolling comments itself. An endless `ObjectAnimator` calls `setInterpolate` every frame,
 * and each call moves every comment left by `speed`, drops those fully off the left edge and
 * redraws. `sendBarrage` places a new comment in one of 3 rows and starts it two screen widths to
 * the right. Every 61 frames, `isShow` is refreshed from the app's running state, and `onDraw`
 * skips drawing while it is false.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.LinkedList;
import java.util.Random;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class BarrageView extends View {

	private int screenHeight = 0;
	private int screenWidth  = 0;
	private int speed        = 4;  // px/帧
	private int mTextSize    = 30; //px
	private int maxRow       = 3;  // 最多几行

	private int[]   colorList = new int[] { 0XFFFFCC00, 0XFFFF0000, 0XFFFF00C0, 0XFF0054FF, 0XFF000000 }; //黄，红，粉，蓝，黑
	private Context mContext;
	private TextPaint txtPaint;
	private boolean   isShow = true;

	/**
	 * Frame counter used to space out the running-state check.
	 */
	int tickTime = 0;

	public BarrageView(Context context) {
		this(context, null);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pre-fills one null slot per row so `get` and `set` by row index work; null means the row
		// has never been used.
		for (int i = 0; i < maxRow; i++) {
			rowInfos.add(null);
		}
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Text size and speed are replaced by 20 dp and 4 dp per frame.
		mTextSize = ScreenUtil.dip2px(mContext, 20);
		speed = ScreenUtil.dip2px(mContext, 4);
		txtPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DITHER_FLAG);
		txtPaint.setTextSize(mTextSize);
		// Animation starts at construction. The repeat count of -1 makes it run until `stop`
		// cancels it.
		startAnimator();
	}

	/**
	 * 由循环动画每帧调用，推动弹幕移动
	 */
	public void setInterpolate(float interpolate) {
		// The animated value is ignored; only the per-frame call matters.
		logic();
		if (barrageInfos.size() > 0) {
			invalidate();
		}
		tickTime++;
		// Counts up to 61 frames between checks.
		if (tickTime > 60) {
			tickTime = 0;
			//判断当前是否显示
			if (TeacherApplication.getInstance().isRunning()) {
				isShow = true;
			} else {
				isShow = false;
			}
		}
	}

	public void stop() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
		}
	}

	private ObjectAnimator mAnimator;

	private void startAnimator() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
		}
		mAnimator = ObjectAnimator.ofFloat(this, "interpolate", 0.0f, 1.0f);
		mAnimator.setDuration(1500);
		mAnimator.setRepeatCount(-1);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While hidden, comments keep moving but are not drawn.
		if (isShow) {
			for (BarrageInfo info : barrageInfos) {
				txtPaint.setColor(colorList[info.textColor]);
				canvas.drawText(info.message, info.posX, info.posY, txtPaint);
			}
		}
	}

	private void logic() {
		int index = barrageInfos.size() - 1;
		for (int i = index; i >= 0; i--) {
			BarrageInfo info = barrageInfos.get(i);
			info.posX -= speed;
			// A comment is removed once its right edge has passed x=0.
			if (info.posX < -txtPaint.measureText(info.message)) {
				// Iterating from the end keeps the earlier indices valid after a removal.
				barrageInfos.remove(info);
			}
		}
	}

	private Random random = new Random();

	public void sendBarrage(String message, int colorType) {
		// Size is read lazily on the first send after layout. `screenHeight` only serves as the
		// already-measured flag.
		if (screenHeight <=0) {
			screenHeight = getHeight() - mTextSize;
			screenWidth = getWidth();
		}
		int     checkRow    = 0;
		long    desMaxTime  = 0;
		for (int i = 0; i < maxRow; i++) {
			BarrageInfo barrageInfo = rowInfos.get(i);
			if (barrageInfo == null) {
				checkRow = i;
				break;
			} else {
				long dTime = Math.abs(barrageInfo.startTime - System.currentTimeMillis());
				// Estimated time in ms before a row can take a new comment. Example: 10 characters
				// at 60 px gives 3120 ms.
				long toTime = (long) (rowInfos.get(i).message.length() * mTextSize * 5.2);
				if (dTime > toTime) {
					checkRow = i;
					break;
				} else {
					// If no row is free, the row whose last comment is oldest is reused.
					if (desMaxTime < dTime) {
						checkRow = i;
						desMaxTime = dTime;
					}
				}
			}
		}

		// 无法再分配的时候就直接放到某一行

		int i;
		// An out-of-range colour falls back to index 0.
		if (colorType < 0 || colorType > colorList.length - 1) {
			i = 0;
		} else {
			i = colorType;
		}
		BarrageInfo info = new BarrageInfo();
		info.message = message;
		info.textColor = i;
		// Starts one full screen width beyond the right edge, so it appears after travelling that
		// distance.
		info.posX = screenWidth * 2;
		info.startTime = System.currentTimeMillis();
		// Baseline is 2 × text size × (row+1). With 60 px text, the rows sit at 120, 240 and 360.
		info.posY = mTextSize * 2 * (checkRow + 1);
		barrageInfos.add(info);
		// The row remembers its newest comment for the next placement.
		rowInfos.set(checkRow, info);
	}

	public void clearScreen() {
		// Row records are kept, so placement timing still counts the cleared comments.
		barrageInfos.clear();
	}

	/*记录所有的弹幕*/
	private LinkedList<BarrageInfo> barrageInfos = new LinkedList<>();
	private LinkedList<BarrageInfo> rowInfos     = new LinkedList<>();

	public class BarrageInfo {
		int    posX;
		int    posY;
		int    textColor;
		String message   = "";
		long   startTime = 0;
	}
}
