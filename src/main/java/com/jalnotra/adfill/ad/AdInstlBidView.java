/*
 * Requests one bid interstitial ad, shows it and reports its impression and click. The
 * constructors build the request parameters from device and app data, then send them on a
 * background thread. handlerMsgs then takes the outcome: on success it registers a static click
 * receiver and notifies the listeners, and on failure it passes an error string to them. The
 * two-argument constructor makes this view its own instl listener, so a received ad reports its
 * impression and starts AdInstlBidActivity with the ad, its image bytes and a query string for
 * click reporting.
 */
package com.jalnotra.adfill.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.jalnotra.adfill.interfaces.OnAdListener;
import com.jalnotra.adfill.obj.AdFillParams;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.util.AdViewUtils;

import java.net.URLEncoder;

public class AdInstlBidView extends KyAdBaseView implements OnAdListener {
	public AdFillParams applyAdBean = null;
	/**
	 * Kept at 998 unless the four-argument constructor passes another value. Only 997 changes the
	 * request flag.
	 */
	private int rationType = 998;
	private Context context = null;
	/**
	 * Image bytes filled by createBitmap and handed to the activity as the "buffer" extra.
	 */
	public byte[] bitmapBuffer = null;
	private String key = null;
	
	/**
	 * Static, so at most one click receiver is held across all instances. registerBroadcast and
	 * ClickReceiver.onReceive clear or replace it.
	 */
	private static ClickReceiver broadcast = null;	
	
	/**
	 * Unlike the other constructor, this one does not set this view as the instl listener.
	 */
	public AdInstlBidView(Context context,String key,int rationType,boolean isTestMode) {
		super(context);
		this.context = context;
		this.key = key;
		this.rationType = rationType;
		initApplyBean(rationType,isTestMode);
		// The request must follow initApplyBean, because the query string is read from
		// applyAdBean.
		new Thread(new AdRequestTask(getApplyInfoContent(applyAdBean),AdViewUtils.adRequestUrl)).start();
	}
	
	public AdInstlBidView(Context context,String key,boolean isTestMode) {
		super(context);
		this.context = context;
		this.key = key;
		this.rationType = 998;
		initApplyBean(rationType,isTestMode);	
		setInstlAdListener(this);
		new Thread(new AdRequestTask(getApplyInfoContent(applyAdBean),AdViewUtils.adRequestUrl)).start();
	}
	/**
	 * Joins 23 key=value pairs with '&' and adds no trailing '&', giving
	 * "bi=<package>&an=<name>&…&du=<use>". Values are not encoded here, apart from lat and lon,
	 * which initApplyBean encodes.
	 */
	private String getApplyInfoContent(AdFillParams applyBean){
		StringBuilder temp = new StringBuilder();
		temp.append("bi="+applyBean.getPackageName()+"&");
		temp.append("an="+applyBean.getAppName()+"&");
		temp.append("aid="+applyBean.getAppId()+"&");
		temp.append("sv="+applyBean.getSdkVersion()+"&");
		temp.append("cv="+applyBean.getConfigVersion()+"&");
		temp.append("sy="+applyBean.getSystem()+"&");
		temp.append("st="+applyBean.getAdType()+"&");
		temp.append("as="+applyBean.getAdSize()+"&");
		temp.append("ac="+applyBean.getAdCount()+"&");
		temp.append("tm="+applyBean.getTestMode()+"&");
		temp.append("se="+applyBean.getServicePro()+"&");
		temp.append("ti="+applyBean.getTimestamp()+"&");
		temp.append("ud="+applyBean.getImei()+"&");
		temp.append("to="+applyBean.getToken()+"&");
		temp.append("ro="+applyBean.getRequestTypeFlag()+"&");
		temp.append("re="+applyBean.getResolution()+"&");
		temp.append("dt="+applyBean.getDevName()+"&");
		temp.append("db="+applyBean.getDevType()+"&");
		temp.append("lat="+applyBean.getLatitude()+"&");
		temp.append("lon="+applyBean.getLongitude()+"&");
		temp.append("nt="+applyBean.getNetType()+"&");
		temp.append("src="+applyBean.getAdSource()+"&");
		temp.append("du="+applyBean.getDevUse());
		return temp.toString();
	}
	@Override
	public boolean createBitmap(Object obj) {
		boolean result = true;
		try {
			// For adPic "a.jpg,b.jpg", only getImageUrl + "a.jpg" is fetched.
			if(adsBean.getAdPic() !=null && !adsBean.getAdPic().trim().equals("")){
				String[] pictures = adsBean.getAdPic().split(",");
				bitmapBuffer = input2byte(AdViewUtils.getInputStream(context, adsBean.getGetImageUrl()+pictures[0]));
				return result;
			}
		} catch (Exception e) {e.printStackTrace();}
		// Reached when adPic is null or blank, or when the fetch throws.
		if(bitmapBuffer == null) result = false;
		return result;
	}
	/**
	 * Overwrites applyBean's timestamp with the current second before the token is computed, so
	 * the token matches the ti value sent. Any exception while building the string, including from
	 * encoding, makes the result null.
	 */
	public String getContent(AdsBean adsBean,AdFillParams applyBean,String monitorLink) {
		String content = null;
		long timestamp = System.currentTimeMillis()/1000;
		applyBean.setTimestamp(String.valueOf(timestamp));
		try {
			content="adi="+adsBean.getIdAd()+"&ai="+adsBean.getAdInfo()+"&bi="
					+applyBean.getPackageName()+"&sv="+applyBean.getSdkVersion()+"&st="
					+applyBean.getAdType()+"&cv="+applyBean.getConfigVersion()+"&aid="
					+applyBean.getAppId()+"&sy="+applyBean.getSystem()+"&as="
					+applyBean.getAdSize()+"&tm="+applyBean.getTestMode()+"&se="
					+applyBean.getServicePro()+"&ud="+applyBean.getImei()+"&ti="
					+timestamp+"&to="+getMd5Token(applyBean)
					+"&ro="+applyBean.getRequestTypeFlag()+"&src="+adsBean.getAdSource()
					+"&sgt="+retAdBean.getServerAgent()+"&agt="+retAdBean.getAgt();
			// The adl and agl links are added, URL-encoded, only when their flag equals exactly 1.
			if(retAdBean.getServerAgent() == 1){
				content+="&adl="+URLEncoder.encode(adsBean.getAdLogLink());
			}
			if(retAdBean.getAgt() == 1 ){
				content+="&agl="+URLEncoder.encode(monitorLink);
			}
		} catch (Exception e) {
			content = null;
		}
		return content;
	}

