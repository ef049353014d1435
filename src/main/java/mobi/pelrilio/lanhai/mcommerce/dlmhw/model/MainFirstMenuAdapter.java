/*
 * Builds every menu item view at construction, one LinearLayout per list map, and hands them out
 * by position instead of recycling. Each map holds a label under mFrom[0], a normal icon resource
 * id as a decimal string under mFrom[1], and a selected icon id under mFrom[2]. mTo[0] and mTo[1]
 * name the TextView and ImageView. setFocus repaints every item: the chosen one gets the selected
 * background, selected icon and white text, and the rest return to the normal look. Errors are
 * printed to standard output with the tag and method name.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

public class MainFirstMenuAdapter extends BaseAdapter {

	private static final String TAG = "MainFirstMenuAdapter";

	private LayoutInflater mInflater;

	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;
	private int mResid;

	/**
	 * Sized from the list at construction, so maps added to the list later have no view.
	 */
	private LinearLayout[] mLayouts;

	public MainFirstMenuAdapter(Context context, int resid,
			List<HashMap<String, String>> list, String[] from, int[] to) {
		try {
			mInflater = LayoutInflater.from(context);

			mResid = resid;

			mList = list;
			mFrom = from;
			mTo = to;

			// A null list throws here and lands in the catch, leaving mLayouts null.
			mLayouts = new LinearLayout[mList.size()];

			for (int i = 0; i < mList.size(); i++) {
				mLayouts[i] = (LinearLayout) mInflater.inflate(mResid, null);
				mLayouts[i]
						.setBackgroundResource(R.drawable.main_first_menu_item_bg_n);

				HashMap<String, String> hashMap = mList.get(i);

				// A null or empty map keeps the inflated default content, with the normal
				// background still applied.
				if ((hashMap != null) && (!hashMap.isEmpty())) {
					((ImageView) mLayouts[i].findViewById(mTo[1]))
							.setBackgroundResource(Integer.parseInt(hashMap
									.get(mFrom[1])));

					((TextView) mLayouts[i].findViewById(mTo[0])).setText(hashMap
							.get(mFrom[0]));
					((TextView) mLayouts[i].findViewById(mTo[0]))
							.setTextColor(Color.argb(255, 147, 147, 147));
				}
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "MainFirstMenuAdapter",
					e.getMessage()));
		}
	}

	public int getCount() {
		return ((mList != null) && (!mList.isEmpty())) ? mList.size() : 0;
	}

	public Object getItem(int position) {
		return ((mList != null) && (!mList.isEmpty())) ? mList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example with three items and setFocus(1): items 0 and 2 get main_first_menu_item_bg_n, their
	 * mFrom[1] icon and grey text. Item 1 gets main_first_menu_item_bg_s, its mFrom[2] icon and
	 * white text. An out-of-range nowposi throws only after the others are reset, and the catch
	 * logs it.
	 */
	public void setFocus(int nowposi) {
		try {
			for (int i = 0; i < mList.size(); i++) {
				if (nowposi != i) {
					mLayouts[i]
							.setBackgroundResource(R.drawable.main_first_menu_item_bg_n);
					((ImageView) mLayouts[i].findViewById(mTo[1]))
							.setBackgroundResource(Integer.parseInt(mList.get(
									i).get(mFrom[1])));
					((TextView) mLayouts[i].findViewById(mTo[0]))
							.setTextColor(Color.argb(255, 147, 147, 147));
				}
			}

			if ((mList != null) && (mList.size() > 0)) {
				// Unlike the loop above, this re-reads the icon id from mFrom[2], the selected
				// variant.
				mLayouts[nowposi]
						.setBackgroundResource(R.drawable.main_first_menu_item_bg_s);
				((ImageView) mLayouts[nowposi].findViewById(mTo[1]))
						.setBackgroundResource(Integer.parseInt(mList.get(
								nowposi).get(mFrom[2])));

				((TextView) mLayouts[nowposi].findViewById(mTo[0]))
						.setTextColor(Color.argb(255, 255, 255, 255));
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "setFocus",
					e.getMessage()));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout = null;
		try {
			// The convertView argument is ignored. An out-of-range position is logged and returns
			// null.
			linearLayout = mLayouts[position];
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getView",
					e.getMessage()));
		}

		return linearLayout;
	}
}
