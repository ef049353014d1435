/*
 * Drives the splash screen through a first launch, a repeat launch and two device-ID failures.
 * Because online(null) leaves "sn" unset, registration must write it. launch sets the activity's
 * IMEI through DeviceLauncher before setup, then settles so registration and syncing finish, and
 * count counts a table's rows in the system database. After the first launch the test walks the
 * guide pager page by page, and MainFirst starts only on the swipe past the last page.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;

@RunWith(RobolectricTestRunner.class)
public class SplashFirstTest {

	/**
	 * The order must match the counts array in the first-launch test, since the two are read by
	 * the same index.
	 */
	private static final String[] TABLES = { "sysmodule", "adimages", "adtext", "addresslist", "indextradecate" };

	@Test
	public void firstLaunchRegistersSyncsAndOpensGuideWhoseLastPageOpensMain() throws Exception {
		Context context = TestSupport.online(null);
		DeviceLauncher.playDevice(context);
		SplashFirst splash = launch(DeviceLauncher.IMEI);

		// Registration must store a serial of "sn" followed by digits.
		assertTrue(context.getSharedPreferences("mcommerce", 0).getString("sn", "").matches("sn\\d+"));
		// seed.xml: 9 modules, 3 ad images, 3 ad texts, 5 provinces with 10 cities, 9 shortcuts
		int[] counts = { 9, 3, 3, 15, 9 };
		for (int i = 0; i < TABLES.length; i++) {
			assertEquals(TABLES[i], counts[i], count(context, TABLES[i]));
		}
		// A first launch starts GatherLocationService as well as GuideFirst, and the splash screen
		// finishes itself.
		assertEquals(GatherLocationService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideFirst.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideFirst guide = Robolectric.buildActivity(GuideFirst.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Three swipes reach pages 1, 2 and 3 without starting anything. The fourth swipe starts
		// MainFirst and finishes the guide.
		for (int page = 1; page < 4; page++) {
			DeviceLauncher.swipe(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		assertNull(shadowOf(guide).getNextStartedActivity());
		DeviceLauncher.swipe(pager);
		assertEquals(MainFirst.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void secondLaunchGoesStraightToMain() throws Exception {
		Context context = TestSupport.online(null);
		DeviceLauncher.playDevice(context);
		launch(DeviceLauncher.IMEI);
		// The second launch on the same context goes to MainFirst, and guidelog holds exactly one
		// row after the two launches.
		SplashFirst splash = launch(DeviceLauncher.IMEI);
		assertEquals(MainFirst.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, count(context, "guidelog"));
	}

	@Test
	public void noDeviceIdShowsInitDataFailAndFinishes() throws Exception {
		Context context = TestSupport.online(null);
		DeviceLauncher.playDevice(context);
		// A null IMEI must show the init_data_fail toast and finish the splash screen, starting no
		// screen.
		SplashFirst splash = launch(null);
		assertEquals(context.getString(R.string.init_data_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void refusedDeviceIdShowsInitDataFailAndFinishes() throws Exception {
		Context context = TestSupport.online(null);
		DeviceLauncher.playDevice(context);
		// Even with a valid IMEI, denying the read-phone-state permission on the telephony shadow
		// gives the same failure.
		shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		SplashFirst splash = launch(DeviceLauncher.IMEI);
		assertEquals(context.getString(R.string.init_data_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	private static SplashFirst launch(String imei) {
		ActivityController<SplashFirst> controller = Robolectric.buildActivity(SplashFirst.class);
		// The IMEI is set on the built activity before setup runs its creation callbacks, so the
		// splash code sees it on its first read.
		DeviceLauncher.imei(controller.get(), imei);
		controller.setup();
		TestSupport.settle();
		return controller.get();
	}

	private static int count(Context context, String table) {
		SQLiteDatabase db = OperateMode.getSqlDataOperator().openOrCreateDatabase(context, context.getString(R.string.system_database));
		// The table name is concatenated straight into the SQL, and it is only called with names
		// from TABLES or "guidelog". count(*) always returns one row, which moveToFirst selects.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		db.close();
		return n;
	}
}
