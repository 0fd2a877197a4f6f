package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.Timer;

/**
 * Watches the machine's network interfaces, as the phone app's connectivity service did. The
 * network counts as online while some interface other than loopback is up and has an address. The
 * first check runs right after creation and announces UC_NETWORK_CONNECTED when online, which
 * starts the automatic login; later checks every few seconds announce going online, a change of
 * addresses (UC_NETWORK_CHANGED) and going offline (UC_NETWORK_DISCONNECTED). ConnectionAgent
 * reconnects on these events.
 */
public class NetworkService {

	/**
	 * Connection type sent with the connected and changed events (the phone app's Ethernet
	 * type).
	 */
	public static final int TYPE_ETHERNET = 9;
	private static final long CHECK_PERIOD = 5000;

	private static volatile NetworkService instance;
	private static Object lock = new Object();

	private Context context;
	private Timer checkTimer = new Timer("NetworkServiceTimer", true);
	private volatile boolean online = false;
	/**
	 * Addresses seen by the last check; null until the first check.
	 */
	private Set<String> lastAddresses = null;

	public static NetworkService getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new NetworkService(UCChatClient.context);
				}
			}
		}
		return instance;
	}

	private NetworkService(Context ctx) {
		this.context = ctx;
		// Read once here so isOnline answers correctly before the first timed check.
		online = !readAddresses().isEmpty();
		checkTimer.schedule(new UCTimerTask() {
			@Override
			public void doRun() {
				checkNetwork();
			}
		}, 0, CHECK_PERIOD);
	}

	public boolean isOnline() {
		return online;
	}

	private synchronized void checkNetwork() {
		Set<String> addresses = readAddresses();
		boolean nowOnline = !addresses.isEmpty();
		boolean wasOnline = lastAddresses != null && !lastAddresses.isEmpty();
		boolean firstCheck = lastAddresses == null;
		online = nowOnline;
		if (nowOnline && (firstCheck || !wasOnline)) {
			Log.i(NetworkService.class.getSimpleName(), "network connected " + addresses);
			BroadcastUtil.sendNetworkConnectEvent(context, TYPE_ETHERNET);
		} else if (nowOnline && !addresses.equals(lastAddresses)) {
			Log.i(NetworkService.class.getSimpleName(), "network changed " + lastAddresses + " -> " + addresses);
			BroadcastUtil.sendNetworkChangedEvent(context, TYPE_ETHERNET);
		} else if (!nowOnline && wasOnline) {
			Log.w(NetworkService.class.getSimpleName(), "network disconnected");
			BroadcastUtil.sendNetworkDisconnectEvent(context);
		}
		lastAddresses = addresses;
	}

	/**
	 * Addresses of every interface that is up and not loopback; empty when there is none.
	 */
	private static Set<String> readAddresses() {
		Set<String> addresses = new TreeSet<String>();
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					addresses.add(ias.nextElement().getHostAddress());
				}
			}
		} catch (SocketException e) {
			Log.e(NetworkService.class.getSimpleName(), "ERROR: " + e.getLocalizedMessage(), e);
		}
		return addresses;
	}
}
