// Stand-in for the map SDK's map controller: own code written from the app's callers
// (MapFirst), not the SDK itself.
package com.baidu.mapapi;

public class MapController {

	private MapView mMapView;
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 12;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if(point != null) {
			mCenter = point;
			mMapView.invalidate();
		}
	}

	public int setZoom(int zoom) {
		mZoom = zoom;
		mMapView.invalidate();
		return mZoom;
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	int getZoom() {
		return mZoom;
	}
}
