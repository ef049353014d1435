/*
 * Tests the news screens against the sn6 stub data. newsFirst lists sub-channels and opens either
 * a deeper newsFirst or newsListFirst. newsListFirst pages ten rows at a time through a footer
 * until the list ends, then opens newsDetailsFirst, whose web view loads a server page. Empty
 * results show the no-data view, and rows fetched online are shown again from the cache offline.
 * Shared helpers read row maps, tap the footer, probe that a tap starts no request, and check
 * started screens and the home button.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

	@Test
	public void channelRowsOpenSubChannelsOrListAndMoreEndsWithThem() throws Exception {
		TestSupport.online("sn6");
		Activity news = start(newsFirst.class, "link", "", "title", "新闻资讯");
		ListView lv = (ListView) news.findViewById(R.id.lvnewscategory);
		// column reads the row maps straight from the list items, not from the views.
		assertEquals(Arrays.asList("行业新闻", "政策法规", "市场行情"), column(lv, "title"));

		// Row 0 opens another newsFirst level. Row 1 opens newsListFirst, and the current-channel
		// bar opens the list with the current empty link.
		shadowOf(lv).performItemClick(0);
		assertStarted(news, newsFirst.class, "11", "行业新闻");
		shadowOf(lv).performItemClick(1);
		assertStarted(news, newsListFirst.class, "12", "政策法规");
		news.findViewById(R.id.layoutcurcate).performClick();
		assertStarted(news, newsListFirst.class, "", "新闻资讯");

		// all 3 sub-channels came on page 1, so the footer shows the end and asks for nothing
		assertEquals(news.getString(R.string.list_end), footerText(lv));
		assertFooterRequestsNothing(lv);
	}

	@Test
	public void emptyFirstPagesShowNoData() throws Exception {
		TestSupport.online("sn6");
		// A leaf channel with no sub-channels and a search with no matches both give an empty
		// first page.
		Activity leaf = start(newsFirst.class, "link", "14", "title", "国内动态");
		Activity search = start(newsListFirst.class, "searchTitle", "无此关键词", "title", "新闻资讯");
		for (Activity a : new Activity[] { leaf, search }) {
			assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.dataloading).getVisibility());
		}
	}

	@Test
	public void listPagesOnToTheEndOpensDetailsAndGoesHome() throws Exception {
		TestSupport.online("sn6");
		Activity list = start(newsListFirst.class, "link", "14", "title", "国内动态");
		ListView lv = (ListView) list.findViewById(R.id.lvnews);
		// The first page holds 10 rows, starting at link 1001.
		List<String> links = column(lv, "link");
		assertEquals(10, links.size());
		assertEquals("1001", links.get(0));

		// The second tap lands while the first page is still pending, yet only one page is added:
		// 20 rows, with 1011 at index 10.
		clickFooterTwice(lv);
		links = column(lv, "link");
		assertEquals(20, links.size());
		assertEquals("1011", links.get(10));
		// The next tap brings the last 5 rows, 25 in all. The tap after that adds nothing, and the
		// footer then shows the end.
		clickFooter(lv);
		clickFooter(lv);
		assertEquals(25, column(lv, "link").size());
		assertEquals(list.getString(R.string.list_end), footerText(lv));
		assertFooterRequestsNothing(lv);

		// Position 1 is the second row, so the details intent carries link 1002.
		shadowOf(lv).performItemClick(1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(newsDetailsFirst.class.getName(), details.getComponent().getClassName());
		assertEquals("1002", details.getStringExtra("link"));
		assertGoesHome(list);
	}

	@Test
	public void searchListsTheMatchingNews() throws Exception {
		TestSupport.online("sn6");
		Activity list = start(newsListFirst.class, "searchTitle", "海参", "title", "新闻资讯");
		ListView lv = (ListView) list.findViewById(R.id.lvnews);
		// The search matches a single item, with its title and pubdate read from the row map.
		assertEquals(Arrays.asList("1004"), column(lv, "link"));
		assertEquals("北方海参春季收获结束 产量稳中有升", column(lv, "title").get(0));
		assertEquals("2012-05-27", column(lv, "pubdate").get(0));
	}

	@Test
	public void detailsAsksForTheServerPage() throws Exception {
		TestSupport.online("sn6");
		// The page URL is built from the link extra, here 1027.
		Activity details = start(newsDetailsFirst.class, "link", "1027");
		WebView webview = (WebView) details.findViewById(R.id.webview);
		String url = shadowOf(webview).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18790/ec001/page/news/1027.html", url);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("旅顺口区举办首届海鲜美食节"));
		}
		assertGoesHome(details);
	}

	@Test
	public void offlineScreensShowTheRowsCachedOnline() throws Exception {
		Context context = TestSupport.online("sn6");
		// The first pass runs online so the screens store their rows. After network(false), the
		// same screens must show identical lists, which can only come from what was stored.
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		List<String> channels = column((ListView) start(newsFirst.class, "link", "11", "title", "行业新闻").findViewById(R.id.lvnewscategory), "title");
		List<String> news = column((ListView) start(newsListFirst.class, "link", "15", "title", "本地快讯").findViewById(R.id.lvnews), "title");
		assertEquals(Arrays.asList("国内动态", "本地快讯"), channels);
		// Channel 15 has 5 items, fewer than a page of 10.
		assertEquals(5, news.size());

		TestSupport.network(false, "sn6");
		assertEquals(channels, column((ListView) start(newsFirst.class, "link", "11", "title", "行业新闻").findViewById(R.id.lvnewscategory), "title"));
		assertEquals(news, column((ListView) start(newsListFirst.class, "link", "15", "title", "本地快讯").findViewById(R.id.lvnews), "title"));
	}

	@SuppressWarnings("unchecked")
	static List<String> column(ListView lv, String key) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			values.add(((HashMap<String, String>) lv.getItemAtPosition(i)).get(key));
		}
		return values;
	}

	static void clickFooter(ListView lv) {
		// The footer is clicked at the last position with id 0, then the load is settled.
		lv.performItemClick(shadowOf(lv).getFooterViews().get(0), lv.getCount() - 1, 0);
		TestSupport.settle();
	}

	/** Taps the footer a second time before the first tap's page has come back. */
	static void clickFooterTwice(ListView lv) {
		// No settle after this first click, so its request is still pending when clickFooter taps
		// again.
		lv.performItemClick(shadowOf(lv).getFooterViews().get(0), lv.getCount() - 1, 0);
		clickFooter(lv);
	}

	static String footerText(ListView lv) {
		return ((TextView) shadowOf(lv).getFooterViews().get(0).findViewById(R.id.showmore)).getText().toString();
	}

	/** Clicks the footer with a fresh executor and checks that no request was started. */
	static void assertFooterRequestsNothing(ListView lv) {
		// Installs a paused executor for AsyncTask. Any task started by the tap is queued there
		// and never runs, so an empty queue proves no request was made. shutdownNow then discards
		// the probe.
		PausedExecutorService probe = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(probe);
		lv.performItemClick(shadowOf(lv).getFooterViews().get(0), lv.getCount() - 1, 0);
		assertFalse(probe.hasQueuedTasks());
		probe.shutdownNow();
	}

	static void assertStarted(Activity from, Class<?> screen, String link, String title) {
		// Reading the next started intent consumes it, so successive calls check launches in
		// order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getStringExtra("link"));
		assertEquals(title, next.getStringExtra("title"));
	}

	static void assertGoesHome(Activity screen) {
		// The right button must start MainFirst with CLEAR_TOP and finish the current screen.
		screen.findViewById(R.id.btnright).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainFirst.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}
}
