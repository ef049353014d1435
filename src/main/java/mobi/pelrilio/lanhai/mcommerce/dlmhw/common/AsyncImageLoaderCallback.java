package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.graphics.drawable.Drawable;

/**
 * 主要功能：异步加载图片
 * 
 * 
 */
public interface AsyncImageLoaderCallback {
	
	/**
	 * 异步加载图片
	 * 
	 * @param imageUrl 图片地址
	 * @param imageCallback 图片回调
	 * @return 图片对象
	 */
	Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback);
}
