/*
 * Feeds a Gallery with one image per row, using only mFrom[0] as the URL key and mTo[0] as the
 * ImageView. A drawable the AsyncImageLoader already holds is set at once. Otherwise a default
 * picture is shown, and the loader's callback later finds the view in the gallery by its URL tag.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImageCallback;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 详细页轮换图
 */
public class ProductImgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private AsyncImageLoader asyncImageLoader;
    private Gallery mGallery;
    private List<HashMap<String, String>> mList;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private Context mContext;

    public ProductImgAdapter(Context context, Gallery gallery, List<HashMap<String, String>> data, int resource,
            String[] from, int[] to, int width, int height) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        asyncImageLoader = new AsyncImageLoader(mContext, width, height);
        mGallery = gallery;
        mList = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
    }

    @Override
    public int getCount() {
         // A null or empty list counts as zero items. getItem returns null in the same case but
         // does no bounds check otherwise.
         return mList!=null && !mList.isEmpty() ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
         return mList!=null && !mList.isEmpty() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
         return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(mTo[0]);
        final String imageUrl = mList.get(position).get(mFrom[0]);
        // Blank URLs and the no_pic resource text skip loading and fall through to the default
        // image.
        if (imageUrl != null && !"".equals(imageUrl.trim()) && !mContext.getString(R.string.no_pic).equals(imageUrl.trim())) {
            imageView.setTag(imageUrl);
            Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    // The view is looked up by tag instead of capturing imageView, because a
                    // recycled view may by now show another position. If no view carries this URL,
                    // the result is dropped.
                    ImageView imageViewByTag = (ImageView) mGallery.findViewWithTag(imageUrl);
                    if (null != imageViewByTag) {
                        if (null != imageDrawable)
                            imageViewByTag.setBackgroundDrawable(imageDrawable);
                        else
                            imageViewByTag.setBackgroundResource(R.drawable.product_details_first_orginal_defaultimg);
                    }
                }
            });
            // A null return means the image is not loaded yet, so the default stays until
            // imageLoaded runs.
            if (null == cacheImage) {
                imageView.setBackgroundResource(R.drawable.product_details_first_orginal_defaultimg);
            } else {
                imageView.setBackgroundDrawable(cacheImage);
            }
        } else {
            // Clearing the tag stops a late callback for this view's previous URL from matching
            // it.
            imageView.setTag(null);
            imageView.setBackgroundResource(R.drawable.product_details_first_orginal_defaultimg);
        }
        return convertView;
    }
}
