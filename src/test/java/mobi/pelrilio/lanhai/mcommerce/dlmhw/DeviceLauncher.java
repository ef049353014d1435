package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command. This class plays the device: it starts the stub content server, gives the
 * host an IMEI, a Wi-Fi network, mounted external storage, granted permissions and a location
 * through Robolectric's shadows, and launches the app from SplashFirst as a phone would, following
 * each started activity (swiping through GuideFirst on a first run) and printing every screen it
 * reaches with its visible texts. It is not part of the test run (excluded in pom.xml); run it with
 * mvn -B test -Dtest=DeviceLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

	static final String IMEI = "860000000000042";

	@Test
	public void launch() throws Exception {
		Context app = TestSupport.online(null);
		// Mounted storage puts the cache database and the images on the card. The tests leave it
		// out: OperateMode keeps its first choice for the whole JVM, which the tests share.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		playDevice(app);
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, SplashFirst.class);
		for (int i = 0; i < 10 && intent != null; i++) {
			Activity screen = start(intent);
			print(screen);
			if (screen instanceof GuideFirst) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
				// through every page, and once more on the last one
				for (int page = 0; page < pager.getAdapter().getCount(); page++) {
					swipe(pager);
				}
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
	}

	/** The device's part: granted permissions, a Wi-Fi network and a location fix. */
	static void playDevice(Context context) {
		Application app = (Application) context.getApplicationContext();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.914);
		fix.setLongitude(121.614);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Gives the activity's telephony service a device id (null: none, as on a device without one). */
	static void imei(Activity activity, String imei) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Creates and shows the screen, runs the services it started, then its background work. */
	private static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		imei(controller.get(), IMEI);
		controller.setup();
		Application app = controller.get().getApplication();
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			if (GatherLocationService.class.getName().equals(service.getComponent().getClassName())) {
				Robolectric.buildService(GatherLocationService.class, service).create();
			}
		}
		TestSupport.settle();
		return controller.get();
	}

	/** One swipe to the left across the pager, as a finger would: down, five moves, release. */
	static void swipe(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		float x = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++) {
			x -= pager.getWidth() / 6f;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.settle();
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<String>();
		visibleTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + ": " + texts);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void visibleTexts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
