/*
 * Loads images from HTTP URLs on background threads and shows them in an ImageView, or refreshes a
 * BaseAdapter, keeping decoded bitmaps in a shared static cache of soft references. A public
 * loadImage call tags the view with the URL, wraps the view or adapter in an OnImageLoadedListener
 * and asks the private loadImage for the bitmap. A cache hit is shown at once; otherwise the
 * listener is queued under the URL. All requests for one URL share a single
 * BitmapDownloaderRunnable, and startThread moves URLs from the front of the waiting list onto new
 * threads, with at most 15 running. When a download ends, onPostExecute caches the bitmap, calls
 * the URL's listeners, clears its bookkeeping and starts the next waiting URLs.
 */
package com.tv189.gplz.common.util.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tv189.gplz.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 图片加载
 * 可以由最近最少使用原则控制图片数量
 */
public class ImageLoader2 {
	/**
	 * Shared by every request. HARD_CACHE_CAPACITY is a compile-time constant, so it is already
	 * 100 here even though it is declared further down. Values are soft references, so the
	 * collector may clear a bitmap while its key stays in the map; getBitmapFromCache drops such
	 * entries.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> mHardBitmapCache = new LRULinkedHashMap<String, SoftReference<Bitmap>>(
			ImageLoader2.HARD_CACHE_CAPACITY)
	{
		private static final long serialVersionUID = 7449209979228648352L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest)
		{
			return super.removeEldestEntry(eldest);
		}
	};

	public static ImageLoader2 instance = null;
	// 图片缓存个数
	private static final int HARD_CACHE_CAPACITY = 100;
	// 供download程序调用
	private static HashMap<String, HashSet<OnImageLoadedListener>> callbackList = new HashMap<String, HashSet<OnImageLoadedListener>>();
	// 最多同时几个线程同时工作
	private static final int THREAD_SIZE = 15;
	// 正在下载的URL
	private static Vector<String> runningList = new Vector<String>();

	/**
	 * Holds URLs not yet started, with the most recent request first; startThread always takes
	 * index 0.
	 */
	private static Vector<String> waitingList = new Vector<String>();

	/**
	 * Holds each waiting URL's runnable until startThread hands it to a thread and removes it.
	 */
	private static HashMap<String, Runnable> waitingRunnable = new HashMap<String, Runnable>();

	/**
	 * Suffixes passed as sizeExt. Only the horizontal ones are inserted into the URL before
	 * download, while all six choose the byte budget in getSampleSize.
	 */
	public static final String SIZE_HORIZONTAL_TV = "_612";
	public static final String SIZE_HORIZONTAL_PHONE = "_153";
	public static final String SIZE_HORIZONTAL_PAD = "_306";
	public static final String SIZE_VERTICAL_TV = "_460";
	public static final String SIZE_VERTICAL_PHONE = "_115";
	public static final String SIZE_VERTICAL_PAD = "_230";
	
	private static final String VERTICAL_PREFIX = "http://m.imgx";
	
	/**
	 * Byte budgets used by getSampleSize to choose the decode scale.
	 */
	private static final long MAX_IMAGE_SIZE = 40 * 1024;
	private static final long MAX_IMAGE_SIZE_PAD = 20 * 1024;
	private static final long MAX_IMAGE_SIZE_PHONE = 10 * 1024;

	/**
	 * Starts downloads until 15 are running or nothing is waiting. Each start takes the front URL,
	 * so the latest request is served first. For example, with 15 running, a new URL waits until
	 * an onPostExecute removes a running URL and calls this again.
	 */
	private static void startThread()
	{
		synchronized (runningList) {
			while (runningList.size() < THREAD_SIZE && waitingList.size() > 0) {
				String url = waitingList.get(0);
				waitingList.remove(0);
				runningList.add(url);
				Thread thread = new Thread(waitingRunnable.get(url));
				thread.start();
				waitingRunnable.remove(url);
			}
		}
	}
	
	/**
	 * 异步加载图片.
	 * 
	 * @param activity
	 *            the activity
	 * @param imageView
	 *            需要加载的图片所应用的ImageView
	 * @param url
	 *            图片的URl地址
	 * @param resId
	 *            the res id
	 */
	public static void loadImage(final Activity activity, final ImageView imageView, String url, int resId)
	{
		// A resId of -1 means there is no placeholder, so the view is cleared while the image
		// loads.
		loadImage(activity, imageView, null, url, null, resId);
	}

