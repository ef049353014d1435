/*
 * Binds ListView rows that show an image, three text fields and an optional HTML tag line, taken
 * from a list of string maps. The adapter builds its own AsyncImageLoader from the width and
 * height given. getView inflates or recycles a row with a holder tag and alternates the background
 * by position parity. It fills text from keys mFrom[1] to mFrom[3], replacing the no_data_msg
 * placeholder with empty text. It passes mFrom[4] through CustomFunction.replaceCustomTag and
 * Html.fromHtml, or hides that view when the value is blank. The image URL under mFrom[0] loads
 * asynchronously, and late results are matched to rows by URL tag inside mListView.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImageCallback;

public class MemberListFirstAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * One loader per adapter, configured only by the constructor's width and height.
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * The callback looks up image views here by tag, so it must be the ListView displaying these
	 * rows.
	 */
	private ListView mListView;

	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;

	private ViewHolder mHolder;

	public MemberListFirstAdapter(Context context, ListView listview,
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
		// Null and empty lists both report zero rows.
		return ((mList != null) && (!mList.isEmpty())) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		// Null for a null or empty list; otherwise an out-of-range position throws from List.get.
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

				// Inflated with no parent so the ListView can attach it.
				convertView = mInflater.inflate(mResource, null);

				mHolder.setImageView((ImageView) convertView
						.findViewById(mTo[0]));
				// The text array is offset by one from mTo. Array index 0 to 3 correspond to
				// mTo[1] to mTo[4] and to mFrom[1] to mFrom[4], while mTo[0] and mFrom[0] are the
				// image.
				mHolder.setTextView(new TextView[] {
						(TextView) convertView.findViewById(mTo[1]),
						(TextView) convertView.findViewById(mTo[2]),
						(TextView) convertView.findViewById(mTo[3]),
						(TextView) convertView.findViewById(mTo[4]) });

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty map skips binding, so a recycled row keeps its earlier content.
			HashMap<String, String> hashMap = mList.get(position);
			if ((hashMap != null) && (!hashMap.isEmpty())) {
				// Reapplied on each bind because recycled rows change parity. Position 2 gets
				// cate_first_even and position 5 gets cate_first_odd.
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
				// Only the exact placeholder, after trimming, becomes empty text; other values are
				// shown untrimmed. A null value throws here, and the catch stops the rest of the
				// bind.
				mHolder.getTextView()[1].setText(hashMap.get(mFrom[2]).trim()
						.equals(mContext.getString(R.string.no_data_msg)) ? ""
						: hashMap.get(mFrom[2]));
				mHolder.getTextView()[2].setText(hashMap.get(mFrom[3]).trim()
						.equals(mContext.getString(R.string.no_data_msg)) ? ""
						: hashMap.get(mFrom[3]));

				// findViewById returns null when the layout has no view for mTo[4], which is why
				// the null check follows.
				TextView customtag = mHolder.getTextView()[3];

				if (customtag != null) {
					// A non-blank value goes through replaceCustomTag and is rendered as HTML. A
					// blank or missing value hides the view. Both branches set visibility because a
					// recycled row keeps the previous state.
					if (hashMap.get(mFrom[4]) != null && !hashMap.get(mFrom[4]).trim().equals("")) {
						customtag.setText(Html.fromHtml(CustomFunction
								.replaceCustomTag(mContext,
										hashMap.get(mFrom[4]))));
						if (customtag.getVisibility() != View.VISIBLE) {
							customtag.setVisibility(View.VISIBLE);
						}
					} else {
						if (customtag.getVisibility() != View.GONE) {
							customtag.setVisibility(View.GONE);
						}
					}
				}

				ImageView imageView = mHolder.getImageView();

				String imageURL = hashMap.get(mFrom[0]);
				// A URL of only spaces counts as blank after the trim.
				if (!"".equals(imageURL.trim())
						&& !mContext.getString(R.string.no_pic).equals(
								imageURL.trim())) {
					// the URL tag lets the callback find the row that is still showing this image
					imageView.setTag(imageURL);
					final Drawable cacheDrawable = asyncImageLoader
							.loadDrawable(imageURL, new ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// A row rebound to a different URL no longer matches this tag,
									// so it keeps its new image. If nothing matches, the result is
									// dropped.
									ImageView imageViewByTag = (ImageView) mListView
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable != null) {
											imageViewByTag
													.setBackgroundDrawable(imageDrawable);
										} else {
											imageViewByTag
													.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
										}
									}
								}
							});

					// Null means nothing is available yet; the default image shows until the
					// callback supplies one.
					if (cacheDrawable == null) {
						imageView
								.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
					} else {
						imageView.setBackgroundDrawable(cacheDrawable);
					}
				} else {
					// A recycled view drops its old URL tag, so a late image finds no view here.
					imageView.setTag(null);
					imageView
							.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
				}
			}

		} catch (Exception e) {
		}

		// Exceptions during binding are ignored, so the row may be returned partly bound.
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
