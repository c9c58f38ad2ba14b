/*
 * Shows the classroom device-control screen: a collapsing header holds environment readings and an
 * auto-mode switch, above tabbed pages for scene, light, curtain and air-conditioner control.
 * onCreate builds the ControlPresenter first, then finds the views, wires them, registers the bus
 * event and asks the presenter to load environment data. The presenter answers through the
 * ControlContract.View methods, which fill the readings, pick the air-quality icon and reveal the
 * header panels. The auto-mode switch mirrors a shared LanServer flag, which changes both on user
 * taps and when an "event_change_auto_scene" event arrives.
 */
package net.torromex.smartclass.teacher.iot;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.iot.module.ac.ControlACFragment;
import net.torromex.smartclass.teacher.iot.module.curtain.ControlCurtainFragment;
import net.torromex.smartclass.teacher.iot.module.light.ControlLightFragment;
import net.torromex.smartclass.teacher.iot.module.scene.ControlSceneFragment;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.ViewUtil;

import rx.functions.Action1;

/**
 * 物联网控制主页面，包括学习环境监控、自动模式（单独管理）、场景、灯光、窗帘、空调等模块
 */

public class ControlActivity extends BaseActivity implements ControlContract.View {

	private RelativeLayout rlBack;
	private TabLayout tab;
	private ViewPager viewPager;
	private Toolbar toolbar;
	private AppBarLayout appbar;
	private CollapsingToolbarLayout collapsingToolbar;
	private RelativeLayout rlAuto;
	private RelativeLayout rlEnv;
	private ImageView ivAir;
	private TextView tvTemperature;
	private TextView tvHumidity;
	private TextView tvPM;
	private TextView tvCO2;
	private ImageView ivWarnTemp;
	private ImageView ivWarnHumi;
	private ImageView ivWarnPM;
	private ImageView ivWarnCO2;
	private Switch switchAuto;

	private List<Pair<String, Fragment>> items;

