/*
 * Binds ListView rows of a single line of text taken from a list of string maps under key mFrom[0]
 * into the TextView mTo[0]. getView inflates a row once, keeps its TextView in a holder stored as
 * the view's tag, and reuses it for recycled rows. Each bind also sets an alternating even or odd
 * background by position parity.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

public class NewsFirstAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;

	private ViewHolder mHolder;

	public NewsFirstAdapter(Context context, List<HashMap<String, String>> list,
			int resource, String[] from, int[] to) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public int getCount() {
		// Zero rows for both a null and an empty list.
		return ((mList != null) && (!mList.isEmpty())) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		// Null only for a null or empty list; other positions go straight to List.get.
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

				// Inflated with no parent; the ListView attaches it.
				convertView = mInflater.inflate(mResource, null);

				mHolder.setTextView(new TextView[] { (TextView) convertView
						.findViewById(mTo[0]) });

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty map skips binding, leaving a recycled row's old text and background.
			HashMap<String, String> hashMap = mList.get(position);
			if ((hashMap != null) && (!hashMap.isEmpty())) {
				// Reapplied each time because a recycled row may have come from the other parity,
				// for example position 3 gives the odd drawable.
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
			}

		} catch (Exception e) {
		}

		// Any exception in binding is swallowed, and the view is returned as far as it got.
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
