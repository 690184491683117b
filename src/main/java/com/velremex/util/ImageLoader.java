package com.velremex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the UI thread into ImageViews, keeping the loaded bitmaps in
 * memory. A null or empty URL leaves the view as it is.
 */
public class ImageLoader {

	/**
	 * Static, so all loaders share it. Nothing here removes an entry.
	 */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads at a time across all loaders.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Results are posted to the main thread, where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The URL each view is to show last, so a recycled row does not get an older image. */
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView view) {
		if (url == null || url.length() == 0 || view == null)
			return;
		// Recorded before the cache check, so a pending download for an older URL cannot overwrite
		// this image.
		views.put(view, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = download(url);
				// A failed download leaves view and cache alone; the next call tries again.
				if (b == null)
					return;
				cache.put(url, b);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may since have been bound to another URL. Only the latest one
						// is shown.
						if (url.equals(views.get(view)))
							view.setImageBitmap(b);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 30 s each for connecting and for reading.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
