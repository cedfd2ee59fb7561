/*
 * Wraps the SDK's banner AdViewLayout in a holder that ANEUtils places over the activity. The view
 * is built in the constructor and rebuilt by reload. Position and hidden state are kept in fields,
 * so a rebuilt view returns to the last coordinates and visibility. setPositionAlpha moves the
 * view's origin. getRect reports the laid-out bounds or a density-scaled fallback size. The SDK
 * calls onDisplayAd, which forwards a banner-received event through the owning ExtModel.
 */
package com.talmedor.ane.extensions.ads;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.galribex.AdViewInterface;
import com.galribex.AdViewLayout;
import com.galribex.AdViewTargeting;
import com.talmedor.ane.ANEUtils;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ExtModel;

/**
 * 
 * <Banner_Adview>
 * 
 * Description: 
 *     Banner ads , use Adview sdk
 *
 */
public class Banner_Adview implements IBanner, AdViewInterface {

	
	/**
	 * Last origin given to setPositionAlpha, starting at 0,0. createAdview uses it to place a
	 * rebuilt view.
	 */
	private int mAdY, mAdX;
	private RelativeLayout mAdHolder = null;
	private AdViewLayout mAdView = null;
	/**
	 * Starts hidden until show(); a view rebuilt by reload keeps the current state.
	 */
	private boolean mAdHidden = true;
	private ExtModel mExt = null;
	
	public Banner_Adview(ExtModel ext) {
		
		mExt = ext;
		mAdY = mAdX = 0;
		createAdview();
	}
	
	private void createAdview() {

		// The debug flag sets the SDK's static targeting to test mode with updates every time.
		// Nothing here switches these settings back.
		boolean isDebug = mExt.readBooleanConfig(TalmedorEnum.CONFIG_KEY_IS_DEBUG_MODE);
		if (isDebug) {
			
			AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
		}
		
		String adkey = mExt.readStringConfig(TalmedorEnum.CONFIG_KEY_ADS_BANNER_KEY1);
		mAdView = new AdViewLayout(mExt.getActivity() , adkey);
		// Registers this object so the SDK's display, click and close callbacks reach it.
		mAdView.setAdViewInterface(this);
		mAdHolder = ANEUtils.addView(mExt.getActivity(), mAdView, mAdX, mAdY, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (mAdHidden)
			mAdHolder.setVisibility(View.INVISIBLE);
		else
			mAdHolder.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void show() {
		
		if (mAdHolder != null)
			mAdHolder.setVisibility(View.VISIBLE);
		mAdHidden = false;
	}

	@Override
	public void hide() {
		
		if (mAdHolder != null)
			mAdHolder.setVisibility(View.INVISIBLE);
		mAdHidden = true;
	}

	@Override
	public void reload() {
		
		// remove drops both the view and the holder before a new pair is built. Without it, a
		// second holder would be added to the activity.
		if (mAdView != null)
			remove();
		createAdview();
	}

	@Override
	public void remove() {

		if (mAdView != null) {
			
			// The holder is emptied and then detached from the activity, and both fields end up
			// null, so show, hide and setPositionAlpha only update fields until the next
			// createAdview.
			mAdView = null;
		}
		
		if (mAdHolder != null) {
			
			mAdHolder.removeAllViews();
			ANEUtils.removeView(mExt.getActivity(), mAdHolder);
			mAdHolder = null;
		}
	}

	@Override
	public void setPositionAlpha(int x, int y, float alpha) {
		
		mAdX = x;
		mAdY = y;

		// With no view, the new origin is only stored and is applied at the next createAdview; the
		// alpha value is not kept.
		if (mAdView != null) {

			// Keeps the view's own layout size (it wraps its ad), so only the origin moves.
			ANEUtils.positionAndResizeView(mAdView, new Rect(
					mAdX , 
					mAdY ,
					mAdX + mAdView.getLayoutParams().width , 
					mAdY + mAdView.getLayoutParams().height ));
			mAdView.setAlpha(alpha);
		}
	}

	@Override
	public Rect getRect() {

		Rect rc = new Rect();
		if (mAdView != null) {
			
			final int left = mAdView.getLeft();
			final int right = mAdView.getRight();
			final int top = mAdView.getTop();
			final int bottom = mAdView.getBottom();
			
			final float density = mExt.getActivity().getResources().getDisplayMetrics().density;
			
			// Before layout the view reports zero size, so the fallback of 320x50 dp at 0,0 is
			// used; density 2.0 gives 640x100. With no view at all the result is an empty 0x0
			// rect.
			if ((right-left > 0) && (bottom-top > 0)) {
				
				rc.set(left, top, right, bottom);
			}
			else {
				
				rc.set(0, 0, Math.round(320.0f*density), Math.round(50.0f*density));
			}
		}
		
		Log.i("Ads Banner", "getRect: width="+rc.width() + "    height="+rc.height());
		
		return rc;
	}

	@Override
	public void onClickAd() {
		
	}

	@Override
	public void onDisplayAd() {
		
		// Click and close events are ignored; only a displayed ad is reported.
		mExt.dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_BANNER_RECEIVED);
	}

	@Override
	public void onClosedAd() {
		
	}

}
