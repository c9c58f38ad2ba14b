/*
 * Joins the control screen to its models. loadEnv shows progress, asks ControlModel for
 * environment data, then pushes each reading and a good, normal or bad status to the view. The
 * auto-scene state lives in the static LanServer.autoSceneMessageOpen flag; setting it also shows
 * a toast and sends a "switch_auto_scene" message carrying an "open" boolean. onDestroy clears
 * this model and the four device-module models.
 */
package net.torromex.smartclass.teacher.iot;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.iot.module.ac.ControlACModel;
import net.torromex.smartclass.teacher.iot.module.curtain.ControlCurtainModel;
import net.torromex.smartclass.teacher.iot.module.light.ControlLightModel;
import net.torromex.smartclass.teacher.iot.module.scene.ControlSceneModel;
import net.torromex.smartclass.teacher.net.bean.iot.EnvBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

/**
 * 控制主页面
 */

public class ControlPresenter implements ControlContract.Presenter {

	private ControlContract.View view;
	private ControlContract.Model model;

	public static final int STATUS_ENV_GOOD = 0;
	public static final int STATUS_ENV_NORMAL = 1;
	public static final int STATUS_ENV_BAD = 2;

	public ControlPresenter(ControlContract.View view) {
		this.view = view;
		model = ControlModel.getInstance();
	}

	@Override
	public void onDestroy() {
		model.clear();
		ControlSceneModel.getInstance().clear();
		ControlLightModel.getInstance().clear();
		ControlCurtainModel.getInstance().clear();
		ControlACModel.getInstance().clear();
	}

	@Override
	public void loadEnv() {
		view.onLoadStart();
		model.loadEnv(new OnModelRequestListener() {

			@Override
			public void onSuccess() {
				// parseEnv runs before onLoadSuccess, so the readings are filled in before the
				// panels appear. A null bean leaves the readings untouched but still shows the
				// panels.
				parseEnv(model.getEvn());
				view.onLoadSuccess();

			}

			@Override
			public void onError(Throwable e) {
				view.onRequestError(e);
			}
		});
	}

	@Override
	public boolean getAutoSceneStatus() {
		return LanServer.autoSceneMessageOpen;
	}

	@Override
	public void setAutoSceneStatus(boolean status) {
		// The flag is set before anything is sent, so getAutoSceneStatus already returns the new
		// value.
		LanServer.autoSceneMessageOpen = status;
		Map<String, Boolean> dataMap = new HashMap<>();
		if (LanServer.autoSceneMessageOpen) {
			dataMap.put("open", true);
			view.onToastAutoSceneOpen();
		} else {
			dataMap.put("open", false);
			view.onToastAutoSceneClose();
		}
		LanServer.getInstance().sendMsgToTeacherDirect("switch_auto_scene",
				dataMap);
	}

	private void parseEnv(EnvBean bean) {
		if (bean != null) {
			// Temperature and humidity are truncated to int for display, so 25.8 shows as 25.
			// parseEnvStatus checks the unrounded values.
			view.onTemperature((int) bean.temperature);
			view.onHumidity((int) bean.humidness);
			view.onPM(bean.pm25);
			view.onCO2(bean.co2);

			parseEnvStatus(bean);
		}
	}

	/**
	 * 根据温度、湿度、PM2.5和CO2的阈值判断环境状态，阈值可能需要根据实际情况进行调整
	 */
	private void parseEnvStatus(EnvBean bean) {
		// Good needs all four values in range at once: 20 to 27 degrees, humidity 30 to 60, PM2.5
		// below 50 and CO2 below 350. For example, readings of 24, 45, 30 and 400 fail on CO2 and
		// fall through to the normal check.
		if (bean.temperature >= 20 && bean.temperature <= 27
				&& bean.humidness >= 30 && bean.humidness <= 60
				&& bean.pm25 < 50 && bean.co2 < 350) {
			view.onStatus(STATUS_ENV_GOOD);
		} else if (bean.temperature >= 18 && bean.temperature <= 30
				&& bean.humidness >= 10 && bean.humidness <= 80
				&& bean.pm25 <= 100 && bean.co2 <= 1000) {
			// Normal when every value is good or in its mild band: 18-30 degrees, 10-80
			// humidity, PM2.5 up to 100 and CO2 up to 1000.
			view.onStatus(STATUS_ENV_NORMAL);
		} else {
			// Bad when any value is beyond its mild band, e.g. PM2.5 150 or a temperature of
			// 17.5.
			view.onStatus(STATUS_ENV_BAD);
		}
	}

}
