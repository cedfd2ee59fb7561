package com.jalnotra.adfill.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.galribex.interstitial.device.AdLog;
import com.galribex.interstitial.device.GifFrames;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an ad picture: an animated GIF frame by frame, or a still image.
 */
public class GifView extends ImageView {

	public enum ScaleMode {
		/** fills the view, cropping what is over */
		COVER
	}

	private static final long FRAME_MS = 200;

	private GifFrames frames = null;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private int drawWidth = 0;
	private int drawHeight = 0;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			frames.advance();
			setImageBitmap(frames.getNextFrame());
			postDelayed(this, FRAME_MS);
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public void setScaleMode(ScaleMode mode) {
		if (mode == ScaleMode.COVER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	/** The view's size in pixels. */
	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
	}

	/** The size a GIF's frames are decoded to. */
	public void setDrawSize(int width, int height) {
		drawWidth = width;
		drawHeight = height;
	}

	/** Reads the picture: a GIF of more than one frame animates. */
	public void setGifImage(InputStream in) {
		removeCallbacks(nextFrame);
		try {
			byte[] data = AdLog.readStream(in);
			frames = GifFrames.parse(data, Math.max(drawWidth, 1), Math.max(drawHeight, 1));
			if (frames.size() == 0) {
				setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			} else {
				setImageBitmap(frames.getNextFrame());
				if (frames.size() > 1) {
					postDelayed(nextFrame, FRAME_MS);
				}
			}
		} catch (IOException e) {
			AdLog.logError("cannot read the picture", e);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (displayWidth > 0 && displayHeight > 0) {
			setMeasuredDimension(displayWidth, displayHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}

	/** The bitmap with its corners rounded to radius pixels; null stays null. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}
}
