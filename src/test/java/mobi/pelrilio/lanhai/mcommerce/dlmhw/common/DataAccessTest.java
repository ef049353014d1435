/*
 * Checks DataAccess against both of its sources. handlerByCacheData answers list queries from the
 * local SQL store that CustomFunction.saveData fills. handlerByHttpPostRequest posts form
 * parameters to whatever listens on ContentServer.DEFAULT_PORT. Replies are read back through
 * CustomFunction.getData, the same way the cache tests' query helper does.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import android.content.Context;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

	/**
	 * Columns passed to saveData; row() fills exactly these keys.
	 */
	private static final String[] FIELDS = { "link", "category", "title", "pubdate", "visittitle" };

	@Test
	public void cacheAnswersOfflineListQueryWithPagingAndSearch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SqlDataOperator operator = OperateMode.getSqlDataOperator();
		CustomFunction.asyncCreateDatabase(context, operator, context.getString(R.string.system_database));
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Five News rows: odd links get titles starting 展会 and even links get 行业动态, so a search
		// for 展会 matches links 1, 3 and 5. The sixth row is in the Product module and must stay
		// out of /itemlist/News/ results.
		for (int i = 1; i <= 5; i++) {
			rows.add(row(String.valueOf(i), i % 2 == 1 ? "展会新闻" + i : "行业动态" + i, "News"));
		}
		rows.add(row("9", "展会产品", "Product"));
		CustomFunction.saveData(context, operator, "itemlist", rows, FIELDS, null);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "2");
		params.put("count", "2");
		// Page 2 with count 2 over the five News rows starts at (2-1)*2 = 2, so it gives links 3
		// and 4, while allcount stays 5.
		List<Object> page = query(context, params, "/itemlist/News/");
		assertEquals(Integer.valueOf(5), page.get(0));
		assertEquals(Integer.valueOf(2), page.get(1));
		assertEquals("3,4", page.get(2));

		params = new HashMap<String, String>();
		params.put("searchTitle", "展会");
		// With no page or count given, all three matches fit on the one page.
		page = query(context, params, "/itemlist/News/");
		assertEquals(Integer.valueOf(3), page.get(0));
		assertEquals("1,3,5", page.get(2));
	}

	@Test
	public void cacheGivesTheNoDataReplyForAnAddressNoQueryServes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The cache does not serve /itemlist/ad/aliasimage, yet the reply must still hold an item
		// carrying the no_data_msg system message.
		String reply = new DataAccess(context, "itemlist").handlerByCacheData(new HashMap<String, String>(),
				"/itemlist/ad/aliasimage");
		assertTrue(reply.contains("<item><systemMessage>" + context.getString(R.string.no_data_msg) + "</systemMessage></item>"));
	}

	@Test
	public void formValuesReachAnXmlReadingServerAsTyped() throws Exception {
		final List<String> got = new ArrayList<String>();
		// The shared stub server holds the port, so it is stopped here and started again in
		// finally for later tests.
		ContentServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ContentServer.DEFAULT_PORT), 0);
		server.createContext("/", ex -> {
			try {
				// The posted body is parsed as XML. An unescaped & or < in a value would make the
				// parse fail and put an exception string in got, which fails the final assertion.
				got.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody())
						.getElementsByTagName("searchTitle").item(0).getTextContent());
			} catch (Exception e) {
				got.add(e.toString());
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The & and < in this value must be escaped by the app for the server to read back
			// exactly this text.
			params.put("searchTitle", "Tom & Jerry <2>");
			new DataAccess(TestSupport.network(true, null)).handlerByHttpPostRequest(params, "", "/itemlist/News/");
		} finally {
			server.stop(0);
			ContentServer.start(ContentServer.DEFAULT_PORT);
		}
		assertEquals(Arrays.asList("Tom & Jerry <2>"), got);
	}

	private static HashMap<String, String> row(String link, String title, String module) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("link", link);
		map.put("category", "2");
		map.put("title", title);
		// The date varies with the single-digit link, e.g. link 3 gives "2012-05-03".
		map.put("pubdate", "2012-05-0" + link);
		map.put("visittitle", module);
		return map;
	}

	// allcount, nowpage and the links of the page's rows
	private static List<Object> query(Context context, HashMap<String, String> params, String actionUrl) throws Exception {
		String reply = new DataAccess(context, "itemlist").handlerByCacheData(params, actionUrl);
		final List<Object> got = new ArrayList<Object>();
		CustomFunction.getData(context, reply, new XmlHandlerCallBack() {
			@Override
			public void successHandler(String delete, int nowpage, int singlepage, int allcount,
					List<HashMap<String, String>> list) {
				StringBuilder links = new StringBuilder();
				for (HashMap<String, String> map : list) {
					// Joins the links of the page's rows with commas, e.g. "3,4".
					links.append(links.length() > 0 ? "," : "").append(map.get("link"));
				}
				got.add(allcount);
				got.add(nowpage);
				got.add(links.toString());
			}
		});
		return got;
	}
}
