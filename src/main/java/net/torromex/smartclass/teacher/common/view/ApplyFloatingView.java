/*
 * Floating badge that sits in its own window and shows how many screen-cast requests are waiting.
 * It stays hidden until `setApply` sets its label. Touches drag the window through
 * `WindowManager`, and on release the window's x goes back to where it started. A touch that never
 * moves past a small threshold counts as a tap and opens `StudentScreenDialogActivity`. While that
 * activity is already on top, the badge ignores the whole gesture.
 */
package net.torromex.smartclass.teacher.common.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.common.StudentScreenDialogActivity;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class ApplyFloatingView extends RelativeLayout {
	/**
	 * Starting window position taken from the layout params. `upMovePosition` restores the
	 * horizontal position from `sX`.
	 */
	private int   sY       = 0;
	private int   sX       = 0;
	private int moveCancledis = 0;
	private boolean isTouchMove = false;
	private int     moveDistance = 5; // 最大移动误差范围处理点击

	private Context       mContext;
	private TextView      float_tv;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private boolean mCanTouch = true;

	public ApplyFloatingView(Context context, WindowManager windowManager, WindowManager.LayoutParams lp) {
		super(context);
		mContext = context;
		mWindowManager = windowManager;
		mLayoutParams = lp;
		sX = mLayoutParams.x;
		sY = mLayoutParams.y;
		moveCancledis = ScreenUtil.dip2px(mContext, 150);
		// This replaces the default of 5 with 3 dp. Once the finger moves more than this from the
		// down point, the gesture becomes a drag and no longer counts as a tap.
		moveDistance = ScreenUtil.dip2px(mContext, 3);
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.float_layout, this);
		float_tv = (TextView) findViewById(R.id.float_tv);
		// Starts hidden and is shown by `setApply`.
		setVisibility(GONE);
	}

	/**
	 * A positive count is appended to the label; zero or less shows the label padded with spaces.
	 * Either way the view becomes visible.
	 */
	public void setApply(int num) {
		if (num > 0) {
			float_tv.setText("投屏申请  +" + num);
		} else {
			float_tv.setText("投屏申请      ");
		}
		setVisibility(VISIBLE);
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private float mStartX;
	private float mStartY;
	private float mRawX;
	private float mRawY;
	private float mDownRawX;
	private float mDownRawY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mRawX = event.getRawX();
		// Raw Y is shifted up by the status bar height before it is used for positioning and for
		// the drag threshold.
		mRawY = event.getRawY() - getStatusBarHeight();
		// 手指按下、抬起、移动事件
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mCanTouch = true;
			// With the dialog already on top, `mCanTouch` stays false, so the MOVE and UP branches
			// do nothing until the next DOWN.
			if (getCurrentActivityName().equals("net.torromex.smartclass.teacher.common.StudentScreenDialogActivity")) {
				mCanTouch = false;
				break;
			} else {
				// Touch offset inside the view. `updateWindowPosition` subtracts it so the point
				// the finger grabbed stays under the finger.
				mStartX = event.getX();
				mStartY = event.getY();
				mDownRawX = mRawX;
				mDownRawY = mRawY;
				isTouchMove = false;
				break;
			}
		case MotionEvent.ACTION_MOVE:
			if (mCanTouch) {
				updateWindowPosition();
				if (Math.abs(mRawX - mDownRawX) > moveDistance || Math.abs(mRawY - mDownRawY) > moveDistance) {
					isTouchMove = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCanTouch) {
				upMovePosition();
				// Only a gesture that never crossed `moveDistance` opens the dialog.
				if (!isTouchMove) {
					showStudentScreenDialog();
				}
				isTouchMove = false;
			}
			break;
		}
		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * 更新位置
	 */
	private void updateWindowPosition() {
		// Example: grabbing at x=20 inside the view with raw x=300 puts the window at x=280.
		mLayoutParams.x = (int) (mRawX - mStartX);
		mLayoutParams.y = (int) (mRawY - mStartY);
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}

	/**
	 * 取消拖动
	 */
	private void upMovePosition() {
		// Only x is reset. y keeps the dragged value, so the badge can be moved vertically but
		// returns to its starting column.
		mLayoutParams.x = sX;
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}

	/**
	 * 获取当前Activity名称
	 */
	private String getCurrentActivityName() {
		String curCalss = "";
		try {
			ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the top activity of the most recent task. A `SecurityException` leaves the
			// result as an empty string, so the name checks fail and the tap proceeds.
			ComponentName   cn      = manager.getRunningTasks(1).get(0).topActivity;
			String          clsName = cn.getClassName();
			curCalss = clsName;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return curCalss;
	}

	/**
	 * 显示投屏对话框
	 */
	private void showStudentScreenDialog() {
		// Checked again so a second dialog is not stacked on an open one. `FLAG_ACTIVITY_NEW_TASK`
		// is needed when the context is not an Activity.
		if (!getCurrentActivityName().equals("net.torromex.smartclass.teacher.common.StudentScreenDialogActivity")) {
			Intent intent = new Intent(mContext, StudentScreenDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

}