	/**
	 * 异步加载图片.
	 * 
	 * @param activity
	 *            the activity
	 * @param imageView
	 *            需要加载的图片所应用的ImageView
	 * @param url
	 *            图片的URl地址
	 */
	public static void loadImage(final Activity activity, final ImageView imageView, String url)
	{
		loadImage(activity, imageView, null, url, null, -1);
	}

	/**
	 * 异步加载图片,不在ImageView上直接显示，而在Adapter直接显示.
	 * 
	 * @param activity
	 *            the activity
	 * @param imageView
	 *            需要加载的图片所应用的ImageView
	 * @param adapter
	 *            the adapter
	 * @param url
	 *            图片的URl地址
	 */
	public static void loadImage(final Activity activity, final ImageView imageView, final BaseAdapter adapter,
			String url)
	{
		loadImage(activity, imageView, adapter, url, null, -1);
	}

	/**
	 * 异步加载图片,不在ImageView上直接显示，而在Adapter直接显示.
	 * 
	 * @param activity
	 *            the activity
	 * @param imageView
	 *            需要加载的图片所应用的ImageView
	 * @param adapter
	 *            the adapter
	 * @param url
	 *            图片的URl地址
	 */
	public static synchronized void loadImage(final Activity activity, final ImageView imageView,
			final BaseAdapter adapter, String url, String sizeExt)
	{
		loadImage(activity, imageView, adapter, url, sizeExt, -1);
	}
	
	/**
	 * 异步加载图片,不在ImageView上直接显示，而在Adapter直接显示.
	 * 
	 * @param activity
	 *            the activity
	 * @param imageView
	 *            需要加载的图片所应用的ImageView
	 * @param adapter
	 *            the adapter
	 * @param url
	 *            图片的URl地址
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static synchronized void loadImage(final Activity activity, final ImageView imageView,
			final BaseAdapter adapter, String url, String sizeExt, int resId)
	{
		// The tag records which URL the view wants now. A reused view gets a new tag, and the view
		// listener below then ignores the older download's result.
		imageView.setTag(url);
		OnImageLoadedListener listener = null;
		if (adapter != null) {
			// The adapter listener ignores the bitmap. onPostExecute caches it before calling
			// listeners, so views rebound after notifyDataSetChanged find it through the cache.
			listener = new OnImageLoadedListener(adapter) {
				@Override
				public void onImageLoaded(String url, final Bitmap bitmap)
				{
					if(reference != null)
					{
						final BaseAdapter baseAdapter = reference.get();
						if (baseAdapter != null)
						{
							// Listeners are called on the download thread, so adapter and view
							// work is posted to the UI thread.
							activity.runOnUiThread(new Runnable() {
								public void run()
								{
									baseAdapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			};
		} else {
			listener = new OnImageLoadedListener(imageView) {
				@Override
				public void onImageLoaded(String url, final Bitmap bitmap)
				{
					if(imageViewReference != null)
					{
						final ImageView view = imageViewReference.get();
						if (view != null && url.equals(view.getTag()))
						{
							activity.runOnUiThread(new Runnable() {
								public void run()
								{
									view.setImageBitmap(bitmap);
								}
							});
						}
					}
				}
			};
		}
		// Returns a cached bitmap, or null while a download is queued. It also returns null for an
		// empty URL, in which case nothing is queued.
		Bitmap bitmap = loadImage(url, sizeExt, listener);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (resId != -1) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Loadnewimage.
	 * 
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 * @return the bitmap
	 */
	private static Bitmap loadImage(String url, OnImageLoadedListener listener)
	{
		return loadImage(url, null, listener);
	}

