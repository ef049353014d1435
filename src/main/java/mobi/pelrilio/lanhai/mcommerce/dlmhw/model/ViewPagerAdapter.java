package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Pages over the given layouts, one page per layout, added to and removed from the pager as it
 * scrolls.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<LinearLayout> mList;

	public ViewPagerAdapter(List<LinearLayout> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mList.get(position), 0);
		return mList.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
