/*
 * A ViewFlipper with only the code and XML-inflation constructors; it adds no behaviour of its
 * own.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 文字广告轮播控件
 */
public class JewLeoViewFlipper extends ViewFlipper {

	public JewLeoViewFlipper(Context context) {
		super(context);
	}

	public JewLeoViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
