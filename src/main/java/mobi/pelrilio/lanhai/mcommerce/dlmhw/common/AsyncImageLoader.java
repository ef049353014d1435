/*
 * Loads image drawables without blocking the caller. Each loader keeps an in-memory cache of soft
 * references keyed by image URL. On a miss, a background task first looks for the image file on
 * external storage, then downloads it over HTTP, writes it to that file and reads it back. Results
 * on a miss reach the caller only through ImageCallback. The width and height are scaled once in
 * the constructor, and both the server address and the file name use them.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * 主要功能：异步加载图片
 * 
 * 
 */
public class AsyncImageLoader implements AsyncImageLoaderCallback {

	/**
	 * Soft references let the system reclaim drawables under memory pressure, so an entry can stay
	 * in the map after its drawable is gone.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	/** 图片宽度 */
	private int mWidth;
	/** 图片高度 */
	private int mHeight;
	/** 上下文 */
	private Context mContext;

	/**
	 * 构造函数
	 * 
	 * @param cxt
	 *            上下文
	 * @param orgW
	 *            图片宽度
	 * @param orgH
	 *            图片高度
	 */
	public AsyncImageLoader(Context cxt, int orgW, int orgH) {
		mContext = cxt;
		// Sizes are scaled through CustomFunction for this context; one loader serves a single
		// size, so the URL alone is enough as the cache key.
		mWidth = CustomFunction.getCalculateSize(mContext, orgW);
		mHeight = CustomFunction.getCalculateSize(mContext, orgH);
	}

	@Override
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			// 从缓存中获取图片
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A cleared reference falls through to a fresh load, which replaces the entry.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// 从网络、SD卡获取图片
		new AsyncTask<String, Integer, Drawable>() {
			@Override
			protected Drawable doInBackground(String... params) {
				try {
					Drawable drawable = loadImageFromUrl(params[0], mWidth, mHeight);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					// Reading back through the cache returns the same drawable just stored; a null
					// drawable gives a null result.
					return imageCache.get(imageUrl).get();
				} catch (Exception e) {
					System.out.println("AsyncImageLoader:loadDrawable:AsyncTask:doInBackground---->"
							+ e.getMessage());
				}
				return null;
			}

			// onPostExecute runs on the UI thread, so the callback may touch views; it receives
			// null when loading failed.
			protected void onPostExecute(Drawable result) {
				imageCallback.imageLoaded(result, imageUrl);
			}
		}.execute(imageUrl);
		// Null here means the result, if any, will arrive later through imageCallback.
		return null;
	}

	/**
	 * 从网络、SD卡获取图片
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @return 图片对象
	 */
	private Drawable loadImageFromUrl(String imageUrl, int width, int height) {
		Drawable drawable = null;
		InputStream in = null;
		FileOutputStream fos = null;
		HttpURLConnection http = null;
		File fileSrc = null;
		try {
			// Only URLs containing .jpg, .png or .gif (in any case) are loaded; any other URL
			// gives null with no disk or network access.
			if (imageUrl.toLowerCase().contains(".jpg")
					|| imageUrl.toLowerCase().contains(".png")
					|| imageUrl.toLowerCase().contains(".gif")) {
				// The stored file is tried first, so a network request is made only when no file
				// exists yet.
				drawable = getImageBySdcard(imageUrl);
				if (drawable != null) {
					return drawable;
				}
				// 图片在网络上的真实地址
				String url = String.format(
					mContext.getString(R.string.image_server_address),
					mContext.getString(R.string.company_code),
					width,
					height,
					String.format("/%s", imageUrl)
				);
				URL mURL = new URL(url);
				http = (HttpURLConnection) mURL.openConnection();
				// Connect and read each time out after 5 * 1000 = 5000 ms.
				http.setConnectTimeout(5 * 1000);
				http.setReadTimeout(5 * 1000);
				http.setRequestMethod("GET");
				// Any status other than 200 leaves drawable null.
				int code = http.getResponseCode();
				// 网络连接成功
				if (code == HttpURLConnection.HTTP_OK) {
					in = http.getInputStream();
					
					File picFolder = CustomFunction.createDirectory(mContext, mContext.getString(R.string.company_code));
			        if(picFolder != null && picFolder.isDirectory()){
			        	fileSrc = new File(picFolder, String.format(mContext.getString(R.string.image_name_format),mWidth,mHeight,imageUrl));
			        	// An existing file is not overwritten; the drawable is then read from it
			        	// as it is.
			        	if(fileSrc != null && !fileSrc.exists()){
			        		byte buffer[] = new byte[1024];
				        	int numRead = 0;
				        	fos = new FileOutputStream(fileSrc);
				        	while ((numRead = in.read(buffer)) != -1) {
				        		fos.write(buffer, 0, numRead);
				        	}
			        	}
			        }
			        // 从SD卡读取已缓存的图片
			        drawable = getImageBySdcard(imageUrl);
				}
			}
		} catch (MalformedURLException e) {
			// 返回当前结果
		} catch (IOException e) {
			// 返回当前结果
			// A file left part written by a failed copy is removed, so a later call downloads it again.
			if (fos != null) {
				fileSrc.delete();
			}
		} finally {
			// Streams are closed and the connection released on every path, including early
			// returns and exceptions.
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				System.out.println("AsyncImageLoader:loadImageFromUrl---->"
						+ e.getMessage());
			}
			if (http != null) {
				http.disconnect();
			}
		}
		return drawable;
	}

	private Drawable getImageBySdcard(String imageUrl){
		Drawable drawable = null;
		try {
			// Returns null when storage is unavailable, the folder or file is missing, or any
			// exception occurs.
			if(CustomFunction.sdcardIsAvailable()){
				File picFolder = CustomFunction.createDirectory(mContext,
						mContext.getString(R.string.company_code));
		        if(picFolder != null && picFolder.isDirectory() && picFolder.exists()){
		        	File fileSrc = new File(picFolder, String.format(
							mContext.getString(R.string.image_name_format),
							mWidth, mHeight, imageUrl));
		        	if(fileSrc != null && fileSrc.isFile() && fileSrc.exists()){
		        		drawable = Drawable.createFromPath(fileSrc.getAbsolutePath());
		        	}
		        }
			}
		} catch (Exception e) {
		}
		return drawable;
	}
}
