/*
 * Robolectric tests for the buy screens: the category tree in buyFirst, the filtered item list in
 * buyListFirst and the details page in buyDetailsFirst. Each runs against the stub content server
 * loaded with data set sn7. Activities are started with extras through TestSupport.start,
 * background work is flushed with TestSupport.settle, and the static helpers read rows and click
 * them. ExhibitScreensTest reuses shown and clickRow.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ContentServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The very tall screen lets each ListView lay out all its rows as children, which shown and
 * clickRow depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class BuyScreensTest {

	@Before
	public void online() throws Exception {
		TestSupport.online("sn7");
	}

	@Test
	public void channelTreeRowsOpenNextLevelOrItemList() {
		buyFirst a = start(buyFirst.class, "link", "", "title", "供求信息");
		ListView lv = (ListView) a.findViewById(R.id.lvbuy);
		assertEquals(List.of("水产供求", "农产品供求", "设备与厂房"), shown(lv, R.id.showcate));
		assertEquals("当前分类：供求信息", text(a, R.id.showcurcate));

		// A row with sub-channels opens another buyFirst level, while a leaf opens buyListFirst.
		// Both pass the row's id as link and its name as title.
		assertOpens(a, clickRow(lv, 0), buyFirst.class, "31", "水产供求");
		assertOpens(a, clickRow(lv, 1), buyListFirst.class, "32", "农产品供求");
		// The current-category bar opens the item list of the level being shown, here the root
		// with an empty link.
		a.findViewById(R.id.layoutcurcate).performClick();
		assertOpens(a, true, buyListFirst.class, "", "供求信息");
	}

	@Test
	public void channelMoreOnLastPageEndsPaging() {
		buyFirst a = start(buyFirst.class, "link", "31", "title", "水产供求");
		ListView lv = (ListView) a.findViewById(R.id.lvbuy);
		assertEquals(List.of("海鲜批发", "冷链物流"), shown(lv, R.id.showcate));
		TextView more = (TextView) lv.findViewById(R.id.showmore);
		// An empty footer text marks the last page, so tapping it must not add rows.
		assertEquals("", more.getText().toString());
		clickFooter(lv);
		assertEquals(List.of("海鲜批发", "冷链物流"), shown(lv, R.id.showcate));
	}

	@Test
	public void channelWithoutSubChannelsShowsNoDataAndStopsLoading() {
		buyFirst a = start(buyFirst.class, "link", "34", "title", "海鲜批发");
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
		// With no sub-channels the empty-state view shows and the loading indicator is hidden.
		assertEquals(View.GONE, a.dataloading.getVisibility());
	}

	@Test
	public void typeBarHighlightsTappedTypeAndFiltersList() {
		buyListFirst a = start(buyListFirst.class, "link", "34", "title", "海鲜批发");
		ListView lv = (ListView) a.findViewById(R.id.lvbuylist);
		assertEquals(List.of("求购虾夷扇贝20吨", "供应鲜活海胆", "供应即食海参"), shown(lv, R.id.showtitle));
		LinearLayout bar = (LinearLayout) a.findViewById(R.id.barcontainer);
		// Three type buttons are built into barcontainer, and index 1 is the supply type.
		assertEquals(3, bar.getChildCount());
		Button supply = (Button) bar.getChildAt(1);
		assertEquals("供应", supply.getText().toString());

		supply.performClick();
		TestSupport.settle();
		// The tapped button turns white while the others keep the colour asserted next, and the
		// list reloads with that type only.
		assertEquals(Color.WHITE, supply.getCurrentTextColor());
		assertEquals(0xFF994E24, ((Button) bar.getChildAt(0)).getCurrentTextColor());
		assertEquals(List.of("供应鲜活海胆", "供应即食海参"), shown(lv, R.id.showtitle));
	}

	@Test
	public void searchListRowOpensDetailsAndHomeReturnsToMain() {
		// Search mode uses an empty link plus a searchTitle term.
		buyListFirst a = start(buyListFirst.class, "link", "", "title", "搜索", "searchTitle", "冷");
		ListView lv = (ListView) a.findViewById(R.id.lvbuylist);
		assertEquals(List.of("供应大连至北京冷链专线", "求购40尺冷藏集装箱", "冷库招租3000吨"), shown(lv, R.id.showtitle));

		clickRow(lv, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(buyDetailsFirst.class.getName(), next.getComponent().getClassName());
		// The details screen receives the row's link, its category and the name of the list screen
		// that opened it.
		assertEquals("3004", next.getStringExtra("link"));
		assertEquals("35", next.getStringExtra("cate"));
		assertEquals("buylistfirst", next.getStringExtra("from"));

		a.findViewById(R.id.btnright).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFirst.class.getName(), next.getComponent().getClassName());
		// Home goes back to MainFirst with CLEAR_TOP and finishes the list screen.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void itemMoreOnLastPageEndsPaging() {
		buyListFirst a = start(buyListFirst.class, "link", "35", "title", "冷链物流");
		ListView lv = (ListView) a.findViewById(R.id.lvbuylist);
		assertEquals(List.of("供应大连至北京冷链专线", "求购40尺冷藏集装箱"), shown(lv, R.id.showtitle));
		assertEquals("", ((TextView) lv.findViewById(R.id.showmore)).getText().toString());
		clickFooter(lv);
		assertEquals(List.of("供应大连至北京冷链专线", "求购40尺冷藏集装箱"), shown(lv, R.id.showtitle));
		// Tapping the footer on the last page also leaves the loading indicator hidden.
		assertEquals(View.GONE, a.dataloading.getVisibility());
	}

	@Test
	public void typeWithoutItemsShowsNoDataAndStopsLoading() {
		buyListFirst a = start(buyListFirst.class, "link", "34", "title", "海鲜批发");
		((LinearLayout) a.findViewById(R.id.barcontainer)).getChildAt(2).performClick();
		// After tapping type 2, which has no items for this channel, the empty-state view shows
		// and loading stops.
		TestSupport.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, a.dataloading.getVisibility());
	}

	@Test
	public void typeSwitchWithServerUnreachableLeavesAnEmptyList() throws Exception {
		buyListFirst a = start(buyListFirst.class, "link", "34", "title", "海鲜批发");
		ListView lv = (ListView) a.findViewById(R.id.lvbuylist);
		// Stopping the server makes the type switch fail its request.
		ContentServer.stop();
		try {
			((LinearLayout) a.findViewById(R.id.barcontainer)).getChildAt(1).performClick();
			TestSupport.settle();
		} finally {
			// The server is restarted in finally so a failing click cannot leave later tests
			// without it.
			ContentServer.start(ContentServer.DEFAULT_PORT);
		}
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The failed reload leaves the list visible but with no rows.
		assertEquals(List.of(), shown(lv, R.id.showtitle));
	}

	@Test
	public void detailsShowGalleryContentAndDiallableAttributes() {
		buyDetailsFirst a = start(buyDetailsFirst.class, "link", "3001", "cate", "34", "from", "buylistfirst");
		Gallery gallery = (Gallery) a.findViewById(R.id.galleryFlow);
		// There are two gallery images and two indicator dots, one per image.
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.pointContainer)).getChildCount());
		assertEquals("长期求购鲜活虾夷扇贝，要求壳长7厘米以上，现款结算。", text(a, R.id.showcontent).trim());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutcontent).getVisibility());

		LinearLayout data = (LinearLayout) a.findViewById(R.id.datacontainer);
		List<String> rows = new ArrayList<String>();
		View phone = null;
		for (int i = 0; i < data.getChildCount(); i++) {
			View row = data.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.showkey)).getText() + "" + ((TextView) row.findViewById(R.id.showvalue)).getText());
			// Only the row whose icon is visible, the phone number, can be dialled.
			if (row.findViewById(R.id.showico).getVisibility() == View.VISIBLE) {
				phone = row.findViewById(R.id.showico);
			}
		}
		assertEquals(List.of("名称：求购虾夷扇贝20吨", "数量：20吨", "有效期：2012-06-30", "联系电话：0411-8265 3301"), rows);
		phone.performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0411-8265 3301", call.getData().toString());

		// Tapping an image opens a popup holding the enlarged view.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		PopupWindow large = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(large.isShowing());
		assertNotNull(large.getContentView().findViewById(R.id.imageView));
	}

	@Test
	public void browseButtonOpensSellersPage() {
		buyDetailsFirst a = start(buyDetailsFirst.class, "link", "3003", "cate", "35", "from", "buylistfirst");
		Button browse = (Button) a.findViewById(R.id.btnbrowse);
		assertEquals(View.VISIBLE, browse.getVisibility());
		browse.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(YPContainer.class.getName(), next.getComponent().getClassName());
		assertEquals("5005", next.getStringExtra("link"));
		assertEquals(browse.getText().toString(), next.getStringExtra("title"));

		// The same item opened from search hides the browse button, so its visibility depends on
		// the from extra.
		buyDetailsFirst other = start(buyDetailsFirst.class, "link", "3003", "cate", "35", "from", "search");
		assertEquals(View.GONE, other.findViewById(R.id.btnbrowse).getVisibility());
	}

	/** The text field of every data row the list displays (a tall screen shows them all). */
	static List<String> shown(ListView lv, int id) {
		// Children lacking the id, such as the footer, are skipped, so only data rows are
		// returned, in on-screen order.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View text = lv.getChildAt(i).findViewById(id);
			if (text != null) {
				out.add(((TextView) text).getText().toString());
			}
		}
		return out;
	}

	static boolean clickRow(ListView lv, int position) {
		// Uses the position as the item id too, and returns whether a click listener ran.
		return lv.performItemClick(lv.getChildAt(position), position, position);
	}

	static void clickFooter(ListView lv) {
		// The footer is taken to be the last child. settle lets the page request finish before the
		// caller checks rows.
		int last = lv.getChildCount() - 1;
		lv.performItemClick(lv.getChildAt(last), last, last);
		TestSupport.settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the click was handled, then checks the next started activity's class, link and
	 * title extras.
	 */
	private static void assertOpens(Activity a, boolean clicked, Class<?> cls, String link, String title) {
		assertTrue(clicked);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getStringExtra("link"));
		assertEquals(title, next.getStringExtra("title"));
	}
}
