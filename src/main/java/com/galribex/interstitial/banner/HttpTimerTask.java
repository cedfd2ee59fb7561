package com.galribex.interstitial.banner;

import java.util.TimerTask;

/**
 * Runs a report again when its timer fires.
 */
public class HttpTimerTask extends TimerTask {
	private final Runnable report;

	public HttpTimerTask(Runnable report) {
		this.report = report;
	}

	@Override
	public void run() {
		report.run();
	}
}
