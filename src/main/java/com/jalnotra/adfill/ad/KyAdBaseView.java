package com.jalnotra.adfill.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.galribex.interstitial.device.AdLog;
import com.galribex.interstitial.device.Digest;
import com.jalnotra.adfill.interfaces.AdViewListener;
import com.jalnotra.adfill.interfaces.OnAdListener;
import com.jalnotra.adfill.obj.AdFillParams;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.obj.RetAdBean;
import com.jalnotra.adfill.util.AdViewUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the fill ad views share: the ad and its size, the listeners, the server exchange on
 * background threads, and the hand-over of results to handlerMsgs on the main thread.
 */
public abstract class KyAdBaseView extends RelativeLayout {
	public static boolean isTestMode = false;
	protected static OnAdListener instlAdListener = null;

	public AdsBean adsBean = null;
	public RetAdBean retAdBean = null;
	public int adSize = 0;
	public int adWidth = 0;
	public int adHeight = 0;
	protected OnAdListener bannerAdListener = null;
	protected AdViewListener onAdViewListener = null;
	protected AdViewListener onAdInstlListener = null;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handlerMsgs(msg);
		}
	};

	public KyAdBaseView(Context context) {
		super(context);
		calcAdSize();
	}

	public static void setInstlAdListener(OnAdListener listener) {
		instlAdListener = listener;
	}

	public void setOnAdListener(OnAdListener listener) {
		bannerAdListener = listener;
	}

	public void setOnAdViewListener(AdViewListener listener) {
		onAdViewListener = listener;
	}

	public void setOnAdInstlListener(AdViewListener listener) {
		onAdInstlListener = listener;
	}

	/** Loads the ad's pictures; true when it can be shown. */
	public abstract boolean createBitmap(Object obj);

	/** what 0: the ad is ready; 1: it failed, obj says why. */
	public abstract void handlerMsgs(Message msg);

	/** adWidth and adHeight in pixels for adSize: 320x50, 480x75 or 728x90 dp, or by screen width. */
	public void calcAdSize() {
		float density = getResources().getDisplayMetrics().density;
		int size = adSize;
		if (size == AdViewBIDView.BANNER_AUTO) {
			int widthDp = (int) (getResources().getDisplayMetrics().widthPixels / density);
			size = (widthDp >= 728) ? AdViewBIDView.BANNER_728X90
					: (widthDp >= 480) ? AdViewBIDView.BANNER_480X75 : AdViewBIDView.BANNER_320X50;
		}
		int[][] sizes = { { 320, 50 }, { 320, 50 }, { 480, 75 }, { 728, 90 } };
		adWidth = AdViewUtils.convertToScreenPixels(sizes[size][0], density);
		adHeight = AdViewUtils.convertToScreenPixels(sizes[size][1], density);
	}

	/** Signs a request with its app, package, size and time. */
	public String getMd5Token(AdFillParams params) {
		return Digest.md5(params.getAppId() + params.getPackageName() + params.getAdSize() + params.getTimestamp());
	}

	public byte[] input2byte(InputStream in) {
		try {
			return (in != null) ? AdLog.readStream(in) : null;
		} catch (IOException e) {
			AdViewUtils.logError("read failed", e);
			return null;
		}
	}

	public Bitmap getBitmap(InputStream in) {
		return (in != null) ? BitmapFactory.decodeStream(in) : null;
	}

	/** Hands what and obj to handlerMsgs on the main thread. */
	public void notifyMsg(int what, String obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/** Posts content to url; the answer, or null. */
	public String postResponse(String url, String content) {
		return AdLog.postParams(url, content);
	}

	public void openWebBrowser(Context context, String url) {
		AdLog.openUrl(url, context);
	}

	/** Asks the fill server for an ad, takes it apart and loads its pictures. */
	public class AdRequestTask implements Runnable {
		private final String content;
		private final String url;

		public AdRequestTask(String content, String url) {
			this.content = content;
			this.url = url;
		}

		@Override
		public void run() {
			String answer = postResponse(url, content);
			adsBean = null;
			try {
				JSONObject json = (answer != null) ? new JSONObject(answer) : null;
				if (json != null && json.optInt("res") == 1 && json.optJSONObject("ad") != null) {
					RetAdBean ret = new RetAdBean();
					ret.setServerAgent(json.optInt("sgt"));
					ret.setAgt(json.optInt("agt"));
					retAdBean = ret;
					adsBean = AdsBean.fromJson(json.getJSONObject("ad"));
				}
			} catch (JSONException e) {
				AdViewUtils.logError("bad answer: " + answer, e);
			}
			if (adsBean == null) {
				notifyMsg(1, (answer == null) ? "GET_AD_FAILED" : "NO_FILL");
			} else if (createBitmap(adsBean)) {
				notifyMsg(0, "OK");
			} else {
				notifyMsg(1, "CREATE_BITMAP_FAILED");
			}
		}
	}

	/** Sends a report; a null content, which the report could not be built into, is not sent. */
	public class AdReportTask implements Runnable {
		private final String content;
		private final String url;
		private final boolean logAnswer;

		public AdReportTask(String content, String url, boolean logAnswer) {
			this.content = content;
			this.url = url;
			this.logAnswer = logAnswer;
		}

		@Override
		public void run() {
			if (content != null) {
				String answer = postResponse(url, content);
				if (logAnswer) {
					AdViewUtils.logDebug("report " + url + ": " + answer);
				}
			}
		}
	}

	/** A source-2 ad's own display trackers (mon_s, comma-separated URLs) are pinged. */
	public static class ImpressionReportTask implements Runnable {
		private final KyAdBaseView view;

		public ImpressionReportTask(KyAdBaseView view) {
			this.view = view;
		}

		@Override
		public void run() {
			String trackers = view.adsBean.getMon_s();
			if (trackers != null) {
				for (String url : trackers.split(",")) {
					InputStream in = AdViewUtils.getInputStream(view.getContext(), url.trim());
					view.input2byte(in);
				}
			}
		}
	}

	/** A tap on the XML banner: the click report goes to the agent, and the link opens. */
	public static class AdClickListener implements View.OnClickListener {
		private final KyAdView view;

		public AdClickListener(KyAdView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (view.retAdBean != null) {
				view.clickServer(0, 0, 1, view.agent2);
				view.openWebBrowser(view.getContext(), view.retAdBean.getAdLink());
			}
		}
	}
}
