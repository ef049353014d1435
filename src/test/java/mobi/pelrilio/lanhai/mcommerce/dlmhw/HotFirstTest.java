/*
 * Tests HotFirst against the stub server with data set sn5, after creating the local database it
 * expects. Rows are clicked through the adapter's own views, so no tall screen is needed.
 * NextScreens.next reports each screen a click started as its class and extras.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;

@RunWith(RobolectricTestRunner.class)
public class HotFirstTest {

	private HotFirst activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		Context context = TestSupport.online("sn5");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		activity = Robolectric.buildActivity(HotFirst.class).setup().get();
		TestSupport.settle();
		list = (ListView) activity.findViewById(R.id.lvhotdata);
	}

	@Test
	public void firstPageRowsOpenDetailsOfTheirModule() {
		assertEquals(View.GONE, activity.findViewById(R.id.dataloading).getVisibility());
		assertEquals(11, list.getAdapter().getCount()); // 10 rows and the footer
		assertEquals("全国水产品批发市场五月交易量同比增长一成", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.showtitle)).getText().toString());

		click(list, 0);
		// Rows from different modules open different details screens, each with its own category
		// and link.
		assertEquals("newsDetailsFirst cate=14 link=1001 title=全国水产品批发市场五月交易量同比增长一成", NextScreens.next(activity));
		click(list, 6);
		assertEquals("productDetailsFirst cate=41 link=2001 title=大连黄花鱼（冰鲜）", NextScreens.next(activity));
	}

	@Test
	public void moreLoadsTheSecondPage() {
		assertEquals(activity.getString(R.string.list_more), ((TextView) activity.findViewById(R.id.showmore)).getText().toString());
		click(list, 10);
		// Both taps come before settle, so the second lands while the first page request is still
		// pending.
		click(list, 10); // a second tap while the page loads asks for nothing
		TestSupport.settle();
		// Twenty rows plus the footer, whose text still offers more.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.list_more), ((TextView) activity.findViewById(R.id.showmore)).getText().toString());

		// Position 11 is the first row of the second page.
		click(list, 11);
		assertEquals("buyDetailsFirst cate=34 from=buylistfirst link=3001 title=求购虾夷扇贝20吨", NextScreens.next(activity));
	}

	// the footer is the adapter's last view
	static void click(ListView list, int position) {
		// Builds a fresh row view from the adapter, so rows beyond the screen can be clicked.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
