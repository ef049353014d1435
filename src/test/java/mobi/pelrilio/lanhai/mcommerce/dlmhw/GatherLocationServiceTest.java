/*
 * Checks that GatherLocationService, once created with location permissions granted, writes the
 * fix it receives to the mcommerce preferences as strings and stops itself. It also checks that on
 * destroy it clears bMapManager from ECApplication.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GatherLocationServiceTest {

	@Test
	public void locationFixLandsInThePreferences() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ServiceController<GatherLocationService> controller = Robolectric.buildService(GatherLocationService.class).create();
		GatherLocationService service = controller.get();
		// Mode 0 is private access, and the file name must match the one the service writes.
		SharedPreferences preferences = app.getSharedPreferences("mcommerce", 0);
		// Nothing is stored until a fix arrives.
		assertNull(preferences.getString("latitude", null));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.914);
		fix.setLongitude(121.614);
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the service's listener.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("38.914", preferences.getString("latitude", null));
		assertEquals("121.614", preferences.getString("longitude", null));
		// Coordinates come back as their decimal text, and the service has stopped itself by now.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// the destroyed shared map manager is not left on the application for later users
		controller.destroy();
		assertNull(((ECApplication) app).bMapManager);
	}
}
