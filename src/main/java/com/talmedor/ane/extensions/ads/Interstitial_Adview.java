/*
 * Rotates interstitial ads between three network adapters, using the mediation SDK's config. The
 * constructor starts a background task that fetches config and sets mInstl.nextRation. Each load()
 * call matches the current ration's type to an adapter, starts that adapter loading, and advances
 * the rotation. The adapters report back through onReady, onDismissed and onFailed. onFailed
 * retries once with the next ration before sending a failure event. show and isReady act only on
 * the adapter picked by the last load.
 */
package com.talmedor.ane.extensions.ads;

import android.content.Context;

import com.galribex.interstitial.AdInstlConfigManager;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ExtModel;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InstlAdapter_Admob;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InstlAdapter_Baidu;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InstlAdapter_Domob;
import com.talmedor.ane.extensions.ads.interstitalAdapters.InterstitialAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <Interstitial_Adview>
 * 
 * Description: 
 *     Interstitial ads , use Adview sdk to mediate
 *
 */

public class Interstitial_Adview implements IInterstitial {
	
	/**
	 * Null when no interstitial key is configured, and mAdapters is then null too. load checks
	 * mInstl first, so it never reaches the adapter list in that case.
	 */
	private AdInstlManager mInstl;   
	private ExtModel mExt = null;
	private ArrayList<InterstitialAdapter> mAdapters;
	private InterstitialAdapter mCurrentAdapter = null;
	/**
	 * Counts consecutive failures. It is reset when an ad becomes ready or after a failure event
	 * is sent.
	 */
	private int mFailedCount = 0;
    
	public Interstitial_Adview(ExtModel ext) {

		mExt = ext;
		
        boolean isDebug = mExt.readBooleanConfig(TalmedorEnum.CONFIG_KEY_IS_DEBUG_MODE);
		String adkey = mExt.readStringConfig(TalmedorEnum.CONFIG_KEY_ADS_INTERSTITIAL_KEY1);

		if (isDebug)
			AdInstlTargeting.setRunMode(AdInstlTargeting.RunMode.TEST);

		if (adkey != null) {
			
			// The manager must exist before loadConfig, because loadConfig stores its scheduler on
			// mInstl.
			mInstl = new AdInstlManager(mExt.getActivity(), adkey);
			
	        loadConfig(adkey);

	        mAdapters = new ArrayList<InterstitialAdapter>(16);
			mAdapters.add(new InstlAdapter_Admob(mExt.getActivity(), this));
	        mAdapters.add(new InstlAdapter_Baidu(mExt.getActivity(), this));
	        mAdapters.add(new InstlAdapter_Domob(mExt.getActivity(), this));
		}
	}

	/**
	 * Runs on the scheduler thread. While the config extra is still null it reschedules itself
	 * every 2 seconds, with no limit. Once the extra is available it schedules the periodic config
	 * fetch and sets the first ration. Until then, load sees a null nextRation and fails.
	 */
	private class LoadConfig implements Runnable {
	    
	      Context mCtx;
	      String  mKey;
	    
	      public LoadConfig(Context ctx, String key) {
	           mCtx = ctx;
	           mKey = key;
	      }
	    
	      @Override
	      public void run() {
	    	  
	                    if(mInstl == null) {
	                         return;
	                    }
	                    // The config manager is a static field shared with the SDK. Only the first
	                    // run creates it, holding a weak reference to the application context.
	                    if(AdInstlManager.adInstlConfigManager == null) {
	                         AdInstlManager.adInstlConfigManager = new AdInstlConfigManager(
	                                   new WeakReference<Context>(mCtx), mKey);
	                    }
	                    AdInstlManager.adInstlConfigManager.getInternetConfig();
	                    mInstl.extra = AdInstlManager.adInstlConfigManager.getExtra();
	                   
	                    if(mInstl.extra == null) {
	                         // Retry in 2s until the config data is ready.
	                         mInstl.scheduler.schedule(this, 2, TimeUnit.SECONDS);
	                    } else {
	                          // Schedule fetch config thread.
	                          if(!AdInstlManager.needUpdateConfig()) {
	                               // When no update is needed a fixed delay of 10 is used;
	                               // otherwise the config's expiry timeout sets the delay.
	                               mInstl.fetchConfigThreadedDelayed(10);
	                          } else {
	                               mInstl.fetchConfigThreadedDelayed(
	                                         AdInstlManager.adInstlConfigManager
	                                                   .getConfigExpiereTimeout());
	                          }
	             
	                          // Upload report cache.
	                          AdInstlManager.reportMgr.appReport(mKey);
	                          mInstl.nextRation = AdInstlManager.adInstlConfigManager.getRollover();
	                    }
	               }
	         }
	    
	         private void loadConfig(String key) {
	               // A single-thread pool runs LoadConfig and its retries one at a time.
	               mInstl.scheduler = Executors.newScheduledThreadPool(1);
	               mInstl.scheduler.schedule(new LoadConfig(mExt.getActivity().getApplicationContext(), key), 
	                         0, TimeUnit.SECONDS);
	         }
	
	
	@Override
	public void show() {
		
		if (mCurrentAdapter != null)
			mCurrentAdapter.show();
	}

	@Override
	public void load() {
		
		if (mInstl == null) {
		
			onFailed();
			return;
		}
		
		// nextRation stays null until LoadConfig has obtained the config.
		if (mInstl.nextRation != null) {
			
            int type = mInstl.nextRation.type;
            
			boolean hasAdapter = false;
			
			// The loop doesn't stop at the first match. If several adapters claim the type, each
			// one loads and the last becomes current.
			for (InterstitialAdapter adap : mAdapters) {
				
				if (adap.isMyType(type)) {
					
					hasAdapter = true ;
					mCurrentAdapter = adap;
					adap.load(mInstl.nextRation.key
							, mInstl.nextRation.key2
							, AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST);		
				}
			}
			
			if (!hasAdapter) {
				
				onFailed();
			}
			
			// The rotation advances after every attempt, matched or not, so the retry started from
			// onFailed uses the next ration.
			mInstl.nextRation = AdInstlManager.adInstlConfigManager.getRollover();
			
		}
		else {
			
			onFailed();
		}
	}

	@Override
	public boolean isReady() {
		
		boolean ret = false;
		
		if (mCurrentAdapter != null) {
			
			ret = mCurrentAdapter.isReady();
		}
		return ret;
	}

	@Override
	public void onReady() {

		mFailedCount = 0;
		mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_READY);
	}

	@Override
	public void onDismissed() {

		// Clearing the adapter makes isReady false and show a no-op until the next load.
		mCurrentAdapter = null;
		mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_DISMISSED);
	}

	@Override
	public void onFailed() {
		
		// First failure: the count becomes 1 and load runs again. Second failure: the count
		// becomes 2, which is above 1, so the failed event is sent and the count resets to 0. With
		// no manager the same two steps happen at once, as onFailed and load call each other.
		mFailedCount++;
		if (mFailedCount > 1) {
			
			mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_FAILED);
			mFailedCount = 0;
		}
		else {
			
			load();
		}
	}

}
