package com.torbeto.ezuc.client.util.simulate;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-process broadcast bus and service starter. sendBroadcast returns at once; later, on the
 * UI thread (the Swing event thread), each receiver whose filter listed the intent's exact action
 * when it was sent, and that is still registered, gets its own copy of the intent, in the order
 * the intents were sent; a receiver's exception is logged and does not stop the others. Bound
 * services are created on bindService and connected on a background thread, as the phone
 * platform does it.
 */
public class Context {

	private static class Registration {
		final BroadcastReceiver receiver;
		final IntentFilter filter;

		Registration(BroadcastReceiver receiver, IntentFilter filter) {
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private final Map<ServiceConnection, Class<?>> connections = new HashMap<ServiceConnection, Class<?>>();
	private final ExecutorService serviceThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ContextServiceConnector");
		t.setDaemon(true);
		return t;
	});

	/**
	 * A null receiver or filter is ignored. Registering a receiver again replaces its filter.
	 */
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver == null || filter == null)
			return;
		synchronized (registrations) {
			unregisterReceiver(receiver);
			registrations.add(new Registration(receiver, filter));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (registrations) {
			for (Registration r : registrations) {
				if (r.receiver == receiver)
					registrations.remove(r);
			}
		}
	}

	public void sendBroadcast(Intent intent) {
		String action = intent.getAction();
		List<Registration> matched = new ArrayList<Registration>();
		for (Registration r : registrations) {
			if (r.filter.hasAction(action))
				matched.add(r);
		}
		if (matched.isEmpty())
			return;
		Intent sent = new Intent(intent);
		EventQueue.invokeLater(() -> {
			for (Registration r : matched) {
				if (!registrations.contains(r))
					continue;
				try {
					r.receiver.onReceive(this, new Intent(sent));
				} catch (Throwable t) {
					Log.e(Context.class.getSimpleName(), "receiver " + r.receiver.getClass().getName() + " failed on " + action, t);
				}
			}
		});
	}

	/**
	 * Creates the service named by the intent unless it is running, and hands the binder it
	 * returns to conn.onServiceConnected on a background thread. Returns false when the service
	 * cannot be created.
	 */
	public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		Class<?> cls = intent.getComponentClass();
		Service service;
		try {
			service = startService(cls);
		} catch (Exception e) {
			Log.e(Context.class.getSimpleName(), "bindService failed: " + cls, e);
			return false;
		}
		synchronized (services) {
			connections.put(conn, cls);
		}
		serviceThread.execute(() -> {
			synchronized (services) {
				if (connections.get(conn) != cls)
					return;
			}
			try {
				IBinder binder = service.onBind(intent);
				conn.onServiceConnected(new ComponentName(cls.getName()), binder);
			} catch (Throwable t) {
				Log.e(Context.class.getSimpleName(), "onServiceConnected failed: " + cls, t);
			}
		});
		return true;
	}

	private Service startService(Class<?> cls) throws Exception {
		synchronized (services) {
			Service service = services.get(cls);
			if (service == null) {
				service = (Service) cls.getDeclaredConstructor().newInstance();
				service.attach(this);
				service.onCreate();
				services.put(cls, service);
			}
			return service;
		}
	}

	/**
	 * Forgets the connection; a connection still waiting is not called any more.
	 */
	public void unbindService(ServiceConnection conn) {
		synchronized (services) {
			connections.remove(conn);
		}
	}

	public boolean stopService(Intent intent) {
		Class<?> cls = intent.getComponentClass();
		Service service;
		synchronized (services) {
			service = services.remove(cls);
			for (ServiceConnection c : new ArrayList<ServiceConnection>(connections.keySet())) {
				if (connections.get(c) == cls)
					connections.remove(c);
			}
		}
		if (service == null)
			return false;
		try {
			service.onDestroy();
		} catch (Throwable t) {
			Log.e(Context.class.getSimpleName(), "onDestroy failed: " + cls, t);
		}
		return true;
	}
}
