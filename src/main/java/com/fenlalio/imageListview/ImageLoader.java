/*
 * Each DisplayImage call records which url an ImageView now wants. It then shows the image from
 * memory at once if it can; otherwise it shows the default icon and queues a background job. The
 * job reads the file cache, or also downloads, fills the memory cache, and posts back to the main
 * thread. There the bitmap is shown only if the view still wants that url. memoryCache belongs to
 * each instance and has no size limit; the thread pool is shared by all instances.
 */
package com.fenlalio.imageListview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.fenlalio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
 * 频道图标的加载：先查内存，再查存储上的缓存文件（FileManager.getSaveFilePath()），
 * 都没有才从网络下载一次并存入缓存。拿不到图标时显示默认图标 R.drawable.subscribe。
 * 读文件和下载都在后台线程，结果回到主线程显示。
 */
public class ImageLoader {

	/**
	 * Because the pool is static, at most three loads run at once across all loaders; further ones
	 * wait in its queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// 每个ImageView最后要显示的url，列表行复用时旧的结果不再显示
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;

	public ImageLoader(Context context) {
		// The main looper makes posted runnables touch views on the UI thread.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 显示url的图标。isLoadOnlyFromCache为true（列表滚动中）时只从缓存读取，不下载。
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean isLoadOnlyFromCache) {
		// The url is recorded before any early return, so a late result for an older url is
		// ignored. A null url is stored as "", which a real url never equals.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default is set first so a recycled row does not keep its previous image while this
		// one loads.
		imageView.setImageResource(R.drawable.subscribe);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Cache-only mode skips the network. On a miss the default icon stays until a
				// later call passes false.
				final Bitmap b = isLoadOnlyFromCache ? fromFile(url) : getBitmap(url);
				if (b == null) {
					return;
				}
				memoryCache.put(url, b);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This check runs on the main thread. If the row has meanwhile been bound
						// to another url, the bitmap is not shown, though it stays in memoryCache.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	private File cacheFile(String url) {
		// The file name is the url's hashCode in decimal, which can carry a leading minus sign.
		return new File(FileManager.getSaveFilePath(), String.valueOf(url.hashCode()));
	}

	private Bitmap fromFile(String url) {
		File f = cacheFile(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	/**
	 * 缓存中有就用缓存，否则下载并存入缓存；下载不到返回null
	 */
	private Bitmap getBitmap(String url) {
		Bitmap b = fromFile(url);
		if (b != null) {
			return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, and the default icon stays.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			// The loop reads 4 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(bytes)) > 0;) {
				buf.write(bytes, 0, n);
			}
			in.close();
			conn.disconnect();
			bytes = buf.toByteArray();
			// Decoding from the buffered bytes lets those same bytes be written unchanged to the
			// cache file below.
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (b != null) {
				// 存不下（没有可写的存储）时仍然显示，只是下次还要下载
				File f = cacheFile(url);
				// The result of mkdirs is ignored; if it fails, the write below throws, and that
				// exception is caught and printed.
				f.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(f);
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return b;
		} catch (Exception e) {
			// 网络不通或地址无效：仍显示默认图标
			return null;
		}
	}
}
