/*
 * Loads an ad slot's configuration JSON from a server or from a SharedPreferences cache and turns
 * it into a sorted, weighted list of Ration entries used to choose ad networks. getInternetConfig
 * reads the cached timestamp, fetches through ConfigFromServer when
 * AdInstlManager.needUpdateConfig allows, and otherwise falls back to the cached string.
 * parseConfigurationOnOrOff then picks a regional sub-object, and parseConfig fills extra, the
 * rations and the fill settings. getRation draws a weighted random entry, while getRollover walks
 * the list in order and switches to random picks once the walk ends. resetRollover places the fill
 * entry again and restarts that walk.
 */
package com.galribex.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galribex.interstitial.util.ConfigCodec;
import com.galribex.interstitial.model.AdFillRation;
import com.galribex.interstitial.model.ExtraConfig;
import com.galribex.interstitial.model.Ration;
import com.galribex.interstitial.device.AdLog;
import com.galribex.interstitial.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInstlConfigManager {
		public static boolean bGetConfig = false;
//	 返回配置变量
	public static int configVer = 0;
	private ExtraConfig extra;
	private List<Ration> rationList;
	private List<Ration> rationListWithFill;
	private Iterator<Ration> rationIterator;
	/**
	 * In seconds, and multiplied by 1000 when compared with millisecond clocks: 20*60 = 1200 s, so
	 * needUpdateConfig turns true 1,200,000 ms after the last successful fetch.
	 */
	public static final int CONFIGEXPIRETIMEOUT = 20*60;//获取广告服务器间隔
	/**
	 * 5*60 = 300 s, so fetchConfigFromServer refuses a fetch within 300,000 ms of the last
	 * successful one unless the update mode is EVERYTIME.
	 */
	public static final int CONFIG_SERVER_LIMIT_MSTIME = 5*60;// 比较时间间隔
	public String keyAdView;
	/**
	 * Upper bound of getRation's random draw; getExtra returns null while it is 0 or less, which
	 * AdInstlManager treats as no usable config.
	 */
	private double totalWeight=0;
	public int mSimulator = 0;
	public boolean bLocationForeign=false;
	public String mLocation= "";
	public String mDeviceid="";
	public int width = 0;
	public int height = 0;
	private WeakReference<Context> contextRef;
	
	/**
	 * Device values are read at once, so contextRef.get() must not be null when the object is
	 * built.
	 */
	public  AdInstlConfigManager(WeakReference<Context> contextRef,String keyAdView) {
		Log.i ("Android", "Creating get ConfigClass ...");
		this.contextRef = contextRef;
		this.keyAdView = keyAdView;
		mDeviceid = DeviceInfo.getDeviceIdentifier(contextRef.get());
		width = DeviceInfo.getScreenWidth(contextRef.get());
		height = DeviceInfo.getScreenHeight(contextRef.get());
		mSimulator = DeviceInfo.isSimulator(contextRef.get());
		bLocationForeign = DeviceInfo.isOverseas(contextRef.get());
		// mLocation goes into the config URL, and bLocationForeign also picks china_cfg or
		// foreign_cfg in parseConfigurationOnOrOff.
		if(bLocationForeign == false)
		{
			mLocation = "china";
		}
		else
		{
			mLocation = "foreign";
		}

	}
	/**
	 * 对获取的广告数据进行ration封装
	 * @param array
	 */	
	private synchronized void parseRations(JSONArray array) {
		Ration ration;
		List<Ration> newRationList = new ArrayList<>();

		double newTotalWeight = 0;
		/**
		 *处理多个Ration容器
		 */
		try {
			// A JSONException ends the whole loop, but rations parsed before the bad entry are
			// kept and still installed below.
			int i = 0;
			while (i < array.length()) {
				JSONObject json = array.getJSONObject(i);
				if (null != json) {
					ration = new Ration();
					// 封装每个广告网络数据
					ration.nid = json.optString("nid");
					ration.type = json.optInt("type");
					ration.name = json.optString("nname");
					ration.weight = json.optInt("weight");
					ration.priority = json.optInt("priority");
					ration.key = json.optString("key");
					ration.key2 = json.optString("key2");
					ration.key3 = json.optString("key3");

					// 将Ration添加清单中
					newRationList.add(ration);
					newTotalWeight += ration.weight;
				}
				i++;
			}
		} catch (JSONException e) {
		}

		// Order comes from Ration's own compareTo, and getRollover walks the entries in that
		// order.
		Collections.sort(newRationList);
		rationList = newRationList;
		if (AdInstlManager.isadFill) {
			if (rationList.isEmpty()) {
				// With no rations the fill entry is the only one, and totalWeight is set to 100;
				// getRation then returns it whatever its weight, since the loop leaves ret at the
				// last element.
				rationList.add(0, new AdFillRation());
				totalWeight = 100;
			} else {
				// Inserts before the last ration: [A,B,C] becomes [A,B,Fill,C]; totalWeight still
				// counts only the parsed rations.
				rationList.add(newRationList.size() - 1, new AdFillRation());
				totalWeight = newTotalWeight;
			}
		} else {
			totalWeight = newTotalWeight;
		}
		// Refers to the same list object as rationList, so resetRollover and setTestRationsList
		// change it in place.
		rationListWithFill = newRationList;
		// Restarts the ordered rollover walk from the first entry.
		rationIterator = rationList.iterator();

	}

	private void parseConfig(JSONObject jsonConfig)
	{
		try {
			configVer = jsonConfig.optInt("version", 0);

			// A missing "adFill" or the value "0" turns fill off; it must be set before
			// parseRations, which reads it.
			if (!jsonConfig.has("adFill")
					|| jsonConfig.getString("adFill").equals("0")) {
				AdInstlManager.isadFill = false;
			} else {
				AdInstlManager.isadFill = true;
			}
			// Both getters throw when the key is missing; the catch below then skips the remaining
			// steps and leaves the previous extra and rations in place.
			parseExtra(jsonConfig.getJSONObject("extra"));
			parseRations(jsonConfig.getJSONArray("rations"));
			if (jsonConfig.has("afp")) {
				// The decoded value is divided by 100, so a decoded "30" becomes 0.3, the ratio
				// resetRollover compares against.
				AdLog.adFillPercent = Double
						.parseDouble(ConfigCodec.decode(jsonConfig.getString("afp"))) / 100;
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * 判断返回的广告config信息是否正确
	 * @param content
	 * @return
	 */
		private static boolean isValidConfig(String content) {
			// True only when the text parses as a JSON object holding both "extra" and "rations"
			// at top level.
			boolean out = false;
			// Exception text is logged only in TEST run mode; otherwise failures are silent.
			boolean isSlotTest = AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST;
			String logMessage = null;
			try {
				JSONObject jsonConfig = new JSONObject(content);
				if (jsonConfig.has("extra") && jsonConfig.has("rations")) {
					out = true;
				}
			} catch (JSONException e) {
				if (isSlotTest) {
					logMessage = e.toString();
				}
			} catch (NullPointerException e) {
				if (isSlotTest) {
					logMessage = e.toString();
				}
			}
			if (logMessage != null) {
				AdLog.info(logMessage);
			}
			return out;
		}
		/**
		 * 解析extra数据
		 * @param json
		 */
		private synchronized void parseExtra(JSONObject json) {
			ExtraConfig ex = new ExtraConfig();
			
			json.optInt("cycle_time");
			json.optInt("loacation_on");
			json.optInt("transition");

			// Of the extra object only "report" is kept, and it is also handed to AdLog.logReport.
			ex.report = json.optString("report");
			AdLog.logReport(ex.report);

			// the colour objects are optional
			JSONObject bgRGB = json.optJSONObject("background_color_rgb");
			if (bgRGB != null) {
				bgRGB.optInt("red");
				bgRGB.optInt("green");
				bgRGB.optInt("blue");
				bgRGB.optInt("alpha");
			}

			JSONObject fgRGB = json.optJSONObject("text_color_rgb");
			if (fgRGB != null) {
				fgRGB.optInt("red");
				fgRGB.optInt("green");
				fgRGB.optInt("blue");
				fgRGB.optInt("alpha");
			}

			extra = ex;
		}

		
		//将输入流读取为字符串
		private static String convertStreamToString(InputStream is) {
			// Returns null when reading fails, which ConfigFromServer treats like an empty
			// response.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is),
					8192);
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// Every line, including the last, gets a newline, so any non-empty body yields
					// a non-empty string.
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				return null;
			}
			return sb.toString();
		}	

		/**
		 * Returns null when throttled or when the request fails or is not 200; any body read is
		 * returned, but only one passing isValidConfig is cached and advances mLastConfigTime.
		 */
		public String ConfigFromServer() {

				if(fetchConfigFromServer()) {
				// Same preferences file, keyed by slot, that getInternetConfig reads from.
				SharedPreferences preferences = contextRef.get().getSharedPreferences(keyAdView+"Adinstl",
						Context.MODE_PRIVATE);
				HttpClient client = new DefaultHttpClient();
				// Fills AdLog.CONFIG_URL_FORMAT with slot key, VERSION (twice, once as a string),
				// simulator flag and location.
				String configUrl = String.format(AdLog.CONFIG_URL_FORMAT, keyAdView, AdInstlManager.VERSION, mSimulator, mLocation, String.valueOf(AdInstlManager.VERSION));
				HttpGet getRequest = new HttpGet(configUrl);
				String content = null;
				try {
					HttpResponse getResponse = client.execute(getRequest);
					final int statusCode = getResponse.getStatusLine()
							.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity getResponseEntity = getResponse.getEntity();
						if (getResponseEntity != null) {
							InputStream httpContent = getResponseEntity.getContent();
							content = AdInstlConfigManager.convertStreamToString(httpContent);
							httpContent.close();
							// null when reading the body failed
							if (content != null && content.length() > 0) {
								if (AdInstlConfigManager.isValidConfig(content)) {
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("AdInstlconfig", content);
									editor.putLong("AdInstltimestamp",
											System.currentTimeMillis());
									// The in-memory time restarts both the 20-minute expiry and
									// the 5-minute throttle; the stored copy survives restarts.
									AdInstlManager.mLastConfigTime = System.currentTimeMillis();
									bGetConfig = true;
									editor.commit();

								}
							}
						}
					}

				} catch (ClientProtocolException e) {
					AdLog.info(e.toString());
				} catch (IOException e) {
					AdLog.info(e.toString());
				}
				client.getConnectionManager().shutdown();
				return content;
				}
				return null;
			 
		} 
		//判断是否需要重新获取
		public  boolean fetchConfigFromServer() {
			if(AdInstlTargeting.getUpdateMode()==AdInstlTargeting.UpdateMode.EVERYTIME){
				return true;
			}
			else {
				// Example: last fetch 200 s ago gives 200,000 < 300,000, so false and
				// ConfigFromServer returns null.
				if(System.currentTimeMillis() - AdInstlManager.mLastConfigTime>CONFIG_SERVER_LIMIT_MSTIME*1000){
					return true;
				}
			}
			return false;
		}
		public synchronized Ration getAdFill() {
			// A new instance on each call, unconnected to the ration list.
			return new AdFillRation();
		}

		public int getConfigExpiereTimeout(){
			return CONFIGEXPIRETIMEOUT;
		}

		public synchronized ExtraConfig getExtra() {
			// A null result makes ConfigLoadTask retry after 30 s.
			if (totalWeight <= 0) {
				return null;
			}
			return extra;
		}
		
		/**
		 * 读取获得的配置文件进行解析
		 */
		public void getInternetConfig() {
			// The referenced context may already be collected; then nothing is loaded.
			Context context = contextRef.get();
			if (context == null) {
				return;
			}
			SharedPreferences preferences = context.getSharedPreferences(keyAdView+"Adinstl",
					Context.MODE_PRIVATE);
			// Loads the persisted fetch time so the expiry and throttle checks use the last
			// successful fetch even after a restart.
			AdInstlManager.mLastConfigTime = preferences.getLong("AdInstltimestamp", 0);
			String content = null;
			if (AdInstlManager.needUpdateConfig()) {
				content = ConfigFromServer();

			}
			// Falls back to the cached config when the fetch was skipped or returned nothing.
			if (content == null) {
				content = preferences.getString("AdInstlconfig", null);
			}
			AdLog.info(content);
			if (content != null) {
				parseConfigurationOnOrOff(content);
			}
		}
		public synchronized Ration getRation() {
			Random generator = new Random();
			// Example: weights [50,30,20], total 100, r = 62.4: s becomes 50, then 80 ≥ 62.4, so
			// the second entry. An empty list gives null; rationList must already be set by
			// parseRations.
			double r = generator.nextDouble() * totalWeight;
			double s = 0.0;
			
			Ration ret = null;
			Iterator<Ration> it = rationList.iterator();
			while (it.hasNext()) {
				ret = it.next();
				s += ret.weight;
				if (s >= r) {
					break;
				}
			}

			return ret;
		}
		/**
		 * Returns the live list, not a copy.
		 */
		public List<Ration> getRationList() {
			return rationList;
		}

		public synchronized Ration getRollover() {
			Ration out = null;
			// Null until parseRations has run at least once.
			if (rationIterator == null) {
				return out;
			}
			if (rationIterator.hasNext()) {
				out = rationIterator.next();
			} else {
				// After the ordered walk ends, further calls draw weighted random entries.
				out = getRation();
			}
			return out;
		}

		public Ration getRollover_pri() {
			return null;
		}
		
		public void parseConfigurationOnOrOff(String content) 
		{
			JSONObject jsonConfig;
			try {
				jsonConfig = new JSONObject(content);
				JSONObject config = null;
				/*
				 * 判断是否海外,若是,选择foreign_cfg
				 */
				if(bLocationForeign == false )   
				{  
					config=jsonConfig.optJSONObject("china_cfg");  
				}  
				else
				{   
					config=jsonConfig.optJSONObject("foreign_cfg");  
				}
		        // 如果解析后发现无此配置,则仍然使用默认
		        if(config==null){
		        	parseConfig(jsonConfig);
		        } else{
		        	parseConfig(config);
		        }
			} catch (JSONException e) {
				// Malformed JSON leaves the previous config in use.
				e.printStackTrace();
			}
			
		}
		
		
		public synchronized void resetRollover() {
			if (AdInstlManager.isadFill) {
				// Example: rollCount 3, priCount 7 gives 0.3; with adFillPercent 0.2 the fill
				// entry goes before the last ration, otherwise to the front. With both counts 0
				// the double division gives NaN, the test is false, and it goes to the front.
				int totalCnt = AdLog.priCount + AdLog.rollCount; 
				// Existing fill entries are removed first so they can be placed again below.
				for ( int i = 0; i < rationListWithFill.size(); i++) {
					if (rationListWithFill.get(i) instanceof AdFillRation) {
						rationListWithFill.remove(i);
					}
				}
				if ((double)AdLog.rollCount/totalCnt > AdLog.adFillPercent) {
					if (rationListWithFill.isEmpty()) {
						rationListWithFill.add(0, new AdFillRation());
					} else {
						rationListWithFill.add(rationListWithFill.size()-1, new AdFillRation());
					}
				}else{
					rationListWithFill.add(0, new AdFillRation());
				}
			} 
			// rationList again points to the same list; the rollover walk restarts from its first
			// entry.
			rationList = rationListWithFill;
			rationIterator = rationList.iterator();

		}
		
		/**
		 * Changes the shared list in place, so rationListWithFill sees it too.
		 */
		public void setTestRationsList(Ration ration) {
			rationList.clear();
			rationList.add(ration);
		}

}
