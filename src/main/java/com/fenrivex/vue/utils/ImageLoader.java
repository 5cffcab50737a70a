/*
 * Shows remote pictures in ImageViews without blocking the UI. DisplayImage first sets the
 * placeholder, then serves the picture straight from a memory cache when it is there, or else
 * queues a download on a shared pool of three threads. The worker decodes the bytes, caches the
 * bitmap by url and posts it to the main looper, which sets it on the view. The pool, handler and
 * cache are static, so every loader shares them.
 */
package com.fenrivex.vue.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.fenrivex.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows a remote picture in an ImageView. The download runs on a background thread and the
 * picture is set on the UI thread; until then, and for an empty url or a failed download, the
 * view shows R.drawable.no_image.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	
	private static final int NB_THREADS = 3;
	
	/**
	 * Shared by every loader: the adapters each build their own loader and inflate a new row on
	 * every getView, so the same pictures are asked for again and again.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(NB_THREADS);
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Pictures already loaded, by url, up to an eighth of the memory the app may use.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			// The size is counted in bytes, to match maxMemory. For example, a 320 by 568
			// ARGB_8888 picture has 1280 row bytes, so it costs 1280 × 568 = 727040 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	
	/**
	 * The context is not needed: the threads and the cache are the same for every loader.
	 */
	public ImageLoader(Context context) {
	}
	
	/**
	 * Must be called on the UI thread. It returns at once; the picture appears when downloaded.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setImageResource(R.drawable.no_image);
		if (url == null || url.length() == 0) {
			return;
		}
		
		// Checked on the UI thread before queuing, so a cached url never uses a thread. Two views
		// that ask for the same uncached url each start their own download.
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				// A failed download leaves the placeholder set above in place, and null is never
				// put in the cache.
				if (bitmap != null) {
					cache.put(url, bitmap);
					// Through a Handler of the main looper rather than View.post, which loses the
					// action on older Android when the view is not attached yet.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Returns null when the download fails or the body is not a picture.
	 */
	private static Bitmap downloadBitmap(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse resp = client.execute(new HttpGet(url));
			byte[] data = EntityUtils.toByteArray(resp.getEntity());
			// decodeByteArray returns null when the bytes are not a picture, which the caller
			// treats like a failed download.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		catch (IOException e) {
			Log.e(TAG, "Failed to load image - IO " + url, e);
		}
		catch (RuntimeException e) {
			// e.g. an url HttpGet does not accept, or a response without body
			Log.e(TAG, "Failed to load image " + url, e);
		}
		catch (OutOfMemoryError e) {
			// Caught so that a picture too large to decode only leaves the placeholder, instead of
			// ending the worker thread.
			Log.e(TAG, "Failed to load image - too big " + url, e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
