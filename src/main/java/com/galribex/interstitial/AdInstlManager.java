/*
 * Runs the ad loop for one slot on a single-thread scheduler and a UI Handler. requestad starts a
 * fresh scheduler and runs ConfigLoadTask, which creates the static AdInstlConfigManager once and
 * loads config. While no usable config exists it retries every 30 s; otherwise it schedules
 * refreshes, reports and calls rotateAd. rotateAd, rollover and rotatePriAd pick a Ration and post
 * AdShowTask, which passes it to AdInstlAdapter.handle. Each task holds only a WeakReference, so
 * it does nothing once the manager is collected.
 */
package com.galribex.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.galribex.interstitial.adapters.AdInstlAdapter;
import com.galribex.interstitial.banner.InterstitialBannerView;
import com.galribex.interstitial.model.ExtraConfig;
import com.galribex.interstitial.model.Ration;
import com.galribex.interstitial.device.AdLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 控制请求广告数据等功能的类
 * 
 */
public class AdInstlManager {

	/**
	 * Sent in the config URL.
	 */
	public static final int VERSION = 116;
	/**
	 * Created once with the slot key of the first ConfigLoadTask to run; later managers reuse it.
	 */
	public static AdInstlConfigManager adInstlConfigManager = null;

	/**
	 * In seconds; the wait before rotateThreadedDelayed retries.
	 */
	private int retryDelay = 30;

	public final Activity activityReference;

	/**
	 * Milliseconds of the last successful fetch, written by AdInstlConfigManager and read by the
	 * expiry checks.
	 */
	public static long mLastConfigTime = 0;
	public static boolean isadFill = false;
	private Context context;
	public static AdInstlReportManager reportMgr;
	private static final class RotateAdTask implements Runnable {

		private WeakReference<AdInstlManager> managerRef;

		public RotateAdTask(AdInstlManager manager) {
			managerRef = new WeakReference<>(manager);
		}

		public final void run() {

			AdInstlManager manager = managerRef.get();
			if (manager != null) {
				manager.rotateAd();

			}
		}
	}

	private static final class RotatePriAdTask implements Runnable {

		private WeakReference<AdInstlManager> managerRef;

		public RotatePriAdTask(AdInstlManager manager) {
			managerRef = new WeakReference<>(manager);
		}

		public final void run() {
			AdInstlManager manager = managerRef.get();
			if (manager != null) {
				manager.rotatePriAd();

			}
		}
	}

	
	public static boolean needUpdateConfig(){
		
		// Example: mLastConfigTime 0 is always expired; a fetch 600 s ago gives 600,000 <
		// 1,200,000, so false unless the mode is EVERYTIME.
		if( AdInstlTargeting.getUpdateMode() == AdInstlTargeting.UpdateMode.EVERYTIME || (System.currentTimeMillis() - AdInstlManager.mLastConfigTime) >= AdInstlConfigManager.CONFIGEXPIRETIMEOUT*1000){
			return true;
		}
		return false;
	}
	
	private static final class ConfigLoadTask implements Runnable {

		private WeakReference<AdInstlManager> managerRef;
		private String keyAdView;

		public ConfigLoadTask(AdInstlManager manager, String keyAdView) {
			managerRef = new WeakReference<>(manager);
			this.keyAdView = keyAdView;
		}

		public final void run() {
			AdInstlManager manager = managerRef.get();
			if (manager == null) {
				return;
			}
			// The Activity from the constructor; only its application context goes to the config
			// manager.
			Context context = manager.context;
			if (context == null) {
				return;
			}
			if (adInstlConfigManager == null) {
				adInstlConfigManager=	new AdInstlConfigManager(  new WeakReference<>(context.getApplicationContext()),this.keyAdView);
			}
			

			adInstlConfigManager.getInternetConfig();
			manager.extra=adInstlConfigManager.getExtra();
			// Null means no usable weight; the same task is scheduled again after 30 s.
			if(manager.extra == null) {//否则从服务器获取配置有错误，再次获取数据
				manager.scheduler.schedule(this, 30, TimeUnit.SECONDS);
				
			} else {
				// Still inside the expiry window, a refresh runs in 10 s; otherwise after the full
				// timeout.
				if(!needUpdateConfig()) {//服务器更新时间间隔内定时获取
					manager.fetchConfigThreadedDelayed(10);//10秒后再获取
				} else {
					manager.fetchConfigThreadedDelayed(adInstlConfigManager.getConfigExpiereTimeout());
				}
				reportMgr.appReport(keyAdView);
				manager.rotateAd();
			}
		}
	}

	private static final class AdShowTask implements Runnable {

		private WeakReference<AdInstlManager> managerRef;

		public AdShowTask(AdInstlManager manager) {
			managerRef = new WeakReference<>(manager);
		}

