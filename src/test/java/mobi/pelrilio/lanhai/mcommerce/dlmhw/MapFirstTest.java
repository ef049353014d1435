/*
 * Checks MapFirst's centre and scale through the map projection. The default screen must be
 * centred on a fixed position with a MyLocationOverlay then a CustomOverlay. A map opened from
 * YPmemberintroFirst for member 5001 must be centred on that member's coordinates, both at zoom
 * 14. It also checks that the right button returns to MainFirst with CLEAR_TOP and finishes the
 * map.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.CustomOverlay;

@RunWith(RobolectricTestRunner.class)
public class MapFirstTest {

	/** The map is centred on (latitude, longitude) at zoom 14: 0.001 degree east is that many pixels right of the centre. */
	private static void assertCentredAtZoom14(MapView map, double latitude, double longitude) {
		// Degrees become the microdegree integers GeoPoint takes; the cast truncates any fraction.
		GeoPoint centre = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		Point middle = map.getProjection().toPixels(centre, null);
		// The centre point must project to the exact middle pixel of the map view.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), middle);
		Point east = map.getProjection().toPixels(new GeoPoint(centre.getLatitudeE6(), centre.getLongitudeE6() + 1000), null);
		// At zoom 14 the world is 256 × 2^14 = 4,194,304 px across 360 degrees. A 1000-microdegree
		// step east is 1000 × 4194304 / 360e6 ≈ 11.65, rounded to 12 px.
		assertEquals(Math.round(1000 * 256 * Math.pow(2, 14) / 360E6), east.x - middle.x);
	}

	@Test
	public void mapCentresOnTheDefaultPositionWithBothOverlaysAndHomeReturnsToMainFirst() {
		MapFirst screen = Robolectric.buildActivity(MapFirst.class).setup().get();
		MapView map = (MapView) screen.findViewById(R.id.bmapsView);
		assertCentredAtZoom14(map, 38.914003, 121.614682);
		// Order is checked as well as type: the location overlay first, the custom overlay second.
		assertEquals(2, map.getOverlays().size());
		assertTrue(map.getOverlays().get(0) instanceof MyLocationOverlay);
		assertTrue(map.getOverlays().get(1) instanceof CustomOverlay);

		screen.findViewById(R.id.btnright).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainFirst.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mapOpenedFromTheIntroIsCentredAtTheMembersCoordinates() throws Exception {
		// The database is created and settled before the intro screen for member 5001 starts.
		CustomFunction.asyncCreateDatabase(TestSupport.online("sn8"), OperateMode.getSqlDataOperator(), null);
		TestSupport.settle();
		YPmemberintroFirst intro = TestSupport.start(YPmemberintroFirst.class, "link", "5001");
		// The map intent is read from the application and then used to build MapFirst. The
		// coordinates reach the map only through that intent.
		intro.findViewById(R.id.ivsendmap).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MapFirst.class.getName(), open.getComponent().getClassName());

		MapFirst screen = Robolectric.buildActivity(MapFirst.class, open).setup().get();
		assertCentredAtZoom14((MapView) screen.findViewById(R.id.bmapsView), 38.9227, 121.6583);
	}
}
