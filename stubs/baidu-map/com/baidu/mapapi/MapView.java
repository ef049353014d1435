// Stand-in for the map SDK's map view: own code written from the app's callers (MapFirst,
// model/CustomOverlay). No map is rendered: the overlays are drawn on a plain background.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private MapController mController = new MapController(this);
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	/**
	 * Linear around the centre (the middle of the view): 256 * 2^zoom pixels span 360 degrees.
	 */
	private Projection mProjection = new Projection() {
		@Override
		public Point toPixels(GeoPoint point, Point out) {
			if(out == null) {
				out = new Point();
			}
			GeoPoint center = mController.getCenter();
			double scale = 256.0 * Math.pow(2, mController.getZoom()) / 360E6;
			out.x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) * scale);
			out.y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return out;
		}
	};

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xE6));
		for(Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
