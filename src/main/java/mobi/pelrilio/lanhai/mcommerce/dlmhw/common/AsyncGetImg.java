/*
 * Shows an image in an ImageView by trying three sources in turn: a URL-keyed map of soft
 * references shared by all tasks given the same map, a file on external storage, and an HTTP GET
 * to the image server. A download is written to a file named from the scaled width, height and
 * URL, then read back from that file. The constructor shows the default resource at once, and
 * onPostExecute swaps in the loaded image or shows the default again.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

public class AsyncGetImg extends AsyncTask<String, Integer, Drawable> {

	private static final String TAG = "AsyncGetImg";
	private Context mContext = null;
	private ImageView mImageView = null;
	/**
	 * This map is keyed by the untrimmed URL string; the garbage collector may clear its entries
	 * under memory pressure.
	 */
	private HashMap<String, SoftReference<Drawable>> mImageCache = null;
	private int mDefaultResId = 0;
	private int mWidth = 0;
	private int mHeight = 0;

	public AsyncGetImg(Context context, ImageView imageView, HashMap<String, SoftReference<Drawable>> imageCache, int defaultResId, int width, int height) {
		this.mContext = context;
		this.mImageView = imageView;
		this.mImageCache = imageCache;
		this.mDefaultResId = defaultResId;
		this.mImageView.setBackgroundResource(mDefaultResId);

		// Both the server request and the file name use the scaled sizes, so each display size
		// gets its own server image and file.
		this.mWidth = CustomFunction.getCalculateSize(context, width);
		this.mHeight = CustomFunction.getCalculateSize(context, height);
	}

	@Override
	protected Drawable doInBackground(String... params) {
		Drawable drawable = null;
		try {
			// A blank URL or the no-picture marker skips all loading, and the task returns null,
			// which shows the default.
			if (!"".equals(params[0].trim()) && !mContext.getString(R.string.no_pic).equals(params[0].trim())) {

				// An entry whose soft reference has been cleared, or that holds no image, is
				// loaded again.
				if (mImageCache.containsKey(params[0]) && mImageCache.get(params[0]).get() != null) {
					SoftReference<Drawable> softReference = mImageCache.get(params[0]);
					if (softReference.get() != null) {
						drawable = softReference.get();
					}
				} else {

					drawable = getImageByUrl(params[0], mWidth, mHeight);

					// A null result is cached as well; later tasks that share this map try that
					// URL again.
					mImageCache.put(params[0], new SoftReference<Drawable>(drawable));

				}
			}
		} catch (Exception e) {
		}

		// Exceptions are swallowed here, so any failure ends with the default resource being
		// shown.
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		// Runs on the UI thread, the only thread from which the view may be changed.
		if (result != null) {
			mImageView.setBackgroundDrawable(result);
		} else {
			mImageView.setBackgroundResource(this.mDefaultResId);
		}
	}

	/**
	 * Returns null for URLs without a .jpg, .png or .gif part, on non-200 responses and on any
	 * exception; a file already on disk means no network call.
	 */
	private Drawable getImageByUrl(String url, int width, int height) {

		Drawable drawable = null;
		InputStream in = null;
		FileOutputStream outStream = null;
		HttpURLConnection con = null;
		byte[] buffer = null;
		File imgFile = null;

		try {

			if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png") || url.toLowerCase().contains(".gif")) {

				drawable = getImageBySdcard(url);

				if (drawable == null) {

					// The URL is given a leading "/" and placed after the company code, width and
					// height in the server address format.
					String path = String.format(mContext.getString(R.string.image_server_address), mContext.getString(R.string.company_code), width, height, String.format("/%s", url));

					URL getUrl = new URL(path);

					con = (HttpURLConnection) getUrl.openConnection();

					// The timeout text is parsed as milliseconds; text that is not a number
					// throws, and the outer catch turns that into a null result.
					con.setConnectTimeout(Integer.parseInt(mContext.getString(R.string.server_timeout)));
					con.setReadTimeout(Integer.parseInt(mContext.getString(R.string.server_timeout)));
					con.setRequestMethod("GET");

					int statusCode = con.getResponseCode();

					if (statusCode == HttpURLConnection.HTTP_OK) {

						in = con.getInputStream();

						File file = CustomFunction.createDirectory(mContext, mContext.getString(R.string.company_code));

						if (file != null && file.isDirectory()) {

							imgFile = new File(file, String.format(mContext.getString(R.string.image_name_format), this.mWidth, this.mHeight, url));

							// The file is written only when its canonical path stays inside the
							// image directory, and an existing file is never overwritten.
							if (imgFile != null && isInsideDirectory(file, imgFile) && !imgFile.exists()) {

								buffer = new byte[1024];
								outStream = new FileOutputStream(imgFile);
								int length = -1;
								while ((length = in.read(buffer)) != -1) {
									outStream.write(buffer, 0, length);
								}
							}
						}

						// The image is decoded from the saved file, not from the stream, so it is
						// still null when external storage is unavailable.
						drawable = getImageBySdcard(url);

					}
				}
			}
		} catch (Exception e) {

			// A file left part written by a failed copy is removed, so a later call fetches it again.
			if (outStream != null) {
				imgFile.delete();
			}
		} finally {

			// Each resource is closed separately, so a failed close is printed and does not stop
			// the others from closing.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

					System.out.println(String.format("%s:%s---->%s", TAG, "getImageByUrl", e.getMessage()));
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {

					System.out.println(String.format("%s:%s---->%s", TAG, "getImageByUrl", e.getMessage()));
				}
			}
			if (con != null) {
				con.disconnect();
			}

			buffer = null;
		}

		return drawable;
	}

	/**
	 * Needs available external storage, an existing image directory and an existing file for these
	 * sizes and this URL; otherwise it returns null.
	 */
	private Drawable getImageBySdcard(String url) {

		Drawable drawable = null;
		try {

			if (CustomFunction.sdcardIsAvailable()) {

				File file = CustomFunction.createDirectory(mContext, mContext.getString(R.string.company_code));

				if (file != null && file.isDirectory() && file.exists()) {

					File f = new File(file, String.format(mContext.getString(R.string.image_name_format), this.mWidth, this.mHeight, url));

					if (f != null && isInsideDirectory(file, f) && f.isFile() && f.exists()) {
						drawable = Drawable.createFromPath(f.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. The separator is added so
	 * that a directory "/a/img" does not match "/a/imgs/x.png".
	 */
	private static boolean isInsideDirectory(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}
}
