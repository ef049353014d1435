/*
 * Serves images only from files already saved on the SD card. A cached drawable is returned at
 * once; otherwise the file is read on a background task and the result is reported through
 * ImageCallback. The cache holds soft references keyed by URL, so entries can vanish under memory
 * pressure and are then read from disk again.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * 异步加载图片(SD卡)
 */
public class SdCardImageLoader implements AsyncImageLoaderCallback {
	
	/**
	 * 上下文Context
	 */
	private Context mContext;
	
	/**
	 * 图片宽度
	 */
	private int mWidth;
	
	/**
	 * 图片高度
	 */
	private int mHeight;
	
	/**
	 * 缓存图片
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	
	/**
	 * Leaves the context and sizes unset, so file lookups fail inside their try and yield null.
	 */
	public SdCardImageLoader() {
		
	}
	
	/**
	 * 
	 * 参数<code>context</code>上下文Context
	 * 参数<code>width</code>原始图片宽度
	 * 参数<code>height</code>原始图片高度
	 */
	public SdCardImageLoader(Context context, int width, int height) {
		mContext = context;
		// Sizes are stored after CustomFunction.getCalculateSize and become part of the file name,
		// so the same URL at other sizes maps to other files.
		mWidth = CustomFunction.getCalculateSize(mContext, width);
		mHeight = CustomFunction.getCalculateSize(mContext, height);
	}
	
	
	/**
	 * 异步加载图片
	 */
	@Override
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback)
	{
		/*获取缓存中的图片*/
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A cleared soft reference falls through to a fresh background load. A cache hit
			// returns synchronously and fires no callback.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		new AsyncTask<String, Integer, Drawable>() {
			@Override
			protected Drawable doInBackground(String... params) {
				Drawable drawable = null;
				try {
					drawable = getImageBySdcard(params[0]);
					// A null result is cached too, as a reference to null, so later calls miss the
					// cache and retry the disk read.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					drawable = imageCache.get(imageUrl).get();
				} catch (Exception e) {
					System.out.println("SdCardImageLoader:loadDrawable:AsyncTask:doInBackground---->" 
							+ e.getMessage());
					drawable = null;
				}
				return drawable;
			}
		
			@Override
			protected void onPostExecute(Drawable result) {
				// Runs on the UI thread with the drawable or null; the method itself returned null
				// for this call.
				imageCallback.imageLoaded(result, imageUrl);
			}
		}.execute(imageUrl);
		return null;
	}
	
	/**
	 * 通过SD卡加载图片
	 * 参数<code>url</code>图片路径
	 * 返回值：可选参数：
	 * 					getDrawable():图片资源
	 * 					为null时表示图片不存在于缓存中
	 */
	private Drawable getImageBySdcard(String url) {
		Drawable drawable = null;
		try {
			/*判断文件扩展名是否为图片文件*/
			if((url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png") 
					|| url.toLowerCase().contains(".gif"))) {
				/*判断SD卡是否可用*/
				if(CustomFunction.sdcardIsAvailable()) {
					/*外部存储目录*/
					File path = CustomFunction.createDirectory(mContext, 
							mContext.getString(R.string.company_code));
					if(path != null && path.isDirectory() && path.exists()) {
						File imageFile = new File(path, String.format(
								mContext.getString(R.string.image_name_format), mWidth, mHeight, url));
						if(imageFile != null && imageFile.isFile() && imageFile.exists()) {
							drawable = Drawable.createFromPath(imageFile.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
		return drawable;
	}
	
}
