package com.torbeto.ezuc.client.util.simulate;

/**
 * Desktop imitation of the phone platform's broadcast receiver: registered on a Context with an
 * IntentFilter, it gets every intent sent there whose action the filter lists.
 */
public abstract class BroadcastReceiver {

	public abstract void onReceive(Context context, Intent intent);
}
