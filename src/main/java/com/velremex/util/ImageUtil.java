package com.velremex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * The bitmap scaled to newWidth x newHeight; null for null. With recycleSource the source is
	 * recycled once a new bitmap has been made from it.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight,
			boolean recycleSource) {
		if (bm == null)
			return null;
		Matrix matrix = new Matrix();
		// Scale per axis, e.g. 200x100 to 100x100 gives 0.5 and 1.0.
		matrix.postScale(newWidth / bm.getWidth(), newHeight / bm.getHeight());
		Bitmap resized = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
				false);
		// createBitmap may return the source itself when nothing changes. Recycling it then would
		// ruin the result.
		if (recycleSource && resized != bm)
			bm.recycle();
		return resized;
	}

	/**
	 * The image at path in the assets, or null when it cannot be read.
	 */
	public static Bitmap getAssetImage(String path, Context context) {
		try {
			InputStream is = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			// A missing asset and a read error both give null.
			return null;
		}
	}
}
