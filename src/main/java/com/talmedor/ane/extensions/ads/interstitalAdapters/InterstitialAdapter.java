package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;

import com.talmedor.ane.extensions.ads.IInterstitial;

/**
 * One ad network's interstitial: it loads for a ration of its network type and shows when ready,
 * reporting to mInf.
 */
public abstract class InterstitialAdapter {

	protected Activity mAct;
	protected IInterstitial mInf;

	public InterstitialAdapter(Activity act, IInterstitial inf) {
		mAct = act;
		mInf = inf;
	}

	/**
	 * This lets the caller pick which adapter serves a given network type.
	 */
	public abstract boolean isMyType(int networkType);

	public abstract void load(String tag, String pubkey, boolean isTest);

	public abstract void show();

	/**
	 * The caller checks this before show, so an adapter must report false until its load has
	 * finished.
	 */
	public abstract boolean isReady();
}
