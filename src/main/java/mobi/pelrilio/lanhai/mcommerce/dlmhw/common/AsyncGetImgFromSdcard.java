/*
 * Shows an image that is already saved on external storage, with no network access. It checks the
 * shared soft-reference map first and then reads the file named from the scaled width, height and
 * URL. The constructor shows the default resource, and onPostExecute shows the loaded image or the
 * default again.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

public class AsyncGetImgFromSdcard extends AsyncTask<String, Integer, Drawable> {

	private Context mContext = null;
	private ImageView mImageView = null;
	private HashMap<String, SoftReference<Drawable>> mImageCache = null;
	private int mDefaultResId = 0;
	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * Width and height come before the default resource id here, in a different order from the
	 * network loader's constructor.
	 */
	public AsyncGetImgFromSdcard(Context context, ImageView imageView, HashMap<String, SoftReference<Drawable>> imageCache, int width, int height, int defaultResId) {

		this.mContext = context;
		this.mImageView = imageView;
		this.mImageCache = imageCache;
		this.mDefaultResId = defaultResId;

		this.mWidth = CustomFunction.getCalculateSize(this.mContext, width);
		this.mHeight = CustomFunction.getCalculateSize(this.mContext, height);

		mImageView.setBackgroundResource(mDefaultResId);
	}

	@Override
	protected Drawable doInBackground(String... params) {

		Drawable drawable = null;

		try {

			// A blank URL or the no-picture marker returns null without touching the map, so the
			// default stays on screen.
			if (!"".equals(params[0].trim()) && !mContext.getString(R.string.no_pic).equals(params[0])) {
				if (mImageCache.containsKey(params[0]) && mImageCache.get(params[0]).get() != null) {
					SoftReference<Drawable> softReference = mImageCache.get(params[0]);
					if (softReference.get() != null) {
						drawable = softReference.get();
					}
				} else {
					drawable = getImageBySdcard(mContext, params[0]);
					// A null result is cached too; its empty reference makes the next call read
					// the file again.
					mImageCache.put(params[0], new SoftReference<Drawable>(drawable));
				}
			}

		} catch (Exception e) {
		}

		// Exceptions are swallowed, so the view falls back to the default resource.
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable result) {

		if (result != null) {
			mImageView.setBackgroundDrawable(result);
		} else {
			mImageView.setBackgroundResource(this.mDefaultResId);
		}
	}

	/**
	 * Only names containing .jpg, .png or .gif are looked up. Any other name, a missing file or
	 * unavailable storage returns null.
	 */
	private Drawable getImageBySdcard(Context context, String url) {

		Drawable drawable = null;
		try {

			if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png") || url.toLowerCase().contains(".gif")) {

				if (CustomFunction.sdcardIsAvailable()) {

					File file = CustomFunction.createDirectory(context, context.getString(R.string.company_code));

					if (file != null && file.isDirectory() && file.exists()) {

						File f = new File(file, String.format(context.getString(R.string.image_name_format), this.mWidth, this.mHeight, url));

						if (f != null && isInsideDirectory(file, f) && f.isFile() && f.exists()) {
							drawable = Drawable.createFromPath(f.getAbsolutePath());
						}
					}
				}
			}

		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Compares canonical paths with a trailing separator, so a URL containing ".." cannot resolve
	 * to a file outside the image directory.
	 */
	private static boolean isInsideDirectory(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}
}
