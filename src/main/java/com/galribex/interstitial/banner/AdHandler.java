package com.galribex.interstitial.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a view's messages to it on the main thread.
 */
public class AdHandler extends Handler {
	private final AdBaseView view;

	public AdHandler(AdBaseView view) {
		// Bound to the main looper, so messages sent from any thread reach the view on the main
		// thread.
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.handleMessage(msg);
	}
}
