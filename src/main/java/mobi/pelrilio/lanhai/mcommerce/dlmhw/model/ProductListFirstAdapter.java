/*
 * Binds a list of string maps to list rows inflated from one layout, filling one image view and
 * three text views per row. A row's views are looked up once, when it is first inflated, and kept
 * in a holder stored as the row's tag for reuse. Images come from an asynchronous loader. A cached
 * drawable is shown at once; otherwise a default image stays until the callback finds the row by
 * searching the list view for the URL tag. Index 0 of the from and to arrays is the image and
 * indexes 1 to 3 are the texts, so both arrays need at least four entries.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImageCallback;

public class ProductListFirstAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Shared across getView calls, so it only holds the holder of the row currently being bound.
     */
    private ViewHolder mHolder;       
    private AsyncImageLoader asyncImageLoader;
    private ListView mListView;    
    private List<HashMap<String, String>> mList;    
    private int mResource;    
    private String[] mFrom;    
    private int[] mTo;
    private Context mContext;
    
    public ProductListFirstAdapter(Context context, ListView listview, List<HashMap<String, String>> data, int resource,  
            String[] from, int[] to, int width, int height) {
    	mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The width and height go to the loader, not to the row layout.
        asyncImageLoader = new AsyncImageLoader(mContext, width, height);
        
        mListView = listview;
        mList = data;        
        mResource = resource;        
        mFrom = from;        
        mTo = to;        
    }

    @Override
    public int getCount() {
         // A null or empty list counts as zero rows, so the list shows nothing.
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
    	// Any exception while binding is swallowed and the row is returned as it stands, possibly
    	// only partly filled.
    	try {    		
	        if (convertView == null) {
	        	mHolder = new ViewHolder();
	            // Inflated without a parent, so the list view attaches the row itself.
	            convertView = mInflater.inflate(mResource, null);
	        		
	            mHolder.setImageView((ImageView) convertView.findViewById(mTo[0]));
	            mHolder.setTextView(new TextView[] {
	            		(TextView) convertView.findViewById(mTo[1]),
	            		(TextView) convertView.findViewById(mTo[2]),
	            		(TextView) convertView.findViewById(mTo[3])
	            });
	            convertView.setTag(mHolder);
	        } else {
	        	mHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        final HashMap<String, String> map = mList.get(position);
	        if (map!=null && !map.isEmpty()) {
		        // Backgrounds alternate by position: rows 0 and 2 use the even drawable, row 1 the
		        // odd one.
		        switch (position%2) {
					case 0: convertView.setBackgroundResource(R.drawable.cate_first_even); break;
					case 1: convertView.setBackgroundResource(R.drawable.cate_first_odd); break;
		        }	        	

		        TextView textView = mHolder.getTextView()[0];	           	        	
            	textView.setText(map.get(mFrom[1]));
		        
		        textView = mHolder.getTextView()[1];	        	
		        // A value that matches the no-data message after trimming is shown as empty text
		        // instead.
		        textView.setText(map.get(mFrom[2]).trim().equals(mContext.getString(R.string.no_data_msg)) ? "" : map.get(mFrom[2]));
		        
		        textView = mHolder.getTextView()[2];
		        // The third text is hidden when its value is null or blank. Otherwise custom tags
		        // are replaced first, and the result is rendered as HTML.
		        if(null != textView){
		        	if(null == map.get(mFrom[3]) || map.get(mFrom[3]).trim().equals(""))
					{
		        		if(!(textView.getVisibility() == View.GONE))
		        			textView.setVisibility(View.GONE);
					}
					else
					{
						textView.setText(Html.fromHtml(CustomFunction.replaceCustomTag(mContext, map.get(mFrom[3]))));
			        	if(!(textView.getVisibility() == View.VISIBLE))
			        		textView.setVisibility(View.VISIBLE);
					} 
		        }
		        	        
		        ImageView imageView = mHolder.getImageView();	        	
	            final String imageUrl = map.get(mFrom[0]);//src
	            // Loading is skipped for a blank URL or one equal to the no-picture string, and
	            // the default image is used.
	            if(!"".equals(imageUrl.trim()) && !mContext.getString(R.string.no_pic).equals(imageUrl.trim()))
	            {
	            	// The URL tag lets the callback find this view later. If the row is reused for
	            	// another URL first, the old URL matches no view and its late image is
	            	// dropped.
	            	imageView.setTag(imageUrl);
		            //asynchronous loading
					Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
				        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				            ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
				            if (null != imageViewByTag) {	
				            	if(null != imageDrawable)
				            		imageViewByTag.setBackgroundDrawable(imageDrawable);
				            	else
				            		imageViewByTag.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
				            }
				        }
				    }); 
				    
				    // A null result means the image is not cached yet, so the default image shows
				    // until the callback replaces it.
				    if (null == cacheImage) {
				    	imageView.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);	
				    } else {
				        imageView.setBackgroundDrawable(cacheImage);
				    }
	            }
	            else{
	            	// A recycled view drops its old URL tag, so a late image finds no view here.
	            	imageView.setTag(null);
	            	imageView.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
	            }	            
	        }
    	}	        
        catch(Exception e)
        {
        }
        return convertView;
    } 
    
    /**
     * Holds a row's views so rebinding a reused row needs no further lookups by id.
     */
    private class ViewHolder
    {
        private ImageView imageView;
        private TextView[] textView;
        
        public ImageView getImageView() {
        	return imageView;
        }
        
        public void setImageView(ImageView imageView) {
        	this.imageView = imageView;
        }
        
        public TextView[] getTextView() {
        	return textView;
        }
        
        public void setTextView(TextView[] textView) {
        	this.textView = textView;
        }
    }
}
