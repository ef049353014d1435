/*
 * Checks two CustomFunction helpers under Robolectric. getData must turn a channel reply into
 * paging numbers, a delete list and row maps handed to an XmlHandlerCallBack. initNetworkState
 * must record a connected LTE network in SharedPreferences so that getNetworkState reads it as
 * online.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

@RunWith(RobolectricTestRunner.class)
public class CustomFunctionTest {

	@Test
	public void getDataTurnsChannelReplyIntoRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Paging counts travel as channel attributes and values are URL-encoded in UTF-8, so the
		// title arrives as percent escapes with '+' for the space. The tel custom attribute sits
		// under <attribute>, with its label in a title attribute.
		String reply = "<channel runtime=\"0\" allcount=\"12\" singlepage=\"5\" nowpage=\"2\" titlekey=\"\" limit=\"\">"
				+ "<delete>3,4</delete>"
				+ "<item><link>7</link><title>" + URLEncoder.encode("新 品&上市", "UTF-8") + "</title>"
				+ "<attribute><tel title=\"" + URLEncoder.encode("电话", "UTF-8") + "\">0411-1234</tel></attribute>"
				+ "<price>12</price></item>"
				+ "<item><link>8</link><title>b</title></item></channel>";
		// The callback adds delete, nowpage, singlepage, allcount and rows in that order, and the
		// assertions read them back by index 0 to 4, so the order of the adds matters.
		final List<Object> got = new ArrayList<Object>();
		CustomFunction.getData(context, reply, new XmlHandlerCallBack() {
			@Override
			public void successHandler(String delete, int nowpage, int singlepage, int allcount,
					List<HashMap<String, String>> list) {
				got.add(delete);
				got.add(nowpage);
				got.add(singlepage);
				got.add(allcount);
				got.add(new ArrayList<HashMap<String, String>>(list));
			}
		});
		assertEquals("3,4", got.get(0));
		assertEquals(2, got.get(1));
		assertEquals(5, got.get(2));
		assertEquals(12, got.get(3));
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> rows = (List<HashMap<String, String>>) got.get(4);
		assertEquals(2, rows.size());
		// The title comes back URL-decoded, with its space and ampersand restored.
		assertEquals("新 品&上市", rows.get(0).get("title"));
		assertEquals("12", rows.get(0).get("price"));
		// A custom attribute is keyed as custom_tag_prefix plus its tag name. Its value is the
		// title, then custom_tag_sep, then the text, so "电话" + sep + "0411-1234".
		String prefix = context.getString(R.string.custom_tag_prefix);
		assertEquals("电话" + context.getString(R.string.custom_tag_sep) + "0411-1234",
				rows.get(0).get(prefix + "tel"));
		// The second item has no attribute block, so it gets no prefixed key.
		assertFalse(rows.get(1).containsKey(prefix + "tel"));
		assertEquals("8", rows.get(1).get("link"));
	}

	@Test
	public void connectedLteCountsAsOnline() {
		Context context = RuntimeEnvironment.getApplication();
		// Shadows make the active network a connected mobile network of type LTE, and
		// TelephonyManager reports LTE as well.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		SharedPreferences preferences = context.getSharedPreferences("mcommerce", Context.MODE_PRIVATE);
		CustomFunction.initNetworkState(context, preferences);
		assertTrue(CustomFunction.getNetworkState(preferences));
	}
}
