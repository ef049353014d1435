/*
 * Drives the IndexFirst home screen under Robolectric. The database is filled first: startOnCache
 * creates it, then runs four AsyncHandleData requests for navigation modules, image ads, text ads
 * and shortcuts, downloading each row's image at a fixed size. Only after those settle is the
 * activity built, so every test sees a screen built from stored rows. The tests cover the ad
 * gallery and its dots, the text-ad flipper, the module and trade grids and the search-type popup,
 * reading each started screen as a string from NextScreens.next. @After pauses the activity after
 * every test, ending the resumed state in which the text ads flip.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.view.JewLeoViewFlipper;

@RunWith(RobolectricTestRunner.class)
public class IndexFirstTest {

	private ActivityController<IndexFirst> controller;
	private IndexFirst activity;

	// fills the cache as SplashFirst does, from the stub (same tables, fields, tops and image sizes)
	@Before
	public void startOnCache() throws Exception {
		// The order matters. The database must exist before the cache requests run, and all four
		// must have settled before the activity is built, or the screen would start from an empty
		// store.
		Context context = TestSupport.online("sn5");
		// Storage is marked mounted before any image is downloaded by the cache calls below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CustomFunction.asyncCreateDatabase(context, OperateMode.getSqlDataOperator(), null);
		// No top and no image size, so no limit is sent and no images are fetched for the
		// navigation rows.
		cache(context, "/navigation", "sysmodule", new String[] { "link", "title", "hyperlink", "channelcount", "indexorder" }, null, null);
		// Image ads are fetched at 320 by 135, the width
		// adGalleryShowsStoredImagesWithDotFollowingSelection reads back from the gallery bitmap.
		cache(context, "/itemlist/ad/aliasimage", "adimages", new String[] { "link", "imgpath", "imgname" }, "5", new int[] { 320, 135 });
		cache(context, "/itemlist/ad/aliastext", "adtext", new String[] { "link", "title" }, "5", null);
		// Shortcuts allow up to 12 rows with images of 70 by 50, the width the trade grid test
		// checks.
		cache(context, "/shortcut", "indextradecate", new String[] { "link", "title", "imgpath", "imgname", "hyperlink", "channelcount", "indexorder" }, "12", new int[] { 70, 50 });
		TestSupport.settle();
		// setup takes the activity through create, start and resume. The settle after it lets
		// loads begun by the screen finish before any test reads views.
		controller = Robolectric.buildActivity(IndexFirst.class).setup();
		activity = controller.get();
		TestSupport.settle();
	}

	@After
	public void stopTimer() {
		controller.pause();
	}

	@Test
	public void adGalleryShowsStoredImagesWithDotFollowingSelection() {
		Gallery gallery = (Gallery) activity.findViewById(R.id.galleryFlow);
		LinearLayout points = (LinearLayout) activity.findViewById(R.id.pointContainer);
		// Three rows came back although top allowed five. The gallery items and the dots both
		// follow that count, one dot per item.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, points.getChildCount());
		assertEquals(0, selectedDot(points));
		ImageView advimg = (ImageView) gallery.getChildAt(0).findViewById(R.id.advimg);
		// A width of 320 matches the size passed to downloadImages, so the gallery draws the image
		// stored by cache.
		assertEquals(320, ((BitmapDrawable) advimg.getBackground()).getBitmap().getWidth());

		// Moving the selection to item 2 must move the highlighted dot to 2. If selectedDot found
		// no highlighted dot it would return -1.
		gallery.setSelection(2);
		TestSupport.settle();
		assertEquals(2, selectedDot(points));
	}

	@Test
	public void textAdsFlipOnTheTimerWhileResumed() throws Exception {
		JewLeoViewFlipper vfadv = (JewLeoViewFlipper) activity.findViewById(R.id.vfadv);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutadv).getVisibility());
		assertEquals(3, vfadv.getChildCount());
		assertEquals("全国水产品批发市场五月交易量同比增长一成", ((TextView) vfadv.getChildAt(0)).getText().toString());
		assertEquals(0, vfadv.getDisplayedChild());

		// timer_delay is 3 s of real time (the Timer runs on its own thread)
		long end = System.currentTimeMillis() + 10000;
		// Polls every 100 ms for up to 10 s, idling the main looper so a flip posted from the
		// timer thread can run. If no flip arrives by then, the assertion below fails.
		while (vfadv.getDisplayedChild() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loop stops at the first change it sees, so that first flip must land on child 1.
		assertEquals(1, vfadv.getDisplayedChild());
	}

	@Test
	public void moduleGridOpensFirstOrListPageByHyperlink() {
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.layoutbanner);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutmodule).getVisibility());
		assertEquals(5, banner.getChildCount()); // 9 modules, two a row
		assertEquals("新闻资讯", text(banner.getChildAt(0), R.id.leftitem));
		assertEquals("产品展示", text(banner.getChildAt(0), R.id.rightitem));
		assertEquals("市场行情", text(banner.getChildAt(4), R.id.leftitem));
		// With two modules a row, the ninth module sits alone in row 4, so its right cell is not
		// shown.
		assertFalse(banner.getChildAt(4).findViewById(R.id.rightitem).isShown());

		// The three clicks reach the different targets the screen chooses: newsFirst with only a
		// title, newsFirst carrying link 11, and the list page newsListFirst carrying link 13.
		// NextScreens.next renders each as the screen name followed by its extras.
		banner.getChildAt(0).findViewById(R.id.layoutleft).performClick();
		assertEquals("newsFirst title=新闻资讯", NextScreens.next(activity));
		banner.getChildAt(2).findViewById(R.id.layoutright).performClick();
		assertEquals("newsFirst link=11 title=行业新闻", NextScreens.next(activity));
		banner.getChildAt(4).findViewById(R.id.layoutleft).performClick();
		assertEquals("newsListFirst link=13 title=市场行情", NextScreens.next(activity));
	}

	@Test
	public void tradeGridOpensFirstListOrDetailsPage() {
		LinearLayout trade = (LinearLayout) activity.findViewById(R.id.tradecontainer);
		assertEquals(3, trade.getChildCount()); // 9 shortcuts, four a row
		// The item separator is visible in the middle row and gone in the last row.
		assertEquals(View.VISIBLE, trade.getChildAt(1).findViewById(R.id.itemsep).getVisibility());
		assertEquals(View.GONE, trade.getChildAt(2).findViewById(R.id.itemsep).getVisibility());
		assertEquals("海参", text(trade.getChildAt(0), R.id.firsttext));
		ImageView firstimg = (ImageView) trade.getChildAt(0).findViewById(R.id.firstimg);
		assertEquals(70, ((BitmapDrawable) firstimg.getBackground()).getBitmap().getWidth());
		// Eight shortcuts fill rows 0 and 1, so row 2 holds only the ninth and its second cell's
		// text is not shown.
		assertFalse(trade.getChildAt(2).findViewById(R.id.secondtext).isShown());

		// Five clicks reach five targets: product, buy list, exhibit, product details with a cate
		// extra, and buy details with cate, from=buylistfirst and the item link.
		trade.getChildAt(0).findViewById(R.id.layoutfirst).performClick();
		assertEquals("productFirst link=43 title=海参", NextScreens.next(activity));
		trade.getChildAt(0).findViewById(R.id.layoutfourth).performClick();
		assertEquals("buyListFirst link=35 title=冷链物流", NextScreens.next(activity));
		trade.getChildAt(1).findViewById(R.id.layoutsecond).performClick();
		assertEquals("exhibitFirst title=展会", NextScreens.next(activity));
		trade.getChildAt(1).findViewById(R.id.layoutfourth).performClick();
		assertEquals("productDetailsFirst cate=45 link=2006 title=即食海参", NextScreens.next(activity));
		trade.getChildAt(2).findViewById(R.id.layoutfirst).performClick();
		assertEquals("buyDetailsFirst cate=34 from=buylistfirst link=3001 title=求购扇贝", NextScreens.next(activity));
	}

	@Test
	public void typePopupPicksModuleForSearch() {
		Button btnstype = (Button) activity.findViewById(R.id.btnstype);
		((EditText) activity.findViewById(R.id.etsearch)).setText("海鲜");
		// A keyword is typed but no search type has been picked yet. Search therefore only shows
		// the stype-empty toast and starts no screen.
		activity.findViewById(R.id.btnsearch).performClick();
		assertEquals(activity.getString(R.string.search_stype_noempty_msg), ShadowToast.getTextOfLatestToast());
		assertNull(NextScreens.next(activity));

		// Picking row 3 sets the button label to 展会. The search that follows carries searchTitle,
		// and its title extra is 展会信息, not the button label.
		ViewGroup modules = pickFromPopup(btnstype, 3);
		assertEquals(5, modules.getChildCount()); // the single-part hyperlinks
		assertEquals("展会", btnstype.getText().toString());
		activity.findViewById(R.id.btnsearch).performClick();
		assertEquals("exhibitFirst searchTitle=海鲜 title=展会信息", NextScreens.next(activity));

		// A second pick replaces the first: row 0 sends the same keyword to newsListFirst with
		// title 新闻资讯.
		pickFromPopup(btnstype, 0);
		activity.findViewById(R.id.btnsearch).performClick();
		assertEquals("newsListFirst searchTitle=海鲜 title=新闻资讯", NextScreens.next(activity));
	}

	// opens the type popup, clicks its row at index and returns the rows
	static ViewGroup pickFromPopup(Button btnstype, int index) {
		btnstype.performClick();
		// getLatestPopupWindow returns the most recently shown popup, so the button click above
		// must come first.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup modules = (ViewGroup) popup.getContentView().findViewById(R.id.container);
		modules.getChildAt(index).performClick();
		// A pick must dismiss the popup, which lets a later call open and use a fresh one.
		assertFalse(popup.isShowing());
		return modules;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the index of the last dot whose background was created from image_adv_pointer_s, or
	 * -1 when none is. If two dots were highlighted, the later one would be reported.
	 */
	private static int selectedDot(LinearLayout points) {
		int selected = -1;
		for (int i = 0; i < points.getChildCount(); i++) {
			if (shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.image_adv_pointer_s) {
				selected = i;
			}
		}
		return selected;
	}

	/**
	 * Requests one table from the server. top is sent only when given, and AsyncHandleData
	 * receives the table, fields, image size and false. The callback leaves the progress and
	 * empty-data hooks empty and only downloads each returned row's image at imgSize, skipping
	 * images when imgSize is null.
	 */
	static void cache(final Context context, String actionUrl, String table, String[] fields, String top, final int[] imgSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (top != null) {
			params.put("top", top);
		}
		new AsyncHandleData(context, actionUrl, new DataHandlerCallBack() {
			public void hideProgressBar() {
			}

			public void initProgressBar() {
			}

			public void handleEmptyData() {
			}

			public void handleData(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String, String>> rows) {
				for (HashMap<String, String> row : rows) {
					try {
						if (imgSize != null) {
							CustomFunction.downloadImages(context, row.get("imgpath"), row.get("imgname"), imgSize[0], imgSize[1]);
						}
					} catch (Exception ex) {
						// A failed download fails the setup through an AssertionError instead of
						// leaving a screen quietly missing an image.
						throw new AssertionError(ex);
					}
				}
			}
		}, table, fields, imgSize, false).execute(params);
	}
}
