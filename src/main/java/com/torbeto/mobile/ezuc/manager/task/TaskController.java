package com.torbeto.mobile.ezuc.manager.task;

import java.util.ArrayList;
import java.util.List;

import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * Keeps the background task threads started after login (GetDataTask, sync and fetch tasks), so
 * logout and exit can stop the ones still running. Finished threads are dropped on every add.
 */
public class TaskController {
	private static TaskController instance;
	private final List<Thread> tasks = new ArrayList<Thread>();

	public static synchronized TaskController getInstance() {
		if (instance == null) {
			instance = new TaskController();
		}
		return instance;
	}

	public static synchronized void stopInstance() {
		if (instance != null) {
			instance.cleanupAndTerminate();
			instance = null;
		}
	}

	public synchronized void addTask(Thread task) {
		tasks.removeIf(t -> !t.isAlive() && t.getState() != Thread.State.NEW);
		tasks.add(task);
	}

	/**
	 * Interrupts every task still running and forgets them all.
	 */
	public synchronized void cleanupAndTerminate() {
		for (Thread t : tasks) {
			if (t.isAlive()) {
				Log.i(TaskController.class.getSimpleName(), "terminate " + t.getName());
				t.interrupt();
			}
		}
		tasks.clear();
	}
}
