/*
 * Shows a paged list of recommended items fetched from "/itemlist/orderisnew", with a footer row
 * that loads the next page when tapped. setUpViews wires the views, binds an adapter over the
 * shared list and asks for page 1. getrecommenddata sends page and count through AsyncHandleData,
 * whose callbacks switch the loading views, append each page to list and refresh the adapter.
 * pageindex is the state that the callbacks and the footer handler share: it holds the next page
 * to ask for, and showmore's text is the gate that lets a footer tap fetch it. Tapping an item
 * opens a details activity whose class name is built from the item's visittitle.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.NewsListFirstAdapter;

/**
 * 榜样时间组件
 */
public class RecommendFirst extends Activity
{
	private final static String TAG = "RecommendFirst";
	
	private TextView tvtitle = null;
	ListView lvrecommenddata = null;
	
	/**
	 * Backing rows for the adapter; each page's result is appended here, and the whole list is
	 * cleared when page 1 loads again.
	 */
	List<HashMap<String, String>> list = null;
	NewsListFirstAdapter adapter = null;
	
	LinearLayout dataloading = null;
	TextView nodata = null;
	
	/**
	 * Next page number to request; it starts at 1 and handleData sets it to the returned page plus
	 * one.
	 */
	int pageindex = 1;
	/**
	 * Footer row holding the "more" label and a small spinner; clicks on it are told apart from
	 * item clicks by comparing the clicked view with this object.
	 */
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_first);
		
		setUpViews();
	}
	
	@Override
	protected void onDestroy()
	{
		// Emptying the list on destroy drops the rows the adapter still points at.
		if(this.list != null && !this.list.isEmpty())
		{
			this.list.clear();
		}
		super.onDestroy();
	}
	
	/* 初始化资源 */
	private void setUpViews()
	{
		ScreenManager.getScreenManager().pushActivity(this);
		
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.recommend_first_title));
		
		lvrecommenddata = (ListView) findViewById(R.id.lvrecommenddata);
		list = new ArrayList<HashMap<String, String>>();
		
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);
		
		// The footer is inflated without a parent so that it can be handed to addFooterView.
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);//加粗字体
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		// The footer spinner starts hidden and is shown only while a later page loads.
		itemloading.setVisibility(View.GONE);
		
		/* 绑定数据到控件 */
		bindDataToListView(this);
		
		/* 获取榜样时间数据 */
		getrecommenddata(this, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
	}
	
	/**
	 * 绑定数据到UI控件的适配器
	 * @param context 当前组件上下文
	 */
	private void bindDataToListView(Context context)
	{
		// Rows left from an earlier binding are dropped so the new adapter starts empty; pageindex
		// is not reset here.
		if(list != null)
		{
			if(!list.isEmpty())
			{
				list.clear();
			}
			
			// The key array and the id array pair by position: title goes to showtitle, pubdate to
			// showuptime and ccontent to customtag.
			adapter = new NewsListFirstAdapter(
					context, 
					list, 
					R.layout.news_list_first_item, 
					new String[]{"title","pubdate","ccontent"}, 
					new int[]{R.id.showtitle,R.id.showuptime,R.id.customtag});
			
			/* 判断ListView中Footer的个数，没有则添加footer */
			if(lvrecommenddata.getFooterViewsCount() == 0)
			{
				// The count check keeps a second call from adding the footer twice; it is added
				// before setAdapter, as older ListView releases require.
				lvrecommenddata.addFooterView(footer);
				lvrecommenddata.setFooterDividersEnabled(false);
			}
			lvrecommenddata.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvrecommenddata.setAdapter(adapter);
			lvrecommenddata.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					/* 点击内容项 */
					if(!view.equals(footer))
					{
						HashMap<String, String> map = null;
						Intent intent = null;
						
						try
						{
							// getItemAtPosition returns the row map from the adapter; a null or
							// empty row opens nothing.
							map = (HashMap<String, String>) parent.getItemAtPosition(position);
							if(map == null || map.isEmpty())
							{
								return;
							}
							
							// The lowercased visittitle fills the details-page name format, and
							// that name fills the component class name format; a missing
							// visittitle or an unknown class lands in the catch below, which only
							// prints the message.
							intent = new Intent(
								context, 
								Class.forName(String.format(
									context.getString(R.string.component_classname_format), 
									String.format(
										context.getString(R.string.details_page_named_format), 
										map.get("visittitle").toLowerCase()))));
							intent.putExtra("link", map.get("link"));
							intent.putExtra("cate", map.get("category"));
							intent.putExtra("title", map.get("title"));
							
							//购物清单列表，明细页参数from
							if(context.getString(R.string.modulelist_buy).equalsIgnoreCase(map.get("visittitle")))
							{
								// The comparison ignores case, so a visittitle equal to
								// modulelist_buy in any letter case marks the details page as
								// opened from the buy list.
								intent.putExtra("from", "buylistfirst");
							}
							startActivity(intent);
						}
						catch(Exception ex)
						{
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", ex.getMessage()));
						}
					}
					/* 点击footer项 */
					else
					{
						// Footer clicks load the next page only while showmore has text. The text
						// is emptied while a page loads and once the count reaches recordcount.
						if(!showmore.getText().toString().trim().equals(""))
						{
							// pageindex already holds the next page here, because handleData
							// advanced it after the last load.
							getrecommenddata(
									context, 
									pageindex, 
									Integer.parseInt(getString(R.string.text_list_pagesize)));
						}
					}
				}
			});
		}
	}
	
	/**
	 * 获取榜样时间数据
	 * @param context 当前组件上下文
	 * @param page 当前页码
	 * @param count 每页的记录
	 */
	@SuppressWarnings("unchecked")
	private void getrecommenddata(Context context, int page, int count)
	{
		// Both values travel as strings; count comes from the text_list_pagesize resource, and a
		// non-numeric value there makes parseInt throw before any request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		
		new AsyncHandleData(
			context, 
			"/itemlist/orderisnew", 
			new DataHandlerCallBack()
			{
				public void initProgressBar()
				{
					// The footer text stays blank until the page comes back, so another tap on the
					// footer asks for nothing meanwhile.
					showmore.setText("");
					
					/* 首先第1次请求时执行 */
					if(pageindex <= 1)
					{
						// On the first page the whole list hides behind the full-screen loader; on
						// later pages only the footer swaps its label for the spinner.
						lvrecommenddata.setVisibility(View.GONE);
						lvrecommenddata.setEnabled(false);
						
						nodata.setVisibility(View.GONE);
						dataloading.setVisibility(View.VISIBLE);
					}
					else
					{
						showmore.setVisibility(View.GONE);
						itemloading.setVisibility(View.VISIBLE);
					}
				}
				
				@SuppressWarnings("unchecked")
				public void handleData(String delete, int currentpage, int pagesize, int recordcount, List<HashMap<String, String>> result)
				{
					try
					{
						// A fresh page 1 replaces the rows instead of adding to them.
						if(pageindex == 1)
						{
							if(!list.isEmpty())
							{
								list.clear();
							}
						}
						
						/* 更新当前页码 */
						currentpage += 1;
						// pageindex becomes the returned page plus one, so the next footer tap
						// asks for the page after the one just shown.
						pageindex = currentpage;
						
						/* 更新结果集 */
						if(result != null && !result.isEmpty())
						{
							list.addAll(result);
							
							/* 计算是否有下一页 */
							int record = (currentpage - 2) * pagesize + result.size();
							// Rows shown so far are (returned page − 1) × pagesize plus this
							// page's size, which is (currentpage − 2) × pagesize now that
							// currentpage has been raised. For returned page 2, pagesize 10 and 7
							// rows: currentpage becomes 3, record is 10 + 7 = 17, and with
							// recordcount 17 the footer hides and its text empties.
							if(record < recordcount)
							{
								showmore.setVisibility(View.VISIBLE);
								showmore.setText(getString(R.string.list_more));
							}
							else
							{
								showmore.setVisibility(View.GONE);
								showmore.setText("");
							}
							
							/* 更新数据 */
							adapter.notifyDataSetChanged();
						}
						/* 后台没有更多数据时隐藏more，以免反复点击 */
						else
						{
							// An empty page hides the footer label and sets it to list_nomore;
							// pageindex has still moved on by one.
							showmore.setVisibility(View.GONE);
							showmore.setText(getString(R.string.list_nomore));
						}
					}
					catch(Exception ex)
					{
						System.out.println(String.format("%s:%s---->%s", TAG, "getrecommenddata:handleData", ex.getMessage()));
					}
				}
				
				public void handleEmptyData()
				{
					/* 当第一次请求就返回空数据时 */
					if(pageindex <= 1)
					{
						// Only an empty reply to the first page shows the no-data text; an empty
						// later page leaves the list as it is.
						nodata.setVisibility(View.VISIBLE);
						dataloading.setVisibility(View.GONE);
					}
				}
				
				// page is the value this request was made with, held by the callback; once
				// handleData has moved pageindex past it, the check below fails and the footer
				// keeps the state handleData gave it.
				public void hideProgressBar()
				{
					// The list is shown and enabled again whatever the outcome, and both spinners
					// are hidden.
					lvrecommenddata.setVisibility(View.VISIBLE);
					lvrecommenddata.setEnabled(true);
					
					itemloading.setVisibility(View.GONE);
					dataloading.setVisibility(View.GONE);
					
					// Also the only call on a failed request: pageindex then still names this page,
					// and its "more" footer comes back to ask again.
					if(pageindex == page)
					{
						showmore.setVisibility(View.VISIBLE);
						showmore.setText(getString(R.string.list_more));
					}
				}
			}, 
			"itemlist", 
			new String[]{
				"link",
				"category",
				"title",
				"pubdate",
				"visittitle",
				"author",
				"isnew",
				"ishot"			
			},
			null, 
			true)
		.execute(params);
	}
}
