/*
 * Draws a 226-degree gauge: a thin background track, a thicker progress arc, and a filled dot at
 * the progress end. `setProgress` clamps the value to 0–100 and, after a 200 ms delay, starts an
 * `ObjectAnimator`. The animator calls `setInterpolate` each frame, which scales the target
 * progress by the animated fraction and redraws. Zero progress skips the animation and clears the
 * arc at once.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class ArcProgressBar extends View {
	private Paint paint      = new Paint();
	/**
	 * Radius of the end dot, 4 dp. It is also the inset between the ring and the view edge.
	 */
	private int   cir        = 0;
	private float mProgress  = 0.0f;          // 用于绘制进度百分比的变量
	private int   mToProgress;
	private float mInterpolate;
	private int   radius;                     // 半径
	private int   roundColor;                 // 圆环背景的颜色
	private int   roundProgressColor;         // 圆环进度的颜色
	private float roundWidth;                 // 圆环线条的宽度
	private int   mDurationTime = 1500;               // 绘制用时
	private int centre;

	public ArcProgressBar(Context context) {
		this(context, null);
	}

	public ArcProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// 获取自己定义的属性
		roundColor = mTypedArray.getColor(0, Color.RED);
		roundProgressColor = mTypedArray.getColor(1, Color.GREEN);
		roundWidth = mTypedArray.getDimension(2, 5);
		cir = ScreenUtil.dip2px(context, 4);
		paint.setAntiAlias(true); // 去锯齿
		mTypedArray.recycle();
	}

	private RectF oval;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		//中心点x
		centre= getWidth()/2;
		// Example: width 200, `cir` 8, `roundWidth` 10 gives centre 100 and radius 100-8-5=87.
		radius = (int) (centre - cir - roundWidth/ 2);// 计算绘制圆圈的半径
		oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);// 圆心(centre, centre)
		// 画圆背景
		paint.setColor(roundColor);
		paint.setStrokeWidth(roundWidth / 2);
		// Starts at 157° (lower left) and sweeps clockwise 226° through the top to 23° (lower
		// right), leaving the opening at the bottom.
		canvas.drawArc(oval, 157, 226, false, paint);

		// 绘制圆圈进度
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		// The sweep is proportional to progress; for example, 50 gives 113°.
		canvas.drawArc(oval, 157, 226 * mProgress / 100, false, paint);

		// 绘制顶点小圆
		double accurateY = centre - Math.sin(2 * Math.PI * ((226 * mProgress / 100 - 23) / 360)) * radius;
		double accurateX = centre - Math.cos(2 * Math.PI * ((226 * mProgress / 100 - 23) / 360)) * radius;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle((float) accurateX, (float) accurateY, cir, paint);
	}

	/**
	 * Called by the animator under the property name "interpolate". Because the fraction runs from
	 * 0 to 1, each animation regrows the arc from zero.
	 */
	public void setInterpolate(float interpolate) {
		this.mInterpolate = interpolate;
		mProgress = mInterpolate * mToProgress;
		invalidate();
	}

	private ObjectAnimator mAnimator;

	private void startAnimator() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
		}
		// `ObjectAnimator` finds `setInterpolate` by name, so renaming that method stops the
		// animation. A repeat count of 0 means it runs once.
		mAnimator = ObjectAnimator.ofFloat(this, "interpolate", 0.0f, 1.0f);
		mAnimator.setDuration(mDurationTime);
		mAnimator.setRepeatMode(ValueAnimator.REVERSE);
		mAnimator.setRepeatCount(0);
		mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimator.start();
	}

	private Handler mHandler = new Handler();

	public void setProgress(int progress) {
		if (progress > 100) {
			progress = 100;
		} else if (progress < 0) {
			progress = 0;
		}
		// Zero cancels any pending delayed start and any running animation, then draws an empty
		// arc.
		if (progress == 0) {
			mHandler.removeCallbacksAndMessages(null);
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mProgress = 0;
			invalidate();
		} else {
			mToProgress = progress;
			// Example: progress 60 gives 600+500 = 1100 ms.
			mDurationTime = progress * 1000 / 100 + 500;
			// Each call posts its own start. `startAnimator` cancels a running animator and reads
			// the latest `mToProgress`, so overlapping calls restart from zero toward the newest
			// target.
			mHandler.postDelayed(new Runnable() {
				@Override public void run() {
					startAnimator();
				}
			}, 200);
		}
	}
}
