/*
 * Shows a periodically refreshed banner ad inside a relative layout. It schedules ad requests on a
 * single-thread executor, lays out each ad as a full picture or as an icon with text and a side
 * image, and sends impression and click reports on background threads. Construction calls
 * requestAd, which schedules a ScheduleTask; that task checks window, network and screen-lock
 * state, fills applyAdBean and queues an AdRequestTask with the query string from
 * getApplyInfoContent. createBitmap loads the media for the current adsBean into gifIs,
 * behavBitmap or bitmapBuffer, and handlerMsgs turns a message into the layout from initLayout,
 * notifies listeners and schedules the next refresh with reFreshTime. Touches go through onTouch
 * to clickEvent, and hiding the window shuts down the oldest executor in schedulerList.
 */
package com.jalnotra.adfill.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotra.adfill.widget.GifView;
import com.jalnotra.adfill.obj.AdFillParams;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.util.AdViewUtils;
import com.galribex.DownloadService;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Extends KyAdBaseView, from which adsBean, retAdBean, adWidth, adHeight, adSize, isTestMode and
 * both listeners come, and handles touches itself for every view it builds.
 */
public class AdViewBIDView extends KyAdBaseView implements View.OnTouchListener {

	/**
	 * Size codes stored in adSize and read by calcAdSize; the second constructor always uses
	 * BANNER_AUTO.
	 */
	public static final int BANNER_AUTO = 0;
	public static final int BANNER_320X50 = 1;
	public static final int BANNER_480X75 = 2;
	public static final int BANNER_728X90 = 3;
	/**
	 * Vertical slide distance in pixels for the title animation; it is static, so all instances
	 * share it, and handlerMsgs sets it to adHeight - 1 before starting a two-line animation.
	 */
	public static int ANIM_OFF = 30;

	/**
	 * Stream of the picture for type 0 or the icon for types 1 and 2, opened by createBitmap and
	 * handed to the GifView in handlerMsgs; initLayout places the text beside the icon only when
	 * it is non-null.
	 */
	private InputStream gifIs;
	private Context context;
	private AdFillParams applyAdBean;
	/**
	 * Side image built from the behaviour icon; createBitmap clears it, its width and iconSize
	 * before each ad, and initLayout subtracts the sizes from the text width.
	 */
	private Bitmap behavBitmap;
	private int behavIconSize;
	private int iconSize;
	/**
	 * Seconds between refreshes, 30 by default; -1, set by the second constructor or
	 * setReFreshTime, makes ScheduleTask return without requesting.
	 */
	private int reFreshTime;
	/**
	 * Passed to initApplyBean, where 997 gives request flag 0 and any other value flag 1.
	 */
	private int requestType;
	private long rotateTime;
	/**
	 * Cleared when the window becomes GONE; ScheduleTask skips the request while it is false.
	 */
	private boolean hasWindow;
	/**
	 * Stays true until a RefreshTask with a nonzero delay or a GONE event clears it; only then
	 * does a VISIBLE event start a request.
	 */
	private boolean isFirst;
	/**
	 * Read by addCloseBtn each time a layout is built, so setShowCloseBtn affects the next ad
	 * shown.
	 */
	public boolean closeAble;
	/**
	 * Raw bytes of the first picture of a type 3 ad.
	 */
	public byte[] bitmapBuffer;
	/**
	 * Single-thread executor running ScheduleTask, RefreshTask and AdRequestTask; requestAd and
	 * ScheduleTask replace it whenever it is null or terminated.
	 */
	public ScheduledExecutorService scheduler;
	/**
	 * Executors that have started an ad request, oldest first; a GONE event shuts down and removes
	 * the first one.
	 */
	public ArrayList<ScheduledExecutorService> schedulerList;
	private String appId;

	/**
	 * Builds a banner of the given size code and schedules the first request at once with delay 0.
	 * calcAdSize must run after adSize is set, because the layout, close button and measuring read
	 * adWidth and adHeight. Later refreshes come every reFreshTime seconds, 30 here.
	 */
	public AdViewBIDView(Context context, String ai, int adSize, boolean debug) {
		super(context);
		applyAdBean = null;
		behavBitmap = null;
		bitmapBuffer = null;
		behavIconSize = 0;
		iconSize = 0;
		this.context = null;
		gifIs = null;
		reFreshTime = 30;
		hasWindow = false;
		isFirst = true;
		closeAble = true;
		requestType = 998;
		schedulerList = null;
		this.adSize = adSize;
		calcAdSize();
		gifIs = null;
		isTestMode = debug;
		this.context = context;
		appId = ai;
		hasWindow = true;
		isFirst = true;
		if (schedulerList == null)
			schedulerList = new ArrayList<>();
		requestAd(0);
	}

