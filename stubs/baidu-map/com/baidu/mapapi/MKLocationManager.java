// Stand-in for the map SDK's location manager: own code written from the app's callers
// (GatherLocationService), not the SDK itself. Fixes come from android's LocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private Context mContext = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Map<LocationListener, Relay> mRelays = new HashMap<LocationListener, Relay>();

	MKLocationManager(Context context) {
		mContext = context;
	}

	/**
	 * Registers with android's providers and posts the last known fix; nothing is delivered
	 * inside this call, only later on the main looper.
	 */
	public void requestLocationUpdates(final LocationListener listener) {
		if(listener == null || mRelays.containsKey(listener)) {
			return;
		}
		Relay relay = new Relay(listener);
		mRelays.put(listener, relay);
		LocationManager lm = systemManager(mContext);
		if(lm != null) {
			for(String provider : PROVIDERS) {
				try {
					if(lm.getAllProviders().contains(provider)) {
						lm.requestLocationUpdates(provider, 0, 0, relay, Looper.getMainLooper());
					}
				} catch(RuntimeException e) {
					// provider refused (no permission or not present): skip it
				}
			}
		}
		final Location last = getLocationInfo();
		if(last != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mRelays.containsKey(listener)) {
						listener.onLocationChanged(last);
					}
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		Relay relay = mRelays.remove(listener);
		if(relay != null) {
			LocationManager lm = systemManager(mContext);
			if(lm != null) {
				lm.removeUpdates(relay);
			}
		}
	}

	/**
	 * Last known fix of the GPS provider, else of the network provider, else null.
	 */
	public Location getLocationInfo() {
		return lastKnownLocation(mContext);
	}

	void removeAllUpdates() {
		LocationListener[] listeners = mRelays.keySet().toArray(new LocationListener[0]);
		for(LocationListener listener : listeners) {
			removeUpdates(listener);
		}
	}

	static Location lastKnownLocation(Context context) {
		LocationManager lm = systemManager(context);
		if(lm == null) {
			return null;
		}
		for(String provider : PROVIDERS) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if(location != null) {
					return location;
				}
			} catch(RuntimeException e) {
				// provider refused (no permission or not present): try the next one
			}
		}
		return null;
	}

	private static LocationManager systemManager(Context context) {
		return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Passes android's updates on to the app's listener.
	 */
	private static class Relay implements android.location.LocationListener {

		private LocationListener mListener;

		Relay(LocationListener listener) {
			mListener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			mListener.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
