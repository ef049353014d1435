/*
 * Binds ListView rows that show an image and two lines of text from a list of string maps. The
 * adapter builds its own AsyncImageLoader from the width and height it is given. getView inflates
 * or recycles a row, keeping its views in a holder tag, and alternates the row background by
 * position parity. It fills the text views from keys mFrom[1] and mFrom[2]. The image URL under
 * mFrom[0] is loaded asynchronously. A result that arrives late is applied by finding the
 * ImageView in mListView through its URL tag, and the default image covers blank, no_pic or
 * not-yet-loaded cases.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImageCallback;

public class MemberFirstAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Created per adapter instance; width and height are used for nothing else.
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Searched by tag in the load callback, so it must be the ListView showing these rows.
	 */
	private ListView mListView;

	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;

	private ViewHolder mHolder;

	public MemberFirstAdapter(Context context, ListView listview,
			List<HashMap<String, String>> list, int resource, String[] from,
			int[] to, int width, int height) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		asyncImageLoader = new AsyncImageLoader(mContext, width,
				height);

		mListView = listview;

		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public int getCount() {
		// A null list and an empty list both give zero rows.
		return ((mList != null) && (!mList.isEmpty())) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null only for a null or empty list; an out-of-range position is left to
		// List.get.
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

				// Inflated without a parent, so the ListView attaches the row itself.
				convertView = mInflater.inflate(mResource, null);

				mHolder.setImageView((ImageView) convertView
						.findViewById(mTo[0]));
				// Index 0 of the text array pairs with mTo[1] and mFrom[1], and index 1 with
				// mTo[2] and mFrom[2]. Index 0 of mTo and mFrom belongs to the image.
				mHolder.setTextView(new TextView[] {
						(TextView) convertView.findViewById(mTo[1]),
						(TextView) convertView.findViewById(mTo[2]) });

				convertView.setTag(mHolder);
			} else {

				mHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty map leaves a recycled row showing its previous content.
			HashMap<String, String> hashMap = mList.get(position);
			if ((hashMap != null) && (!hashMap.isEmpty())) {
				// Set on every bind because a recycled row may come from the other parity.
				// Position 4 gives 0 and the even drawable; position 7 gives 1 and the odd one.
				int bgnum = position % 2;
				switch (bgnum) {
				case 0:
					convertView.setBackgroundResource(R.drawable.cate_first_even);
					break;
				case 1:
					convertView.setBackgroundResource(R.drawable.cate_first_odd);
					break;
				}

				mHolder.getTextView()[0].setText(hashMap.get(mFrom[1]));
				// The no_data_msg placeholder is compared after trimming and shown as empty text;
				// any other value is shown untrimmed. A missing value throws, which the catch
				// absorbs, leaving the image unbound.
				mHolder.getTextView()[1].setText(hashMap.get(mFrom[2]).trim()
						.equals(mContext.getString(R.string.no_data_msg)) ? ""
						: hashMap.get(mFrom[2]));

				ImageView imageView = mHolder.getImageView();

				String imageURL = hashMap.get(mFrom[0]);
				// Trimming first means a URL of only spaces takes the default-image branch.
				if (!"".equals(imageURL.trim())
						&& !mContext.getString(R.string.no_pic).equals(
								imageURL.trim())) {
					// the URL tag lets the callback find the row that is still showing this image
					imageView.setTag(imageURL);
					final Drawable cacheDrawable = asyncImageLoader
							.loadDrawable(imageURL, new ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// Finds only a view whose tag still equals this URL, so a row
									// rebound to another image is left alone. When no match is
									// found, nothing happens.
									ImageView imageViewByTag = (ImageView) mListView
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable != null) {
											imageViewByTag
													.setBackgroundDrawable(imageDrawable);
										} else {
											imageViewByTag
													.setBackgroundResource(R.drawable.member_first_item_defaultimg);
										}
									}
								}
							});

					// Null means nothing is available yet; the default image shows until the
					// callback replaces it.
					if (cacheDrawable == null) {
						imageView
								.setBackgroundResource(R.drawable.member_first_item_defaultimg);
					} else {
						imageView.setBackgroundDrawable(cacheDrawable);
					}
				} else {
					// A recycled view drops its old URL tag, so a late image finds no view here.
					imageView.setTag(null);
					imageView
							.setBackgroundResource(R.drawable.member_first_item_defaultimg);
				}
			}

		} catch (Exception e) {
		}

		// Exceptions during binding are swallowed, so the row may come back partly filled.
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView[] textView;

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public TextView[] getTextView() {
			return textView;
		}

		public void setTextView(TextView[] textView) {
			this.textView = textView;
		}
	}
}
