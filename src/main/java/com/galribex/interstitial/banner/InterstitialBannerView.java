/*
 * Builds a signed ad request from the manager's settings when constructed, then fetches one ad on
 * a background thread. The response JSON is parsed into items, the first item's images are loaded,
 * and message 0 (ready) or 1 (error) is posted for handleMessage. For type-3 ads, handleMessage
 * lays out a centred image with a close button and registers this view for touches. onTouch turns
 * a touch position into a click code that ReportTask sends to the click endpoint, and
 * reportImpression sends code 0 to the display endpoint. The static canFetch flag lets only one
 * fetch run across all instances. It is cleared when a fetch starts and set again only when
 * message 0 is handled.
 */
package com.galribex.interstitial.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galribex.interstitial.AdInstlConfigManager;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.device.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InterstitialBannerView extends AdBaseView implements
		View.OnTouchListener {
	/**
	 * These default endpoints are static and shared by all instances. parseAdItems overwrites them
	 * when an item carries a base URL.
	 */
	private static String clickUrl;
	private static String displayUrl;
	public static boolean canFetch;
	private AdRequest request = null;
	private ArrayList<AdItem> adItems = null;
	private AdItem currentItem = null;
	private AdResponse response = null;

	private Bitmap adBitmap = null;
	private Bitmap flippedBitmap = null;
	private Bitmap iconBitmap = null;

	private int textSize = 0;
	/**
	 * Counts send attempts for each report query string. It is static and created lazily by
	 * ReportTask.
	 */
	private static HashMap<String, Integer> reportMaps;
	private AdInstlManager manager = null;

	static {
		clickUrl = "http://ads.example/ssp/click?";
		displayUrl = "http://ads.example/ssp/display?";
		InterstitialBannerView.canFetch = true;
	}

	public InterstitialBannerView(final AdInstlManager manager) {
		super(manager);
		this.manager = manager;
		final int[] screen = AdLog.getScreenSize(this.getContext());
		final AdInstlReportManager reportMgr = AdInstlManager.reportMgr;
		final long timestamp = AdLog.getCurrentTime();
		(this.request = new AdRequest()).setAppId(manager.keyAdView);
		this.request.setAdCount(1);
		this.request.setSourceType(1);
		this.request.setSystem(0);
		this.request.setConfigVersion(AdInstlConfigManager.configVer);
		this.request.setSdkVersion(AdInstlManager.VERSION);
		this.request.setAppName(reportMgr.appName);
		this.request.setBundleId(reportMgr.bundle);
		this.request.setDevKey(reportMgr.keyDev);
		this.request.setServicePro(reportMgr.servicePro);
		this.request.setTimestamp(String.valueOf(timestamp));
		this.request.setRooted(0);
		// Test mode is 0 only in NORMAL run mode; every other mode sends 1.
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.NORMAL) {
			this.request.setTestMode(0);
		} else {
			this.request.setTestMode(1);
		}
		// The size is sent as width "x" height, for example "480x75".
		this.request.setAdSize(String.valueOf(this.adWidth) + "x" + this.adHeight);
		// The sign is computed after the ad size is set because the signature covers it. The
		// resolution is set later and is not part of the signature.
		this.request.setSign(signRequest(this.request));
		this.request
				.setResolution(String.valueOf(screen[0]) + "x" + screen[1]);

		final AdRequest requestCopy = this.request;
		// The query uses short keys, and the values are joined as they are.
		final String requestUrl = "bi=" + requestCopy.getDevKey() + "&an="
				+ requestCopy.getAppName() + "&aid=" + requestCopy.getAppId()
				+ "&sv=" + requestCopy.getSdkVersion() + "&cv="
				+ requestCopy.getConfigVersion() + "&sy="
				+ requestCopy.getSystem() + "&st="
				+ requestCopy.getSourceType() + "&as="
				+ requestCopy.getAppSource() + "&ac="
				+ requestCopy.getAdCount() + "&tm="
				+ requestCopy.getTestMode() + "&se="
				+ requestCopy.getBundleId() + "&ti=" + requestCopy.getSign()
				+ "&ud=" + requestCopy.getAdSize() + "&to="
				+ requestCopy.getServicePro() + "&ro="
				+ requestCopy.getRooted() + "&re="
				+ requestCopy.getResolution();
		// The fetch runs on its own thread, so the constructor returns before any ad is loaded.
		new Thread(new FetchTask(requestUrl, "http://ads.example/ssp/getAd?")).start();
	}

	/**
	 * Only a res of 1 stores the ad payload. Any other result stores the "mg" text instead.
	 */
	private static AdResponse parseResponse(final String response) {
		final AdResponse adRsp = new AdResponse();
		try {
			final JSONObject rspObj = new JSONObject(response);
			final int result = rspObj.optInt("res", 0);
			if (result == 1) {
				adRsp.setResult(result);
				rspObj.optInt("co", 0);
				adRsp.setAds(rspObj.optString("ad", null));
				rspObj.optString("la", null);
			} else {
				adRsp.setResult(result);
				adRsp.setMessage(rspObj.optString("mg", null));
			}
		} catch (JSONException JSONEx) {
			AdLog.logError("", JSONEx);
		}

		return adRsp;
	}

	/**
	 * Also overwrites the request's timestamp. The "ti" key gets the fresh time and "to" gets the
	 * request signature. Any exception yields null, which ReportTask skips.
	 */
	private String buildReportUrl(final AdItem adItem, final AdRequest adReq,
			final int clk) {
		final long timestamp = AdLog.getCurrentTime();
		String reportUrl = null;
		adReq.setTimestamp(String.valueOf(timestamp));
		try {
			reportUrl = "adi=" + adItem.getAdInstlId() + "&ai="
					+ adItem.getAdId() + "&bi=" + adReq.getDevKey() + "&sv="
					+ adReq.getSdkVersion() + "&st=" + adReq.getSourceType()
					+ "&cv=" + adReq.getConfigVersion() + "&aid="
					+ adReq.getAppId() + "&sy=" + adReq.getSystem() + "&as="
					+ adReq.getAppSource() + "&tm=" + adReq.getTestMode()
					+ "&se=" + adReq.getBundleId() + "&ud=" + adReq.getAdSize()
					+ "&ti=" + timestamp + "&ca=" + clk + "&to="
					+ signRequest(adReq) + "&ro=" + adReq.getRooted();
		} catch (Exception e) {
		}
		return reportUrl;
	}

	/**
	 * Null input returns null. A JSON error is logged and returns the items parsed up to that
	 * point.
	 */
	private static ArrayList<AdItem> parseAdItems(final String adsString) {
		ArrayList<AdItem> adList = null;
		if (adsString != null) {
			adList = new ArrayList<>();
			try {
				final JSONArray jsonArray = new JSONArray(adsString);
				for (int i = 0; i < jsonArray.length(); ++i) {
					final JSONObject jsonAdItem = jsonArray.getJSONObject(i);
					final AdItem adItem = new AdItem();
					adItem.setImageName(jsonAdItem.optString("aic", null));
					adItem.setAdId(jsonAdItem.optString("ai", null));
					adItem.setImages(jsonAdItem.optString("api", null));
					adItem.setAdLabel(jsonAdItem.optString("al", null));
					adItem.setTextColor(jsonAdItem.optString("abi", null));
					adItem.setBgColor(jsonAdItem.optString("abc", null));
					adItem.setAdTextColor(jsonAdItem.optString("atc", null));
					jsonAdItem.optString("ast", null);
					jsonAdItem.optString("ati", null);
					adItem.setAdType(jsonAdItem.optInt("at", 0));
					adItem.setAdInstlId(jsonAdItem.optString("adi", null));
					jsonAdItem.optString("ate", null);
					adItem.setBaseUrl(jsonAdItem.optString("su", null));
					adItem.setIconName(jsonAdItem.optString("giu", null));
					if (adItem.getBaseUrl() != null
							&& !adItem.getBaseUrl().equals("")) {
						// Items are processed in order, so the last one with a non-empty base URL
						// sets the endpoints.
						clickUrl = adItem.getBaseUrl() + "/ssp/click?";
						displayUrl = adItem.getBaseUrl() + "/ssp/display?";
					}
					if (adItem.getImages() != null
							&& !adItem.getImages().equals("")) {
						// Strips quotes and brackets from the image list. For example,
						// ["a.png","b.gif"] becomes a.png,b.gif, ready for split(",").
						String images = adItem.getImages();
						images = images.replace("\"", "");
						images = images.replace("[", "");
						images = images.replace("]", "");
						adItem.setImages(images);
					}
					if (adItem.getBgColor() != null
							&& !adItem.getBgColor().equals("")) {
						// Adds the '#' that Color.parseColor expects. For example, ff0000 becomes
						// #ff0000.
						adItem.setBgColor("#"
								+ adItem.getBgColor().replace("\"", ""));
					}
					if (adItem.getTextColor() != null
							&& !adItem.getTextColor().equals("")) {
						adItem.setTextColor("#"
								+ adItem.getTextColor().replace("\"", ""));
					}
					adList.add(adItem);
				}
			} catch (Exception e) {
				AdLog.logError("", e);
			}
		}
		return adList;
	}

	private void performClick(final int clk) {
		// Sends the click report off the UI thread, then opens the item's label if it is a link.
		new Thread(new ReportTask(this.buildReportUrl(this.currentItem,
				this.request, clk), clickUrl)).start();
		super.reportClick(this.currentItem.getAdLabel());
	}

	@Override
	public final void handleMessage(final Message msg) {
		// Whenever an item is current, this creates new child views on each message before
		// handling the message code.
		final AdItem adItem = this.currentItem;
		if (adItem != null) {
			// Narrows titles by twice textSize, which types 1 and 2 set from the ad image height.
			// For example, 480 - 2*75 = 330. Values of zero or less fall back to wrap content.
			final int titleMaxWidth = this.adWidth - this.textSize * 2;
			final Context context = this.manager.activityReference
					.getApplicationContext();
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
					(titleMaxWidth > 0) ? titleMaxWidth
							: ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
					(titleMaxWidth > 0) ? titleMaxWidth
							: ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			final ImageView imgView = new ImageView(context);
			final TextView titleView = new FocusTextView(context);
			final TextView contentView = new FocusTextView(context);
			final ImageView iconView = new ImageView(context);
			final ImageView closeView = new ImageView(context);
			// These fixed ids let findChildById and onTouch tell the views apart.
			imgView.setId(10001);
			titleView.setId(10002);
			contentView.setId(10003);
			iconView.setId(10004);
			closeView.setId(10005);
			titleView.setTextSize(16.0f);
			contentView.setTextSize(14.0f);
			if (adItem.getTextColor() != null
					&& !adItem.getTextColor().equals("")) {
				titleView.setTextColor(Color.parseColor(adItem.getTextColor()));
				contentView
						.setTextColor(Color.parseColor(adItem.getTextColor()));
			}
			if (adItem.getBgColor() != null && !adItem.getBgColor().equals("")) {
				setBackgroundColor(Color.parseColor(adItem.getBgColor()));
			}
			switch (adItem.getAdType()) {
			case 3: {
				String closePngPath;
				// Displays with density above 1.6 get the larger close image.
				if (AdLog.getDensity(this.manager.activityReference) > 1.6) {
					closePngPath = "/com/galribex/interstitial/assets/banner_close_300.png";
				} else {
					closePngPath = "/com/galribex/interstitial/assets/banner_close.png";
				}
				final BitmapDrawable bdCloseImg = new BitmapDrawable(this
						.getClass().getResourceAsStream(closePngPath));

				closeView.setClickable(true);
				closeView.setBackgroundDrawable(bdCloseImg);
				// the close button sits on the top left corner of the ad image
				closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 10001);
				closeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 10001);

				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				this.addView(imgView, layoutParams);
				this.addView(closeView, closeLayoutParams);

				imgView.setOnTouchListener(this);
				this.setBackgroundDrawable(new BitmapDrawable(this.getClass()
						.getResourceAsStream(
								"/com/galribex/interstitial/assets/instl_bg.png")));
				break;
			}
			}
			this.setId(10006);
			closeView.setOnTouchListener(this);
			this.setOnTouchListener(this);
		}
		// Only type 3 adds a view with id 10001.
		final ImageView imageView = (ImageView) this.findChildById(10001);

		switch (msg.what) {
		case 0: {
			// Message 0 shows the bitmap and notifies the listener, and then re-enables fetching.
			switch (this.currentItem.getAdType()) {
			case 3: {
				imageView.setImageBitmap(this.adBitmap);
				if (this.onAdListener != null) {
					this.onAdListener.onReceivedAd(this);
				}
				break;
			}
			}
			InterstitialBannerView.canFetch = true;
			break;
		}
		case 1: {
			String errMsg = "";
			try {
				// A null obj becomes the text "null", not empty, so "UNKNOW_ERROR" is used only
				// for an empty string.
				errMsg = String.valueOf(msg.obj);
				if (errMsg.equals("")) {
					errMsg = "UNKNOW_ERROR";
				}
			} catch (Exception ex) {
			} finally {
				// The listener is told about the failure from finally, so it runs even if building
				// the text fails.
				if (this.onAdListener != null) {
					this.onAdListener.onConnectFailed(this, errMsg);
				}
			}
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Chooses images by ad type and returns whether the main bitmap exists. Exceptions are printed
	 * and the result still reflects the main bitmap.
	 */
	public final boolean loadImages() {
		final Context context = this.manager.activityReference
				.getApplicationContext();
		try {
			switch (this.currentItem.getAdType()) {
			// For type 0, the first image is scaled to the ad size and ready is posted from here,
			// so FetchTask does not post it again.
			case 0: {
				if (this.currentItem.getImages() != null
						&& !this.currentItem.getImages().trim().equals("")) {
					final String[] images = this.currentItem.getImages().split(
							",");
					this.adBitmap = this.decodeImage(AdLog.openAsset(context,
							this.currentItem.getImageBase() + images[0]),
							images[0].contains(".gif"));
					if (this.adBitmap != null) {
						this.adBitmap = Bitmap.createScaledBitmap(adBitmap,
								adWidth, adHeight, false);
						postMessage(0, "OK");
					} else {
						return false;
					}
					// A second static image is scaled and mirrored horizontally by an x scale of
					// -1. A second GIF is kept as decoded.
					if (images.length > 1) {
						this.flippedBitmap = this.decodeImage(AdLog
								.openAsset(context, this.currentItem
										.getImageBase() + images[1]),
								images[1].contains(".gif"));
						if (this.flippedBitmap != null
								&& !images[1].contains(".gif")) {
							final Matrix matrix = new Matrix();
							matrix.reset();
							matrix.postScale(-1.0f, 1.0f);
							this.flippedBitmap = Bitmap.createScaledBitmap(
									this.flippedBitmap, adWidth, adHeight,
									false);
							this.flippedBitmap = Bitmap.createBitmap(
									this.flippedBitmap, 0, 0,
									this.flippedBitmap.getWidth(),
									this.flippedBitmap.getHeight(), matrix,
									true);
						}
					}
				}
				break;
			}
			case 1:
			case 2: {
				if (this.currentItem.getImageName() != null
						&& !this.currentItem.getImageName().trim().equals("")) {
					this.adBitmap = this.decodeImage(AdLog.openAsset(context,
							this.currentItem.getImageBase()
									+ this.currentItem.getImageName()),
							this.currentItem.getImageName().contains(".gif"));
				}
				// The icon is loaded only once the main image exists, and it is scaled to a square
				// with the image's height as its side. That height also becomes textSize.
				if (this.adBitmap != null
						&& this.currentItem.getIconName() != null
						&& !this.currentItem.getIconName().trim().equals("")) {
					this.iconBitmap = this.decodeImage(AdLog.openAsset(
							context, this.currentItem.getImageBase()
									+ this.currentItem.getIconName()),
							this.currentItem.getIconName().contains(".gif"));
					if (this.iconBitmap != null) {
						this.iconBitmap = Bitmap
								.createScaledBitmap(this.iconBitmap,
										this.adBitmap.getHeight(),
										this.adBitmap.getHeight(), false);
					}
					this.textSize = this.adBitmap.getHeight();
				}
				break;
			}
			case 3: {
				final DisplayMetrics metric = new DisplayMetrics();
				this.manager.activityReference.getWindowManager()
						.getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels; // 屏幕宽度（像素）
				// Type 3 gets a square image the width of the screen minus one sixteenth. For
				// example, 1080 - 1080/16 = 1080 - 67 = 1013.
				width = width / 16;
				if (this.currentItem.getImages() != null
						&& !this.currentItem.getImages().trim().equals("")) {
					final String[] images = this.currentItem.getImages().split(
							",");
					this.adBitmap = this.decodeImage(AdLog.openAsset(context,
							this.currentItem.getImageBase() + images[0]),
							images[0].contains(".gif"));
					this.adBitmap = Bitmap.createScaledBitmap(this.adBitmap,
							metric.widthPixels - width, metric.widthPixels
									- width, false);
				}
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.adBitmap != null;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		int clk;
		// For type 1, the icon (10004) gives code 0 and any other view gives code 1.
		if (this.currentItem.getAdType() == 1) {
			switch (view.getId()) {
			case 10004: {
				clk = 0;
				break;
			}
			default: {
				clk = 1;
				break;
			}
			}
		} else {
			// Other than type 1, only type 3 touches on the image are reported. All else returns
			// without a report.
			if (this.currentItem.getAdType() != 3) {
				return false;
			}
			switch (view.getId()) {
			case 10001: {
				clk = 1;
				final float x = event.getX();
				final float y = event.getY();
				AdLog.logInfo("eventY: " + event.getY() + "\neventX: "
						+ event.getX());
				// Touches in the inner band give code 0 and the edges give code 1. For a
				// 1013-pixel image, x from 63 to 949 and y from 168 to 844 give 0.
				if (x >= this.adBitmap.getWidth() / 16
						&& x <= this.adBitmap.getWidth() * 15 / 16
						&& y >= this.adBitmap.getHeight() / 6
						&& y <= this.adBitmap.getHeight() * 5 / 6) {
					clk = 0;
					break;
				}
				break;
			}
			default: {
				return false;
			}
			}
		}
		this.performClick(clk);
		return false;
	}

	/**
	 * Counts the impression, then reports it with click code 0 to the display endpoint.
	 */
	public final void reportImpression() {
		++AdLog.impressionCount;
		new Thread(new ReportTask(this.buildReportUrl(this.currentItem,
				this.request, 0), displayUrl)).start();
	}

	final class FetchTask implements Runnable {
		private String requestUrl;
		private String adResponse;
		private InterstitialBannerView owner;

		private String baseUrl;

		public FetchTask(String requestUrl, String baseUrl) {
			this.owner = InterstitialBannerView.this;
			this.requestUrl = requestUrl;
			this.baseUrl = baseUrl;
		}

		@Override
		public final void run() {
			// Runs only if no other fetch has cleared canFetch.
			if (InterstitialBannerView.canFetch) {
				InterstitialBannerView.canFetch = false;
				this.adResponse = InterstitialBannerView.postParams(baseUrl,
						this.requestUrl);
				if (this.adResponse != null) {
					this.owner.response = InterstitialBannerView
							.parseResponse(this.adResponse);
					// A non-zero result parses the ads. A zero result reports the server's message
					// as a failure.
					if (this.owner.response.getResult() != 0) {
						this.owner.adItems = InterstitialBannerView
								.parseAdItems(this.owner.response.getAds());
					} else {
						this.owner.postMessage(1, this.owner.response
								.getMessage());
					}
					if (this.owner.adItems != null
							&& !this.owner.adItems.isEmpty()) {
						this.owner.currentItem = this.owner.adItems
								.get(0);
						if (InterstitialBannerView.this
								.loadImages()) {
							// Type 0 posted its ready message inside loadImages already.
							if (this.owner.currentItem.getAdType() != 0) {
								this.owner.postMessage(0, "OK");
							}
						} else {
							this.owner.postMessage(1,
									"CREATE_BITMAP_FAILED");
						}
					} else if (this.owner.response.getResult() != 0) {
						// a success without ads to show
						this.owner.postMessage(1, "NO_AD");
					}
				} else {
					// A null reply from the POST is reported as a failed fetch.
					this.owner.postMessage(1, "GET_AD_FAILED");
				}
			}
		}
	}

	/**
	 * Sends one report and schedules a follow-up timer task on failure. The query string doubles
	 * as the key for attempt counting.
	 */
	final class ReportTask implements Runnable {
		String reportUrl;
		String requestUrl;

		ReportTask(final String requestUrl, final String reportUrl) {
			super();
			this.reportUrl = reportUrl;
			this.requestUrl = requestUrl;
		}

		@Override
		public final void run() {
			try {
				if (this.requestUrl != null) {
					if (InterstitialBannerView.reportMaps == null) {
						InterstitialBannerView.reportMaps = new HashMap<>();
					}
					// counts the attempts per report; gives up once the count reaches three
					if (InterstitialBannerView.reportMaps.isEmpty()) {
						InterstitialBannerView.reportMaps.put(this.requestUrl,
								0);
					} else if (InterstitialBannerView.reportMaps
							.containsKey(this.requestUrl)) {
						// Tracing one query, the first send stores 0 and later runs store 1, 2 and
						// 3. The run that finds 3 removes the entry and returns, so at most four
						// sends go out.
						final int sendCount = InterstitialBannerView.reportMaps
								.get(this.requestUrl);
						if (sendCount == 3) {
							InterstitialBannerView.reportMaps
									.remove(this.requestUrl);
							return;
						}
						InterstitialBannerView.reportMaps.put(this.requestUrl,
								sendCount + 1);
					} else {
						InterstitialBannerView.reportMaps.put(this.requestUrl,
								0);
					}
					// The timer task fires 30 s later when there is no reply or the reply has res
					// 0.
					final HttpTimerTask task = new HttpTimerTask(this);
					final String adResponse = InterstitialBannerView.postParams(
							ReportTask.this.reportUrl, this.requestUrl);
					if (adResponse == null) {
						new Timer().schedule(task, 30000L);
					} else {
						final JSONObject rspObj = new JSONObject(adResponse);
						final int result = rspObj.optInt("res", 0);
						if (result == 0) {
							AdLog.logInfo(rspObj.optString("mg", ""));
							new Timer().schedule(task, 30000L);
						}
					}
				}
			} catch (JSONException JSONEx) {
				// A reply that is not JSON is logged and schedules no follow-up.
				AdLog.logError("", JSONEx);
			}
		}
	}

	/**
	 * Reports itself focused at all times, whatever its real focus state.
	 */
	final class FocusTextView extends TextView {
		public FocusTextView(final Context context) {
			super(context);
		}

		@Override
		public final boolean isFocused() {
			return true;
		}
	}
}
