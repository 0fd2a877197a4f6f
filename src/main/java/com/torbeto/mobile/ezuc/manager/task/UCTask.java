package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * Base of the thread-like tasks (new X(ctx, ...), TaskController.addTask, start()). doTask runs
 * on the task's own thread; an exception is logged and ends the task.
 */
public abstract class UCTask extends Thread {
	protected final Context context;

	protected UCTask(Context context) {
		this.context = context;
		setName(getClass().getSimpleName());
		setDaemon(true);
	}

	@Override
	public final void run() {
		try {
			doTask();
		} catch (InterruptedException e) {
			Log.i(getClass().getSimpleName(), "interrupted");
		} catch (Throwable t) {
			Log.e(getClass().getSimpleName(), t.getLocalizedMessage(), t);
		}
	}

	protected abstract void doTask() throws Exception;
}
