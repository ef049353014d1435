/*
 * Records the device's position in the "mcommerce" shared preferences as latitude and longitude
 * strings, then stops itself. On creation it reuses the application's map manager, or creates and
 * initializes one. It then starts the manager, registers for location updates and at once writes
 * any last known position. The first non-null update writes again and calls stopSelf. On destroy
 * it unregisters, destroys the map manager and clears the application's field, so the next user of
 * that field rebuilds it.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;

public class GatherLocationService extends Service implements LocationListener{

	private MKLocationManager mLocationManager = null;
	private BMapManager mBMapMan = null;
	private Location mLocation = null;
	private SharedPreferences preferences = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location != null) {
			System.out.println(location.toString());
			updatePosition(preferences, location);
			
			// One fix is enough: stopping leads to onDestroy, which removes this listener and
			// tears down the shared map manager.
			stopSelf();
		}
	}
	
	@Override
	public void onCreate() {
		mBMapMan = ((ECApplication) getApplication()).bMapManager;
		if(mBMapMan == null) {
			((ECApplication) getApplication()).bMapManager = new BMapManager(getApplication());
			((ECApplication) getApplication()).bMapManager.init(getString(R.string.baidumap_authorization_code), new ECApplication.MyGeneralListener(GatherLocationService.this));
			mBMapMan = ((ECApplication) getApplication()).bMapManager;
		}
		
		mBMapMan.start();
		mLocationManager = mBMapMan.getLocationManager();
		mLocationManager.requestLocationUpdates(this);
		preferences = getSharedPreferences("mcommerce", MODE_PRIVATE);
		mLocation = mLocationManager.getLocationInfo();
		if(mLocation != null) {
			updatePosition(preferences, mLocation);
		}
		
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		stopSelf();
		super.onLowMemory();
	}
	
	@Override
	public void onDestroy() {
		if(mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		
		if(mBMapMan != null) {
			mBMapMan.destroy();
			((ECApplication) getApplication()).bMapManager = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Synchronized and guarded against null preferences; coordinates are stored as decimal strings
	 * and commit writes synchronously. A failing write is only logged.
	 */
	private synchronized void updatePosition(SharedPreferences preferences, Location location) {
		if(preferences != null) {
			try {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("latitude", String.valueOf(location.getLatitude()));
				editor.putString("longitude", String.valueOf(location.getLongitude()));
				editor.commit();
			} catch (Exception ex) {
				System.out.println("GatherLocationService:updatePosition---->" + ex.getMessage());
			}
		}
	}
}
