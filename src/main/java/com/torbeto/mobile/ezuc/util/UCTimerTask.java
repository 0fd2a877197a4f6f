package com.torbeto.mobile.ezuc.util;

import java.util.TimerTask;

import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * A TimerTask whose work is doRun(); what doRun throws is logged, so the Timer thread that runs
 * it keeps running later tasks.
 */
public abstract class UCTimerTask extends TimerTask {

	public abstract void doRun();

	@Override
	public final void run() {
		try {
			doRun();
		} catch (Throwable t) {
			Log.e(getClass().getName(), "timer task failed: " + t.getMessage(), t);
		}
	}
}