	/**
	 * Builds an auto-sized view whose request type comes from type. reFreshTime is -1, so the
	 * first request at delay 0 runs, but the refresh handlerMsgs schedules afterwards ends in
	 * ScheduleTask without a request.
	 */
	public AdViewBIDView(Context context, String ai, int type, boolean debug,
			int reserved) {
		super(context);
		applyAdBean = null;
		behavBitmap = null;
		bitmapBuffer = null;
		behavIconSize = 0;
		iconSize = 0;
		this.context = null;
		gifIs = null;
		reFreshTime = 30;
		hasWindow = false;
		isFirst = true;
		closeAble = true;
		requestType = 998;
		schedulerList = null;
		this.adSize = BANNER_AUTO;
		calcAdSize();
		gifIs = null;
		requestType = type;
		reFreshTime = -1;
		hasWindow = true;
		if (schedulerList == null)
			schedulerList = new ArrayList<>();
		isTestMode = debug;
		this.context = context;
		appId = ai;
		requestAd(0);
	}

	/**
	 * Adds the close image, right-aligned and vertically centred, unless closeAble is false; its
	 * id 10006 is what onTouch uses to tell it from the ad.
	 */
	private void addCloseBtn(RelativeLayout relativelayout) {
		if (!closeAble)
			return;
		ImageView imageview = new ImageView(context);
		imageview.setId(10006);
		BitmapDrawable bitmapdrawable = new BitmapDrawable(
				getClass().getResourceAsStream(
						"/com/galribex/assets/close_ad_btn.png"));
		imageview.setClickable(true);
		imageview.setOnTouchListener(this);
		imageview.setBackgroundDrawable(bitmapdrawable);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				adHeight / 3, adHeight / 3);
		// The button is a square one third of the ad height, for example 16 px for a 50 px banner.
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativelayout.addView(imageview, layoutparams);
	}

	/**
	 * Picks a text size in sp from the character count: under 10 gives 20, 10 to 14 gives 18, 15
	 * to 20 gives 16 and longer gives 14, so a 12-character title is drawn at 18.
	 */
	private void changeTextSize(TextView textview, int len) {
		if (len < 10) {
			textview.setTextSize(20F);
		} else if (len > 9 && len <= 14) {
			textview.setTextSize(18F);
		} else if (len > 14 && len <= 20) {
			textview.setTextSize(16F);
		} else {
			textview.setTextSize(14F);
		}
	}

	/**
	 * Without a network only a toast is shown and nothing is reported. Otherwise the click report
	 * with the mon_c monitor link goes out on a new thread, and the action depends on the source:
	 * source 2 opens the link for act 1 or starts DownloadService for act 2 and does nothing for
	 * other acts, source 4 only reports, and any other source opens the link in a browser.
	 */
	private void clickEvent(int ismissTouch) {
		if (!AdViewUtils.isConnectInternet(context)) {
			Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			(new Thread(new AdReportTask(getContent(adsBean, applyAdBean, adsBean.getMon_c(),
					ismissTouch), AdViewUtils.clickUrl, false))).start();
			if (adsBean.getAdSource() == 2) {
				switch (adsBean.getAdAct()) {
				case 1:
					openWebBrowser(context, adsBean.getAdLink());
					break;
				case 2:
					Intent intent = new Intent();
					// The download service receives the link, package name, icon and app name as
					// extras.
					intent.setClass(context, DownloadService.class);
					intent.putExtra("adview_url", adsBean.getAdLink());
					intent.putExtra("package", adsBean.getdPackageName());
					intent.putExtra("appicon", adsBean.getdAppIcon());
					intent.putExtra("appname", adsBean.getdAppName());
					context.startService(intent);
					break;
				}
			} else if (adsBean.getAdSource() == 4) {
				return;
			} else {
				openWebBrowser(context, adsBean.getAdLink());
			}
		}
	}

	/**
	 * Shows an empty PopupWindow centred on the activity's decor view; the context must be an
	 * Activity or the cast throws ClassCastException.
	 */
	private void createPopWindows(Context context) {
		PopupWindow window = new PopupWindow(context);
		window.showAtLocation(
				((Activity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Joins the request fields into a query string without encoding them; latitude and longitude
	 * are encoded earlier in initApplyBean, and ScheduleTask strips spaces from the result.
	 */
	private String getApplyInfoContent(AdFillParams appAdApply) {
		return "bi=" + appAdApply.getPackageName() + "&an="
				+ appAdApply.getAppName() + "&aid="
				+ appAdApply.getAppId() + "&sv="
				+ appAdApply.getSdkVersion() + "&cv="
				+ appAdApply.getConfigVersion() + "&sy="
				+ appAdApply.getSystem() + "&st="
				+ appAdApply.getAdType() + "&as="
				+ appAdApply.getAdSize() + "&ac="
				+ appAdApply.getAdCount() + "&tm="
				+ appAdApply.getTestMode() + "&se="
				+ appAdApply.getServicePro() + "&ti="
				+ appAdApply.getTimestamp() + "&ud="
				+ appAdApply.getImei() + "&to="
				+ appAdApply.getToken() + "&re="
				+ appAdApply.getResolution() + "&ro="
				+ appAdApply.getRequestTypeFlag() + "&dt="
				+ appAdApply.getDevName() + "&db="
				+ appAdApply.getDevType() + "&lat="
				+ appAdApply.getLatitude() + "&lon="
				+ appAdApply.getLongitude() + "&nt="
				+ appAdApply.getNetType() + "&src="
				+ appAdApply.getAdSource() + "&du="
				+ appAdApply.getDevUse();
	}

	/**
	 * Builds the report query for an impression or a click. The current time in seconds is written
	 * into the request bean first, so the bean passed to getMd5Token carries the same timestamp
	 * that goes into ti. Any exception, for example from a null adsBean or retAdBean, makes the
	 * result null.
	 */
	private String getContent(AdsBean adsBean, AdFillParams appAdApply,
			String monitorLink, int ismissTouch) {
		String content = null;
		long timestamp = System.currentTimeMillis() / 1000;
		appAdApply.setTimestamp(String.valueOf(timestamp));
		try {
			content = "adi=" + adsBean.getIdAd() + "&ai="
					+ adsBean.getAdInfo() + "&bi="
					+ appAdApply.getPackageName() + "&sv="
					+ appAdApply.getSdkVersion() + "&st="
					+ appAdApply.getAdType() + "&cv="
					+ appAdApply.getConfigVersion() + "&aid="
					+ appAdApply.getAppId() + "&sy="
					+ appAdApply.getSystem() + "&as="
					+ appAdApply.getAdSize() + "&tm="
					+ appAdApply.getTestMode() + "&se="
					+ appAdApply.getServicePro() + "&ud="
					+ appAdApply.getImei() + "&ti=" + timestamp
					+ "&to=" + getMd5Token(appAdApply) + "&ro="
					+ appAdApply.getRequestTypeFlag() + "&src="
					+ adsBean.getAdSource() + "&sgt="
					+ retAdBean.getServerAgent() + "&agt="
					+ retAdBean.getAgt();
			// The ad log link and the monitor link are appended URL-encoded only when the server
			// response flags them with 1; a null link makes encode throw, which turns the whole
			// result into null.
			if (retAdBean.getServerAgent() == 1)
				content = content + "&adl="
						+ URLEncoder.encode(adsBean.getAdLogLink());
			if (retAdBean.getAgt() == 1)
				content = content + "&agl="
						+ URLEncoder.encode(monitorLink);
		} catch (Exception e) {
			content = null;
		}
		return content;
	}

	/**
	 * Downloads an image, rounds its corners with radius 10, scales it when both sizes are
	 * non-zero and, when isleft is set, mirrors it horizontally with a -1 x-scale. A null link
	 * returns null.
	 */
	private Bitmap getFinalBitmap(String adlink, boolean isleft,
			int bitmapWidth, int bitmapHeigh) {
		Bitmap bitmap = null;
		if (adlink != null) {
			try {
				bitmap = getBitmap(AdViewUtils.getInputStream(context, adlink));
				bitmap = GifView.toRoundCorner(bitmap, 10);
				if (bitmapWidth != 0 && bitmapHeigh != 0 && bitmap != null)
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth,
							bitmapHeigh, false);
				if (isleft && bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postScale(-1F, 1.0F);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeigh, matrix, true);
				}
			} catch (Exception exception) {
				// keep whatever bitmap was built before the failure
			}
		}
		return bitmap;
	}

	// touches near the edges of the view count as accidental (1)
	private int isMissTouch(MotionEvent motionevent) {
		// Integer division sets the edges: for a 320 by 50 view a touch is accidental when x < 20,
		// x > 300, y < 8 or y > 41, so (10, 25) returns 1 and (160, 25) returns 0.
		float x = motionevent.getX();
		float y = motionevent.getY();
		if (x < getWidth() / 16 || x > getWidth() * 15 / 16
				|| y < getHeight() / 6
				|| y > getHeight() * 5 / 6)
			return 1;
		return 0;
	}

	/**
	 * Schedules a ScheduleTask after refreshtime seconds on a live executor. The task gets the
	 * same value, treats -1 as stop and reuses it as the offline retry delay; a negative delay
	 * makes the executor run it at once.
	 */
	private void requestAd(int refreshtime) {
		if (scheduler == null || scheduler.isTerminated())
			scheduler = Executors.newScheduledThreadPool(1);
		scheduler.schedule(new ScheduleTask(refreshtime),
				refreshtime, TimeUnit.SECONDS);
	}
	
	@Override
	public boolean createBitmap(Object obj) {
		String iconUrl = null;
		String pictures[] = null;
		// an earlier ad's icons must not carry over to this one
		behavBitmap = null;
		behavIconSize = 0;
		iconSize = 0;
		try {
			switch (adsBean.getAdType()) {
			case 0:
				if (adsBean != null && adsBean.getAdPic() != null)
					pictures = adsBean.getAdPic().split(",");
				for (int i = 0; i < pictures.length; i++) {
					pictures[i] = adsBean.getGetImageUrl() + pictures[i];
				}
				gifIs = AdViewUtils.getInputStream(context, pictures[0]);
				break;
			case 1:
				if (adsBean.getAdIcon() != null
						&& !adsBean.getAdIcon().trim().equals(""))
					iconUrl = adsBean.getGetImageUrl() + adsBean.getAdIcon();
				gifIs = AdViewUtils.getInputStream(
						context, iconUrl);
				if (gifIs != null) {
					// A loaded icon counts as the full ad height, which initLayout scales by 1.5
					// when sizing the text.
					iconSize = adHeight;
				}
				if (gifIs != null && adsBean.getAdBehavIcon() != null
						&& !adsBean.getAdBehavIcon().trim().equals("")) {
					// The behaviour image is 4/3 by 2/3 of the ad height, 66 by 33 on a 50 px
					// banner.
					behavBitmap = getFinalBitmap(
							adsBean.getGetImageUrl() + adsBean.getAdBehavIcon(), false,
							adHeight * 4 / 3, adHeight * 2 / 3);
					behavIconSize = behavBitmap.getWidth();
				}
				break;
			case 2:
				if (adsBean.getAdIcon() != null
						&& !adsBean.getAdIcon().trim().equals(""))
					iconUrl = adsBean.getGetImageUrl() + adsBean.getAdIcon();
				gifIs = AdViewUtils.getInputStream(
						context, iconUrl);
				if (gifIs != null) {
					iconSize = adHeight;
				}
				if (gifIs != null && adsBean.getAdBehavIcon() != null
						&& !adsBean.getAdBehavIcon().trim().equals("")) {
					behavBitmap = getFinalBitmap(
							adsBean.getGetImageUrl() + adsBean.getAdBehavIcon(), false,
							adHeight * 4 / 3, adHeight * 2 / 3);
					behavIconSize = behavBitmap.getWidth();
				}
				break;
			case 3:
				if (adsBean.getAdPic() != null
						&& !adsBean.getAdPic().trim().equals("")) {
					pictures = adsBean.getAdPic().split(",");
					for (int j = 0; j < pictures.length; j++) {
						pictures[j] = adsBean.getGetImageUrl() + pictures[j];
					}
					bitmapBuffer = input2byte(AdViewUtils.getInputStream(
							context, pictures[0]));
					return true;
				}
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Source 2 with type 1 or 2 counts as ready even without images; any other combination is
		// ready only when gifIs was opened, so source 3 type 1 with a failed icon returns false.
		return (adsBean.getAdSource() != 2 || adsBean.getAdType() != 1 && adsBean.getAdType() != 2) ? (gifIs != null)
				: true;
	}

	@Override
	public void handlerMsgs(Message msg) {
		// A missing adsBean is reported to both listeners as NO_FILL before any view is changed.
		String error = adsBean == null ? "NO_FILL"
				: null;
		if (error != null) {
			if (bannerAdListener != null)
				bannerAdListener.onConnectFailed(this, error);
			if (onAdViewListener != null) {
				onAdViewListener.onAdRecieveFailed(this, error);
			}
			return;
		}
		// The old views are removed and the new layout built before the close button is added, so
		// the button is the last child and is drawn above the ad.
		removeAllViews();
		View view = initLayout(adsBean);
		addCloseBtn(this);
		try {
			// initLayout assigns these ids; for type 0 it returns this and for types 1 and 2 the
			// inner layout, both holding them. For any other type it returns null, this lookup
			// throws, and the catch below reports the exception text as a failure.
			GifView gifview = view.findViewById(0x2711);
			TextView textview = view.findViewById(0x2712);
			TextView textview1 = view.findViewById(0x2713);
			ImageView imageview = view.findViewById(0x2714);
			// what 1 carries an error in obj and what 0 a loaded ad; other values do nothing
			// beyond rebuilding the layout.
			switch (msg.what) {
			case 1:
				error = "";
				try {
					// String.valueOf turns a null obj into the text null, so only an empty string
					// becomes UNKNOW_ERROR.
					error = String.valueOf(msg.obj);
					if (error.equals(""))
						error = "UNKNOW_ERROR";
				} catch (Exception exception) {
					exception.printStackTrace();
					error = exception.toString();
				} finally {
					if (bannerAdListener != null)
						bannerAdListener.onConnectFailed(this, error);
					if (onAdViewListener != null)
						onAdViewListener.onAdRecieveFailed(this, error);
				}
				break;
			case 0:
				String title;
				String subTitle;
				// Type 1 shows title and subtitle, type 2 its text alone, and type 0 and other
				// types no text.
				switch (adsBean.getAdType()) {
				case 1:
					title = adsBean.getAdTitle();
					subTitle = adsBean.getAdSubTitle();
					break;
				case 2:
					title = adsBean.getAdText();
					subTitle = null;
					break;
				default:
					title = null;
					subTitle = null;
					break;
				case 0:
					title = null;
					subTitle = null;
					break;
				}
				if (gifIs != null)
					gifview.setGifImage(gifIs);
				if (imageview != null && behavBitmap != null) {
					imageview.setImageBitmap(behavBitmap);
					imageview.setOnTouchListener(this);
				}
				// Text is set only for a non-empty title, which changeTextColorCateg receives
				// together with the brace pattern and Color.RED.
				if (title != null && textview != null && title.length() > 0) {
					changeTextSize(textview, title.length());
					textview.setText(AdViewUtils.changeTextColorCateg(title,
							"\\{([^\\}]*)\\}", null, Color.RED));
					if (subTitle != null) {
						// title and subtitle take turns sliding in and out
						ANIM_OFF = adHeight - 1;
						// The first step waits 3000 ms, then slides the title up by ANIM_OFF and
						// fades it out over 300 ms; TextSwitchListener runs the rest of the cycle
						// on the same TextView.
						AnimationSet animationset = new AnimationSet(false);
						AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
						TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -ANIM_OFF);
						alphaanimation.setStartOffset(3000L);
						alphaanimation.setDuration(300L);
						translateanimation.setDuration(300L);
						translateanimation.setStartOffset(3000L);
						animationset.setAnimationListener(new TextSwitchListener(textview, textview1, title, subTitle, 0, 0, 0));
						animationset.addAnimation(translateanimation);
						animationset.addAnimation(alphaanimation);
						textview.setAnimation(animationset);
						textview.startAnimation(animationset);
					}
				}
				// The next refresh is scheduled only after a successful display; a failed message
				// schedules nothing here.
				requestAd(reFreshTime);
				if (bannerAdListener != null)
					bannerAdListener.onReceivedAd(this);
				if (onAdViewListener != null)
					onAdViewListener.onAdRecieved(this);
				reportImpression();
				break;
			default:
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
			if (bannerAdListener != null)
				bannerAdListener.onConnectFailed(this, exception1.toString());
			if (onAdViewListener != null) {
				onAdViewListener.onAdRecieveFailed(this, exception1.toString());
			}
		}
	}

	/**
	 * Fills a new applyAdBean for one request from app, device, network and location data;
	 * getContent later uses the same bean for reports.
	 */
	public void initApplyBean(int requesttype, int adType, int adCount, boolean debug) {
		long timestamp = System.currentTimeMillis() / 1000;
		String location[] = AdViewUtils.getLocation(context);
		applyAdBean = new AdFillParams();
		applyAdBean.setAppId(appId);
		applyAdBean.setAdCount(adCount);
		applyAdBean.setAdType(adType);
		applyAdBean.setSystem(0);
		applyAdBean.setConfigVersion(0);
		applyAdBean.setSdkVersion(204);
		applyAdBean.setAppName(AdViewUtils.getAppName(context));
		applyAdBean.setPackageName(context.getPackageName());
		applyAdBean.setImei(AdViewUtils.getImei(context));
		applyAdBean.setServicePro(AdViewUtils.getServicesPro(context));
		applyAdBean.setTimestamp(String.valueOf(timestamp));
		if (requesttype == 997)
			applyAdBean.setRequestTypeFlag(0);
		else
			applyAdBean.setRequestTypeFlag(1);
		applyAdBean.setDevType(AdViewUtils.getDevType());
		applyAdBean.setDevName(AdViewUtils.getDevName());
		applyAdBean.setAdSource(3);
		applyAdBean.setNetType(AdViewUtils.getNetType(context));
		applyAdBean.setDevUse(AdViewUtils.getDevUse(context));
		// Index 0 is stored as longitude and index 1 as latitude, both URL-encoded; without a
		// location the bean keeps its defaults.
		if (location != null) {
			applyAdBean.setLatitude(URLEncoder.encode(location[1]));
			applyAdBean.setLongitude(URLEncoder.encode(location[0]));
		}
		if (!debug)
			applyAdBean.setTestMode(0);
		else
			applyAdBean.setTestMode(1);
		// The size is sent as width x height, for example 320x50.
		applyAdBean.setAdSize(adWidth + "x" + adHeight);
		int screenSize[] = AdViewUtils.getWidthAndHeight(context, true);
		applyAdBean.setResolution(screenSize[0] + "x" + screenSize[1]);
		// The token is computed last, from the fully filled bean.
		applyAdBean.setToken(getMd5Token(applyAdBean));
	}

	/**
	 * Returns the view holding the id-tagged children, or null for a null bean or an unknown type.
	 * Type 0 adds a full-size GifView directly to this; types 1 and 2 build an inner
	 * RelativeLayout with the icon at the left, the text beside it and the behaviour image at the
	 * right.
	 */
	public View initLayout(Object obj) {
		AdsBean adsbean = (AdsBean) obj;
		if (adsbean == null) {
			return null;
		}
		setBackgroundDrawable(null);
		// Text width is what is left after the icon and behaviour icon. For example, with 320
		// wide, iconSize 50 and behavIconSize 66, the result is 320 - 75 - 66 = 179. A result of
		// zero or less falls back to WRAP_CONTENT.
		int textWidth = adWidth - (int) (iconSize * 1.5) - behavIconSize;
		if (textWidth <= 0) {
			textWidth = LayoutParams.WRAP_CONTENT;
		}
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams behavIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		GifView gifview = new GifView(context);
		TextView textview = new TextView(context);
		TextView textview1 = new TextView(context);
		ImageView imageview = new ImageView(context);
		RelativeLayout relativelayout = new RelativeLayout(context);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gifParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gifview.setId(0x2711);
		textview.setId(0x2712);
		textview1.setId(0x2713);
		imageview.setId(0x2714);
		relativelayout.setId(0x2715);
		setId(0x2717);
		textview1.setVisibility(View.GONE);
		textview.setTextSize(16F);
		textview1.setTextSize(14F);
		textview.setMaxLines(2);
		textview1.setMaxLines(2);
		textview.setEllipsize(android.text.TextUtils.TruncateAt.END);
		textview1.setEllipsize(android.text.TextUtils.TruncateAt.END);
		if (adsbean.getAdTextColor() != null && !adsbean.getAdTextColor().equals("")) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
			textview.setTextColor(Color.parseColor(adsbean.getAdTextColor()));
			textview1.setTextColor(Color.parseColor(adsbean.getAdTextColor()));
		}
		gifview.setScaleMode(GifView.ScaleMode.COVER);
		switch (adsbean.getAdType()) {
		case 0:
			gifview.setDisplaySize(adWidth, adHeight);
			gifview.setDrawSize(adWidth, adHeight);
			addView(gifview, gifParams);
			if (adsbean.getAdBgColor() != null && !adsbean.getAdBgColor().equals("")) {
				setBackgroundColor(Color.parseColor(adsbean.getAdBgColor()));
			}
			gifview.setOnTouchListener(this);
			return this;
		case 1:
		case 2:
			// The icon is 4 px smaller than the ad height to leave its 2 px margins, 46 px on a 50
			// px banner.
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(adHeight - 4, adHeight - 4);
			gifview.setDisplaySize(adHeight - 4, adHeight - 4);
			gifview.setDrawSize(adHeight - 4, adHeight - 4);
			// Without a background colour the view gets a dark-light-dark vertical gradient, and
			// without a text colour both text views turn white.
			if (adsbean.getAdBgColor() == null || adsbean.getAdBgColor().equals("")) {
				setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff444444, 0xff888888, 0xff444444}));
			}
			if (adsbean.getAdTextColor() == null || adsbean.getAdTextColor().equals("")) {
				textview.setTextColor(Color.parseColor("#ffffff"));
				textview1.setTextColor(Color.parseColor("#ffffff"));
			}
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconParams.setMargins(2, 2, 0, 2);
			// The text follows the icon only when an icon stream exists; otherwise it starts at
			// the left edge.
			if (gifIs != null) {
				textParams.addRule(RelativeLayout.RIGHT_OF, gifview.getId());
			} else {
				textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			// A left margin of 1/24 of the width, 13 px on a 320 px banner.
			textParams.setMargins(adWidth / 24, 0, 0, 0);
			textview.setGravity(Gravity.CENTER_VERTICAL);
			relativelayout.addView(gifview, iconParams);
			relativelayout.addView(textview, textParams);
			addView(relativelayout, relativeParams);
			behavIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			behavIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativelayout.addView(imageview, behavIconParams);
			if (adsbean.getAdBgColor() != null && !adsbean.getAdBgColor().equals("")) {
				relativelayout.setBackgroundColor(Color.parseColor(adsbean.getAdBgColor()));
			}
			// Touches on the inner layout, like those on the type 0 picture, go to onTouch and
			// from there to isMissTouch.
			relativelayout.setOnTouchListener(this);
			return relativelayout;
		default:
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth=MeasureSpec.getSize(widthMeasureSpec);
		int specHeight=MeasureSpec.getSize(heightMeasureSpec);
		int newWidthMS=widthMeasureSpec;
		int newHeightMS=heightMeasureSpec;
		if (adWidth > 0) {
			newWidthMS=MeasureSpec.makeMeasureSpec(adWidth,MeasureSpec.AT_MOST);
		}
		if (adHeight > 0) {
			newHeightMS=MeasureSpec.makeMeasureSpec(adHeight,MeasureSpec.AT_MOST);
		}
		super.onMeasure(newWidthMS, newHeightMS);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// 10006 is the close button, which fires onAdClosedAd only on ACTION_UP and does not
		// count as a click. 10004 is always treated as a deliberate touch. Every other view goes
		// through isMissTouch. Only the lift of a tap clicks: the down is taken, so that the
		// gesture's lift comes here, and a scroll's parent takes the rest.
		if (view.getId() != 10006 && motionevent.getAction() != MotionEvent.ACTION_UP)
			return motionevent.getAction() == MotionEvent.ACTION_DOWN;
		switch (view.getId()) {
		default:
			clickEvent(this.isMissTouch(motionevent));
			break;
		case 10004:
			clickEvent(0);
			break;
		case 10006:
			if (motionevent.getAction() == MotionEvent.ACTION_UP && onAdViewListener != null) {
				onAdViewListener.onAdClosedAd(this);
			}
			return false;
		}
		// Each non-close touch that reaches here notifies onAdClicked, including one made offline
		// where clickEvent only showed a toast.
		if (bannerAdListener != null) {
			bannerAdListener.onAdClicked(this);       
		}
		// Returning false leaves the lift for other handlers too.
		return false;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Refresh resumes on becoming visible only after isFirst has been cleared, by a
		// RefreshTask with a nonzero delay or by a hide that shut pending loads down, so the
		// constructor's initial request is not doubled.
		if (visibility == View.VISIBLE) {
			hasWindow = true;
			if (!isFirst)
				requestAd(reFreshTime);
		} else if (visibility == View.GONE) {
			// Only GONE stops loading; INVISIBLE changes nothing.
			hasWindow = false;
			// Shuts down the oldest registered executor, cancelling its pending tasks, and moves
			// scheduler to the next one or to null so a later requestAd builds a new executor.
			if (!schedulerList.isEmpty()) {
				scheduler = schedulerList.get(0);
				if (scheduler != null)
					scheduler.shutdownNow();
				schedulerList.remove(0);
				isFirst = false;
				if (!schedulerList.isEmpty())
					scheduler = schedulerList
							.get(0);
				else
					scheduler = null;
			}
		}
	}

	/**
	 * Signals display to onAdViewListener, starts an extra impression task for source 2, and sends
	 * the impression report with the mon_s monitor link on its own thread; without an ad nothing
	 * happens.
	 */
	public void reportImpression() {
		if (adsBean != null) {
			if (onAdViewListener != null)
				onAdViewListener.onAdDisplayAd(this);
			if (adsBean.getAdSource() == 2)
				(new Thread(new ImpressionReportTask(this))).start();
			(new Thread(new AdReportTask(getContent(adsBean, applyAdBean,
					adsBean.getMon_s(), 0), AdViewUtils.impressionUrl, false)))
					.start();
		}
	}

	/**
	 * Clamps the refresh period: 0 to 14 and anything below -1 become 15, -1 is kept and turns
	 * refresh off, 15 or more is kept. For example 5 and -3 both give 15, while 60 stays 60.
	 */
	public void setReFreshTime(int i) {
		if (i >= 0 && i < 15)
			i = 15;
		if (i < -1)
			i = 15;
		reFreshTime = i;
	}

	public void setShowCloseBtn(boolean showclosebtn) {
		closeAble = showclosebtn;
	}

	/**
	 * Offline retry step queued by ScheduleTask: it calls requestAd, which waits delaySec more
	 * seconds, so with a 30 s delay the next ScheduleTask runs about 60 s after the failed one.
	 */
	final class RefreshTask implements Runnable {

		private AdViewBIDView owner;
		private int delaySec;

		public RefreshTask(int delayedTime) {
			this.owner = AdViewBIDView.this;
			delaySec = -1;
			this.delaySec = delayedTime;
		}

		public final void run() {
			owner.requestAd(delaySec);
			// A nonzero delay also clears isFirst, which lets a later VISIBLE event start a
			// request.
			if (delaySec != 0)
				owner.isFirst = false;
		}
	}

	/**
	 * One refresh attempt on the executor: it stops when the view has no window or the delay is
	 * -1, retries through RefreshTask when offline, does nothing while the screen is locked, and
	 * otherwise registers the executor, rebuilds applyAdBean and queues an AdRequestTask with no
	 * delay.
	 */
	final class ScheduleTask implements Runnable {

		private AdViewBIDView owner;
		private int timeDelay;

		public ScheduleTask(int timedelay) {
			this.owner = AdViewBIDView.this;
			timeDelay = 0;
			this.timeDelay = timedelay;
		}

		public final void run() {
			// The executor may have been shut down by a GONE event, so a live one is ensured
			// before anything is scheduled on it.
			if (owner.scheduler == null || owner.scheduler.isTerminated())
				owner.scheduler = Executors.newScheduledThreadPool(1);
			if (!owner.hasWindow || timeDelay == -1)
				return;
			if (!AdViewUtils.isConnectInternet(owner.context)) {
				// no network: try again later
				int delay = timeDelay;
				if (delay == -1)
					delay = 15;
				owner.scheduler.schedule(
						owner.new RefreshTask(delay), delay,
						TimeUnit.SECONDS);
			} else if (!AdViewUtils.isScreenLocked(owner.context)) {
				// Each executor is registered once, so onWindowVisibilityChanged can shut it down
				// later.
				if (!owner.schedulerList.contains(owner.scheduler))
					owner.schedulerList.add(owner.scheduler);
				// The request asks for ad type 0 and a single ad.
				owner.initApplyBean(
						owner.requestType, 0,
						1, isTestMode);
				owner.scheduler.schedule(
						owner.new AdRequestTask(
								owner.getApplyInfoContent(
										owner.applyAdBean).replace(
										" ", ""), AdViewUtils.adRequestUrl), 0L,
								TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Drives the repeating title and subtitle cycle with type as a four-step state: 0 slides the
	 * subtitle in from below after 100 ms, 1 holds it 3100 ms and slides it down out, 2 slides the
	 * title in from above, 3 holds it and slides it up out. x and y stay 0, so each move is
	 * vertical by ANIM_OFF.
	 */
	final class TextSwitchListener implements Animation.AnimationListener {

		private AdViewBIDView owner;
		private String altText;
		private String text;
		private TextView textView;
		private int type;
		private int x;
		private int y;

		public TextSwitchListener(TextView textview, TextView textview1,
				String title, String subTitle, int i, int j, int k) {
			this.owner = AdViewBIDView.this;
			x = 0;
			y = 0;
			type = 0;
			textView = textview;
			altText = title;
			text = subTitle;
		}

		// cycles: show subtitle, hide it, show title, hide it
		public final void onAnimationEnd(Animation animation) {
			String string = "";
			int startOffset = 100;
			int newX, oldX;
			int newY, oldY;
			float alpha1;
			float alpha2;
			int newType = 0;
			switch (type) {
			case 0:
				string = text;
				oldX = x;
				newX = x;
				oldY = y + ANIM_OFF;
				newY = y;
				newType = 1;
				startOffset = 100;
				// The text size is recomputed from the text about to be shown.
				owner.changeTextSize(textView, text.length());
				alpha1 = 0.0F;
				alpha2 = 1.0F;
				break;
			case 1:
				string = text;
				oldX = x;
				newX = x;
				oldY = y;
				newY = y + ANIM_OFF;
				newType = 2;
				startOffset = 3100;
				owner.changeTextSize(textView, text.length());
				alpha1 = 1.0F;
				alpha2 = 0.0F;
				break;
			case 2:
				string = altText;
				oldX = x;
				newX = x;
				oldY = y - ANIM_OFF;
				newY = y;
				newType = 3;
				startOffset = 100;
				owner.changeTextSize(textView, altText.length());
				alpha1 = 0.0F;
				alpha2 = 1.0F;
				break;
			case 3:
				string = altText;
				oldX = x;
				newX = x;
				oldY = y;
				newY = y - ANIM_OFF;
				newType = 0;
				startOffset = 3100;
				owner.changeTextSize(textView, altText.length());
				alpha1 = 1.0F;
				alpha2 = 0.0F;
				break;
			default:
				oldX = 0;
				newX = 0;
				oldY = 0;
				newY = 0;
				alpha1 = 0.0F;
				alpha2 = 0.0F;
				break;
			}
			// The text is swapped at the end of each step, while the previous step has left it
			// faded out or fully shown.
			textView.setText(AdViewUtils.changeTextColorCateg(string,
					"\\{([^\\}]*)\\}", null, Color.RED));
			AnimationSet animationset = new AnimationSet(false);
			AlphaAnimation alphaanimation = new AlphaAnimation(alpha1, alpha2);
			alphaanimation.setStartOffset(startOffset);
			alphaanimation.setDuration(300L);
			TranslateAnimation translateanimation = new TranslateAnimation(oldX, newX, oldY, newY);
			translateanimation.setDuration(300L);
			translateanimation.setStartOffset(startOffset);
			// The state advances before the next set starts, and the listener registers itself
			// again, so the cycle keeps repeating.
			type = newType;
			animationset.setAnimationListener(this);
			animationset.addAnimation(alphaanimation);
			animationset.addAnimation(translateanimation);
			textView.setAnimation(animationset);
			textView.startAnimation(animationset);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}

}
