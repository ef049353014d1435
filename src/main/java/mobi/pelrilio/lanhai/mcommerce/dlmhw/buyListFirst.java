/*
 * Shows the buy items of one category, or of a search, as a paged list under a scrolling bar of
 * type buttons. setUpViews starts two independent loads: getAllType fills the button bar from
 * "/typelist/buy", and getAllBuy fetches item pages into the list the adapter wraps. The tvtitle
 * tag carries the category link or search text, sid carries the selected type, and both feed every
 * item request. Picking a type clears the rows and restarts at page 1, a footer tap loads the next
 * page, and a row tap opens that item's details.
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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.BuyListFirstAdapter;

public class buyListFirst  extends Activity implements View.OnClickListener {
	private static final String TAG = "buyListFirst";
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	
	/**
	 * Type bar: scrollView wraps barcontainer, which holds one button per type, and bannerloading
	 * stands in for the bar while the types load.
	 */
	private HorizontalScrollView scrollView = null;
	private LinearLayout barcontainer = null;
	
	private LinearLayout bannerloading = null;
	
	ListView lvbuylist = null;
	List<HashMap<String, String>> list = null;
	BuyListFirstAdapter adapter = null;
	
	LinearLayout dataloading = null;
	TextView nodata = null;
	
	/**
	 * Next item page to request. handleData adds one per non-empty page, and a type tap resets it
	 * to 1.
	 */
	int pageindex = 1;
	
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	/**
	 * Link of the selected type. It stays "" until a type is tapped, so the first request ends in
	 * a bare "s", e.g. "/itemlist/buy/abc/s".
	 */
	private String sid = "";
	/**
	 * Search text from the "searchTitle" extra. When it is set, getAllBuy uses the search path.
	 */
	private String searchkey = null;
	
	private Intent intent = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnright:
			try{
				Intent intent = new Intent(getApplicationContext(),MainFirst.class);
				//关闭MainFirst之上的其他Activity实例
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}catch(Exception ex){
				System.out.println(String.format("%s:%s---->%s", TAG,"onClick",ex.getMessage()));
			}
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_list_first);
		setUpViews();
	}
	
	@Override
	protected void onDestroy() {
		if(list != null && !list.isEmpty()){
			list.clear();
		}
		super.onDestroy();
	}
	
	private void setUpViews(){
		ScreenManager.getScreenManager().pushActivity(this);
		
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		barcontainer = (LinearLayout) findViewById(R.id.barcontainer);
		bannerloading = (LinearLayout) findViewById(R.id.bannerloading);
		
		// The bar views its callbacks use are looked up just above, so this call must stay after
		// them. It needs nothing from the item list.
		getAllType(this);
		
		lvbuylist = (ListView) findViewById(R.id.lvbuylist);
		list = new ArrayList<HashMap<String,String>>();
		
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);
		
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE); 
		
		
		// Adapter and footer must exist before the first getAllBuy below, since handleData
		// notifies the adapter and checks the footer count.
		bindDataToListView(this);
		
		intent = getIntent();
		
		if(intent != null){
			// Items are only requested when a "title" extra is present. Without one, the screen
			// shows just the type bar.
			if(intent.getStringExtra("title") != null){
				tvtitle.setText(intent.getStringExtra("title"));
				if(intent.getStringExtra("link") != null){
					tvtitle.setTag(intent.getStringExtra("link"));
				}
				//添加对搜索信息的处理
				if(intent.getStringExtra("searchTitle") != null){
					// A search text overrides the link as the tag, so it becomes the module that
					// getAllBuy sends as the searchTitle parameter.
					searchkey = intent.getStringExtra("searchTitle");
					tvtitle.setTag(searchkey);
				}
				if(tvtitle.getTag() != null){
					// The page size comes from the image_list_pagesize string resource and must
					// parse as an integer.
					getAllBuy(this, tvtitle.getTag().toString(), sid, pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
				}
			}
		}
	}
	
	private void bindDataToListView(final Context context){
		if(list != null){
			if(!list.isEmpty()){
				list.clear();
			}
			
			adapter = new BuyListFirstAdapter(context, lvbuylist, list, R.layout.buy_list_first_item, new String[]{"imgname","typetitle","title","price","address","ccontent"}, new int[]{R.id.showimg,R.id.datatype,R.id.showtitle,R.id.price,R.id.address,R.id.customtag},75,56);
			// Added only when absent, so the footer is never duplicated.
			if(lvbuylist.getFooterViewsCount() == 0){
				lvbuylist.addFooterView(footer);
				lvbuylist.setFooterDividersEnabled(false);
			}
			
			lvbuylist.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvbuylist.setAdapter(adapter);
			lvbuylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Footer taps arrive here too and are told apart by identity.
					if(!view.equals(footer)){
						try{
							HashMap<String, String> hp = (HashMap<String, String>) parent.getItemAtPosition(position);
							if(hp != null && !hp.isEmpty()){
								// Opens the details screen with the row's link and category, and
								// records the source screen in "from".
								Intent intent = new Intent(context, buyDetailsFirst.class);
								
								intent.putExtra("link", hp.get("link"));
								intent.putExtra("cate", hp.get("category"));
								intent.putExtra("from", "buylistfirst");
								
								startActivity(intent);
							}
						}catch(Exception ex){
							System.out.println(String.format("%s:%s---->%s", TAG,"bindDataToListView:onItemClick",ex.getMessage()));
						}
					}else{
						// An empty footer text means the last page was reached, so no request
						// starts.
						if(!showmore.getText().toString().trim().equals("")){
							if(tvtitle.getTag() != null){
								getAllBuy(context, tvtitle.getTag().toString(),sid,pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Builds the path and page parameters, then loads one page of items; module is the tvtitle tag
	 * and match is the selected type. With no search, module "abc" and match "7" give
	 * "/itemlist/buy/abc/s7". With a search, the text goes in the searchTitle parameter and the
	 * path is "/itemlist/buy/s7", without the category.
	 */
	private void getAllBuy(final Context context,String module,String match,int pageindex,int pagesize){
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(pageindex));
			params.put("count", String.valueOf(pagesize));
			String url = null;
			//搜索信息
			if(searchkey != null){
				params.put("searchTitle", module);
				url = String.format("/itemlist/buy/s%s",match);
			}else{
				url = String.format("/itemlist/buy/%s/s%s",module,match);
			}
			if(url != null){
				// Rows come back under the listed keys. Link and category feed the row tap, and
				// title, price and address are shown in each row.
				new AsyncHandleData(context, url, new DataHandlerCallBack() {
					public void initProgressBar() {
						if(lvbuylist != null && lvbuylist.getVisibility() != View.GONE){
							lvbuylist.setVisibility(View.GONE);
						}
						
						if(nodata != null && nodata.getVisibility() == View.VISIBLE){
							nodata.setVisibility(View.GONE);
						}
						
						if(dataloading != null && dataloading.getVisibility() != View.VISIBLE){
							dataloading.setVisibility(View.VISIBLE);
						}
					}
					
					public void handleData(String delete, final int pageIndex, int pageSize, int total,
							List<HashMap<String, String>> datalist) {
						try{
							// Empty pages leave pageindex, rows and footer text unchanged, so a
							// later footer tap retries the same page.
							if(datalist != null && !datalist.isEmpty()){
								buyListFirst.this.pageindex += 1;
								
								for(int i =0; i<datalist.size();i++){
									list.add(datalist.get(i));
								}
								
								// As in the channel list, the footer's "more" text is cleared once
								// the rows listed reach total (allcount), which stops further footer
								// loads; e.g. 3 rows of 3 clear it.
								if(lvbuylist.getFooterViewsCount() > 0){
									if(list.size() >= total){
										showmore.setText("");
									}else{
										showmore.setText(getString(R.string.list_more));
									}
								}
								
								adapter.notifyDataSetChanged();
							}
						}catch(Exception ex){
							System.out.println(String.format("%s:%s---->%s", TAG,"getAllBuy:handleData",ex.getMessage()));
						}
					}
					public void handleEmptyData() {
						// Shows the no-data text in place of the list. Earlier rows remain in
						// list, only hidden.
						if(lvbuylist != null && lvbuylist.getVisibility() == View.VISIBLE){
							lvbuylist.setVisibility(View.GONE);
						}
						
						if(nodata != null && nodata.getVisibility() != View.VISIBLE){
							nodata.setVisibility(View.VISIBLE);
						}
						
						if(dataloading != null && dataloading.getVisibility() != View.GONE){
							dataloading.setVisibility(View.GONE);
						}
					}
					public void hideProgressBar() {
						if(lvbuylist != null && lvbuylist.getVisibility() == View.GONE){
							lvbuylist.setVisibility(View.VISIBLE);
						}
						
						if(dataloading != null && dataloading.getVisibility() != View.GONE){
							dataloading.setVisibility(View.GONE);
						}
					}
				}, "itemlist", 
						new String[]{"link","author","category","type","typetitle","title","price","visittitle","address","imgpath","imgname"},new int[]{75,56}, true).execute(params);
			}
		}catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG,"getAllBuy",ex.getMessage()));
		}
	}
	
	/**
	 * Loads the type list with an empty parameter map, so there is no paging. It hands the
	 * returned rows to addModuleToContainer, and an empty result hides both the bar and its
	 * loader.
	 */
	private void getAllType(final Context context){
		new AsyncHandleData(context, "/typelist/buy", new DataHandlerCallBack() {

			@Override
			public void initProgressBar() {
				if(scrollView != null && scrollView.getVisibility() != View.GONE){
					scrollView.setVisibility(View.GONE);
				}
				
				if(bannerloading != null && bannerloading.getVisibility() != View.VISIBLE){
					bannerloading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void handleData(String delete, int pageIndex, int pageSize,
					int total, List<HashMap<String, String>> datalist) {
				try{
					addModuleToContainer(context,barcontainer,datalist,total);
				}catch(Exception ex){
					System.out.println(String.format("%s:%s---->%s", TAG,"getAllType:handleData",ex.getMessage()));
				}
			}

			@Override
			public void handleEmptyData() {
				if(scrollView != null && scrollView.getVisibility() != View.GONE){
					scrollView.setVisibility(View.GONE);
				}
				
				if(bannerloading != null && bannerloading.getVisibility() != View.GONE){
					bannerloading.setVisibility(View.GONE);
				}
			}

			@Override
			public void hideProgressBar() {
				if(scrollView != null && scrollView.getVisibility() != View.VISIBLE){
					scrollView.setVisibility(View.VISIBLE);
				}
				
				if(bannerloading != null && bannerloading.getVisibility() != View.GONE){
					bannerloading.setVisibility(View.GONE);
				}
			}
			
		}, "buytype", new String[]{"link","title"},null, false).execute(new HashMap<String, String>());
	}
	
	/**
	 * Rebuilds the bar, removing existing buttons first so a repeated load replaces them rather
	 * than appending. Each row becomes one button with its title as text and its link as tag.
	 */
	private void addModuleToContainer(final Context context,final LinearLayout parent,List<HashMap<String, String>> list,int recordcount){
		try{
			if(parent != null){
				if(parent.getChildCount() > 0){
					parent.removeAllViews();	
				}
				
				for(int i =0; i < list.size();i++){
					// Every new button starts in the unselected colour and background.
					Button btnchannel = (Button) getLayoutInflater().inflate(R.layout.member_first_banner_item, null);
					btnchannel.setText(list.get(i).get("title"));
					btnchannel.setTag(list.get(i).get("link"));
					btnchannel.setTextColor(0xFF994E24);
					btnchannel.setBackgroundResource(R.drawable.member_first_banner_n);
					btnchannel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try{
								if(v.getTag() != null){
									// Resets every button in the bar to the unselected style, then
									// highlights only the tapped one, so a single button looks
									// selected at a time.
									for(int i =0; i < parent.getChildCount();i++){
										View child = parent.getChildAt(i);
										if(child instanceof Button){
											((Button)child).setTextColor(0xFF994E24);
											((Button)child).setBackgroundResource(R.drawable.member_first_banner_n);
										}
									}
									
									if(v instanceof Button){
										((Button)v).setTextColor(0xFFFFFFFF);
										((Button)v).setBackgroundResource(R.drawable.member_first_banner_s);
									}
									
									// Switching type drops the shown rows and restarts at page 1.
									// pageindex must be reset here because handleData only ever
									// increments it.
									sid = v.getTag().toString();
									if(buyListFirst.this.list != null){
										if(!buyListFirst.this.list.isEmpty()){
											buyListFirst.this.list.clear();
											adapter.notifyDataSetChanged();
										}
										
										if(tvtitle != null && tvtitle.getTag() != null){
											pageindex = 1;
											getAllBuy(context, tvtitle.getTag().toString(),sid,1, Integer.parseInt(getString(R.string.image_list_pagesize)));
										}
									}
								}
							}catch(Exception ex){
								System.out.println(String.format("%s:%s---->%s", TAG,"addModuleToContainer:onClick",ex.getMessage()));
							}
						}
					});
					
					parent.addView(btnchannel);
				}
			}
		}catch(Exception ex){
			System.out.println(String.format("%s:%s---->%s", TAG,"addModuleToContainer",ex.getMessage()));
		}
	}
	
	
}
