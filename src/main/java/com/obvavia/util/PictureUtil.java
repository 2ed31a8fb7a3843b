package com.obvavia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/** Decodes the picture downsampled by a power of two to about 480 x 800 at most. */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 480 || options.outHeight / (sample * 2) >= 800)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
