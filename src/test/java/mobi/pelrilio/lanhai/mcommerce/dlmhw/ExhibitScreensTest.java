/*
 * Robolectric tests for the exhibit list, its province and city filters, search and the details
 * page, all against the stub server with data set sn7. The address filters need the local cache
 * filled first, so cacheAddresses fetches the province list and every province's cities over
 * DataAccess and saves them through CustomFunction before the screen starts. pick then drives a
 * filter popup.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static mobi.pelrilio.lanhai.mcommerce.dlmhw.BuyScreensTest.clickRow;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.BuyScreensTest.shown;
import static mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataAccess;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.XmlHandlerCallBack;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class ExhibitScreensTest {

	private Context context;

	@Before
	public void online() throws Exception {
		// Kept for the cache and fetch helpers.
		context = TestSupport.online("sn7");
	}

	@Test
	public void newestAndHotTabsListExhibitsAndRowOpensDetails() {
		exhibitFirst a = start(exhibitFirst.class, "title", "展会信息");
		ListView lv = (ListView) a.findViewById(R.id.lvexhibit);
		List<String> newest = shown(lv, R.id.showtitle);
		assertEquals(8, newest.size());
		assertEquals("烟台国际果蔬食品博览会", newest.get(0));
		// Eight rows on the first page, with the more-footer hidden.
		assertEquals(View.GONE, lv.findViewById(R.id.showmore).getVisibility());

		Button hot = (Button) a.findViewById(R.id.btnhot);
		// Switching to the hot tab highlights it white and reorders the list.
		hot.performClick();
		TestSupport.settle();
		assertEquals(Color.WHITE, hot.getCurrentTextColor());
		assertEquals(List.of("2012中国国际渔业博览会", "第十届大连国际海鲜美食节", "上海国际渔业博览会"),
				shown(lv, R.id.showtitle).subList(0, 3));

		assertTrue(clickRow(lv, 1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(exhibitDetailsFirst.class.getName(), next.getComponent().getClassName());
		assertEquals("4002", next.getStringExtra("link"));
		assertEquals("第十届大连国际海鲜美食节", next.getStringExtra("title"));
	}

	@Test
	public void provinceAndCityPopupsFilterTheList() throws Exception {
		cacheAddresses();
		exhibitFirst a = start(exhibitFirst.class, "title", "展会信息");
		ListView lv = (ListView) a.findViewById(R.id.lvexhibit);

		// The popup starts with a placeholder entry before the provinces. After the pick, the
		// button shows the shortened name asserted below.
		List<String> provinces = pick(a, R.id.btnprovince, "辽宁省");
		assertEquals(List.of("省份", "辽宁省", "山东省", "北京市", "上海市", "广东省"), provinces);
		assertEquals("辽宁", ((Button) a.findViewById(R.id.btnprovince)).getText().toString());
		assertEquals(List.of("丹东鸭绿江水产品交易会", "东北亚国际冷链物流展览会", "第十届大连国际海鲜美食节"),
				shown(lv, R.id.showtitle));

		// Only the chosen province's cities are offered, and the list narrows to exhibits in that
		// city.
		List<String> cities = pick(a, R.id.btncity, "大连市");
		assertEquals(List.of("城市", "大连市", "沈阳市", "丹东市"), cities);
		assertEquals(List.of("第十届大连国际海鲜美食节"), shown(lv, R.id.showtitle));
	}

	@Test
	public void searchListsMatchingExhibits() {
		exhibitFirst a = start(exhibitFirst.class, "title", "搜索", "searchTitle", "渔业");
		assertEquals(List.of("上海国际渔业博览会", "2012中国国际渔业博览会"),
				shown((ListView) a.findViewById(R.id.lvexhibit), R.id.showtitle));
	}

	@Test
	public void detailsLoadTheExhibitsPageFromTheServer() throws Exception {
		exhibitDetailsFirst a = start(exhibitDetailsFirst.class, "link", "4002", "title", "第十届大连国际海鲜美食节");
		assertEquals("第十届大连国际海鲜美食节", ((TextView) a.findViewById(R.id.showtitle)).getText().toString());
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page URL is built from the link id, and the stub server must serve a page containing
		// the exhibit's text.
		assertEquals("http://127.0.0.1:18790/ec001/page/news/4002.html", url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("美食节设海鲜展销"));
		}
	}

	/** Fills the address cache as SplashFirst does: provinces, then each province's cities. */
	private void cacheAddresses() throws Exception {
		// The database must exist before saveAddresslist writes into it.
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		List<HashMap<String, String>> provinces = fetch("/addresslist/exhibit");
		// Provinces are saved with a null parent, and cities are saved under their province's
		// title.
		CustomFunction.saveAddresslist(context, OperateMode.getSqlDataOperator(), provinces, null);
		for (HashMap<String, String> p : provinces) {
			CustomFunction.saveAddresslist(context, OperateMode.getSqlDataOperator(),
					fetch("/addresslist/exhibit/" + p.get("title")), p.get("title"));
		}
	}

	private List<HashMap<String, String>> fetch(String actionUrl) throws Exception {
		// The request path is built from the data set name and the app's version name.
		String apitype = String.format("/%s/%s/ver1.%s/0/0/xml", "00000000000000", "sn7", CustomFunction.getversionName(context));
		String reply = new DataAccess(context).handlerByHttpPostRequest(new HashMap<String, String>(), apitype, actionUrl);
		final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// getData parses the XML reply and hands the rows to successHandler; only the list
		// argument is used.
		CustomFunction.getData(context, reply, new XmlHandlerCallBack() {
			@Override
			public void successHandler(String delete, int nowpage, int singlepage, int allcount,
					List<HashMap<String, String>> list) {
				for (HashMap<String, String> row : list) {
					// Each row is copied into a new map before being kept.
					rows.add(new HashMap<String, String>(row));
				}
			}
		});
		return rows;
	}

	/** Opens the button's popup, returns its choices and taps the one given. */
	private static List<String> pick(exhibitFirst a, int button, String choice) {
		a.findViewById(button).performClick();
		ViewGroup container = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.container);
		List<String> titles = new ArrayList<String>();
		View tap = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			View item = container.getChildAt(i);
			titles.add(((TextView) item.findViewById(R.id.showtitle)).getText().toString());
			// Items are matched by their tag. With no match, tap stays null and the click below
			// throws.
			if (choice.equals(item.getTag())) {
				tap = item;
			}
		}
		tap.performClick();
		// Lets the filtered reload finish before the caller reads the list.
		TestSupport.settle();
		return titles;
	}
}
