/*
 * Adapts the Baidu interstitial SDK for network type 23. The adapter registers itself as the SDK
 * listener, so ready, failed and dismissed callbacks go straight to mInf. The first load sets the
 * app credentials and creates the ad, and later loads reuse it.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;

import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.talmedor.ane.extensions.ads.IInterstitial;

public class InstlAdapter_Baidu extends InterstitialAdapter implements InterstitialAdListener {

	public InstlAdapter_Baidu(Activity act, IInterstitial inf) {
		super(act, inf);
	}
	
    private InterstitialAd mInstl = null;
    
    @Override
    public boolean isMyType( int networkType ){
        return networkType == 23;
    }
	
	@Override
    public void load(String tag, String pubkey, boolean isTest)
	{
		// Credentials are set once, before the ad object exists; in test mode the literal "debug"
		// values replace tag and pubkey.
		if(mInstl == null)
		{
			if ( isTest )
			{
				AdView.setAppSid(mAct,"debug");
				AdView.setAppSec(mAct,"debug");
			}
			else
			{
				AdView.setAppSid(mAct, tag);
				AdView.setAppSec(mAct, pubkey);
			}
			
			mInstl = new InterstitialAd(mAct);
			mInstl.setListener(this);
		}
		
		mInstl.loadAd();
	}
	
	@Override
    public boolean isReady()
	{
		boolean ret = false;
		if ( mInstl != null )
		{
			ret = mInstl.isAdReady();
		}
		return ret;
	}
	
	@Override
    public void show()
	{
		// Without a ready ad this returns silently, and no failure callback is raised.
		if ( mInstl != null && mInstl.isAdReady() )
		{
			mInstl.showAd(mAct);
		}
	}

	/**
	 * Click and present events are ignored; only dismiss, failure and ready reach the interface.
	 */
	@Override
	public void onAdClick(InterstitialAd arg0) {}

	@Override
	public void onAdDismissed() {
		mInf.onDismissed();
	}

	@Override
	public void onAdFailed(String arg0) {
		mInf.onFailed();
	}

	@Override
	public void onAdPresent() {}

	@Override
	public void onAdReady() {
		mInf.onReady();
	}

}
