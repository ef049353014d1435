/*
 * Shows a swipeable introduction of four inflated layouts in a ViewPager and opens the main screen
 * when a touch is released on the last page. The page-change listener keeps curIndex current, and
 * the touch listener reads it to decide whether it is on the last page. The activity is pushed
 * onto the ScreenManager stack when its views are set up, and the page list is cleared on destroy.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.ViewPagerAdapter;

public class GuideFirst extends Activity {

	private static final String TAG = GuideFirst.class.getSimpleName();
	private ViewPager viewPager = null;
	private List<LinearLayout> list = null;
	private ViewPagerAdapter adapter = null;
	/**
	 * The order here is the page order, and the array length decides which index counts as the
	 * last page (3 for four layouts).
	 */
	private static final int viewResIds[] = { R.layout.guide_first_item_first, R.layout.guide_first_item_second,
		R.layout.guide_first_item_third, R.layout.guide_first_item_fourth };
	private int curIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_first);
		
		setUpViews();
	}
	
	@Override
	protected void onDestroy() {
		if(list != null && !list.isEmpty()) {
			list.clear();
		}
		
		super.onDestroy();
	}
	
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		list = new ArrayList<LinearLayout>();
		bindDataToViewPager(getApplicationContext(), viewResIds);
	}
	
	private void bindDataToViewPager(final Context context, final int[] viewResIds) {
		try {
			if(list != null) {
				if(!list.isEmpty()) {
					list.clear();
				}
				
				// Captured as final so the touch listener can compare curIndex against length - 1.
				final int length = viewResIds.length;
				LinearLayout itemView;
				for(int i = 0; i < length; i++) {
					// Inflated with no parent; the finished list is handed to the ViewPagerAdapter
					// below.
					itemView = (LinearLayout) getLayoutInflater().inflate(viewResIds[i], null);
					list.add(itemView);
				}
				
				adapter = new ViewPagerAdapter(list);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						
					}

					@Override
					public void onPageSelected(int position) {
						curIndex = position;
					}
				});
				
				viewPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(curIndex == length - 1) {
							// reset on every event, so a release on the last page compares against 0
							float	startRawX	= 0;
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									startRawX	= event.getRawX();
									break;
								case MotionEvent.ACTION_UP:
									// With startRawX at 0, a release at rawX 120 opens MainFirst
									// and finishes this screen; a release at exactly 0 does not.
									if(event.getRawX() > startRawX) {
										startActivity(new Intent(context, MainFirst.class));
										GuideFirst.this.finish();
									}
									break;
								default:
									break;
							}
						}
						
						// Returning false leaves the event unconsumed, so the ViewPager still
						// handles paging swipes on every page.
						return false;
					}
				});
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToViewPager", ex.getMessage()));
		}
	}
	
}
