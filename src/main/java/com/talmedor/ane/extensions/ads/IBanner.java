package com.talmedor.ane.extensions.ads;

import android.graphics.Rect;

/**
 * A banner ad as the Ads plugin drives it.
 */
public interface IBanner {

	void show();

	void hide();

	void reload();

	void remove();

	/**
	 * Alpha comes from ActionScript as a Number narrowed to float.
	 */
	void setPositionAlpha(int x, int y, float alpha);

	Rect getRect();
}
