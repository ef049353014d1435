/*
 * Binds rows of string maps to list items with a picture and five text fields. Key i of from feeds
 * view id i of to: index 0 is the image URL and ImageView, and indexes 1 to 5 are text. Recycled
 * rows keep their views in a ViewHolder stored as the row's tag. Pictures come from
 * AsyncImageLoader, whose late callbacks find their row again through the URL set as the
 * ImageView's tag. Any exception while binding is swallowed, and the row is returned as far as it
 * got.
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

/**
 * 一级二手市场/招租求购模块
 */
public class BuyListFirstAdapter extends BaseAdapter {
	
	/**
	 * 上下文Context
	 */
	private Context mContext;
	
	/**
	 * 加载布局文件填充器
	 */
	private LayoutInflater mInflater;
	
	/**
	 * 视图持有者
	 */
	private ViewHolder mHolder;
	
	/**
	 * 异步加载图片
	 */
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * 数据显示的ListView
	 */
	private ListView mListView;
	
	/**
	 * list中映射的相关数据
	 */
	private List<HashMap<String, String>> mList;
	
	/**
	 * 需要应用的列表项目的布局的资源ID
	 */
	private int mResource;
	
	/**
	 * 源数据列
	 */
	private String[] mFrom;
	
	/**
	 * 目标ID数组顺序相对应于id
	 */
	private int[] mTo;
	
