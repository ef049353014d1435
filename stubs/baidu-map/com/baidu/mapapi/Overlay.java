// Stand-in for the map SDK's overlay base class: own code written from the app's callers
// (model/CustomOverlay, MapFirst), not the SDK itself.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
