/*
 * Binds ListView rows of two text fields and an optional HTML tag line from a list of string maps.
 * Keys mFrom[0] and mFrom[1] fill the TextViews mTo[0] and mTo[1]. The value under mFrom[2] goes
 * through CustomFunction.replaceCustomTag and Html.fromHtml into mTo[2], and that view is hidden
 * when the value is blank. getView recycles rows through a holder tag and sets an alternating
 * background by position parity.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;

public class NewsListFirstAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;

	private ViewHolder mHolder;

	public NewsListFirstAdapter(Context context,
			List<HashMap<String, String>> list, int resource, String[] from,
			int[] to) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public int getCount() {
		// Zero rows for a null or an empty list.
		return ((mList != null) && (!mList.isEmpty())) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		// Null only for a null or empty list; otherwise List.get handles the position.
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

				// Inflated without a parent so the ListView attaches it.
				convertView = mInflater.inflate(mResource, null);

				// Array order matches mTo and mFrom directly: index 2 is the HTML tag line.
				mHolder.setTextView(new TextView[] {
						(TextView) convertView.findViewById(mTo[0]),
						(TextView) convertView.findViewById(mTo[1]),
						(TextView) convertView.findViewById(mTo[2]) });

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty map skips binding, so a recycled row keeps its previous content and
			// visibility.
			HashMap<String, String> hashMap = mList.get(position);
			if ((hashMap != null) && (!hashMap.isEmpty())) {
				// Reset on each bind since a recycled row may come from the other parity. Position
				// 6 gets cate_first_even and position 1 gets cate_first_odd.
				int bgnum = position % 2;
				switch (bgnum) {
				case 0:
					convertView.setBackgroundResource(R.drawable.cate_first_even);
					break;
				case 1:
					convertView.setBackgroundResource(R.drawable.cate_first_odd);
					break;
				}

				mHolder.getTextView()[0].setText(hashMap.get(mFrom[0]));
				mHolder.getTextView()[1].setText(hashMap.get(mFrom[1]));

				// Null when the layout has no view with id mTo[2], which the following check
				// guards against.
				TextView customtag = mHolder.getTextView()[2];

				if (customtag != null) {
					// A non-blank value is passed through replaceCustomTag and shown as HTML. A
					// blank or missing value hides the view. Both branches set visibility since
					// recycled rows keep the previous state.
					if (hashMap.get(mFrom[2]) != null && !hashMap.get(mFrom[2]).trim().equals("")) {
						customtag.setText(Html.fromHtml(CustomFunction
								.replaceCustomTag(mContext,
										hashMap.get(mFrom[2]))));
						if (customtag.getVisibility() != View.VISIBLE) {
							customtag.setVisibility(View.VISIBLE);
						}
					} else {
						if (customtag.getVisibility() != View.GONE) {
							customtag.setVisibility(View.GONE);
						}
					}
				}
			}

		} catch (Exception e) {
		}

		// Exceptions while binding are ignored, and the view is returned in whatever state it
		// reached.
		return convertView;
	}

	private class ViewHolder {
		private TextView[] textView;

		public TextView[] getTextView() {
			return textView;
		}

		public void setTextView(TextView[] textView) {
			this.textView = textView;
		}
	}
}
