/*
 * Exposes one banner and one interstitial to ActionScript through ten named native functions. Each
 * function object forwards a call to mBanner or mInterstitial, and both are created only in
 * onInitialize. So every call needs TalmedorContext to have initialized the plugins first, which
 * it does on its first getFunctions. Conversion errors are printed and swallowed, and ActionScript
 * then gets null.
 */
package com.talmedor.ane.extensions;

import android.graphics.Rect;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.extensions.ads.Banner_Adview;
import com.talmedor.ane.extensions.ads.IBanner;
import com.talmedor.ane.extensions.ads.IInterstitial;
import com.talmedor.ane.extensions.ads.Interstitial_Adview;

/**
 * 
 * <Ads>
 * 
 * Description: 
 *     Ads plugin: a banner and an interstitial
 *
 */
public class ExtAds extends ExtModel {

	/**
	 * Null between construction and onInitialize; any function called in that window would throw
	 * NullPointerException.
	 */
	IBanner mBanner = null;
	IInterstitial mInterstitial = null;

	public ExtAds(FREContext context) {
		super(context);

		// The names must be unique across every plugin, because TalmedorContext merges the
		// plugins' maps with putAll and a later name would replace an earlier one.
		addNativeFunction("ads_is_support", new is_support());
		addNativeFunction("ads_banner_show", new banner_show());
		addNativeFunction("ads_banner_hide", new banner_hide());
		addNativeFunction("ads_banner_reload", new banner_reload());
		addNativeFunction("ads_banner_remove", new banner_remove());
		addNativeFunction("ads_banner_set_position", new banner_set_position());
		addNativeFunction("ads_banner_get_rect", new banner_get_rect());
		addNativeFunction("ads_interstitial_load", new interstitial_load());
		addNativeFunction("ads_interstitial_is_ready", new interstitial_is_ready());
		addNativeFunction("ads_interstitial_show", new interstitial_show());
	}

	@Override
	public void onInitialize() {
		// Each ad object takes this plugin, which gives it the activity and event dispatch.
		mBanner = new Banner_Adview(this);
		mInterstitial = new Interstitial_Adview(this);
	}

	@Override
	public void onDispose() {
		// Like the other members, this needs onInitialize to have run, because mBanner is null
		// before it.
		mBanner.remove();
	}

	@Override
	public void onActive() {
	}

	@Override
	public void onDeactive() {
	}

	private class is_support implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// Reports support unconditionally on this platform.
			return newBoolean(true);
		}
	}

	private class banner_show implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mBanner.show();
			return null;
		}
	}

	private class banner_hide implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mBanner.hide();
			return null;
		}
	}

	private class banner_reload implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mBanner.reload();
			return null;
		}
	}

	private class banner_remove implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mBanner.remove();
			return null;
		}
	}

	private class banner_set_position implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// x, y and alpha
			if (args.length == 3) {
				// Any of the three FRE exceptions leaves the banner unchanged and still returns
				// null.
				try {
					mBanner.setPositionAlpha(args[0].getAsInt(), args[1].getAsInt(), (float) args[2].getAsDouble());
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	private class banner_get_rect implements FREFunction {

		/** [left, top, width, height] in pixels. */
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// A Rect of left 0, top 1200, right 720, bottom 1310 is returned as [0, 1200, 720,
			// 110]; width and height come from right minus left and bottom minus top.
			Rect rc = mBanner.getRect();
			int[] vals = { rc.left, rc.top, rc.width(), rc.height() };
			try {
				// Creating FRE objects off the runtime's thread throws FREWrongThreadException,
				// and then the caller gets null.
				FREArray arr = FREArray.newArray(vals.length);
				for (int i = 0; i < vals.length; i++) {
					arr.setObjectAt(i, FREObject.newObject(vals[i]));
				}
				return arr;
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			} catch (FREInvalidObjectException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class interstitial_load implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mInterstitial.load();
			return null;
		}
	}

	private class interstitial_is_ready implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// Turns the interstitial's readiness into an ActionScript Boolean; null only if that
			// conversion fails.
			return newBoolean(mInterstitial.isReady());
		}
	}

	private class interstitial_show implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			mInterstitial.show();
			return null;
		}
	}
}
