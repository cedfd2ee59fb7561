/*
 * Implements IAnalyst by forwarding each call to MobclickAgent or FeedbackAgent with the plugin's
 * current activity.
 */
package com.talmedor.ane.extensions.analysis;

import com.talmedor.ane.extensions.ExtModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;

/**
 * Analyst over the Umeng SDK: sessions, events, online parameters and the feedback screen.
 */
public class AnalystUmeng implements IAnalyst {

	private ExtModel mExt;

	public AnalystUmeng(ExtModel ext) {
		mExt = ext;
	}

	@Override
	public void appResumed() {
		MobclickAgent.onResume(mExt.getActivity());
	}

	@Override
	public void appPaused() {
		MobclickAgent.onPause(mExt.getActivity());
	}

	@Override
	public String getOnlineParam(String paramName) {
		// The value comes from the SDK's online config for this activity; an unknown name gives
		// whatever the SDK returns.
		return MobclickAgent.getConfigParams(mExt.getActivity(), paramName);
	}

	@Override
	public void sendEvent(String eventName, HashMap<String, String> params) {
		// A null params map picks the onEvent overload without attributes.
		if (params == null) {
			MobclickAgent.onEvent(mExt.getActivity(), eventName);
		} else {
			MobclickAgent.onEvent(mExt.getActivity(), eventName, params);
		}
	}

	@Override
	public void showFeedback() {
		new FeedbackAgent(mExt.getActivity()).startFeedbackActivity();
	}
}
