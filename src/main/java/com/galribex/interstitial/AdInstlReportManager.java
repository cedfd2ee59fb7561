/*
 * Builds and sends analytics pings for interstitial ads. A singleton gathers device, network,
 * screen and app details through getAppInfo and getScreenInfo, and appReport formats them into one
 * app-level report URL. Impression and click reports are built from ReportParams, which reads the
 * singleton's device key and the static context, so getAppInfo must first run with a non-null
 * context. Each report URL is handed to a one-thread scheduler, where PingUrlRunnable issues an
 * HTTP GET and ignores the response. Impression and click counting also forward to the registered
 * AdInstlInterface callback.
 */
package com.galribex.interstitial;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.galribex.interstitial.model.Ration;
import com.galribex.interstitial.device.AdLog;
import com.galribex.interstitial.device.DeviceInfo;

public class AdInstlReportManager 
{	
	/**
	 * Held weakly, so this field alone does not keep the interstitial manager from being garbage
	 * collected.
	 */
	private WeakReference<AdInstlManager> adInstlMgr = null;
	/**
	 * Static and shared by every instance; set by getAppInfo and read by ReportParams to look up
	 * the app version.
	 */
	private static Context context;
	
	/**
	 * Guards appReport so the app-level report is scheduled at most once per instance.
	 */
	private boolean reported = false;
	private static AdInstlReportManager instance = null;
	
	/**
	 * These defaults stay in place for any field getAppInfo cannot fill, for example when no
	 * TelephonyManager is returned or the device ID is empty.
	 */
	public String keyDev = new String("000000000000000");
	public String typeDev = new String("SDK");
	public String osVer = new String("2.1-update1");
	public String resolution = new String("320*480");
	public String servicePro = new String("46000");
	public String netType = new String("2G/3G");
    public String channel  = new String("unknown");
    public String platform = new String("android");
    public String bundle;
    public String appName;
    
    /**
     * One worker thread, so pings run one at a time and off the caller's thread.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Set only by the WeakReference constructor; while it is null, reportClick and
	 * reportImpression send nothing.
	 */
	private Ration activeRation;
	
	
	private AdInstlInterface instlInterface;
	
	/**
	 * Holds the per-event values for impression and click URLs. The constructor copies the
	 * singleton's device key into both deviceKey and keyDev, and takes the app version from the
	 * static context.
	 */
	public static final class ReportParams {
		public String keyAdView;
		public String rationKey;
		public int type;
		public String appVersion;
		public String deviceKey;
		public String countryCode;
		public String keyDev;
		public int simulator;
		public ReportParams(String keyAdView,String ration,int type,int simulator)
		{
			this.keyAdView = keyAdView;
			this.rationKey = ration;
			this.type = type;
			AdInstlReportManager reportmanager = AdInstlReportManager.getInstance();
			this.deviceKey = reportmanager.keyDev; 
			this.countryCode = "+86";
			this.simulator = simulator;
			this.keyDev = reportmanager.keyDev;
			// Needs the static context set by getAppInfo, because getAppVersion calls
			// getPackageManager on it.
			this.appVersion = getAppVersion(context);
		}
	}
	
	/**
	 * Fire-and-forget GET: the response is discarded and the two caught exception types are only
	 * logged.
	 */
	private static final class PingUrlRunnable implements Runnable {
		private String url;
		
		/**
		 * Constructor.
		 * @param url
		 */
		public PingUrlRunnable(String url) {
			this.url = url;
		}

		/**
		 * The main routine.
		 */
		@Override
		public final void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = new HttpGet(url);

			try {
				httpClient.execute(method);
			}
			catch (ClientProtocolException e) {
				AdLog.logError(
                    "Caught ClientProtocolException in PingUrlRunnable", e);
				
			}
			catch (IOException e) {
				AdLog.logError(
	                "Caught IOException in PingUrlRunnable", e);
			}