	/**
	 * Loadnewimage.
	 * 
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 * @return the bitmap
	 */
	private static synchronized Bitmap loadImage(String url, String sizeExt, OnImageLoadedListener listener)
	{
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
		} else {
			bitmap = getBitmapFromCache(url);
			if (bitmap == null) {
				synchronized (callbackList) {
					// Listeners are compared by identity, so each call adds its own listener, even
					// for the same view.
					if (!callbackList.containsKey(url)) {
						HashSet<OnImageLoadedListener> listeners = new HashSet<ImageLoader2.OnImageLoadedListener>();
						listeners.add(listener);
						callbackList.put(url, listeners);
						BitmapDownloaderRunnable getbitmap = new BitmapDownloaderRunnable(url, sizeExt);
						waitingRunnable.put(url, getbitmap);
						// New URLs go to the front, so the most recently requested image downloads
						// first.
						waitingList.add(0, url);
					} else {
						HashSet<OnImageLoadedListener> listeners = callbackList.get(url);
						listeners.add(listener);
						// For a URL already pending, index 0 is already first and -1 means it has
						// started, so only later positions are moved forward.
						int index = waitingList.indexOf(url);
						if (index > 0) {
							waitingList.remove(index);
							waitingList.add(0, url);
						}

					}
				}
				startThread();
			}
		}
		return bitmap;
	}

	/**
	 * Gets the bitmap from cache.
	 * 
	 * @param url
	 *            the url
	 * @return the bitmap from cache
	 */
	private static Bitmap getBitmapFromCache(String url)
	{
		// Try the hard reference cache
		synchronized (mHardBitmapCache) {
			SoftReference<Bitmap> bitmapReference = mHardBitmapCache.get(url);
			if (bitmapReference != null) {
				final Bitmap cachedBitmap = bitmapReference.get();
				if (cachedBitmap != null) {
					// Bitmap found in hard cache
					// Move element to first position, so that it is removed
					// last
					mHardBitmapCache.remove(url);
					mHardBitmapCache.put(url, new SoftReference<Bitmap>(cachedBitmap));
					return cachedBitmap;
				} else {
					// The collector cleared this soft reference, so the stale key is dropped and
					// the caller downloads the image again.
					mHardBitmapCache.remove(url);
				}
			}
		}

		return null;
	}

	/**
	 * The Class BitmapDownloaderRunnable.
	 */
	private static class BitmapDownloaderRunnable implements Runnable {

		/** The url. */
		private final String url;

		/** the size. */
		private final String size;

		/** The cancelled. */
		private boolean cancelled;

		private static final int IO_BUFFER_SIZE = 1024;

		private static final int BUFFER_SIZE = 4096;

		private Bitmap bitmap = null;

		/**
		 * Instantiates a new bitmap downloader runnable.
		 * 
		 * @param url
		 *            the url
		 */
		public BitmapDownloaderRunnable(String url, String size)
		{
			this.url = url;
			this.size = size;
		}

		/**
		 * Cancel.
		 */
		public void cancel()
		{
			cancelled = true;
		}

		/**
		 * Checks if is cancelled.
		 * 
		 * @return true, if is cancelled
		 */
		public boolean isCancelled()
		{
			return cancelled;
		}

		@Override
		public void run()
		{
			if (!cancelled) {
				if (cancelled) {
					onPostExecute();
				} else {
					StringBuffer sb = new StringBuffer();
					String newUrl = url;
					// Only horizontal sizes change the URL: the suffix goes before the last dot,
					// so .../a.jpg with _153 becomes .../a_153.jpg. With no dot the URL is used as
					// it is.
					if (size != null) {
						if (SIZE_HORIZONTAL_PAD.equals(size) || SIZE_HORIZONTAL_PHONE.equals(size)
								|| SIZE_HORIZONTAL_TV.equals(size)) {
							int index = url.lastIndexOf(".");
							if (index >= 0) {
								sb.append(url.substring(0, index));
								sb.append(size);
								sb.append(url.substring(index));
								newUrl = sb.toString();
							}
						}

					}
					if (cancelled) {
						onPostExecute();
					} else {
						AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
						final HttpGet getRequest = new HttpGet(newUrl);
						try {
							HttpResponse resp = client.execute(getRequest);
							int statusCode = resp.getStatusLine().getStatusCode();
							// This return still runs the outer finally, so onPostExecute releases
							// the URL's bookkeeping with no bitmap and starts the next download.
							if (statusCode != HttpStatus.SC_OK) {
								LogUtils.error("Error " + statusCode + " while retrieving bitmap from " + url);
								return;
							}
							final HttpEntity entity = resp.getEntity();
							if (entity != null) {
								InputStream inputStream = null;
								OutputStream outputStream = null;
								try {
									inputStream = entity.getContent();
									ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
									outputStream = new BufferedOutputStream(dataStream, BUFFER_SIZE);
									final byte[] b = new byte[IO_BUFFER_SIZE];

									int read;
									while ((read = inputStream.read(b)) != -1) {
										outputStream.write(b, 0, read);
										if (isCancelled()) {
											onPostExecute();
											return;
										}
									}
									// Flushing moves bytes still held in the 4096-byte buffer into
									// dataStream; without it the tail of the image could be
									// missing from toByteArray.
									outputStream.flush();
									byte[] bitmapByte = dataStream.toByteArray();
									if (isCancelled()) {
										onPostExecute();
										return;
									}
									if (bitmapByte != null) {
										// The bitmap is only stored here; caching and listener
										// calls happen in onPostExecute, which the outer finally
										// runs.
										bitmap = createBitmap(bitmapByte, size);

									}
									return;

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
							getRequest.abort();
							LogUtils.error("I/O error while retrieving bitmap from " + newUrl + " " + e);
						} catch (IllegalStateException e) {
							getRequest.abort();
							LogUtils.error("Incorrect URL: " + newUrl);
						} catch (Exception e) {
							getRequest.abort();
							LogUtils.error("Error while retrieving bitmap from " + newUrl + " " + e);
						} finally {
							if (client != null) {
								client.close();
							}
							// Runs after the request on success and on every caught error, so an
							// uncancelled URL leaves callbackList and runningList and a waiting
							// URL can start.
							onPostExecute();
						}
					}
				}
			}

		}

		/**
		 * On post execute.
		 */
		protected void onPostExecute()
		{
			// Caching comes before the listeners run, so a redraw they trigger can read the bitmap
			// from the cache. Listeners hear only of success; a failed URL is simply removed, so a
			// later request queues it again.
			if (!isCancelled()) {
				if (bitmap != null) {
					synchronized (mHardBitmapCache) {
						mHardBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				synchronized (callbackList) {
					HashSet<OnImageLoadedListener> listeners = callbackList.get(url);
					for (OnImageLoadedListener listener : listeners) {
						if (listener != null) {
							if (bitmap != null) {
								listener.onImageLoaded(url, bitmap);
							}
						}
					}
					callbackList.remove(url);
					runningList.remove(url);
					// This call holds the callbackList lock while startThread takes the
					// runningList lock.
					ImageLoader2.startThread();
				}
			} else {
				// A cancelled download keeps its bitmap out of the cache and frees it.
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
				}
			}
		}
	}

	/**
	 * Creates the bitmap.
	 * 
	 * @param bitmapByte
	 *            the bitmap byte
	 * @return the bitmap
	 */
	private static Bitmap createBitmap(byte[] bitmapByte, String ext)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A decode that runs out of memory is retried with inSampleSize one larger, for example 4
		// then 5, each time after asking for a collection. Data that BitmapFactory cannot decode
		// gives null and ends the loop.
		int scale = getSampleSize(bitmapByte.length,ext);
		Bitmap bitmap = null;
		while(true)
		{
			try {
				opts.inSampleSize = scale;
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, opts);
				break;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				scale++;
			}
		}
		return bitmap;
	}
	
	private static int getSampleSize(long length,String size) {
		int scale = 1;
		long maxSize = MAX_IMAGE_SIZE;
		// The phone sizes use the 10 KB budget and the pad sizes 20 KB. Null, the TV sizes and any
		// other value keep 40 KB.
		if (size != null) {
			if (SIZE_HORIZONTAL_PHONE.equals(size)
					|| SIZE_VERTICAL_PHONE.equals(size)) {
				maxSize = MAX_IMAGE_SIZE_PHONE;
			} else if (SIZE_VERTICAL_PAD.equals(size)
					|| SIZE_HORIZONTAL_PAD.equals(size)) {
				maxSize = MAX_IMAGE_SIZE_PAD;
			}
		}
		// Smallest scale whose square times maxSize reaches the byte length; decoding at that
		// scale cuts pixels by about scale². For example, 100 KB at the 10 KB phone limit gives 4
		// (9×10 < 100 <= 16×10), and 0 or small lengths give 1.
		while (scale * scale * maxSize < length) {
			scale++;
		}
		return scale;
	}

	/**
	 * Callback notified when an image has been loaded.
	 */
	public static abstract class OnImageLoadedListener {

		/** The imageView. */
		SoftReference<ImageView> imageViewReference;
		
		/** The adapter. */
		SoftReference<BaseAdapter> reference;
		
		/**
		 * Only one of the two soft references is set, depending on which constructor was used. The
		 * other stays null, which is why the listeners in loadImage check for null before using
		 * it.
		 */
		public OnImageLoadedListener(BaseAdapter baseAdapter)
		{
			reference = new SoftReference<BaseAdapter>(baseAdapter);
		}
		
		public OnImageLoadedListener(ImageView imageView)
		{
			imageViewReference = new SoftReference<ImageView>(imageView);
		}
		/**
		 * On image loaded.
		 * 
		 * @param url
		 *            the image url
		 * @param bitmap
		 *            the bitmap
		 */
		public void onImageLoaded(String url, Bitmap bitmap)
		{

		}
	}
}
