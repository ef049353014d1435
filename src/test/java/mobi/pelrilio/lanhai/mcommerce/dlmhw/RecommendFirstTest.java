/*
 * Tests the recommendation list against the stub under serial "sn5": rows opening detail screens
 * of different kinds, footer paging until every item is listed, and the empty offline case. start
 * creates the local database and only then sets the network flag, before building the activity.
 * This way the activity's first fetch already sees the chosen mode, and settle lets that fetch
 * finish before the list is read.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;

@RunWith(RobolectricTestRunner.class)
public class RecommendFirstTest {

	private RecommendFirst activity;
	private ListView list;

	// online against the stub, or offline on the (empty) cache
	private void start(boolean online) throws Exception {
		Context context = TestSupport.online("sn5");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		TestSupport.network(online, "sn5");
		activity = Robolectric.buildActivity(RecommendFirst.class).setup().get();
		TestSupport.settle();
		list = (ListView) activity.findViewById(R.id.lvrecommenddata);
	}

	@Test
	public void rowsOpenDetailsWithTheirCategory() throws Exception {
		start(true);
		// That is 10 data rows plus the footer row.
		assertEquals(11, list.getAdapter().getCount()); // 10 rows and the footer
		HotFirstTest.click(list, 1);
		// NextScreens reports the simple class name and then the extras sorted by key. So cate,
		// link and title always appear in that order here, whatever order the screen put them in.
		assertEquals("newsDetailsFirst cate=14 link=1003 title=冷链物流标准化建设试点城市名单公布", NextScreens.next(activity));
		HotFirstTest.click(list, 7);
		// Row 7 is a product, so the same list also leads to productDetailsFirst with that
		// product's category.
		assertEquals("productDetailsFirst cate=42 link=2004 title=鲜活大连鲍鱼", NextScreens.next(activity));
	}

	@Test
	public void moreStaysUntilEveryRowIsShown() throws Exception {
		start(true);
		View showmore = activity.findViewById(R.id.showmore);
		// The loop stops after at most 9 footer rounds, so a footer that never hides cannot keep
		// the test looping. The second click lands while the page is still queued and must not
		// request another page.
		for (int pages = 1; pages < 10 && showmore.getVisibility() == View.VISIBLE; pages++) {
			HotFirstTest.click(list, list.getAdapter().getCount() - 1);
			HotFirstTest.click(list, list.getAdapter().getCount() - 1); // asks for nothing while the page loads
			TestSupport.settle();
		}
		// 66 = 65 items + 1 footer row. A doubled page request would push the count past this.
		assertEquals(66, list.getAdapter().getCount()); // the seed's 65 items and the footer

		HotFirstTest.click(list, 12);
		// Row 12 is a buy offer, and its intent carries from=buylistfirst alongside cate, link and
		// title.
		assertEquals("buyDetailsFirst cate=34 from=buylistfirst link=3002 title=供应鲜活海胆", NextScreens.next(activity));
	}

	@Test
	public void emptyFirstPageShowsNoDataAndStopsLoading() throws Exception {
		start(false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.dataloading).getVisibility());
	}
}
