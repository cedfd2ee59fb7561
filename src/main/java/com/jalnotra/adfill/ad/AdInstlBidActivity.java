package com.jalnotra.adfill.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galribex.interstitial.device.AdLog;
import com.jalnotra.adfill.obj.AdsBean;
import com.jalnotra.adfill.util.AdViewUtils;

/**
 * Shows a fill interstitial full screen: the picture ("buffer") with a close control. A tap on the
 * picture sends the click report ("content") and the "clickadview" broadcast, opens the ad's link
 * and ends the ad; the close control only ends it.
 */
public class AdInstlBidActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		final AdsBean adsBean = (AdsBean) it.getSerializableExtra("adsBean");
		final String content = it.getStringExtra("content");
		byte[] buffer = it.getByteArrayExtra("buffer");

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(this);
		image.setId(10001);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (buffer != null) {
			image.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (content != null) {
							AdLog.postParams(AdViewUtils.clickUrl, content);
						}
					}
				}).start();
				sendBroadcast(new Intent("clickadview").setPackage(getPackageName()));
				if (adsBean != null && adsBean.getAdLink() != null) {
					AdLog.openUrl(adsBean.getAdLink(), AdInstlBidActivity.this);
				}
				finish();
			}
		});
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView close = new ImageView(this);
		close.setId(10005);
		close.setImageDrawable(new BitmapDrawable(getResources(),
				getClass().getResourceAsStream("/com/galribex/interstitial/assets/banner_close.png")));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
	}
}
