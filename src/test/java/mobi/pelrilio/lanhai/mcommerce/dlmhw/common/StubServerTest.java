/*
 * Runs the app's data path against the stub content server. One test registers a client through
 * DataAccess and reads the reply with CustomFunction.getData. The other fetches a list page with
 * AsyncHandleData online, then again offline, expecting the rows cached by the online fetch.
 * TestSupport.settle is called after each task so that it finishes before the asserts.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

	@Test
	public void registrationReplyReadsAsSuccess() throws Exception {
		Context context = TestSupport.online(null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "860000000000001");
		params.put("os", "android 15");
		String reply = new DataAccess(context).handlerByHttpPostRequest(params, "", "/ClientRegister");
		final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		CustomFunction.getData(context, reply, new XmlHandlerCallBack() {
			@Override
			public void successHandler(String delete, int nowpage, int singlepage, int allcount,
					List<HashMap<String, String>> list) {
				rows.addAll(list);
			}
		});
		// The registration item must have return "success" and a message made of digits, '#', then
		// any text.
		assertEquals("success", rows.get(0).get("return"));
		assertTrue(rows.get(0).get("message").matches("\\d+#.*"));
	}

	@Test
	public void listRowsComeInPageOrderAndAreServedAgainOffline() throws Exception {
		Context context = TestSupport.online("sn1");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		String[] fields = { "link", "category", "title", "pubdate", "visittitle", "ccontent" };
		List<String> online = fetch(context, fields);
		// count=10 over a channel with more rows than that, so exactly one full page of 10.
		assertEquals(10, online.size());

		// Goes offline with the same serial; the second fetch must give the same rows in the same
		// order from the local cache.
		TestSupport.network(false, "sn1");
		assertEquals(online, fetch(context, fields));
	}

	// page 1 of channel 14's news (25 rows online), as "link:title" in the order handed to the callback
	private static List<String> fetch(Context context, String[] fields) {
		final List<String> got = new ArrayList<String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("count", "10");
		new AsyncHandleData(context, "/itemlist/News/14", new DataHandlerCallBack() {
			public void hideProgressBar() {
			}

			public void initProgressBar() {
			}

			public void handleEmptyData() {
				// Records "empty" so that an empty result fails the comparison rather than passing
				// silently.
				got.add("empty");
			}

			public void handleData(String delete, int nowpage, int singlepage, int allcount,
					List<HashMap<String, String>> rows) {
				// Every delivery must be for page 1, as requested in params.
				assertEquals(1, nowpage);
				for (HashMap<String, String> row : rows) {
					got.add(row.get("link") + ":" + row.get("title"));
				}
			}
		}, "itemlist", fields, null, false).execute(params);
		TestSupport.settle();
		return got;
	}
}
