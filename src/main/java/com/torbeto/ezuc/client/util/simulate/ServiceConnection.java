/*
 * Two callbacks a bindService caller implements: one receives the service's IBinder along with its
 * name, the other only the name.
 */
package com.torbeto.ezuc.client.util.simulate;

/**
 * Callbacks of Context.bindService.
 */
public interface ServiceConnection {

	void onServiceConnected(ComponentName name, IBinder service);

	void onServiceDisconnected(ComponentName name);
}
