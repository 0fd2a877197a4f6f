package com.torbeto.ezuc.client.util.simulate;

/**
 * A component started by Context.bindService: created once per class (public no-argument
 * constructor), then onCreate, then onBind for every bind; stopService calls onDestroy.
 */
public abstract class Service {

	private Context context;

	void attach(Context context) {
		this.context = context;
	}

	/**
	 * The Context that started this service, for sending broadcasts.
	 */
	public Context getApplicationContext() {
		return context;
	}

	public void onCreate() {
	}

	public abstract IBinder onBind(Intent intent);

	public void onDestroy() {
	}
}
