/*
 * A lazily created singleton that fetches environment readings through the API service for
 * LanServer.RainBoxId. It caches the latest result and tells a listener when data arrives or the
 * request fails. clear drops both the cached data and the singleton, so the next getInstance
 * builds a fresh model.
 */
package net.torromex.smartclass.teacher.iot;

import net.torromex.smartclass.teacher.base.BaseModel;
import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.EnvBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.Subscriber;
import rx.Subscription;

/**
 * Control主页面的model层
 */

public class ControlModel extends BaseModel implements ControlContract.Model {

	/**
	 * 单例
	 */
	private static ControlModel instance = null;

	public static ControlModel getInstance() {
		if (instance == null) {
			synchronized (ControlModel.class) {
				if (instance == null) {
					instance = new ControlModel();
				}
			}
		}

		return instance;
	}

	private ControlModel() {
	}

	private EnvBean env;

	@Override
	public void clear() {
		super.clear();
		env = null;
		// Nulling instance means presenters created after clear get a new model, while one already
		// holding the old reference keeps using it.
		instance = null;
	}

	@Override
	public EnvBean getEvn() {
		// Returns null before the first successful load and after clear.
		return env;
	}

	@Override
	public void loadEnv(final OnModelRequestListener listener) {
		Subscription subscription = apiServiceManage
				.getEnvironment(LanServer.RainBoxId).subscribe(
						new Subscriber<EnvBean>() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
								if (listener != null) {
									listener.onError(e);
								}
							}

							@Override
							public void onNext(EnvBean envBean) {
								// The bean is stored before onSuccess is called, so the listener
								// can already read it through getEvn.
								env = envBean;
								if (listener != null) {
									listener.onSuccess();
								}
							}
						});
		compositeSubscription.add(subscription);
	}

}
