/* Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre); the AIR runtime hosts the extension and cannot be had here. */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
	private Activity activity;
	private BiConsumer<String, String> statusListener;

	/** The host's part: the AIR app's activity, and where status events go. */
	public void attachHost(Activity activity, BiConsumer<String, String> statusListener) {
		this.activity = activity;
		this.statusListener = statusListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (statusListener != null) {
			// This is delivered at once here, whereas AIR delivers it later.
			statusListener.accept(code, level);
		}
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
