package com.talmedor.ane.extensions.analysis;

import java.util.HashMap;

/**
 * An analytics service as the Analysis plugin uses it.
 */
public interface IAnalyst {

	void appResumed();

	void appPaused();

	/**
	 * The value comes from the service's remote configuration, looked up by name.
	 */
	String getOnlineParam(String paramName);

	/** params may be null for an event without parameters. */
	void sendEvent(String eventName, HashMap<String, String> params);

	void showFeedback();
}
