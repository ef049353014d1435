/*
 * Lists products page by page, for either a category link or a search term taken from the
 * launching intent. Nothing loads unless the intent carries "title". The link or search term is
 * kept as the title view's tag, and the search term wins when both are given. getAllProducts picks
 * the URL form by whether a search term is set, then fetches through AsyncHandleData. Its
 * callbacks share the list, the pageindex field and the footer text with the footer-tap handler.
 * Tapping a product opens productDetailsFirst; the right button goes back to MainFirst.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.ProductListFirstAdapter;

public class productListFirst extends Activity implements View.OnClickListener{
	
	private static final String TAG = "productListFirst";
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;	
	
	ListView lvproducts = null;
	List<HashMap<String, String>> list = null;
	ProductListFirstAdapter adapter = null;
	LinearLayout dataloading = null;
	TextView nodata = null;
	/**
	 * Next page to request, set to nowpage + 1 after each non-empty reply.
	 */
	int pageindex = 1;
	
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	
	private Intent intent = null;
	/**
	 * Non-null means search mode. getAllProducts then sends the tag text as a query parameter
	 * instead of a URL segment.
	 */
	private String searchkey = null;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnleft:
				finish();
				break;
			case R.id.btnright:
				try{
					Intent intent = new Intent(getApplicationContext(), MainFirst.class);
					//FLAG_ACTIVITY_CLEAR_TOP 如Task中已存在要启动的Activity，会将这个Activity之上的Activity都finish掉，这个Activity重新获得Intent，并回调OnNewIntent方法
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// This activity also finishes, so it is gone even if MainFirst was not below
					// it in the task.
					finish();
				}catch(Exception ex){
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_first);

        setUpViews();
	}	
	
	@Override
	protected void onDestroy() {
		if(list != null && !list.isEmpty()) list.clear();
		super.onDestroy();
	}


	private void setUpViews(){
		ScreenManager.getScreenManager().pushActivity(this);
		
		btnleft = (Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle = (TextView)findViewById(R.id.tvtitle);
		btnright = (Button)findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		
		lvproducts = (ListView)findViewById(R.id.lvproducts);		
		list = new ArrayList<HashMap<String, String>>();
		//加载数据菊花
		dataloading = (LinearLayout)findViewById(R.id.dataloading);
		//抓取不到数据时显示
		nodata = (TextView)findViewById(R.id.nodata);
		
		footer = (LinearLayout)getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView)footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout)footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		
		bindDataToListView(this);
		
		intent = getIntent();
		// Without a "title" extra, neither link nor search term is read, the tag stays null and no
		// request is made.
		if(intent != null && intent.getStringExtra("title") != null){
			tvtitle.setText(intent.getStringExtra("title"));
			if(intent.getStringExtra("link") != null)
				tvtitle.setTag(intent.getStringExtra("link"));
			// This runs after the link is stored, so it replaces it. With both extras given, the
			// tag holds the search text.
			if(intent.getStringExtra("searchTitle") != null){
				searchkey = intent.getStringExtra("searchTitle");
				tvtitle.setTag(searchkey);
			}
    		
    		// The tag is null only when neither "link" nor "searchTitle" was given.
    		if(tvtitle.getTag() != null)
    			getAllProducts(this, tvtitle.getTag().toString(), pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
		}
	}
	
	private void bindDataToListView(final Context context){
		if(list != null){
    		if(!list.isEmpty()) list.clear();
    		// The adapter also receives the list view itself and the numbers 75 and 56, the same
    		// pair later passed to AsyncHandleData.
    		adapter = new ProductListFirstAdapter(
    				context, 
    				lvproducts, 
    				list, R.layout.product_list_first_item,
    				new String[]{"imgname", "title", "address", "ccontent"},
    				new int[]{R.id.productimg, R.id.productname, R.id.address, R.id.customtag},
    				75, 56
    				);
    		if(lvproducts.getFooterViewsCount() == 0){
    			lvproducts.addFooterView(footer);
    			lvproducts.setFooterDividersEnabled(false);//解决滑动到底部闪屏现象
    		}
    		
    		lvproducts.setSelector(new ColorDrawable(0));
    		lvproducts.setAdapter(adapter);
    		
    		lvproducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				if(!view.equals(footer)){
	    				HashMap<String, String> map = null;    		
			    		try{
			    			map = (HashMap<String, String>)parent.getItemAtPosition(position);
			    			if(map == null || map.isEmpty()) return;
		
							Intent intent = new Intent(context, productDetailsFirst.class);
							intent.putExtra("link", map.get("link"));
							// The detail screen gets the row's "category" field under the key
							// "cate".
							intent.putExtra("cate", map.get("category"));
    						startActivity(intent); 
			    		}catch(Exception ex){
			    			System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", ex.getMessage()));
			    		}
    				}else{
    					// Empty "more" text means a page is loading or the last page was short, so
    					// footer taps are ignored.
    					if(!showmore.getText().toString().trim().equals("") && tvtitle.getTag() != null){
    						getAllProducts(context, tvtitle.getTag().toString(), pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));    					
    					}
    				}
    			}	
    		});
		}
	}
	
	/**
	 * 加载所有商品
	 * @param context
	 * @param link
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllProducts(final Context context, String link, final int pageindex, int pagesize){		
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(pageindex));
		    params.put("count", String.valueOf(pagesize));
		    String action = null;
		    //搜索时以关键字为参数，否则按分类Link获取
		    if(searchkey != null){
		    	params.put("searchTitle", link);
		    	action = "/itemlist/Product/";
		    }else
		    	action = String.format("/itemlist/Product/%s", link);
		    if(action != null){
		    	AsyncHandleData task = new AsyncHandleData(
						context, 
						action, //url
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
										// This is the captured request page, not the field. Page 1
										// replaces the rows, and later pages append.
										if(pageindex == 1){
											if(!list.isEmpty()) list.clear();
										}
										list.addAll(entity);
										adapter.notifyDataSetChanged();
										// For example, a reply with nowpage 1 makes the next
										// footer tap request page 2.
										productListFirst.this.pageindex = nowpage + 1;
										dataloading.setVisibility(View.GONE);
										//当加载的数据等于或大于分页大小时认为，列表中尚有数据，需要显示“更多”
										if(entity.size() >= Integer.parseInt(getString(R.string.image_list_pagesize)))
											showmore.setText(getString(R.string.list_more));
					        			else
					        				showmore.setText("");	
									}
								}catch(Exception ex){
									// A failure while applying a page shows the no-data text even
									// if earlier rows remain.
									System.out.println(String.format("%s:%s---->%s", TAG, "getAllProducts:AsyncHandleDataComplete", ex.getMessage()));
									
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
								if(productListFirst.this.pageindex == pageindex)
									showmore.setText(getString(R.string.list_more));
							}
				
				}, "itemlist", //节点名称
				new String[] {"link", "author", "category", "title", "visittitle", "pubdate", "address", "imgpath", "imgname"}, 
				new int[] {75, 56}, true);
				task.execute(params);
		    }
		}catch(Exception ex){
	    	// An exception while building the request is logged and no request is sent.
	    	System.out.println(String.format("%s:%s---->%s", TAG, "getAllProduct", ex.getMessage()));
		}
	}
}
