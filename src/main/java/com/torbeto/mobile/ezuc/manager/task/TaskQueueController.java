package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One named worker thread running queued jobs in order. While suspended (no connection) the jobs
 * wait; stop ends the worker and drops what is left. Base of PhotoTaskController,
 * FetchEmpTaskController and ChatEventDownloadController.
 */
public class TaskQueueController {
	private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<Runnable>();
	private final Object lock = new Object();
	private boolean suspended;
	private volatile boolean stopped;
	private final Thread worker;

	protected TaskQueueController(String name) {
		worker = new Thread(this::runJobs, name);
		worker.setDaemon(true);
		worker.start();
	}

	public void addJob(Runnable job) {
		if (!stopped) {
			jobs.offer(job);
		}
	}

	public void setSuspended(boolean suspend) {
		synchronized (lock) {
			suspended = suspend;
			lock.notifyAll();
		}
	}

	public void stop() {
		stopped = true;
		jobs.clear();
		worker.interrupt();
	}

	private void runJobs() {
		while (!stopped) {
			try {
				Runnable job = jobs.take();
				synchronized (lock) {
					while (suspended && !stopped) {
						lock.wait();
					}
				}
				if (!stopped) {
					job.run();
				}
			} catch (InterruptedException e) {
				return;
			} catch (Throwable t) {
				Log.e(worker.getName(), t.getLocalizedMessage(), t);
			}
		}
	}
}
