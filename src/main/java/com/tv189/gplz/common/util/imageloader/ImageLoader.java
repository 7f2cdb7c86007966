/*
 * Loads images from URLs into ImageViews off the UI thread, either as the image content or as the
 * background. Each load first checks a static URL-keyed cache of soft references. On a hit the
 * bitmap is set at once; on a miss the view gets a placeholder and a BitmapDownloaderRunnable is
 * queued on a fixed pool of ten threads. The view's tag holds a weak reference to its current
 * task, which lets a newer request for that view cancel an older one and lets a finished task
 * check that it still owns the view before caching and posting its bitmap. Because a Handler is
 * built when the single instance is created, the first getInstance call must run on a thread with
 * a Looper.
 */
package com.tv189.gplz.common.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tv189.gplz.utils.LogUtils;
import com.tv189.gplz.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageLoader {

	public final static String SIZE_VERTICAL_TV = "_460";

	public final static String SIZE_HORIZONTAL_TV = "_612";

	public final static String SIZE_VERTICAL_PAD = "_230";

	public final static String SIZE_HORIZONTAL_PAD = "_306";

	public final static String SIZE_VERTICAL_PHONE = "_115";

	public final static String SIZE_HORIZONTAL_PHONE = "_153";

	private final static int THREAD_SIZE = 10;

	private final static long MAX_IMAGE_SIZE_PAD = 20 * 1024;

	private final static long MAX_IMAGE_SIZE_PHONE = 20 * 1024;

	private final static long MAX_IMAGE_SIZE = 40 * 1024;

	/**
	 * The pool is static, so all requests share at most ten concurrent downloads, and further
	 * tasks wait in the executor's queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(THREAD_SIZE);

	public static ImageLoader instance;
	private final Context mContext;

	private ImageLoader (Context context) {
		mContext = context;
	}

	public static synchronized ImageLoader getInstance (Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * If submission throws, the error is only logged and the view keeps its placeholder.
	 */
	private void addRunnable (Runnable runnable) {
		try {
			executorService.submit(runnable);
		} catch (Exception e) {
			LogUtils.error("e.getMessage:" + e.getMessage());
		}
	}

	public void loadImage (String imageUrl, ImageView imageView, String size) {
		loadImage(imageUrl, imageView, -1, size);
	}

	public void loadImage (String imageUrl, ImageView imageView, int defaultResId, String size) {
		loadImage(imageUrl, imageView, defaultResId, true, size);
	}

	private void loadImage (final String imageUrl, final ImageView imageView, int defaultResId,
	                        boolean cache, String size) {
		download(imageUrl, imageView, defaultResId, size);
	}

	private final static int HARD_CACHE_CAPACITY = 100;
	/**
	 * Keys are the url given by the caller, not the size-suffixed or redirected address, so
	 * requests for one url with different size strings share one entry. Workers write and the UI
	 * thread reads, so every access synchronizes on the map.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> mHardBitmapCache = new LRULinkedHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY) {
		private static final long serialVersionUID = 7449209979228648352L;

		@Override
		protected boolean removeEldestEntry (Map.Entry<String, SoftReference<Bitmap>> eldest) {
			return super.removeEldestEntry(eldest);
		}
	};

	private static Bitmap getBitmapFromCache (String url) {
		synchronized (mHardBitmapCache) {
			final SoftReference<Bitmap> bitmapReference = mHardBitmapCache.get(url);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				// A hit is removed and put back so that it moves to the newest end of the map's
				// order; an entry whose bitmap was reclaimed is dropped and reported as a miss.
				if (bitmap != null) {
					mHardBitmapCache.remove(url);
					mHardBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
					return bitmap;
				} else {
					mHardBitmapCache.remove(url);
				}
			}
		}
		return null;
	}

	private Bitmap createBitmap (byte[] data, String size) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// getSampleSize returns 1, so the first attempt decodes at full size. Each
		// OutOfMemoryError requests a collection and retries with the next larger sample size, for
		// example 1, then 2, then 3. Data that cannot be decoded makes decodeByteArray return
		// null, which ends the loop.
		int mInSampleSize = getSampleSize(data.length, size);
		while (true) {
			try {
				opt.inSampleSize = mInSampleSize;
				return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				mInSampleSize++;
			}
		}
	}

	private int getSampleSize (long size, String type) {
		return 1;
	}
	
	private void download (String url, ImageView imageView, int resId, String size) {
		download(url, imageView, null, resId, size);
	}
	
	private void download (String url, ImageView imageView, String cookie, int resId, String size) {
		resetPurgeTimer();

		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			// A resId of -1 means no placeholder, so the view is cleared instead of keeping its
			// previous image.
			if (resId != -1) {
				imageView.setImageResource(resId);
			} else {
				imageView.setImageBitmap(null);
			}
			forceDownload(url, imageView, cookie, size, false);
		} else {
			// On a cache hit, a pending task for a different url is cancelled so it cannot
			// overwrite this image later; the return value is not needed here.
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public void loadImageToBackground(String url, ImageView imageView, String cookie, int resId, String size) {
		resetPurgeTimer();

		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			if (resId != -1) {
				imageView.setBackgroundResource(resId);
			} else {
				imageView.setBackgroundDrawable(null);
			}
			forceDownload(url, imageView, cookie, size, true);
		} else {
			cancelPotentialDownload(url, imageView);
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	private void forceDownload (String url, ImageView imageView, String cookie, String size, boolean toBackground) {
		if (!TextUtils.isEmpty(url) && cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderRunnable task = new BitmapDownloaderRunnable(imageView, url, cookie, size, toBackground);
			// The tag is set before submission, so any earlier task for this view already finds
			// that it is no longer the owner.
			imageView.setTag(new WeakReference<BitmapDownloaderRunnable>(task));
			addRunnable(task);
		}
	}

	private void clearCache () {

	}

	private class BitmapDownloaderRunnable implements Runnable {
		private String size;
		private final String url;
		private final String cookie;
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Set through cancel() on the UI thread and read on the worker thread between download
		 * steps.
		 */
		private boolean cancelled;
		private final static int BUFFER_SIZE = 4096;
		private final static int IO_BUFFER_SIZE = 1024;
		private Bitmap bitmap;
		private final boolean toBackground;

		public BitmapDownloaderRunnable(ImageView imageView, String url, String cookie, String size, boolean toBackground) {
			imageViewReference = new WeakReference<ImageView>(imageView);

			this.url = url;
			this.cookie = cookie;

			this.size = size;
			this.toBackground = toBackground;
		}

		protected void cancel () {
			cancelled = true;
		}

		public boolean isCancelled () {
			return cancelled;
		}

		@Override
		public void run () {
			if (!cancelled) {
				if (cancelled) {
					onPostExecute();
					return;
				}
				StringBuffer sb = new StringBuffer();
				String finalUrl = url;
				if (size != null) {
					// Only the horizontal size strings rewrite the url, e.g. "a/b.jpg" with "_612"
					// becomes "a/b_612.jpg"; vertical sizes and null leave it unchanged.
					if (SIZE_HORIZONTAL_PHONE.equals(size) || SIZE_HORIZONTAL_PAD.equals(size)
							|| SIZE_HORIZONTAL_TV.equals(size)) {
						int pos = url.lastIndexOf(".");// 在扩展名前拼接尺寸后缀
						if (pos >= 0) {
							sb.append(url.substring(0, pos));
							sb.append(size);
							sb.append(url.substring(pos));
							finalUrl = sb.toString();
						}
					}
				}

				// Network availability is not checked when size is SIZE_VERTICAL_TV; for any other
				// size, with no network the task ends without a request.
				if (cancelled || (!SIZE_VERTICAL_TV.equals(size) && !NetworkUtils.isNetworkAvailable(mContext))) {
					onPostExecute();
					return;
				}

				final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
				HttpGet request = new HttpGet(finalUrl);
				if (cookie != null) {
					request.setHeader("cookie", cookie);
				}

				try {
					HttpResponse response = httpClient.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					// Only one 302 is followed, to the last Location header. A second redirect or
					// any other non-200 status is logged and ends the task with no bitmap, while
					// the finally block still closes the client and calls onPostExecute.
					if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) { // 302转向
						Header[] headers = response.getHeaders("Location");

						if (headers != null && headers.length != 0) {
							finalUrl = headers[headers.length - 1].getValue(); // 得到新的图片地址
							request = new HttpGet(finalUrl);
							if (cookie != null) {
								request.setHeader("cookie", cookie);
							}

							response = httpClient.execute(request);
							statusCode = response.getStatusLine().getStatusCode();
						}
					}

					if (statusCode != HttpStatus.SC_OK) {
						LogUtils.error("Error " + statusCode + " while retrieving bitmap from " + finalUrl);
						return;
					}

					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						OutputStream outputStream = null;

						try {
							inputStream = entity.getContent();

							ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
							outputStream = new BufferedOutputStream(dataStream, BUFFER_SIZE);
							byte[] b = new byte[IO_BUFFER_SIZE];
							int read;
							// Cancellation is checked after each chunk of up to IO_BUFFER_SIZE
							// bytes, so a superseded download stops before decoding.
							while ((read = inputStream.read(b)) != -1) {
								outputStream.write(b, 0, read);
								if (isCancelled()) { // 下载已取消
									onPostExecute();
									return;
								}
							}
							outputStream.flush();

							final byte[] data = dataStream.toByteArray();
							if (isCancelled()) {
								onPostExecute();
								return;
							}
							if (data != null) {
								bitmap = createBitmap(data, size); // 解码图片，得到bitmap对象
							}
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							if (outputStream != null) {
								outputStream.close();
							}
							entity.consumeContent();
						}
					}
				} catch (IOException e) {
					// Every failure aborts the request and is only logged; the bitmap stays null,
					// so the view keeps its placeholder.
					request.abort();
					e.printStackTrace();
					LogUtils.error("I/O error while retrieving bitmap from " + finalUrl + " " + e);
				} catch (IllegalStateException e) {
					request.abort();
					e.printStackTrace();
					LogUtils.error("Incorrect URL: " + finalUrl);
				} catch (Exception e) {
					request.abort();
					e.printStackTrace();
					LogUtils.error("Error while retrieving bitmap from " + finalUrl + " " + e);
				} finally {
					if (httpClient != null) {
						httpClient.close();
					}
					onPostExecute();
				}
			}
		}

		protected void onPostExecute () {
			// A cancelled task recycles whatever it decoded and leaves both the view and the cache
			// untouched.
			if (isCancelled()) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
				}
				return;
			}

			if (bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				// If the view has been garbage collected, imageView is null, no task is found, and
				// the bitmap falls through to be recycled below.
				final BitmapDownloaderRunnable bitmapDownloaderTask = getBitmapDownloaderRunnable(imageView);
				// Change bitmap only if this process is still associated
				// with it
				if (this == bitmapDownloaderTask) {
					synchronized (mHardBitmapCache) {
						// This runs on a pool thread, so the view update is posted to the UI
						// thread, and the field is cleared only after the UI thread has used the
						// bitmap.
						mHardBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
					}

					imageView.post(new Runnable() {
						@Override
						public void run () {
							if (toBackground) {
								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							} else {
								imageView.setImageBitmap(bitmap);
							}
							bitmap = null;
						}
					});
					return;
				}
			}
			// Reached when nothing was decoded or this task no longer owns the view; the unused
			// bitmap is recycled.
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		}

	}

	private final Handler purgeHandler = new Handler();
	private final Runnable purger = new Runnable() {
		@Override
		public void run () {
			clearCache();
		}
	};
	private final static int DELAY_BEFORE_PURGE = 60 * 1000;

	/**
	 * Allow a new delay before the automatic cache clear is done.
	 */
	private void resetPurgeTimer () {
		// Removing first keeps a single pending purge, which each load pushes back to
		// DELAY_BEFORE_PURGE (60 s) after the latest call.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	public void cancel () {

	}

	/**
	 * Returns false only when the view's live task already has the same url, so the running
	 * download is kept. Otherwise any live task is cancelled and true is returned.
	 */
	private static boolean cancelPotentialDownload (String url, ImageView imageView) {
		final BitmapDownloaderRunnable bitmapDownloaderTask = getBitmapDownloaderRunnable(imageView);
		if (bitmapDownloaderTask != null) {
			final String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel();
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderRunnable getBitmapDownloaderRunnable (ImageView imageView) {
		if (imageView != null) {
			final Object reference = imageView.getTag();
			// Any other kind of tag yields null; any WeakReference found in the tag is taken to
			// point at a task.
			if (reference instanceof WeakReference) {
				WeakReference<BitmapDownloaderRunnable> weakReference = (WeakReference<BitmapDownloaderRunnable>) reference;
				return weakReference.get();
			}
		}
		return null;
	}
}
