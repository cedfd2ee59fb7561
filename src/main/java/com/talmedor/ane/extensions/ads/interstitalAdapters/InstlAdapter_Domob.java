/*
 * Adapts the Domob interstitial SDK for network type 2, acting as its own listener. The first load
 * picks an ad size from the screen, creates the ad with tag and pubkey, and registers the
 * listener. Every load then requests a new ad. Ready, failed and dismissed callbacks go to mInf,
 * and the other callbacks do nothing.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;
import android.util.DisplayMetrics;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.talmedor.ane.extensions.ads.IInterstitial;

public class InstlAdapter_Domob extends InterstitialAdapter implements DomobInterstitialAdListener 
{
	public InstlAdapter_Domob(Activity act, IInterstitial inf) {
		super(act, inf);
	}
	
    private DomobInterstitialAd mInstl = null;
    
    @Override
    public boolean isMyType( int networkType ){
        return networkType == 2;
    }

    /**
     * Converts the screen's pixel size to density-independent units and sizes the ad from the
     * shorter side. Example: 1080x1920 pixels at density 3.0 gives 360x640, shorter side 360, so
     * "300x250"; 1600x2560 at density 2.0 gives 800x1280, shorter side 800, so "600x500".
     */
    private String getAdSize() {
        DisplayMetrics dm = mAct.getResources().getDisplayMetrics();
        float density = dm.density;

        int deviceWidth = Math.round(mAct.getWindowManager().getDefaultDisplay().getWidth()
                / density);
        int deviceHeight = Math.round(mAct.getWindowManager().getDefaultDisplay().getHeight()
                / density);
        // Using the smaller side makes the choice the same in portrait and landscape.
        int adWidth = deviceWidth <= deviceHeight ? deviceWidth : deviceHeight;
        String adSize;

        // The cutoff is inclusive, so exactly 500 units still picks the larger size.
        if (adWidth >= 500) {
            adSize = "600x500";
        } else {
            adSize = "300x250";
        }

        return adSize;
    }

	@Override
    public void load(String tag, String pubkey, boolean isTest)
	{
		if(mInstl == null)
		{
            // The size is computed only when the ad is first created, so later rotation or window
            // changes do not change it.
            String adSize = getAdSize();
			mInstl = new DomobInterstitialAd(mAct, tag, pubkey, adSize);
			mInstl.setInterstitialAdListener(this);
		}

		mInstl.loadInterstitialAd();
	}

	@Override
    public void show()
	{
		// Silently does nothing before load or while no ad is ready.
		if ( mInstl != null && mInstl.isInterstitialAdReady() )
		{
			mInstl.showInterstitialAd(mAct);
		}
	}

	@Override
    public boolean isReady()
	{
		boolean ret = false;
		if ( mInstl != null )
		{
			ret = mInstl.isInterstitialAdReady();
		}
		return ret;
	}

	/**
	 * Clicks, presentation and landing-page events are left empty and never reach the interface.
	 */
	@Override
	public void onInterstitialAdClicked(DomobInterstitialAd arg0) {

	}

	@Override
	public void onInterstitialAdDismiss() {
		mInf.onDismissed();
	}

	@Override
	public void onInterstitialAdFailed(DomobAdManager.ErrorCode arg0) {
		mInf.onFailed();
	}

	@Override
	public void onInterstitialAdLeaveApplication() {

	}

	@Override
	public void onInterstitialAdPresent() {

	}

	@Override
	public void onInterstitialAdReady() {
		mInf.onReady();
	}

	@Override
	public void onLandingPageClose() {

	}

	@Override
	public void onLandingPageOpen() {

	}

}
