/*
 * Sizes the ad from the screen width and display density, turns ad image streams into bitmaps, and
 * hands work to a Handler through numbered messages that subclasses handle in handleMessage. For a
 * GIF with more than one frame, decodeImage keeps the frames in a cache and starts a RefreshThread
 * that posts message code 3 every 200 ms until it is interrupted. A new GIF decode or detaching
 * from the window stops that thread, and detaching also drops the handler. The constructor needs a
 * manager whose activity reference is set, because both the size and the density come from it.
 */
package com.galribex.interstitial.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.device.AdLog;
import com.galribex.interstitial.device.Digest;
import com.galribex.interstitial.device.GifFrames;

import java.io.IOException;
import java.io.InputStream;

public abstract class AdBaseView extends RelativeLayout {
	public int adHeight;
	public int adWidth;
	public AdListener onAdListener;
	private GifFrames frameCache;
	private Thread animThread;
	private AdInstlManager manager;
	private Handler handler;

	public AdBaseView(final AdInstlManager manager) {
		super(manager.activityReference.getApplicationContext());
		this.adHeight = 50;
		this.adWidth = 320;
		this.onAdListener = null;
		this.frameCache = null;
		this.animThread = null;
		this.handler = new AdHandler(this);
		this.manager = manager;
		final int screenWidth = AdLog.getScreenSize(manager.activityReference)[0];
		int height;
		int width;
		// Picks a base size from the screen width. Up to 480 gives 320x50, 481 to 727 gives
		// 480x75, and 728 or more gives 720x108. For example, a width of 600 gives 480x75.
		if (screenWidth <= 480) {
			height = 50;
			width = 320;
		} else if (screenWidth >= 480 && screenWidth < 728) {
			height = 75;
			width = 480;
		} else if (screenWidth >= 728) {
			height = 108;
			width = 720;
		} else {
			height = 0;
			width = 0;
		}

		// The base size is then scaled by density, which replaces the 320x50 defaults set above.
		final double density = AdLog.getDensity(this.manager.activityReference);
		this.adHeight = AdLog.scaleValue(height, density);
		this.adWidth = AdLog.scaleValue(width, density);
	}

	/**
	 * The MD5 input joins the dev key, app id, app source, ad size, the request's current sign
	 * field and a fixed suffix, in that order. Changing any of these fields, or the order, changes
	 * the digest.
	 */
	public static String signRequest(final AdRequest adReq) {
		return Digest.md5(adReq.getDevKey() + adReq.getAppId()
				+ adReq.getAppSource() + adReq.getAdSize() + adReq.getSign()
				+ "SIGN_SECRET_PLACEHOLDER");
	}

	public static String postParams(final String url, final String params) {
		return AdLog.postParams(url, params);
	}

	/**
	 * Returns null for a null stream or when decoding fails. For a GIF, the whole stream is read
	 * once into bytes and parsed into frames sized to the ad.
	 */
	public final Bitmap decodeImage(final InputStream inputStream, final boolean isGif) {
		Bitmap bitmap = null;
		try {
			if (inputStream == null) {
				AdLog.logDebug("inputStream is null");
			} else {
				if (isGif) {
					final byte[] data = AdLog.readStream(inputStream);
					this.frameCache = GifFrames.parse(data, this.adWidth,
							this.adHeight);
					// Stops any earlier animation before the new frame cache takes over, so only
					// one thread drives frames.
					if (this.animThread != null) {
						this.animThread.interrupt();
						this.animThread = null;
					}
					if (this.frameCache.size() == 0) {
						// the stream is read already: decode the bytes read
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} else {
						// Returns the first frame and moves the cache on, so the next refresh
						// shows the following frame.
						bitmap = this.frameCache.getNextFrame();
						this.frameCache.advance();
					}
					// Only animations with more than one frame get a refresh thread. A single
					// frame stays static.
					if (this.frameCache.size() > 1) {
						(this.animThread = new RefreshThread()).start();
					}
				} else {
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Searches only direct children and returns the first match, or null when no child has the id.
	 */
	public final View findChildById(final int id) {
		View childView = null;
		for (int i = 0; i < this.getChildCount(); ++i) {
			if (this.getChildAt(i).getId() == id) {
				childView = this.getChildAt(i);
				break;
			}
		}
		return childView;
	}

	/**
	 * Codes in use are 0 for an ad ready, 1 for a failure with text, and 3 for an animation tick.
	 */
	public final void postMessage(final int what, final String str) {
		final Message msg = new Message();
		msg.obj = str;
		msg.what = what;
		this.handler.sendMessage(msg);
	}

	public abstract void handleMessage(Message msg);

	public final void setAdListener(final AdListener onAdListener) {
		this.onAdListener = onAdListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animation so no more ticks are posted, then releases the handler.
		if (this.animThread != null) {
			this.animThread.interrupt();
			this.animThread = null;
		}
		this.handler = null;
	}

	/**
	 * Only labels starting with the case-sensitive "http" are opened, which covers "https" too.
	 * Labels shorter than four characters are ignored.
	 */
	public final void reportClick(final String adLabel) {
		if (adLabel.length() >= 4
				&& adLabel.substring(0, 4).compareTo("http") == 0) {
			AdLog.openUrl(adLabel, this.manager.activityReference
					.getApplicationContext());
		}
	}

	/**
	 * Ticks every 200 ms until interrupted, posting code 3 with no text each time.
	 */
	public final class RefreshThread extends Thread {
		private AdBaseView owner;

		public RefreshThread() {
			super();
			this.owner = AdBaseView.this;
		}

		@Override
		public final void run() {
			super.run();
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// detached: its handler is gone
					break;
				}
				this.owner.postMessage(3, null);
			}
		}
	}
}
