/*
 * Runs posted work on one background HandlerThread. start creates the thread and handler once, and
 * post drops work unless the thread is alive. stop lets messages that are already due run, waits
 * for the thread, then clears both.
 */
package com.ixrovik.presencepro.util;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThread {

	private HandlerThread thread;
	private Handler handler;

	public void start(String threadName) {
		if (thread == null) {
			thread = new HandlerThread(threadName);
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	public void stop() {
		if (thread != null) {
			thread.quitSafely();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
			handler = null;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void post(Runnable runnable) {
		if (handler != null && thread != null && thread.isAlive()) {
			handler.post(runnable);
		}
	}
}
