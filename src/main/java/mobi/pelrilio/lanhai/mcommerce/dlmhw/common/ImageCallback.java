/*
 * Callback that hands over a loaded drawable together with its image URL.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.common;

import android.graphics.drawable.Drawable;

/**
 * 异步获取图片接口
 */
public interface ImageCallback {
	void imageLoaded(Drawable imageDrawable, String imageUrl);
}
