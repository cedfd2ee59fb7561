package com.talmedor.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's entry: the AIR runtime loads this class and asks it for a context.
 */
public class TalmedorExtension implements FREExtension {

	private TalmedorContext mContext = null;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Each call replaces the held context, and dispose reaches only the latest one.
		mContext = new TalmedorContext();
		return mContext;
	}

	@Override
	public void dispose() {
		// This guards against a dispose before any createContext, or a second dispose.
		if (mContext != null) {
			mContext.dispose();
			mContext = null;
		}
	}
}
