/*
 * Checks the MainFirst bottom menu. Tapping entry 1 must turn its label white, turn entry 0 gray,
 * and put the SearchFirst activity's decor view into the container as its only child.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFirstTest {

	/**
	 * Label colours the menu is expected to use: white for the chosen entry and opaque gray (147,
	 * 147, 147) for the others.
	 */
	private static final int SELECTED = Color.WHITE;
	private static final int NORMAL = Color.argb(255, 147, 147, 147);

	@Test
	public void menuTapHostsThatTabAndMovesTheFocus() throws Exception {
		TestSupport.online("sn1");
		MainFirst main = Robolectric.buildActivity(MainFirst.class).setup().get();
		TestSupport.settle();
		GridView menu = (GridView) main.findViewById(R.id.gvmenu);
		assertEquals(SELECTED, label(menu, 0).getCurrentTextColor());
		assertEquals(main.getString(R.string.main_first_secondtext), label(menu, 1).getText().toString());

		// performItemClick needs a view, so a fresh adapter view for position 1 is passed, with
		// position and id both 1.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		TestSupport.settle();

		assertEquals(NORMAL, label(menu, 0).getCurrentTextColor());
		assertEquals(SELECTED, label(menu, 1).getCurrentTextColor());
		ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
		Activity tab = main.getLocalActivityManager().getActivity("SearchFirst");
		assertEquals("SearchFirst", tab.getClass().getSimpleName());
		// One child, the SearchFirst decor view, shows the first tab's view was replaced rather
		// than stacked.
		assertEquals(1, container.getChildCount());
		assertSame(tab.getWindow().getDecorView(), container.getChildAt(0));
	}

	/**
	 * Builds a new row from the adapter on every call, so the colour read is the one the adapter
	 * currently applies.
	 */
	private static TextView label(GridView menu, int pos) {
		return (TextView) menu.getAdapter().getView(pos, null, menu).findViewById(R.id.menutext);
	}
}
