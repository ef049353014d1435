// Stand-in for the map SDK's map screen base class: own code written from the app's callers
// (MapFirst), not the SDK itself.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