	@Override
	public void handlerMsgs(Message msg) {
		switch(msg.what){
			case 0:
				// The click receiver is registered before the listeners are notified, so a click
				// from the shown activity can reach it.
				registerBroadcast(this);
				// Only ad type 3 notifies the listeners here. Other types are received silently.
				switch (adsBean.getAdType()) {
					case 3:
						if (null != onAdInstlListener) {
							onAdInstlListener.onAdRecieved(this);
						}
						if (null != instlAdListener) {
							instlAdListener.onReceivedAd(this);
						}
						break;
					default:break;
				}
			break;
			case 1:
					String error="";
					try {
						// A null msg.obj becomes the text "null", not the empty string, so only an
						// explicitly empty message gets the fallback.
						error = String.valueOf(msg.obj);
						if (error.equals("")) 
							error ="UNKNOW_ERROR";
					}catch (Exception e) {
					}finally{
						// Runs in finally, so both failure callbacks fire even if reading the
						// message throws.
						if(bannerAdListener != null)
							bannerAdListener.onConnectFailed(this, error);
						if(onAdInstlListener != null)
							onAdInstlListener.onAdRecieveFailed(this, error);
					}
			break;
		}
	}
	public void initApplyBean(int rationType,boolean isTestMode) {
		int screenSize[] = AdViewUtils.getWidthAndHeight(getContext(), false);
		long timestamp = System.currentTimeMillis()/1000;
		String[] location = AdViewUtils.getLocation(context);
		applyAdBean = new AdFillParams();
		applyAdBean.setAppId(key);
		applyAdBean.setAdCount(1);
		applyAdBean.setAdType(1);
		applyAdBean.setSystem(0);
		applyAdBean.setConfigVersion(0);
		applyAdBean.setSdkVersion(204);
		applyAdBean.setAppName(AdViewUtils.getAppName(context));
		applyAdBean.setPackageName(context.getPackageName());
		applyAdBean.setImei(AdViewUtils.getImei(context));
		applyAdBean.setServicePro(AdViewUtils.getServicesPro(context));
		applyAdBean.setTimestamp(String.valueOf(timestamp));
		// Type 997 sends 0; every other type, including the default 998, sends 1.
		if(rationType == 997){
			applyAdBean.setRequestTypeFlag(0);
		}else
			applyAdBean.setRequestTypeFlag(1);
		applyAdBean.setDevType(AdViewUtils.getDevType());
		applyAdBean.setDevName(AdViewUtils.getDevName());
		applyAdBean.setAdSource(3);
		applyAdBean.setNetType(AdViewUtils.getNetType(context));
		applyAdBean.setDevUse(AdViewUtils.getDevUse(context));
		// getLocation gives the longitude first and the latitude second.
		if(location != null){
			applyAdBean.setLatitude(URLEncoder.encode(location[1]));
			applyAdBean.setLongitude(URLEncoder.encode(location[0]));
		}
		if(isTestMode){	
			applyAdBean.setTestMode(1);
		}else applyAdBean.setTestMode(0);
		// adWidth and adHeight come from the base view, giving for example "320x480".
		applyAdBean.setAdSize(adWidth+"x"+adHeight);
		// The token is computed after the other fields are set, so any field changed after this
		// line is not reflected in the token.
		applyAdBean.setToken(getMd5Token(applyAdBean));
		applyAdBean.setResolution(screenSize[0]+"x"+screenSize[1]);
	}
	@Override
	public void onAdClicked(KyAdBaseView adView) {
		// Forwards a click as a close event once, then drops the listener so later clicks are not
		// forwarded.
		if(onAdInstlListener != null){
			onAdInstlListener.onAdClosedAd(adView);
			onAdInstlListener = null;
		}		
	}
	@Override
	public void onConnectFailed(KyAdBaseView adView, String error) {
	}
	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		AdInstlBidView view = (AdInstlBidView)adView;
		view.reportImpression();
		Intent intent = new Intent(context,AdInstlBidActivity.class);
		intent.putExtra("retAdBean", retAdBean);
		intent.putExtra("adsBean", adsBean);
		intent.putExtra("buffer", bitmapBuffer);
		// Uses the click monitor link getMon_c, while reportImpression uses getMon_s.
		intent.putExtra("content", getContent(view.adsBean,view.applyAdBean,view.adsBean.getMon_c()));
		// The activity always gets 998, whatever rationType this view holds.
		intent.putExtra("rationType", 998);
		// Activity flags: SINGLE_TOP reuses an instance already on top, and BROUGHT_TO_FRONT
		// raises an existing one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}
	public void registerBroadcast(AdInstlBidView view){
		// The receiver is static: one still registered for an earlier view (closed without a
		// click) is unregistered from that view's context, and a new one is made for this view.
		if(broadcast != null){
			try {
				broadcast.adView.context.unregisterReceiver(broadcast);
			} catch (IllegalArgumentException e) {
				// already gone with its context
			}
		}
		broadcast = new ClickReceiver(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("clickadview");
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(broadcast, filter);
		}
	}
	/**
	 * Exceptions are swallowed, so a reporting failure never stops the ad from being shown.
	 */
	public void reportImpression(){	
		try {
			if(onAdInstlListener != null){
				onAdInstlListener.onAdDisplayAd(this);
			}
			if(adsBean != null){
				// Source 2 ads get an extra impression report. Every ad gets the AdReportTask
				// report to impressionUrl.
				if (adsBean.getAdSource() == 2) {
					(new Thread(new ImpressionReportTask(this))).start();
				}
				(new Thread(new AdReportTask(getContent(adsBean,applyAdBean,adsBean.getMon_s()),AdViewUtils.impressionUrl,true))).start();
			}  
		} catch (Exception e) {
		}
	}
    public static final class ClickReceiver extends BroadcastReceiver { 
		private AdInstlBidView adView = null;
    	public ClickReceiver(){
    	}
    	public ClickReceiver(AdInstlBidView adView){
    		this.adView = adView;
    	}
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("clickadview")){
				if(instlAdListener != null)
					instlAdListener.onAdClicked(adView);
				// Unregisters itself and clears the static field, so the next registerBroadcast
				// has no stale receiver to remove.
				context.unregisterReceiver(broadcast);
				broadcast = null;
			}
		}
	} 
}
