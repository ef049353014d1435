/*
 * Checks the search screen under serial "sn5". A search with no type chosen must toast and start
 * nothing, and a type picked from the popup must label the button and send the keyword to that
 * module's list screen. Before each test, the navigation modules are cached into the local
 * database and settled before the activity is built, so the type popup has entries. The keyword
 * "海参" is then typed in.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;

@RunWith(RobolectricTestRunner.class)
public class SearchFirstTest {

	private SearchFirst activity;

	@Before
	public void start() throws Exception {
		Context context = TestSupport.online("sn5");
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		IndexFirstTest.cache(context, "/navigation", "sysmodule", new String[] { "link", "title", "hyperlink", "channelcount", "indexorder" }, null, null);
		TestSupport.settle();
		activity = Robolectric.buildActivity(SearchFirst.class).setup().get();
		((EditText) activity.findViewById(R.id.etsearch)).setText("海参");
	}

	@Test
	public void searchWithoutTypeAsksForOne() {
		activity.findViewById(R.id.btnsearch).performClick();
		// A search with no type must show the search_stype_noempty_msg toast.
		assertEquals(activity.getString(R.string.search_stype_noempty_msg), ShadowToast.getTextOfLatestToast());
		// Nothing may be started when the type is missing.
		assertNull(NextScreens.next(activity));
	}

	@Test
	public void typePopupPicksModuleForSearch() {
		Button btnstype = (Button) activity.findViewById(R.id.btnstype);
		// The popup lists 5 modules. Picking index 1 labels the button "产品" and targets
		// productListFirst with title 产品展示, and index 3 targets exhibitFirst with title 展会信息.
		assertEquals(5, IndexFirstTest.pickFromPopup(btnstype, 1).getChildCount());
		assertEquals("产品", btnstype.getText().toString());
		activity.findViewById(R.id.btnsearch).performClick();
		assertEquals("productListFirst searchTitle=海参 title=产品展示", NextScreens.next(activity));

		IndexFirstTest.pickFromPopup(btnstype, 3);
		activity.findViewById(R.id.btnsearch).performClick();
		assertEquals("exhibitFirst searchTitle=海参 title=展会信息", NextScreens.next(activity));
	}
}
