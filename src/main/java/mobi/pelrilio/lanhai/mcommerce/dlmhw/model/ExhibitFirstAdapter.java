/*
 * Binds rows of string maps to list items with three plain text fields and an optional HTML tag,
 * pairing key i of from with view id i of to for i from 0 to 3. Recycled rows reuse views held in
 * a ViewHolder set as the row's tag, and rows alternate backgrounds by position parity. Any
 * exception while binding is swallowed, and the row is returned as far as it got.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.R;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;

/**
 * 一级钢材集采向导/交易查询/展会信息模块
 */
public class ExhibitFirstAdapter extends BaseAdapter {
	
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
	 * 参数<code>list</code>list中映射的相关数据
	 * 参数<code>resource</code>需要应用的列表项目的布局的资源ID
	 * 参数<code>from</code>源数据列
	 * 参数<code>to</code>目标ID数组顺序相对应于id
	 */
	public ExhibitFirstAdapter(Context context, List<HashMap<String, String>> list, 
			int resource, String[] from, int[] to) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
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
		// Returns null for a null or empty list; otherwise List.get throws for an out-of-range
		// position.
		return mList != null && !mList.isEmpty() ? mList.get(position) : null;
	}
	
	/**
	 * 返回该项的Id
	 * 参数<code>position</code>位置
	 * 返回值：可选参数：
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when data changes.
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
				// mHolder is reused across calls and only holds the row currently being bound.
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(mResource, null);
				// from and to need at least four entries each; fewer makes binding stop early.
				mHolder.setTextView(new TextView[]{
						(TextView)convertView.findViewById(mTo[0]),//标题
						(TextView)convertView.findViewById(mTo[1]),//时间
						(TextView)convertView.findViewById(mTo[2]),//地点
						(TextView)convertView.findViewById(mTo[3])//信息标签
						});
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hashMap = mList.get(position);
			if(null != hashMap && !hashMap.isEmpty()) {
				// Position 2 takes the even background and position 5 the odd one.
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
				// Plain fields are set without checks, so a recycled row's old text is always
				// overwritten.
				mHolder.getTextView()[0].setText(hashMap.get(mFrom[0]));//设置标题
				mHolder.getTextView()[1].setText(hashMap.get(mFrom[1]));//设置时间
				mHolder.getTextView()[2].setText(hashMap.get(mFrom[2]));//设置地点
				/*设置信息标签*/
				TextView customtag = mHolder.getTextView()[3];
				// A null tag view, as from a layout lacking that id, simply skips the tag.
				if(null != customtag) {
					// Only the tag is hidden when blank, with GONE so it takes no space; a
					// null value here throws and ends binding.
					if(!hashMap.get(mFrom[3]).trim().equals("")) {
						// The tag is passed through CustomFunction.replaceCustomTag and rendered
						// as HTML.
						customtag.setText(Html.fromHtml(CustomFunction.replaceCustomTag(
								mContext, hashMap.get(mFrom[3]))));
						if(View.VISIBLE != customtag.getVisibility()) {
							customtag.setVisibility(View.VISIBLE);
						}
					} else {
						if(View.GONE != customtag.getVisibility()) {
							customtag.setVisibility(View.GONE);
						}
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
		 * 信息
		 */
		private TextView[] textView;
		public TextView[] getTextView() {
			return textView;
		}
		public void setTextView(TextView[] textView) {
			this.textView = textView;
		}
	}
	
}
