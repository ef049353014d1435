/*
 * Tests member 5001's yellow pages against the stub under serial "sn8": the container's module bar
 * and hosted page, the intro page's contact fields and dial and map icons, and four item lists
 * with the intents their rows start. Setup starts the stub and the paused executor, creates the
 * local database and settles. Most tests use TestSupport.start, which settles every fetch, but
 * loading builds a list page without settling, so its first page is still queued when
 * rowsAfterFooterTap taps the footer. tap, texts and assertStarted are MemberScreensTest helpers.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.MemberScreensTest.assertStarted;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.MemberScreensTest.tap;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.MemberScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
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

/** The member's yellow pages: the container, its intro page and its four item lists (member 5001). */
@RunWith(RobolectricTestRunner.class)
public class YPContainerTest {

	@Before
	public void online() throws Exception {
		Context context = TestSupport.online("sn8");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		TestSupport.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The member's list page, its first page still loading. */
	private static Activity loading(Class<? extends Activity> screen) {
		// Only the member link is passed, and no settle follows, so the first page's fetch is
		// still waiting in the paused executor.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("link", "5001");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the footer of the list while the first page loads, then counts the rows listed. */
	private static int rowsAfterFooterTap(Class<? extends Activity> screen, int listId, int textId) {
		ListView list = (ListView) loading(screen).findViewById(listId);
		// The footer is the last position (count - 1) and is tapped while the first page is
		// pending.
		tap(list, list.getCount() - 1);
		return texts(list, textId).size();
	}

	@Test
	public void footerTappedWhileTheFirstPageLoadsListsEachRowOnce() {
		// The expected counts (2, 3, 3, 1) match the rows the settled tests below expect for the
		// same screens, so a footer tap during loading must not list any row twice.
		assertEquals(2, rowsAfterFooterTap(YPnewsFirst.class, R.id.lvnews, R.id.showtitle));
		assertEquals(3, rowsAfterFooterTap(YPproductFirst.class, R.id.lvproducts, R.id.productname));
		assertEquals(3, rowsAfterFooterTap(YPbuyFirst.class, R.id.lvbuylist, R.id.showtitle));
		assertEquals(1, rowsAfterFooterTap(YPexhibitFirst.class, R.id.lvexhibit, R.id.showtitle));
	}

	@Test
	public void containerShowsTheModuleBarAndHostsTheIntroFirst() {
		YPContainer container = start(YPContainer.class, "link", "5001", "title", "大连海宝水产有限公司");
		LinearLayout bar = (LinearLayout) container.findViewById(R.id.barcontainer);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			buttons.add(((Button) bar.getChildAt(i)).getText().toString());
		}
		// The bar holds five module buttons in this order.
		assertEquals(Arrays.asList("会员介绍", "企业新闻", "产品展示", "供求信息", "参展信息"), buttons);
		// The selected module's text is white, and the others use #994e24.
		assertEquals(Color.WHITE, ((Button) bar.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.parseColor("#994e24"), ((Button) bar.getChildAt(1)).getCurrentTextColor());
		assertEquals(View.VISIBLE, container.findViewById(R.id.scrollView).getVisibility());
		// After settling, the scrollView is visible and bannerloading is gone.
		assertEquals(View.GONE, container.findViewById(R.id.bannerloading).getVisibility());

		// The intro page is hosted first, through the container's LocalActivityManager. Its view
		// is the first child of contents.
		assertTrue(container.getLocalActivityManager().getCurrentActivity() instanceof YPmemberintroFirst);
		View page = ((LinearLayout) container.findViewById(R.id.contents)).getChildAt(0);
		assertEquals("大连海宝水产有限公司", text(page, R.id.showcompany));
	}

	@Test
	public void containerModuleTapHighlightsItAndHostsItsPage() {
		YPContainer container = start(YPContainer.class, "link", "5001", "title", "大连海宝水产有限公司");
		LinearLayout bar = (LinearLayout) container.findViewById(R.id.barcontainer);
		LinearLayout contents = (LinearLayout) container.findViewById(R.id.contents);

		// Button 3 is 供求信息. The settle lets the newly hosted page fetch its list before the checks
		// run.
		bar.getChildAt(3).performClick();
		TestSupport.settle();
		// The highlight moves: the tapped button turns white and the intro button returns to
		// #994e24.
		assertEquals(Color.WHITE, ((Button) bar.getChildAt(3)).getCurrentTextColor());
		assertEquals(Color.parseColor("#994e24"), ((Button) bar.getChildAt(0)).getCurrentTextColor());
		Activity page = container.getLocalActivityManager().getCurrentActivity();
		assertTrue(page instanceof YPbuyFirst);
		assertEquals("5001", page.getIntent().getStringExtra("link"));
		// contents still has one child, so the buy page's view replaces the intro's view instead
		// of being added after it.
		assertEquals(1, contents.getChildCount());
		assertEquals(Arrays.asList("求购虾夷扇贝20吨", "求购40尺冷藏集装箱", "求购二手渔船发动机"),
				texts((ListView) contents.getChildAt(0).findViewById(R.id.lvbuylist), R.id.showtitle));
	}

	@Test
	public void introShowsTheContactDialsAndLoadsTheIntroPage() {
		YPmemberintroFirst intro = start(YPmemberintroFirst.class, "link", "5001");
		// The decor view is used as the root for text lookups.
		View root = intro.getWindow().getDecorView();
		assertEquals("王海涛", text(root, R.id.showlinkman));
		assertEquals("辽宁省大连市中山区港湾街12号", text(root, R.id.showaddress));
		assertEquals("http://www.haibao-seafood.example", text(root, R.id.showweburl));
		// The web view must load the member page under the stub host, ending in the member link
		// and ".html".
		assertEquals("http://127.0.0.1:18790/ec001/page/member/5001.html",
				shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl());

		intro.findViewById(R.id.ivsendtelphone).performClick();
		Intent call = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0411-8265 3301", call.getData().toString());
		intro.findViewById(R.id.ivsendmobile).performClick();
		assertEquals("tel://13904110001", shadowOf(intro).getNextStartedActivity().getData().toString());

		// member 5006 has no position ("0"): no map
		YPmemberintroFirst nomap = start(YPmemberintroFirst.class, "link", "5006");
		// For a member with no position, the map icon starts nothing.
		nomap.findViewById(R.id.ivsendmap).performClick();
		assertNull(shadowOf(nomap).getNextStartedActivity());
	}

	@Test
	public void newsListsTheMembersNewsAndOpensTheDetails() {
		YPnewsFirst news = start(YPnewsFirst.class, "link", "5001");
		ListView list = (ListView) news.findViewById(R.id.lvnews);
		assertEquals(Arrays.asList("海宝水产通过HACCP体系认证", "海宝水产新建冷库投入使用"), texts(list, R.id.showtitle));
		// showmore is read as a field of the screen. Its empty text and the hidden dataloading
		// mean the member's news fit on one page.
		assertEquals("", news.showmore.getText().toString());
		assertEquals(View.GONE, news.findViewById(R.id.dataloading).getVisibility());
		assertStarted(newsDetailsFirst.class, tap(list, 0), "link", "1034");
	}

	@Test
	public void productsListTheMembersProductsAndOpenTheDetails() {
		YPproductFirst products = start(YPproductFirst.class, "link", "5001");
		ListView list = (ListView) products.findViewById(R.id.lvproducts);
		assertEquals(Arrays.asList("大连黄花鱼（冰鲜）", "野生牙鲆鱼", "鲜活大连鲍鱼"), texts(list, R.id.productname));
		assertEquals("", products.showmore.getText().toString());
		// Row 2 opens the details for link 2004 in category 42.
		assertStarted(productDetailsFirst.class, tap(list, 2), "link", "2004", "cate", "42");
	}

	@Test
	public void buyListsTheMembersOffersAndOpensTheDetails() {
		YPbuyFirst buy = start(YPbuyFirst.class, "link", "5001");
		ListView list = (ListView) buy.findViewById(R.id.lvbuylist);
		assertEquals(Arrays.asList("求购", "求购", "求购"), texts(list, R.id.datatype));
		assertEquals("15元/公斤", texts(list, R.id.price).get(0));
		// Unlike news and products, the buy list still shows the list_more footer after its three
		// rows.
		assertEquals(buy.getString(R.string.list_more), buy.showmore.getText().toString());
		assertEquals(View.GONE, buy.findViewById(R.id.dataloading).getVisibility());
		// The buy details carry from=ypbuyfirst, where the recommendation list's buy row carries
		// from=buylistfirst.
		assertStarted(buyDetailsFirst.class, tap(list, 0), "link", "3001", "cate", "34", "from", "ypbuyfirst");
	}

	@Test
	public void exhibitsListTheMembersFairsAndOpenTheDetails() {
		YPexhibitFirst exhibits = start(YPexhibitFirst.class, "link", "5001");
		ListView list = (ListView) exhibits.findViewById(R.id.lvexhibit);
		assertEquals(Arrays.asList("丹东鸭绿江水产品交易会"), texts(list, R.id.showtitle));
		assertEquals("2012-09-12", texts(list, R.id.showpubdate).get(0));
		// The exhibit details get both the link and the fair's title.
		assertStarted(exhibitDetailsFirst.class, tap(list, 0), "link", "4007", "title", "丹东鸭绿江水产品交易会");
	}
}
