package com.galribex.interstitial.device;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The frames of an animated GIF, scaled to the ad's size, shown in turn.
 */
public final class GifFrames {
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private int current = 0;

	public static GifFrames parse(byte[] data, int width, int height) {
		GifFrames gif = new GifFrames();
		GifDecoder decoder = new GifDecoder(data);
		for (Bitmap frame; (frame = decoder.decodeFrame()) != null; decoder.advance()) {
			gif.frames.add(Bitmap.createScaledBitmap(frame, width, height, false));
		}
		decoder.clear();
		return gif;
	}

	public int size() {
		return frames.size();
	}

	public Bitmap getNextFrame() {
		return frames.isEmpty() ? null : frames.get(current);
	}

	public void advance() {
		if (!frames.isEmpty()) {
			current = (current + 1) % frames.size();
		}
	}
}