			// Reached after success or after either caught exception, and releases the connections
			// of this per-ping client.
			httpClient.getConnectionManager().shutdown();
		}
				
	}
	private AdInstlReportManager()
	{
		
	}
	
    /**
     * Creates the shared instance through the private constructor on the first call; later calls
     * return the same object.
     */
    public static AdInstlReportManager getInstance()
    {
        
          if (instance == null)
          {
              instance = new AdInstlReportManager();
          }
        
        return instance;
    }
    
    /**
     * Fills the device and app fields that appReport sends. Everything, including network type,
     * channel, bundle and app name, is skipped when the context is null or no TelephonyManager is
     * returned.
     */
    public void getAppInfo(Context context){
    	if(context != null){
    		AdInstlReportManager.context = context;
    		 TelephonyManager telephonyManager 
		             = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			    
		  		  if (telephonyManager != null) {
	  		
		              String str = telephonyManager.getDeviceId();
		              if (str != null && str.length() > 0)
		            	  keyDev = new String(str);
	  		    
		              typeDev = new String(android.os.Build.MODEL);
	  		    
	  		     // Spaces are stripped from the model and the OS release, so a model "AB 12"
	  		     // becomes "AB12".
	  		     String replStr = typeDev.replaceAll(" ", "");
		  		 typeDev = replStr;
	  		    
		  		 osVer = new String(android.os.Build.VERSION.RELEASE);
		  				 
		  		 replStr = osVer.replaceAll(" ", "");
	  		    
		  		osVer = replStr;
		      		    
		              int simState = telephonyManager.getSimState();	              
		  		    
		              // The operator code is read only when the SIM is ready; otherwise servicePro
		              // keeps its earlier value.
		              if (simState == TelephonyManager.SIM_STATE_READY)
		              {
		            	  str = telephonyManager.getSimOperator();
		                  if (str != null && str.length() > 0)
		                	  servicePro = new String(str);
		              }
		 	
		  		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  		NetworkInfo mobileNetwork = manager.getActiveNetworkInfo();
		  		// Defaults to Wi-Fi, including when there is no active network. Only a network
		  		// whose type name equals "mobile", ignoring case, is reported as 2G/3G.
		  		netType = new String("Wi-Fi");
		  		if(mobileNetwork != null){
		  		if (mobileNetwork.getTypeName().equalsIgnoreCase("mobile"))
		  			netType = new String("2G/3G");
		  		}
		  		channel = getChannel(context);
		  		bundle = context.getPackageName();
		  		appName = getAppName(context);
		          }
    	}


    }
    
  /**
	 * Get screen info.
	 */
	public void getScreenInfo(Activity activity){
		
		
		// Get device's screen metrics.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Formatted as width*height in pixels, so a 720 by 1280 display gives "720*1280".
		resolution = metrics.widthPixels + "*" + metrics.heightPixels;
		
	}
	
    public void appReport(String appID)
    {
        // Report only once per manager instance.
        if (!reported)
        {
            AdLog.logDebug("reportReport");
            
            // The argument order must match the placeholders in AdLog.APP_REPORT_FORMAT. The SDK
            // and config versions come from static fields of other classes.
            String reportString = String.format(AdLog.APP_REPORT_FORMAT,
                                                appID,
                                                keyDev,
                                                typeDev,
                                                osVer,
                                                resolution,
                                                servicePro,
                                                netType,
                                                channel,
                                                platform,
                                                AdLog.getTimestamp(),
                                                String.valueOf(AdInstlManager.VERSION),
                                        		AdInstlConfigManager.configVer);
            // With zero delay the ping runs as soon as the scheduler thread is free. reported is
            // set right after scheduling, so a failed request is not sent again.
            scheduler.schedule(new PingUrlRunnable(reportString), 0, TimeUnit.SECONDS);
            reported = true;
        }
    }
    
    /**
     * Schedules the impression ping, then notifies the callback on the caller's thread without
     * waiting for the ping.
     */
    public void countImpression(ReportParams params)
    {
        String reportString = String.format(AdLog.IMPRESSION_REPORT_FORMAT,
        									params.keyAdView,
        									params.rationKey,
        									params.type,
        									params.deviceKey,
        									params.countryCode,
        									params.appVersion,
        									params.simulator,
                                            params.keyDev,
        									AdLog.getTimestamp(),
                                            String.valueOf(AdInstlManager.VERSION),
                                    		AdInstlConfigManager.configVer);
        scheduler.schedule(new PingUrlRunnable(reportString), 0, TimeUnit.SECONDS);
        if(instlInterface != null){
        	instlInterface.onDisplayAd();
        }
    }
    
    /**
     * 通知客户广告关闭
     */
    public void notifyADDismiss()
    {
        // Only notifies the callback; no ping is sent for a dismissal.
        if(instlInterface != null)
        {
            instlInterface.onAdDismiss();
        }
    }
    
    /**
     * Same flow as countImpression but with the click format and onClickAd.
     */
    public void countClick(ReportParams params)
    {
        String reportString = String.format(AdLog.CLICK_REPORT_FORMAT,
                                            params.keyAdView,
                                            params.rationKey,
                                            params.type,
                                            params.deviceKey,
                                            params.countryCode,
                                            params.appVersion,
                                            params.simulator,
                                            params.keyDev,
                                            AdLog.getTimestamp(),
                                            String.valueOf(AdInstlManager.VERSION),
                                    		AdInstlConfigManager.configVer);
        scheduler.schedule(new PingUrlRunnable(reportString), 0, TimeUnit.SECONDS);
        if(instlInterface != null){
        	instlInterface.onClickAd();
        }
    }
    
    /**
     * 上报广告被点击
     */
    public void reportClick()
    {
        if (activeRation != null)
        {
            // Combines the config manager's ad-view key and simulator flag with the ration
            // captured at construction.
            ReportParams params = new ReportParams(AdInstlManager.adInstlConfigManager.keyAdView, activeRation.key,
                                      activeRation.type, AdInstlManager.adInstlConfigManager.mSimulator);
            countClick(params);
        }
    }
    
    /**
     * Replaces any earlier callback; passing null turns off the display, click and dismiss
     * notifications.
     */
    public void setInstlInterface(AdInstlInterface instlInterface)
    {
        this.instlInterface = instlInterface;
        
    }
    
    /**
     * 上报广告被显示
     */
    public void reportImpression()
    {
        if (activeRation != null) 
        {
            // Uses the same parameters as reportClick but sends them through countImpression.
            ReportParams params = new ReportParams(AdInstlManager.adInstlConfigManager.keyAdView, activeRation.key,
                                      activeRation.type, AdInstlManager.adInstlConfigManager.mSimulator);
            countImpression(params);
        }
    }
	
	
	
	/**
	 * Constructor.
	 * @param adInstlMgr weak reference to the interstitial manager
	 */
	public AdInstlReportManager(WeakReference<AdInstlManager> adInstlMgr) {
		// getAdInstlManager reads only the singleton's field, not this instance's.
		this.adInstlMgr = adInstlMgr;
		// The ration is captured once here, so later changes in the interstitial manager are not
		// seen. AdInstlManager.adInstlConfigManager must already be set.
		activeRation = AdInstlManager.adInstlConfigManager.getRation();
	}


	/**
	 * Returns the app version for inclusion when reporting.
	 * @return
	 */
	private static String getAppVersion(Context context) {
		// Falls back to "0.0" when the package lookup fails.
		String version = null;	

		try {
			PackageManager pm = context.getPackageManager();
			version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
			version = "0.0";
			e.printStackTrace();
		}	
		
		return version;
	}
	
	
	
	/**
	 * Returns the app label URL-encoded as UTF-8, so a label "My App" becomes "My+App". A lookup
	 * error is swallowed, and an encoding failure returns an empty string.
	 */
	private static String getAppName(Context context) {
		String appName = null;
		PackageManager pm = null;
		try {
			pm = context.getPackageManager();
			appName = pm.getPackageInfo(context.getPackageName(),0).applicationInfo.loadLabel(pm).toString();
		} catch (Exception e) {
		}
		String name = null;
		try {
			name = URLEncoder.encode(appName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			name= "";
		}
		return name;
	}
	
	
	/**
	 * Reads the AdView_CHANNEL meta-data, first from an activity component named after the
	 * context's class and then from the application. A missing value, or one that does not exactly
	 * equal an entry of DeviceInfo.STORE_NAMES, becomes "OTHER".
	 */
	private static String getChannel(Context context) {
		String packageName = context.getPackageName();
		String appClassName = context.getClass().getName();
		PackageManager packageManager = context.getPackageManager();
		
		String result = "";
		
		try {
		  // Uses the runtime class of the passed context as the activity name; if that lookup
		  // fails, result stays empty.
		  ComponentName componentName = new ComponentName(packageName, appClassName);
		  ActivityInfo activityInfo = packageManager.getActivityInfo(componentName,PackageManager.GET_META_DATA);
		  Bundle metaData = activityInfo.metaData;
		  if (metaData != null) {
		   result = metaData.getString("AdView_CHANNEL");
		  }
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Application meta-data, when present, overrides the activity's value.
		try {
			ApplicationInfo applicationInfor = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfor.metaData;
			if (bundle != null) {
				// If the application meta-data lacks the key, the activity's value stays.
				result = bundle.getString("AdView_CHANNEL", result);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(result == null || result.length() == 0){
			result = "OTHER";
		}
		else {
			int index = 0;
			// Linear, case-sensitive search; when index reaches the array length, no entry
			// matched.
			while(index < DeviceInfo.STORE_NAMES.length) {
				if(result.compareTo(DeviceInfo.STORE_NAMES[index]) == 0)
					break;
				index++;
			}
			if(index >= DeviceInfo.STORE_NAMES.length)
				result = "OTHER";
				 
		}
		
		
		return result;
	}

    /**
     * Reads only the singleton's reference; returns null when the singleton has not been created
     * or holds no reference.
     */
    public static WeakReference<AdInstlManager> getAdInstlManager()
    {
        if (instance != null && instance.adInstlMgr != null)
        {
        	return instance.adInstlMgr;
        }
        else
        {
            return null;
        }
       
    }

	public void setAdInstlManager(AdInstlManager aim)
	{
		// Wraps the given manager in a new weak reference, replacing any previous one.
		this.adInstlMgr = new WeakReference<>(aim);
	}

	
	
}
