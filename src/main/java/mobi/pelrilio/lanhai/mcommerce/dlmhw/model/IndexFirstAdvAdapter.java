/*
 * Supplies the image views for a Gallery, one view per map in a list of string maps. getView
 * inflates the layout mResource, keeps the ImageView found at mTo[0] in a holder stored as the
 * view's tag, and reads the row's image URL under key mFrom[0]. A usable URL is passed to the
 * caller's AsyncImageLoaderCallback. A drawable returned at once is shown directly; otherwise the
 * default image stays until the callback finds the view by its URL tag inside mGallery. Blank URLs
 * and the no_pic string get the default image.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncImageLoaderCallback;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImageCallback;

public class IndexFirstAdvAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Supplied by the caller rather than built here, so its loading settings come from outside
	 * this adapter. A non-null return from loadDrawable is shown at once, and later results arrive
	 * through ImageCallback.
	 */
	private AsyncImageLoaderCallback mAsyncImageLoader;

	/**
	 * The callback searches this view with findViewWithTag, so it must be the Gallery that shows
	 * this adapter's views, or late images find no target.
	 */
	private Gallery mGallery;

	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;

	/**
	 * Reassigned on every getView call to the holder of the view being bound.
	 */
	private ViewHolder mHolder;

	public IndexFirstAdvAdapter(Context context,
			AsyncImageLoaderCallback asyncImageLoader, Gallery gallery,
			List<HashMap<String, String>> list, int resource, String[] from,
			int[] to) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mAsyncImageLoader = asyncImageLoader;

		mGallery = gallery;

		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public int getCount() {
		// A null list and an empty list both give zero items.
		return ((mList != null) && (!mList.isEmpty())) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null only for a null or empty list; otherwise List.get decides, so an
		// out-of-range position throws.
		return ((mList != null) && (!mList.isEmpty())) ? mList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				mHolder = new ViewHolder();

				// The view is inflated with no parent, so the Gallery attaches it itself.
				convertView = mInflater.inflate(mResource, null);

				mHolder.setImageView((ImageView) convertView
						.findViewById(mTo[0]));

				// Storing the holder lets a recycled view skip findViewById on later binds.
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty map leaves a recycled view showing whatever it was last bound to.
			HashMap<String, String> hashMap = mList.get(position);
			if ((hashMap != null) && (!hashMap.isEmpty())) {

				ImageView imageView = mHolder.getImageView();

				String imageURL = hashMap.get(mFrom[0]);
				// Both checks trim first, so a URL of only spaces counts as blank and gets the
				// default image.
				if (!"".equals(imageURL.trim())
						&& !mContext.getString(R.string.no_pic).equals(
								imageURL.trim())) {
					// the URL tag lets the callback find the view that is still showing this image
					imageView.setTag(imageURL);
					final Drawable cacheDrawable = mAsyncImageLoader
							.loadDrawable(imageURL, new ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// By the time the load finishes, the view may have been
									// rebound to another URL. The tag lookup updates only a view
									// still tagged with imageUrl, and it does nothing when none is
									// found.
									ImageView imageViewByTag = (ImageView) mGallery
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable != null) {
											imageViewByTag
													.setBackgroundDrawable(imageDrawable);
										} else {
											imageViewByTag
													.setBackgroundResource(R.drawable.index_first_adv_defaultimg);
										}
									}
								}
							});

					// Null means no drawable is available yet; the default image fills the slot
					// until the callback runs.
					if (cacheDrawable == null) {
						imageView
								.setBackgroundResource(R.drawable.index_first_adv_defaultimg);
					} else {
						imageView.setBackgroundDrawable(cacheDrawable);
					}
				} else {
					// A recycled view drops its old URL tag, so a late image finds no view here.
					imageView.setTag(null);
					imageView
							.setBackgroundResource(R.drawable.index_first_adv_defaultimg);
				}
			}

		} catch (Exception e) {
		}

		// Any exception during binding is swallowed, and the view is returned in whatever state it
		// reached.
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
	}
}
