// Stand-in for the map SDK's projection: own code written from the app's callers
// (model/CustomOverlay), not the SDK itself.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {

	/**
	 * Screen pixels of the point, written into out, or into a new Point when out is null.
	 */
	Point toPixels(GeoPoint point, Point out);
}
