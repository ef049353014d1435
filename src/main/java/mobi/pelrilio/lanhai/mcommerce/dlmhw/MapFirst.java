/*
 * Shows a map centred on coordinates passed as "latitude" and "longitude" string extras, or on
 * default coordinates from resources. The map has zoom controls, a my-location overlay and a
 * CustomOverlay marking the centre. It shares the application's map manager and creates and
 * initializes one if that field is null, then hands it to initMapActivity before configuring the
 * map view. The manager is started in onResume and stopped in onPause, and onDestroy destroys it
 * and clears the application's field. The left button closes the screen; the right one returns to
 * MainFirst.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.CustomOverlay;

public class MapFirst extends MapActivity implements View.OnClickListener {

	private static final String TAG = MapFirst.class.getSimpleName();
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private GeoPoint point = null;
	private BMapManager mBMapMan = null;
	private Intent intent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_first);
		setUpViews();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onResume() {
		// Paired with stop in onPause, so the map manager runs only while this screen is in the
		// foreground.
		if(mBMapMan != null) {
			mBMapMan.start();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(mBMapMan != null) {
			mBMapMan.stop();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(mBMapMan != null) {
			mBMapMan.destroy();
			((ECApplication) getApplication()).bMapManager = null;
		}
		if(mMapView != null && mMapView.getChildCount() > 0) {
			mMapView.removeAllViews();
		}
		
		super.onDestroy();
	}

	private void setUpViews() {
		mBMapMan = ((ECApplication) getApplication()).bMapManager;
		if(mBMapMan == null) {
			((ECApplication)getApplication()).bMapManager = new BMapManager(this.getApplication());
			((ECApplication)getApplication()).bMapManager.init(this.getString(R.string.baidumap_authorization_code), new ECApplication.MyGeneralListener(MapFirst.this));
			mBMapMan = ((ECApplication)getApplication()).bMapManager;
		}
		// Binds this activity to the map manager; this happens before the MapView and overlays are
		// configured below.
		super.initMapActivity(mBMapMan);
		
		ScreenManager.getScreenManager().pushActivity(this);
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.map_first_title));
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		MyLocationOverlay mylocation = new MyLocationOverlay(this, mMapView);
		mylocation.enableCompass();
		mylocation.enableMyLocation();
		mMapView.getOverlays().add(mylocation);

		// use the coordinates passed in, otherwise fall back to the configured default position
		this.intent	= this.getIntent();
		// Both extras must be present; if either is missing, the default position is used for
		// both.
		if(this.intent == null || this.intent.getStringExtra("latitude") == null || this.intent.getStringExtra("longitude") == null) {
			// Degrees are scaled to integer microdegrees and the cast truncates toward zero, e.g.
			// 30.5 becomes 30500000.
			point = new GeoPoint((int)(Double.parseDouble(getString(R.string.default_latitude)) * 1E6), (int)(Double.parseDouble(getString(R.string.default_longitude)) * 1E6));
		} else {
			point = new GeoPoint((int)(Double.parseDouble(this.intent.getStringExtra("latitude")) * 1E6), (int)(Double.parseDouble(this.intent.getStringExtra("longitude")) * 1E6));
		}
		mMapController.setCenter(point);
		// Zoom level 14 is the starting level; the user can change it with the built-in controls.
		mMapController.setZoom(14);
		
		mMapView.getOverlays().add(new CustomOverlay(this, mMapView, point.getLatitudeE6(), point.getLongitudeE6()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnleft:
				finish();
				break;
			case R.id.btnright:
				try {
					Intent intent = new Intent(getApplicationContext(), MainFirst.class);
					// With CLEAR_TOP, if MainFirst is already in the task, the activities above it
					// are cleared.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} catch (Exception ex) {
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
				}
				break;
			default:
				break;
		}
	}
}
