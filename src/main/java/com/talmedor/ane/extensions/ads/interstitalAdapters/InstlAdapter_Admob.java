/*
 * Wraps the Google Mobile Ads interstitial behind the adapter interface and claims network type
 * 10. The first load creates the ad with its unit id and a listener that forwards loaded, failed
 * and closed callbacks to mInf. Every load then sends a new request. show and isReady act only
 * once an ad exists and reports itself loaded.
 */
package com.talmedor.ane.extensions.ads.interstitalAdapters;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talmedor.ane.extensions.ads.IInterstitial;

/**
 * Interstitial adapter for the AdMob SDK, selected when the network type is 10.
 */
public class InstlAdapter_Admob extends InterstitialAdapter
{

	public InstlAdapter_Admob(Activity act, IInterstitial inf) {
		super(act, inf);
	}
	
	/**
	 * Created lazily by the first load and reused afterwards, so the ad unit id and listener come
	 * from that first call and later tag values are ignored.
	 */
	private InterstitialAd mIntstl;
	
	@Override
    public boolean isMyType(int networkType)
	{
		return networkType == 10;
	}
	
	@Override
    public void load(String tag, String pubkey, boolean isTest)
	{
		Log.i("Interstitial", "Loading admob interstitial");
		if (mIntstl == null)
		{
			mIntstl = new InterstitialAd( mAct );
			mIntstl.setAdUnitId( tag );
			// Only these three SDK callbacks reach the interface; clicks, opens and leaving the
			// app are not forwarded.
			mIntstl.setAdListener( new AdListener()
			{
					@Override
					public void onAdLoaded() {
						mInf.onReady();
					}
					
					@Override
					public void onAdFailedToLoad(int errorcode) {
						mInf.onFailed();
					}
					
					@Override
					public void onAdClosed() {
						mInf.onDismissed();
					}
			});
		}
		
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		AdRequest request;
		
		// Test requests register the emulator as a test device; pubkey plays no part in this
		// adapter.
		if ( isTest )
		{
			request = new AdRequest.Builder()
			.addTestDevice( AdRequest.DEVICE_ID_EMULATOR )        // All emulators
			.build();
		}
		else
		{
			request = adRequestBuilder.build();
		}
		
		mIntstl.loadAd( request );
	}
	
	@Override
    public void show()
	{
		// Does nothing if load was never called or the ad is not loaded yet, so callers should
		// wait for onReady or check isReady first.
		if ( mIntstl != null && mIntstl.isLoaded() )
		{
			mIntstl.show();
		}
	}
	
	@Override
    public boolean isReady()
	{
		boolean ret = false;
		if ( mIntstl != null )
		{
			ret = mIntstl.isLoaded();
		}
		return ret;
	}
	
}
