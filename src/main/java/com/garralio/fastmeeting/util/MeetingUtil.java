package com.garralio.fastmeeting.util;

import android.graphics.Bitmap;

public class MeetingUtil {
	/**
	 * The bitmap scaled to w x h.
	 */
	public static Bitmap scaleImg(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}
}
