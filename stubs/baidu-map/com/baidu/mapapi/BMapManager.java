// Stand-in for the map SDK's manager class: own code written from the app's callers
// (ECApplication, GatherLocationService, MapFirst), not the SDK itself.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private MKLocationManager mLocationManager = null;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	/**
	 * Accepts any key; the listener is never called since there is no server to check with.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	/**
	 * Drops every location listener; the location manager stays usable afterwards.
	 */
	public void destroy() {
		mLocationManager.removeAllUpdates();
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
