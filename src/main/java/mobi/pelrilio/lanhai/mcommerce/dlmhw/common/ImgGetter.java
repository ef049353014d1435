/*
 * Supplies images for Html text. It downloads each source relative to the configured server
 * address and shrinks any image that is too wide to fit the screen width minus fixed margins. Any
 * failure yields null.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Display;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;

/**
 * 获取TextView图片
 */
public class ImgGetter implements Html.ImageGetter {
	
	/**
	 * 上下文Context
	 */
	private Context mContext;
	
	/**
	 * 屏幕显示参数
	 */
	private Display mDisplay;
	
	/**
	 * 
	 * 参数<code>context</code>上下文Context
	 * 参数<code>display</code>屏幕显示参数
	 */
	public ImgGetter(Context context, Display display) {
		mContext = context;
		mDisplay = display;
	}
	
	/**
	 * 获取TextView图片
	 * 参数<code>source</code>图片路径
	 * 返回值：可选参数：
	 * 					getDrawable():图片资源
	 * 					为null时表示图片获取失败
	 */
	@Override
	public Drawable getDrawable(String source) {
		InputStream inStream = null;//获取图片时的流
		try {
			// The source is appended as-is to the server address string, so it must be a path
			// relative to that address. The download blocks the calling thread.
			URL url = new URL(String.format("%s%s", mContext.getString(R.string.web_server_address), source));
			inStream = url.openStream();
			Drawable drawable = Drawable.createFromStream(inStream, "");
			/*设置图片大小*/
			int realWidth = drawable.getIntrinsicWidth();//图片实际宽度
			int realHeight = drawable.getIntrinsicHeight();//图片实际高度
			int curWidth = 0;//当前宽度
			int curHeight = 0;//当前高度
			int screenWidth = mDisplay.getWidth();//屏幕最大允许通过的宽度
			// Two margins, from CustomFunction.getCalculateSize of 15 and 30, are taken off the
			// display width to give the widest allowed image.
			screenWidth = screenWidth - CustomFunction.getCalculateSize(mContext, 15);
			screenWidth = screenWidth - CustomFunction.getCalculateSize(mContext, 30);
			if(realWidth >= screenWidth) {//图片宽度大于或等于最大允许通过的宽度时,按比例缩小
				curWidth = screenWidth;
				// Height keeps the aspect ratio by multiplying before dividing: an 800x450 image
				// with 600 allowed gives 600*450/800 = 337 after integer division.
				curHeight = screenWidth * realHeight / realWidth;
			} else {
				curWidth = realWidth;
				curHeight = realHeight;
			}
			drawable.setBounds(0, 0, curWidth, curHeight);
			return drawable;
		} catch (Exception e) {
			return null;
		} finally {
			if(inStream != null) {
				try {
					inStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