	private ControlContract.Presenter controlPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		// Above API 18 the status bar is made translucent, so content runs under it; initView adds
		// matching top padding and margins under the same check.
		if (Build.VERSION.SDK_INT > 18) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		changeScreenOrientation();
		// The presenter must exist before initView, which reads the auto-scene status from it, and
		// before initViewData starts the load.
		controlPresenter = new ControlPresenter(this);
		findView();
		initView();
		registerEvents();
		initViewData();
	}

	@Override
	public void onBackPressed() {
		// Leaving by back, including the header's back button, which routes here, clears the
		// presenter's model and the device-module models; onDestroy does not clear them.
		super.onBackPressed();
		controlPresenter.onDestroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		rlBack = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
		tab = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		appbar = (AppBarLayout) findViewById(R.id.app_bar);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		rlAuto = (RelativeLayout) findViewById(R.id.rl_auto);
		rlEnv = (RelativeLayout) findViewById(R.id.rl_env);
		ivAir = (ImageView) findViewById(R.id.iv_air);
		tvTemperature = (TextView) findViewById(R.id.tv_temp);
		tvHumidity = (TextView) findViewById(R.id.tv_wet);
		tvPM = (TextView) findViewById(R.id.tv_pm);
		tvCO2 = (TextView) findViewById(R.id.tv_co2);
		ivWarnTemp = (ImageView) findViewById(R.id.iv_warn_temp);
		ivWarnHumi = (ImageView) findViewById(R.id.iv_warn_wet);
		ivWarnPM = (ImageView) findViewById(R.id.iv_warn_pm);
		ivWarnCO2 = (ImageView) findViewById(R.id.iv_warn_co2);
		switchAuto = (Switch) findViewById(R.id.switch_auto);
	}

	private void initView() {
		if (Build.VERSION.SDK_INT > 18) {
			// Shifts the back button and toolbar down to clear the translucent status bar. On
			// phones, but not tablets, the auto-mode panel gets extra margins as well.
			rlBack.setPadding(ScreenUtil.dip2px(this, 22),
					ScreenUtil.dip2px(this, 32), 0, 0);
			ViewUtil.setViewMargin(toolbar, 0, ScreenUtil.dip2px(this,
					22), 0, 0);
			if (!TeacherApplication.isTablet()) {
				ViewUtil.setViewMargin(rlAuto, 0, ScreenUtil.dip2px(this,
						32), ScreenUtil.dip2px(this, 12), 0);
			}
		}

		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout,
					int verticalOffset) {
				// verticalOffset is zero when the bar is fully expanded and grows negative as it
				// collapses. The title appears only once the offset's magnitude reaches the total
				// scroll range, for example an offset of -300 with a range of 300.
				if (Math.abs(verticalOffset) >= appBarLayout
						.getTotalScrollRange()) {
					collapsingToolbar.setTitle(getResources().getString(
							R.string.control_title));
				} else {
					collapsingToolbar.setTitle("");
				}
			}
		});

		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		switchAuto.setChecked(controlPresenter.getAutoSceneStatus());
		switchAuto
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 区分是程序控制还是用户手动调节
						if (buttonView.isPressed()) {
							controlPresenter.setAutoSceneStatus(isChecked);
						}
					}
				});

		// The tab order follows the order of insertion here, and MainAdapter reads titles and
		// fragments from this list by position.
		items = new ArrayList<>();
		items.add(new Pair(getResources().getString(R.string.control_scene),
				ControlSceneFragment.newInstance()));
		items.add(new Pair(getResources().getString(R.string.control_light),
				ControlLightFragment.newInstance()));
		items.add(new Pair(getResources().getString(R.string.control_curtain),
				ControlCurtainFragment.newInstance()));
		items.add(new Pair(getResources().getString(R.string.control_ac),
				ControlACFragment.newInstance()));

		// A limit equal to the page count keeps all four control fragments alive, so switching
		// tabs does not recreate them.
		viewPager.setOffscreenPageLimit(items.size());
		viewPager.setAdapter(new MainAdapter(getSupportFragmentManager()));
		tab.setupWithViewPager(viewPager);

		// Both header panels stay hidden until onLoadSuccess; after a failed load they remain
		// hidden.
		rlEnv.setVisibility(View.GONE);
		rlAuto.setVisibility(View.GONE);
	}

	/**
	 * 注册相关事件
	 */
	private void registerEvents() {
		// The event's payload is ignored, and the switch is re-read from the presenter's shared
		// status.
		mRxManager.on("event_change_auto_scene", new Action1<Object>() {
			@Override
			public void call(Object o) {
				switchAuto.setChecked(controlPresenter.getAutoSceneStatus());
			}
		});
	}

	private void initViewData() {
		controlPresenter.loadEnv();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onLoadStart() {
		showWaittingDialog();
	}
	
	@Override
	public void onLoadSuccess() {
		hideWaitingDialog();
		rlEnv.setVisibility(View.VISIBLE);
		// The auto-mode panel appears only if LanServer.haveAutoSceneMessageOpen is set when a
		// load succeeds; it is not checked again later.
		if (LanServer.haveAutoSceneMessageOpen) {
			rlAuto.setVisibility(View.VISIBLE);
		} else {
			rlAuto.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestError(Throwable e) {
		// Also dismisses the dialog shown by onLoadStart, so a failed load does not leave it open.
		super.onRequestError(e);
		hideWaitingDialog();
	}

	@Override
	public void onTemperature(int value) {
		tvTemperature.setText(String.valueOf(value));
	}

	@Override
	public void onHumidity(int value) {
		// Humidity gets a percent sign, so 45 shows as "45%", while temperature is shown bare.
		tvHumidity.setText(String.valueOf(value)+"%");
	}

	@Override
	public void onPM(int value) {
		tvPM.setText(String.valueOf(value));
		// A PM2.5 reading of 75 or more shows the warning icon: 80 shows it, 74 hides it.
		if (value >= 75) {
			ivWarnPM.setVisibility(View.VISIBLE);
		} else {
			ivWarnPM.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCO2(int value) {
		tvCO2.setText(String.valueOf(value));
		// A CO2 reading of 1000 or more shows the warning. The same 1000 is where the presenter's
		// normal band ends.
		if (value >= 1000) {
			ivWarnCO2.setVisibility(View.VISIBLE);
		} else {
			ivWarnCO2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStatus(int value) {
		// Any unknown status code falls back to the normal icon.
		switch (value) {
		case ControlPresenter.STATUS_ENV_GOOD:
			ivAir.setImageResource(R.drawable.control_main_air_good);
			break;
		case ControlPresenter.STATUS_ENV_NORMAL:
			ivAir.setImageResource(R.drawable.control_main_air_normal);
			break;
		case ControlPresenter.STATUS_ENV_BAD:
			ivAir.setImageResource(R.drawable.control_main_air_bad);
			break;
		default:
			ivAir.setImageResource(R.drawable.control_main_air_normal);
			break;
		}
	}

	@Override
	public void onToastAutoSceneOpen() {
		ToastUtil.showShort(ControlActivity.this, R.string.scene_auto_open);
	}

	@Override
	public void onToastAutoSceneClose() {
		ToastUtil.showShort(ControlActivity.this, R.string.scene_auto_close);
	}

	/**
	 * Pages and titles come from items by position, so items must be filled before this adapter is
	 * set.
	 */
	private class MainAdapter extends FragmentPagerAdapter {

		MainAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return items.get(position).second;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items.get(position).first;
		}
	}

}
