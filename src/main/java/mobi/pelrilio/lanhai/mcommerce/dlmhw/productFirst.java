/*
 * Shows the sub-categories of one category as a paged list, loading pages from the server by the
 * category link given in the launching intent. setUpViews wires the views and builds the "more"
 * footer, then binds the shared list to the adapter before it requests page 1, so the response has
 * an adapter to notify. getAllProductCate sends page and count to "/channelList/Product/<link>"
 * through AsyncHandleData. Its callbacks fill the list, move the pageindex field forward and set
 * the footer text, and that text decides whether footer taps load more. Tapping a row opens
 * productFirst again when the row has sub-channels, otherwise productListFirst.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.NewsFirstAdapter;

public class productFirst extends Activity implements View.OnClickListener{
	
	private static final String TAG = "productFirst";
	private Button btnleft = null;
	private TextView tvtitle = null;
	
	//当前商品分类
	private LinearLayout layoutcurcate = null;
	private TextView showcurcate = null;
	
	//商品分类
	ListView lvprocategory = null;
	List<HashMap<String, String>> list = null;
	NewsFirstAdapter adapter = null;
	LinearLayout dataloading = null;
	TextView nodata = null;
	/**
	 * Next page to request. It starts at 1 and after each non-empty page it becomes the server's
	 * nowpage + 1, so a page 1 reply with nowpage 1 makes it 2.
	 */
	int pageindex = 1;
	
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	
	private Intent intent = null;
	/**
	 * Category link from the "link" extra. It is used as the last path segment of the request URL
	 * and is passed on when the current-category bar is tapped.
	 */
	private String link = "";
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
	        //当前分类的商品列表
			case R.id.layoutcurcate:
				try{
					if(link != null && tvtitle.getText() != null){
						intent = new Intent(getApplicationContext(), productListFirst.class);
						intent.putExtra("link", link);
						intent.putExtra("title", tvtitle.getText().toString());
						startActivity(intent);
					}					
				}catch(Exception ex){
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
				}finally{
					// The intent field is reused by setUpViews; nulling it here drops the
					// reference to the intent just started.
					intent = null;
				}				
				break;
			case R.id.btnleft:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_first);
        
        setUpViews();	
	}	
	
	@Override
	protected void onDestroy() {
		if(list != null && !list.isEmpty()) list.clear();
		super.onDestroy();
	}


	private void setUpViews(){		
		ScreenManager.getScreenManager().pushActivity(this);
		
		tvtitle = (TextView)findViewById(R.id.tvtitle);
		
		btnleft = (Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		//当前商品分类
		layoutcurcate = (LinearLayout)findViewById(R.id.layoutcurcate);
		layoutcurcate.setOnClickListener(this);
		
		showcurcate = (TextView)findViewById(R.id.showcurcate);		
		  
		//商品分类
		lvprocategory = (ListView)findViewById(R.id.lvprocategory);		
		list = new ArrayList<HashMap<String, String>>();
		//加载数据菊花
		dataloading = (LinearLayout)findViewById(R.id.dataloading);		
		//抓取不到数据时显示
		nodata = (TextView)findViewById(R.id.nodata);
		
		// The footer is inflated with no parent. bindDataToListView adds it to the list, so it
		// must exist before that call.
		footer = (LinearLayout)getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView)footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout)footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		
		// The adapter is bound to the empty list first; handleData later appends to that same list
		// and calls notifyDataSetChanged on this adapter.
		bindDataToListView(this.getApplicationContext());
	
		intent = getIntent();
		if(intent != null){
			if(intent.getStringExtra("title") != null){
				tvtitle.setText(intent.getStringExtra("title"));
				if(tvtitle.getText() != null)
					showcurcate.setText(String.format(getString(R.string.product_first_showcurcate_text), tvtitle.getText()));
			}
			if(intent.getStringExtra("link") != null)
				link = intent.getStringExtra("link");

		    // link starts as "" and is only replaced by a non-null extra, so page 1 is requested
		    // whenever an intent is present, even with no "link" extra.
		    if(link != null)
		    	//根据分类Link获取该分类下的子分类
				getAllProductCate(this.getApplicationContext(), link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
		}
	}
	
	private void bindDataToListView(final Context context){
		if(list != null){
    		if(!list.isEmpty()) list.clear();
    		adapter = new NewsFirstAdapter(
    				context, list, R.layout.news_first_item,
    				new String[]{"title"},
    				new int[]{R.id.showcate}
    				);
    		// The count check keeps the footer from being added twice if binding runs again.
    		if(lvprocategory.getFooterViewsCount() == 0){
    			lvprocategory.addFooterView(footer);
    			lvprocategory.setFooterDividersEnabled(false);//解决滑动到底部闪屏现象
    		}
    		
    		// A selector of colour 0 is fully transparent, so pressed rows show no highlight.
    		lvprocategory.setSelector(new ColorDrawable(0));
    		lvprocategory.setAdapter(adapter);
    		
    		lvprocategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
					if(!view.equals(footer)){
						HashMap<String, String> map = null;
						try{
			    			map = (HashMap<String, String>)parent.getItemAtPosition(position);
			    			if(map == null || map.isEmpty()) return;
		
			    			Intent intent;
							// channelcount is parsed as an int. "3" leads to another productFirst
							// for the sub-categories, and "0" leads to productListFirst. A missing
							// or non-numeric value throws, and the catch below turns the tap into
							// a logged no-op.
							if(Integer.parseInt(map.get("channelcount")) > 0)
								intent = new Intent(context, productFirst.class);
							else
								intent = new Intent(context, productListFirst.class);
							intent.putExtra("link", map.get("link"));
							intent.putExtra("title", map.get("title"));
    						startActivity(intent);
			    		}catch(Exception ex){
			    			System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", ex.getMessage()));
			    		}
					}else{
    					// Empty "more" text means a page is loading or the last page was short, so
    					// footer taps send no request.
    					if(!showmore.getText().toString().trim().equals("") && link != null){
    						getAllProductCate(getApplicationContext(), link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));    					
    					}
					}
    			}	
    		});
		}
	}
	
	/**
	 * 加载商品分类
	 * @param context
	 * @param link
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllProductCate(final Context context, String link, final int pageindex, int pagesize){
		// For example, a second-page request sends page "2" and count from text_list_pagesize.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageindex));
	    params.put("count", String.valueOf(pagesize));
		// Each "channellist" node becomes one map keyed by the listed field names. A row's "link",
		// "title" and "channelcount" are what the item click handler reads.
		AsyncHandleData task = new AsyncHandleData(
				context, 
				String.format("/channelList/Product/%s", link), //url
				new DataHandlerCallBack() {
					
					@Override
					public void initProgressBar() {
						// The footer text stays blank until the page comes back, so another tap on the
						// footer asks for nothing meanwhile.
						showmore.setText("");
					}
					
					@Override
					public void handleData(String delete, int nowpage, int singlepage, int allcount,
							List<HashMap<String, String>> entity) {
						try{							
							if(entity != null && !entity.isEmpty()){
								// pageindex here is the parameter captured when the request was
								// made, not the field. A page 1 reply replaces the rows, and later
								// pages are appended.
								if(pageindex == 1){
									if(!list.isEmpty()) list.clear();
								}
								list.addAll(entity);
								
								adapter.notifyDataSetChanged();
								// For example, nowpage 2 sets the field to 3, so the next footer
								// tap asks for page 3.
								productFirst.this.pageindex = nowpage + 1;
								dataloading.setVisibility(View.GONE);
								//当加载的数据等于或大于分页大小时认为，列表中尚有数据，需要显示“更多”
								if(entity.size() >= Integer.parseInt(getString(R.string.text_list_pagesize)))
									showmore.setText(getString(R.string.list_more));
			        			else
			        				showmore.setText("");
							}
						}catch(Exception ex){
							// Any exception in handling a page hides the spinner and shows the
							// no-data text, even if earlier rows are still listed.
							System.out.println(String.format("%s:%s---->%s", TAG, "getAllProductCate:AsyncHandleDataComplete", ex.getMessage()));
							
							dataloading.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void handleEmptyData() {
						// No hideProgressBar follows this call, so it is made here.
						hideProgressBar();
					}
					
					@Override
					public void hideProgressBar() {						
						// Also the only call on a failed request; with no rows listed the no-data text shows.
						dataloading.setVisibility(View.GONE);
						nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						// Without rows the page counter stays, and the footer text comes back to ask again.
						if(productFirst.this.pageindex == pageindex)
							showmore.setText(getString(R.string.list_more));
					}
		
		}, "channellist", //节点名称
		new String[] {"link", "category", "title", "channelcount", "module"}, 
		null, true);
		task.execute(params);
	}
}
