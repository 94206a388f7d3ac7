package com.sytedor.assist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from urls on a small thread pool and keeps them in memory by url.
 */
public class ImageLoader {

	Context mContext;
	// Up to 4 MB of bitmaps, the least recently used dropped first.
	LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// The url each view waits for. List rows are reused, so a late image must not land in a row
	// that now shows another url.
	Map<View, String> mViews = Collections.synchronizedMap(new WeakHashMap<View, String>());
	ExecutorService mPool = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
		mContext = context;
	}

	/**
	 * Sets the image as an ImageView's bitmap or as any other view's background. A cached image is
	 * set at once; otherwise it is fetched off the UI thread and set on it. A failed load leaves
	 * the view as it was.
	 */
	public void DisplayImage(final String url, final Activity activity, final View view) {
		mViews.put(view, url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			set(view, cached);
			return;
		}
		mPool.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (bitmap == null)
					return;
				mCache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(mViews.get(view)))
							set(view, bitmap);
					}
				});
			}
		});
	}

	private void set(View view, Bitmap bitmap) {
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
	}
}
