// Stand-in for the map SDK's my-location overlay: own code written from the app's callers
// (MapFirst), not the SDK itself. Draws a dot at android's last known location, if any.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {

	private Context mContext;
	private boolean mMyLocation = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mPaint.setColor(Color.BLUE);
	}

	public boolean enableCompass() {
		return true;
	}

	public boolean enableMyLocation() {
		mMyLocation = true;
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if(!mMyLocation) {
			return;
		}
		Location location = MKLocationManager.lastKnownLocation(mContext);
		if(location != null) {
			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			Point pixels = mapView.getProjection().toPixels(point, null);
			canvas.drawCircle(pixels.x, pixels.y, 8, mPaint);
		}
	}
}