	/**
	 * 构造方法
	 * 参数<code>context</code>上下文Context
	 * 参数<code>listview</code>数据显示的ListView
	 * 参数<code>list</code>list中映射的相关数据
	 * 参数<code>resource</code>需要应用的列表项目的布局的资源ID
	 * 参数<code>from</code>源数据列
	 * 参数<code>to</code>目标ID数组顺序相对应于id
	 * 参数<code>width</code>原始图片宽度
	 * 参数<code>height</code>原始图片高度
	 */
	public BuyListFirstAdapter(Context context, ListView listview, List<HashMap<String, String>> list, 
			int resource, String[] from, int[] to, int width, int height) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The width and height go only to the image loader, which sizes the pictures it serves.
		asyncImageLoader = new AsyncImageLoader(mContext, width, height);
		mListView = listview;
		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}
	
	/**
	 * 返回项目列表数据
	 * 返回值：可选参数：
	 * 					getCount():项目列表数据
	 */
	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return mList != null && !mList.isEmpty() ? mList.size() : 0;
	}
	
	/**
	 * 根据位置返回与该项相关联的数据
	 * 参数<code>position</code>位置索引
	 * 返回值：可选参数：
	 * 					getItem():与该项相关联的数据
	 */
	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list. An out-of-range position on a non-empty list
		// throws from List.get.
		return mList != null && !mList.isEmpty() ? mList.get(position) : null;
	}
	
	/**
	 * 返回该项的Id
	 * 参数<code>position</code>位置
	 * 返回值：可选参数：
	 */
	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not follow items when the list changes.
		return position;
	}
	
	/**
	 * 返回将在指定位置显示数据的视图
	 * 参数<code>position</code>位置的视图将显示
	 * 参数<code>convertView</code>旧视图以重用，如果可能的话。它不一定是适当的类型,但是如果不是,则不能重用。
	 * 参数<code>parent</code>当绑定的视图,最终将会有的父视图。
	 * 返回值：可选参数：
	 * 					getView():对应于数据集中的指定位置的数据的视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if(convertView == null) {
				// mHolder is shared across calls and only describes the row being bound right now.
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(mResource, null);
				// Layouts must supply six ids in to. A missing view yields null, and only the tag
				// view is checked for that.
				mHolder.setImageView((ImageView)convertView.findViewById(mTo[0]));//设置图片
				mHolder.setTextView(new TextView[]{
						(TextView)convertView.findViewById(mTo[1]),//标题
						(TextView)convertView.findViewById(mTo[2]),//网号与时间
						(TextView)convertView.findViewById(mTo[3]),//价格
						(TextView)convertView.findViewById(mTo[4]),//性质与行政级别
						(TextView)convertView.findViewById(mTo[5])//信息标签
						});
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Every mapped key but the tag's must have a non-null value; otherwise trim throws, the
			// empty catch ends binding and the row returns partly filled.
			HashMap<String, String> hashMap = mList.get(position);
			if(null != hashMap && !hashMap.isEmpty()) {
				// Rows alternate backgrounds by position parity: position 4 takes the even
				// drawable and position 7 the odd one.
				switch(position % 2) {
					case 0 : {//偶数
						convertView.setBackgroundResource(R.drawable.cate_first_even);
						break;
					}
					case 1 : {//奇数
						convertView.setBackgroundResource(R.drawable.cate_first_odd);
						break;
					}
					default : {
						break;
					}
				}
				/*设置标题*/
				if(!hashMap.get(mFrom[1]).trim().equals("")) {
					mHolder.getTextView()[0].setText(hashMap.get(mFrom[1]));
					// A blank title keeps its space while a blank tag gives up its space.
					if(View.VISIBLE != mHolder.getTextView()[0].getVisibility()) {
						mHolder.getTextView()[0].setVisibility(View.VISIBLE);
					}
				} else {
					if(View.INVISIBLE != mHolder.getTextView()[0].getVisibility()) {
						mHolder.getTextView()[0].setVisibility(View.INVISIBLE);
					}
				}
				mHolder.getTextView()[1].setText(hashMap.get(mFrom[2]));//设置网号与时间
				mHolder.getTextView()[2].setText(hashMap.get(mFrom[3]));//设置价格
				mHolder.getTextView()[3].setText(hashMap.get(mFrom[4]));//设置性质与行政级别
				/*设置信息标签*/
				TextView customtag = mHolder.getTextView()[4];
				if(null != customtag) {
					// Unlike the other fields, the tag value is null-checked, then run through
					// CustomFunction.replaceCustomTag and shown as HTML.
					if(null != hashMap.get(mFrom[5]) && !hashMap.get(mFrom[5]).trim().equals("")) {
						customtag.setText(Html.fromHtml(CustomFunction.replaceCustomTag(
								mContext, hashMap.get(mFrom[5]))));
						if(View.VISIBLE != customtag.getVisibility()) {
							customtag.setVisibility(View.VISIBLE);
						}
					} else {
						if(View.GONE != customtag.getVisibility()) {
							customtag.setVisibility(View.GONE);
						}
					}
				}
				/*设置图片*/
				ImageView imageView = mHolder.getImageView();
				String imageUrl = hashMap.get(mFrom[0]);
				// An empty URL or the no_pic resource string means no picture, and no load is
				// started.
				if("".equals(imageUrl.trim()) || mContext.getString(R.string.no_pic).equals(imageUrl.trim())) {
					// A recycled view drops its old URL tag, so a late image finds no view here.
					imageView.setTag(null);
					imageView.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
				} else {
					// The URL tag is set before loading so the callback can locate this ImageView
					// later. If the view is rebound to another URL meanwhile, the stale callback
					// no longer finds it.
					imageView.setTag(imageUrl);
					Drawable drawable = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// The view is looked up by tag instead of through the captured
							// imageView, which may by now show another row.
							ImageView imageViewByTag = (ImageView)mListView.findViewWithTag(imageUrl);
							if(imageViewByTag != null) {
								if(imageDrawable != null) {
									imageViewByTag.setBackgroundDrawable(imageDrawable);
								} else {
									imageViewByTag.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
								}
							}
						}
					});
					// A null return shows the default image for now; a later callback can still
					// replace it.
					if(null == drawable) {
						imageView.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
					} else {
						imageView.setBackgroundDrawable(drawable);
					}
				}
			}
		} catch (Exception e) {
			
		}
		return convertView;
	}
	
	
	
	/**
	 * 视图持有者
	 */
	private class ViewHolder {
		/**
		 * 图片
		 */
		private ImageView imageView;
		/**
		 * 信息
		 */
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
