/*
 * Sends a running total of seconds to a handler about once a second. The loop runs on whatever
 * thread executes it.
 */
package com.dorredor.moa.utils;

import android.os.Handler;

/**
 * 计时线程：每秒向 handler 发送一次已运行的总秒数（msg.what），
 * 即之前已运行的秒数加上从 startTime 起经过的秒数，setRun(false) 后停止。
 */
public class CalcTime implements Runnable {

	private final long startTime;
	private final Handler handler;
	/**
	 * Volatile fields let another thread change these while the loop runs.
	 */
	private volatile int hasRun;
	private volatile boolean run = true;

	public CalcTime(long startTime, Handler handler) {
		this.startTime = startTime;
		this.handler = handler;
	}

	/**
	 * @param hasRun 之前已运行的秒数
	 */
	public void setHasRun(int hasRun) {
		this.hasRun = hasRun;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	@Override
	public void run() {
		while (run) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once.
				return;
			}
			// Checked again after the sleep, so no count is sent once setRun(false) came during
			// it.
			if (run) {
				// Example: started 12 s ago with hasRun 30 sends 42.
				int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
				handler.sendEmptyMessage(hasRun + elapsed);
			}
		}
	}
}
