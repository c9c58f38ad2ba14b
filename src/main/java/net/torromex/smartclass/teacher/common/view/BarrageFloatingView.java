/*
 * Wraps a `DanmakuView` that shows right-to-left scrolling comments in at most 3 lines. `init`
 * prepares the view with an empty parser. When preparation finishes, the view starts and a 500 ms
 * polling task begins, showing or hiding the comments depending on whether the app is running.
 * `sendMessage` adds comments with one of five colours. `hideScreen` and `showScreen` pause and
 * resume the view, and `onBarrageDestroy` stops the polling and releases the view.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

public class BarrageFloatingView extends RelativeLayout {
	private Context       mContext;
	private DanmakuView   danmakuView;
	private DanmakuContext danmakuContext;

	// 弹幕颜色：黄，红，粉，蓝，黑
	private int[] colorList = new int[] { 0XFFFFCC00, 0XFFFF0000, 0XFFFF00C0, 0XFF0054FF, 0XFF000000 };
	private boolean showDanmaku = true;

	public BarrageFloatingView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BarrageFloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BarrageFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.barrage_float_layout, this);
		danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
		danmakuView.enableDanmakuDrawingCache(true);
		danmakuView.setCallback(new DrawHandler.Callback() {
			// Polling starts only after the view reports it is prepared.
			@Override public void prepared() {
				showDanmaku = true;
				danmakuView.start();
				handler.post(mResumeRunnable);
			}

			@Override public void updateTimer(DanmakuTimer timer) {

			}

			@Override public void danmakuShown(BaseDanmaku danmaku) {

			}

			@Override public void drawingFinished() {

			}
		});
		danmakuContext = DanmakuContext.create();
		//设置滚动弹幕的最大显示行数
		HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3);
		danmakuContext.setMaximumLines(maxLinesPair);
		//设置滚动弹幕的滚动速度系数,只对滚动弹幕有效
		danmakuContext.setScrollSpeedFactor(1.2f);
		//为控件设置数据解析器
		danmakuView.prepare(parser, danmakuContext);
	}

	/**
	 * Field initializers run before the constructor body, so this parser already exists when
	 * `init` passes it to `prepare`. It loads no items, so every comment comes from `addDanmaku`.
	 */
	private BaseDanmakuParser parser = new BaseDanmakuParser() {
		@Override protected IDanmakus parse() {
			return new Danmakus();
		}
	};

	private void addDanmaku(String add, int color) {
		BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		danmaku.text = add;
		danmaku.padding = 15;
		danmaku.textSize = 30.0f;
		danmaku.textColor = color;
		long delayTime = 0;
		if (!TeacherApplication.isTablet()) {
			delayTime = 3600;
		}
		// On non-tablets each comment stays on screen 3600 ms longer than the default duration.
		danmaku.setDuration(new Duration(danmaku.getDuration() + delayTime));
		// Stamped with the view's current time so it appears immediately.
		danmaku.setTime(danmakuView.getCurrentTime());
		danmakuView.addDanmaku(danmaku);
	}

	public void sendMessage(String message, int colorTypeNum) {
		addDanmaku(message, colorList[colorTypeNum]);
	}

	public void hideScreen() {
		showDanmaku = false;
		// Pausing also removes every comment on screen, so hidden comments do not return on show.
		onBarragePause();
	}

	public void showScreen() {
		showDanmaku = true;
		onBarrageResume();
		// Resumes unconditionally, even when `onBarrageResume` skipped its guarded resume.
		danmakuView.resume();
	}

	/**
	 * Bound to the Looper of the thread that constructs the view.
	 */
	private Handler  handler        = new Handler();
	// 根据应用是否在前台显示或隐藏弹幕，并持续轮询
	private Runnable mResumeRunnable = new Runnable() {
		@Override public void run() {
			if (TeacherApplication.getInstance().isRunning()) {
				if (!showDanmaku) {
					showDanmaku = true;
					danmakuView.show();
				}
			} else {
				// Hides only when the view is currently shown.
				if (danmakuView.isShown()) {
					showDanmaku = false;
					danmakuView.hide();
				}
			}
			// Re-posts itself every 500 ms until onBarrageDestroy removes it.
			handler.postDelayed(mResumeRunnable, 500);
		}
	};

	public void onBarragePause() {
		// `danmakuView` is null after `onBarrageDestroy`, so pause and resume become no-ops then.
		if (danmakuView != null && danmakuView.isPrepared()) {
			danmakuView.removeAllDanmakus(true);
			danmakuView.pause();
		}
	}

	public void onBarrageResume() {
		if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
			danmakuView.resume();
		}
	}

	public void onBarrageDestroy() {
		showDanmaku = false;
		handler.removeCallbacks(mResumeRunnable);
		if (danmakuView != null) {
			danmakuView.release();
			// `sendMessage` and `showScreen` dereference `danmakuView`, so they must not be called
			// after this.
			danmakuView = null;
		}
	}
}
