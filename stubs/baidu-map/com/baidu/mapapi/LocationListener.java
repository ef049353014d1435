// Stand-in for the map SDK's location listener: own code written from the app's callers
// (GatherLocationService), not the SDK itself.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
