/*
 * Map overlay that paints one marker bitmap at a fixed geographic point on every draw.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * 定义点标注
 */
public class CustomOverlay extends Overlay {
	
	/**
	 * 地理位置坐标点数据
	 */
	private GeoPoint mGeoPoint = null;
	
	/**
	 * 画笔
	 */
	private Paint mPaint = null;
	
	/**
	 * 地图视图
	 */
	private MapView mMapView = null;
	
	/**
	 * 上下文Context
	 */
	private Context mContext = null;
	
	/**
	 * 构造方法
	 * 参数<code>context</code>上下文Context
	 * 参数<code>mapview</code>地图视图
	 * 参数<code>latitude</code>纬度
	 * 参数<code>longitude</code>经度
	 */
	public CustomOverlay(Context context, MapView mapview, int latitude, int longitude) {
		mContext = context;
		mMapView = mapview;
		mPaint = new Paint();
		// The coordinates are fixed at construction, so moving the marker needs a new overlay.
		mGeoPoint = new GeoPoint(latitude, longitude);
	}
	
	/**
	 * 进行点标注
	 * 参数<code>canvas</code>画布
	 * 参数<code>mapview</code>视图
	 * 参数<code>shadow</code>是否包涵阴影
	 */
	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		try {
			/*将地理位置坐标点转化为屏幕像素点*/
			Point point = mMapView.getProjection().toPixels(mGeoPoint, null);
			// The bitmap's top-left corner sits on the point. It is drawn in both the shadow pass
			// and the normal pass, since shadow is not checked.
			canvas.drawBitmap(((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.icon_marka)).getBitmap(), 
					point.x, point.y, mPaint);
		} catch(Exception e) {
			System.out.println("CustomOverlay:draw---->" + e.getMessage());
		}
	}
	
}