		public final void run() {
			AdInstlManager manager = managerRef.get();
			if (manager == null) {
				return;
			}
			// Without a ration, rotation retries after retryDelay seconds.
			if (manager.nextRation == null) {
				AdLog.debug("nextRation is null!");
				manager.rotateThreadedDelayed();
			} else {
				// Offline, it retries in 5 s with RotatePriAdTask, which takes the next rollover
				// entry.
				if (!manager.isConnectInternet()) {
					AdLog.info("network is unavailable");
					manager.scheduler.schedule(new RotatePriAdTask(manager), 5,
							TimeUnit.SECONDS);
				} else {
					AdLog.debug(String.format("Showing ad:\nname: %s",manager.nextRation.name));
					try {
						AdInstlAdapter.handle(manager, manager.nextRation);
					} catch (Throwable e) {
						AdLog.error("Caught an exception in adapter:", e);
						manager.rollover();
					}
				}
			}

		}
	}

	private static final class ConfigRefreshTask implements Runnable {

		private WeakReference<AdInstlManager> managerRef;

		public ConfigRefreshTask(AdInstlManager manager) {
			managerRef = new WeakReference<>(manager);
		}

		public final void run() {
			AdInstlManager manager = managerRef.get();
			if (manager == null) {
				return;
			}
			if (adInstlConfigManager != null) {
				AdLog.info("GetConfigFromServer");
				// null when the fetch is throttled or failed: the config in use stays
				String content = adInstlConfigManager.ConfigFromServer();
				if (content != null) {
					adInstlConfigManager.parseConfigurationOnOrOff(content);
				}
				
			}

			// Reschedules itself every timeout period whatever the fetch returned.
			manager.fetchConfigThreadedDelayed(adInstlConfigManager.getConfigExpiereTimeout());

		}
	}


	/**
	 * Set by the rotate methods just before AdShowTask is posted, then read on the handler thread.
	 */
	public Ration nextRation;
	public static Ration activeRation;
	/**
	 * Bound to the Looper of the thread running the constructor, where every AdShowTask runs.
	 */
	public final Handler handler;
	public ScheduledExecutorService scheduler;
	public ExtraConfig extra;
	public String keyAdView;
	public WeakReference superViewReference;

	/**
	 * Must run on a thread with a Looper, because the Handler is created here; it also registers
	 * this manager with the report singleton.
	 */
	public AdInstlManager(Activity activity, String slotToken) {

		this.activityReference = activity;
		keyAdView = slotToken;
		context = activity;
		handler = new Handler();
		reportMgr = AdInstlReportManager.getInstance();
		reportMgr.getAppInfo(activity);
		reportMgr.getScreenInfo(activityReference);
		reportMgr.setAdInstlManager(this);
	}


	
	//广告关闭时，通知监听
	public void AdDismiss() {
		AdLog.debug("AdDismiss");
		AdInstlReportManager.getInstance().notifyADDismiss();
	}

	// 显示广告后，统计点击/展示
	public void appReport() {
		AdLog.debug("reportReport");

		AdInstlReportManager.getInstance().appReport(keyAdView);
	}
	
	/**
	 * Needs the scheduler that requestad creates.
	 */
	public void fetchConfigThreadedDelayed(int second) {
		scheduler.schedule(new ConfigRefreshTask(this), second,TimeUnit.SECONDS);
	}

	//判断当前是否有网络
	public boolean isConnectInternet() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null) {
			return networkinfo.isAvailable();
		}
		return false;
	}

	public void recycling_Resources() {
		AdInstlAdapter.recyle();
	}
	
	public void requestad() {
		// Each call creates a new single-thread scheduler, so this manager's tasks run one at a
		// time; the previous one and its pending tasks are shut down. A new request lets the
		// platform's own ads fetch again.
		if (this.scheduler != null) {
			this.scheduler.shutdownNow();
		}
		InterstitialBannerView.canFetch = true;
		this.scheduler = Executors.newScheduledThreadPool(1);
		// ConfigLoadTask runs on the scheduler thread, so its network fetch happens off the
		// handler thread.
		scheduler.schedule(new ConfigLoadTask(this, keyAdView), 0, TimeUnit.SECONDS);
	}

	public void rollover() {

		// Next entry of the ordered walk, or a random one after it ends.
		this.nextRation = adInstlConfigManager.getRollover();
		handler.post(new AdShowTask(this));
	}
	
	public void rotateAd() {
		AdLog.info("Rotating Ad");
		// Weighted random pick over the whole list.
		this.nextRation = adInstlConfigManager.getRation();
		handler.post(new AdShowTask(this));

	}

	public void rotatePriAd() {
		AdLog.info("Rotating Pri Ad");
		this.nextRation = adInstlConfigManager.getRollover();
		handler.post(new AdShowTask(this));

	}
	
	public void rotateThreadedDelayed() {
		AdLog.debug("Will call rotateAd() in " + retryDelay	+ " seconds");
		scheduler.schedule(new RotateAdTask(this), retryDelay, TimeUnit.SECONDS);
	}

	
	public void rotateThreadedNow() {
		scheduler.schedule(new RotateAdTask(this), 0, TimeUnit.SECONDS);
	}

	/**
	 * Creates a scheduler if requestad has not run yet.
	 */
	public void rotateThreadedPri() {
		if (scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(1);
		}

		scheduler.schedule(new RotatePriAdTask(this), 1, TimeUnit.SECONDS);
	}

	public void setAdViewInterface(AdInstlInterface insterface) {
		// Stored in the shared report singleton, so the last listener set applies to every
		// manager.
		AdInstlReportManager.getInstance().setInstlInterface(insterface);
	}


}
