/*
 * Exercises the member screens against the sn8 data with a database created before each test.
 * memberFirst lists categories: a row opens either a deeper memberFirst or memberListFirst, and
 * the current-category bar opens the list for the current level. memberListFirst lists companies
 * by category or by search, opens YPContainer for a company, reorders its rows on the recommend
 * tab, and returns home with CLEAR_TOP. Helpers read row texts, tap rows and check a started
 * intent's screen and extras.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

	@Before
	public void online() throws Exception {
		// Every test starts online with a settled database.
		Context context = TestSupport.online("sn8");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		TestSupport.settle();
	}

	/** The text of view id in each data row (footers left out). */
	static List<String> texts(ListView list, int id) {
		List<String> got = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			got.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return got;
	}

	/** Taps row position (the footer too) and returns the screen started by it, if any. */
	static Intent tap(ListView list, int position) {
		// Passes a fresh row view with position used as the id. After settling, returns and
		// consumes the next activity started on the application, or null when none was started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * extras must come in key-value pairs: an odd count makes extras[i + 1] go out of range. Each
	 * key doubles as the assertion message.
	 */
	static void assertStarted(Class<?> screen, Intent intent, String... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	@Test
	public void memberFirstListsCategoriesAndOpensTheNextLevelOrTheMembers() {
		memberFirst root = start(memberFirst.class);
		ListView list = (ListView) root.findViewById(R.id.lvcategory);
		assertEquals(Arrays.asList("水产海鲜", "农副产品", "机械设备"), texts(list, R.id.catename));
		assertEquals("鱼类、贝类、海参等海产品", texts(list, R.id.catedes).get(0));
		assertEquals(View.GONE, root.findViewById(R.id.dataloading).getVisibility());

		// Row 0 opens another memberFirst level carrying link 21. Row 2 goes straight to the
		// company list, matching the test's name.
		Intent down = tap(list, 0);
		assertStarted(memberFirst.class, down, "link", "21", "title", "水产海鲜");
		assertStarted(memberListFirst.class, tap(list, 2), "link", "23", "title", "机械设备");
		// At the root level the bar sends an empty link and the default list title.
		root.findViewById(R.id.layoutcurcate).performClick();
		assertStarted(memberListFirst.class, shadowOf(root).getNextStartedActivity(), "link", "",
				"title", root.getString(R.string.member_list_first_title));

		// The intent from row 0 is reused to build the second level, which must list that
		// category's children and label itself with 水产海鲜.
		memberFirst level = Robolectric.buildActivity(memberFirst.class, down).setup().get();
		TestSupport.settle();
		assertEquals(Arrays.asList("鱼类", "贝类", "海参"), texts((ListView) level.findViewById(R.id.lvcategory), R.id.catename));
		assertEquals("当前分类：水产海鲜", ((TextView) level.findViewById(R.id.showcurcate)).getText().toString());
		level.findViewById(R.id.layoutcurcate).performClick();
		assertStarted(memberListFirst.class, shadowOf(level).getNextStartedActivity(), "link", "21", "title", "水产海鲜");
	}

	@Test
	public void memberListFirstShowsCompaniesSearchesAndOpensTheirYellowPages() {
		memberListFirst screen = start(memberListFirst.class, "link", "21", "title", "水产海鲜");
		ListView list = (ListView) screen.findViewById(R.id.lvcompany);
		List<String> names = Arrays.asList("大连海宝水产有限公司", "长山群岛海参养殖专业合作社", "大连恒通冷链物流有限公司", "庄河贝类养殖基地");
		assertEquals(names, texts(list, R.id.companyname));
		assertEquals("大连市长海县大长山岛镇", texts(list, R.id.address).get(1));
		assertEquals("海参养殖", texts(list, R.id.business).get(1));
		assertEquals(View.GONE, screen.findViewById(R.id.dataloading).getVisibility());

		// Tapping a company opens YPContainer with that company's link and name.
		assertStarted(YPContainer.class, tap(list, 1), "link", "5002", "title", "长山群岛海参养殖专业合作社");

		// The search returns companies from outside category 21 as well; each of the three names
		// contains 大连.
		memberListFirst search = start(memberListFirst.class, "title", "大连", "searchTitle", "大连");
		assertEquals(Arrays.asList("大连海宝水产有限公司", "大连恒通冷链物流有限公司", "大连星海会展服务有限公司"),
				texts((ListView) search.findViewById(R.id.lvcompany), R.id.companyname));

		search.findViewById(R.id.btnright).performClick();
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(MainFirst.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(search.isFinishing());
	}

	@Test
	public void memberListFirstTabSwitchReloadsTheCompaniesInTheTabsOrder() {
		memberListFirst screen = start(memberListFirst.class, "link", "21", "title", "水产海鲜");
		ListView list = (ListView) screen.findViewById(R.id.lvcompany);
		Button recommend = (Button) screen.findViewById(R.id.btnrecommend);

		// The recommend tab is clicked, and a row is touched before settling, while that tab's
		// load is still pending. The touch goes through dispatchTouchEvent at x 10 and at the
		// row's vertical middle. The test then asks only that the reload finish normally.
		recommend.performClick();
		// a company row tapped while the tab loads
		View row = list.getChildAt(1);
		float y = (row.getTop() + row.getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
		TestSupport.settle();
		// The active tab's text is white and the other tab's is 0xff994e24.
		assertEquals(0xffffffff, recommend.getCurrentTextColor());
		assertEquals(0xff994e24, ((Button) screen.findViewById(R.id.btndefault)).getCurrentTextColor());
		// The same four companies return, with the second one moved first for the recommend order.
		assertEquals(Arrays.asList("长山群岛海参养殖专业合作社", "大连海宝水产有限公司", "大连恒通冷链物流有限公司", "庄河贝类养殖基地"),
				texts(list, R.id.companyname));
	}
}
