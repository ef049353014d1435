/*
 * Drives the three product screens (channel list, product list and details) under Robolectric
 * against the stub content server with serial "sn6". The tests check the rows served, footer
 * paging, the intents each tap starts, the no-data state and reading back offline what was shown
 * online. Each test first calls TestSupport.online, which starts the stub server, routes
 * AsyncTasks to a paused executor and writes the network flag and serial into the "mcommerce"
 * preferences. TestSupport.start then builds a screen from name/value string extras and settles
 * background and looper work, so the assertions see loaded data. startUnreachable and rows are
 * local helpers for the failure and details cases.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.NewsScreensTest.assertGoesHome;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.NewsScreensTest.assertStarted;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.NewsScreensTest.clickFooterTwice;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.NewsScreensTest.column;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.NewsScreensTest.footerText;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

	@Test
	public void channelRowsOpenSubChannelsOrList() throws Exception {
		TestSupport.online("sn6");
		// Extras go in as name/value pairs, so this opens channel 21 with its title, and its
		// channel rows must be loaded by the time start returns.
		Activity products = start(productFirst.class, "link", "21", "title", "水产海鲜");
		ListView lv = (ListView) products.findViewById(R.id.lvprocategory);
		assertEquals(Arrays.asList("鱼类", "贝类", "海参"), column(lv, "title"));
		// The channel screen is expected to show an empty footer text, while the product list
		// below starts with the list_more text.
		assertEquals("", footerText(lv));

		// Row 2 must open another channel screen for 43, while row 0 opens a product list for 41,
		// so rows of the same list lead to different screens.
		shadowOf(lv).performItemClick(2);
		assertStarted(products, productFirst.class, "43", "海参");
		shadowOf(lv).performItemClick(0);
		assertStarted(products, productListFirst.class, "41", "鱼类");
		// Tapping the current-category bar lists the products of channel 21 itself, under the
		// channel's own title.
		products.findViewById(R.id.layoutcurcate).performClick();
		assertStarted(products, productListFirst.class, "21", "水产海鲜");
	}

	@Test
	public void searchPagesToTheSecondPageAndOpensDetails() throws Exception {
		TestSupport.online("sn6");
		// An empty searchTitle still lists products, and the first page is expected to hold 10
		// links with the list_more footer.
		Activity list = start(productListFirst.class, "searchTitle", "", "title", "产品展示");
		ListView lv = (ListView) list.findViewById(R.id.lvproducts);
		assertEquals(10, column(lv, "link").size());
		assertEquals(list.getString(R.string.list_more), footerText(lv));

		// The sublist from index 10 must be exactly ["2011", "2012"], so after the footer helper
		// the list holds 12 links: the first page's 10 plus 2 more, after which the footer text
		// empties.
		clickFooterTwice(lv);
		List<String> links = column(lv, "link");
		assertEquals(Arrays.asList("2011", "2012"), links.subList(10, links.size()));
		assertEquals("", footerText(lv));

		shadowOf(lv).performItemClick(0);
		// Row 0 is expected to open the details for link 2001 in category 41.
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(productDetailsFirst.class.getName(), details.getComponent().getClassName());
		assertEquals("2001", details.getStringExtra("link"));
		assertEquals("41", details.getStringExtra("cate"));
		assertGoesHome(list);
	}

	@Test
	public void emptyOrFailedFirstPagesShowNoData() throws Exception {
		TestSupport.online("sn6");
		// There are three failure cases: a search for a keyword with no hits, and a channel screen
		// and a product list started while the server is stopped. Each must show nodata and hide
		// dataloading.
		for (Activity a : new Activity[] { start(productListFirst.class, "searchTitle", "无此关键词", "title", "产品展示"),
				startUnreachable(productFirst.class, "link", "21", "title", "水产海鲜"),
				startUnreachable(productListFirst.class, "link", "41", "title", "鱼类") }) {
			assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.dataloading).getVisibility());
		}
	}

	@Test
	public void detailsShowGalleryContentAndRowsAndDialThePhone() throws Exception {
		TestSupport.online("sn6");
		Activity details = start(productDetailsFirst.class, "cate", "41", "link", "2001");
		Gallery gallery = (Gallery) details.findViewById(R.id.galleryFlow);
		// The gallery must hold three images, with item 1 named p2001b.jpg, and pointContainer
		// must hold one indicator per image, which is also 3.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("p2001b.jpg", ((HashMap<?, ?>) gallery.getAdapter().getItem(1)).get("imgname"));
		assertEquals(3, ((LinearLayout) details.findViewById(R.id.pointContainer)).getChildCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.layoutcontent).getVisibility());
		assertTrue(((TextView) details.findViewById(R.id.showcontent)).getText().toString().contains("当日捕捞"));

		// The first row is the product name, and the price row may be in any position.
		List<String> rows = rows(details);
		assertEquals("名称：大连黄花鱼（冰鲜）", rows.get(0));
		assertTrue(rows.contains("价格：38元/公斤"));
		LinearLayout container = (LinearLayout) details.findViewById(R.id.datacontainer);
		// The phone row is found by its text, not by a fixed index. Only that row shows the
		// showico icon, and row 1's icon is gone.
		View phone = container.getChildAt(rows.indexOf("联系电话：0411-8265 3301")).findViewById(R.id.showico);
		assertEquals(View.VISIBLE, phone.getVisibility());
		assertEquals(View.GONE, container.getChildAt(1).findViewById(R.id.showico).getVisibility());
		phone.performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0411-8265 3301", call.getDataString());

		// Tapping gallery item 0 must show a popup window whose content holds an imageView.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		PopupWindow popup = shadowOf(details.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(R.id.imageView) != null);
	}

	@Test
	public void offlineScreensShowTheRowsCachedOnline() throws Exception {
		Context context = TestSupport.online("sn6");
		// The local database is created before any screen is visited, so there is somewhere to
		// keep what the online visits fetch.
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		// The online pass covers channel 22, product list 46 and details 2008, keeping their
		// titles and rows for comparison.
		List<String> channels = column((ListView) start(productFirst.class, "link", "22", "title", "农副产品").findViewById(R.id.lvprocategory), "title");
		List<String> products = column((ListView) start(productListFirst.class, "link", "46", "title", "水果").findViewById(R.id.lvproducts), "title");
		List<String> rows = rows(start(productDetailsFirst.class, "cate", "46", "link", "2008"));
		assertEquals(Arrays.asList("水果", "粮油"), channels);
		assertEquals(Arrays.asList("金州红富士苹果", "大连美早大樱桃"), products);
		assertEquals("名称：大连美早大樱桃", rows.get(0));

		// Only the networkavailable flag is turned off, and the stub server keeps running. The
		// same three screens must still show exactly the lists and rows they showed online.
		TestSupport.network(false, "sn6");
		assertEquals(channels, column((ListView) start(productFirst.class, "link", "22", "title", "农副产品").findViewById(R.id.lvprocategory), "title"));
		assertEquals(products, column((ListView) start(productListFirst.class, "link", "46", "title", "水果").findViewById(R.id.lvproducts), "title"));
		assertEquals(rows, rows(start(productDetailsFirst.class, "cate", "46", "link", "2008")));
	}

	/** Starts a screen while the stub server is down, so its first request fails. */
	private static <T extends Activity> T startUnreachable(Class<T> screen, String... extras) throws Exception {
		// The finally block restarts the server on DEFAULT_PORT whether or not start throws, so
		// the server is running again afterward.
		ContentServer.stop();
		try {
			return start(screen, extras);
		} finally {
			ContentServer.start(ContentServer.DEFAULT_PORT);
		}
	}

	// the name and attribute rows of a details screen, as "key：value"
	private static List<String> rows(Activity details) {
		// Each child of datacontainer gives its showkey text followed by its showvalue text. No
		// separator is added, so the expected "名称：…" strings rely on the "：" already being in one
		// of the two texts.
		LinearLayout container = (LinearLayout) details.findViewById(R.id.datacontainer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.showkey)).getText().toString()
					+ ((TextView) row.findViewById(R.id.showvalue)).getText().toString());
		}
		return rows;
	}
}
