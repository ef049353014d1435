/*
 * Shows one level of buy channels as a paged list, fetched from "/channelList/buy/<link>" using
 * the link and title passed in the starting Intent. setUpViews finds the views, then builds the
 * adapter over the shared list and attaches the footer before the first request. After that, each
 * page only appends to that list and notifies the adapter. A tap on a row opens either a deeper
 * level of this same screen or the item list screen, depending on the row's channelcount, and a
 * tap on the footer fetches the next page.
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

public class buyFirst extends Activity implements View.OnClickListener{
	private final static String TAG = "buyFirst";
	private Button btnleft = null;
	private TextView tvtitle = null;
	private LinearLayout layoutcurcate = null;
	private TextView showcurcate = null;
	
	ListView lvbuy = null;
	/**
	 * Rows shown by lvbuy. The adapter holds this same list object, so pages are added to it in
	 * place rather than by replacing it.
	 */
	List<HashMap<String, String>> list = null;
	NewsFirstAdapter adapter = null;
	
	LinearLayout dataloading = null;
	TextView nodata = null;
	
	/**
	 * Next page to request, starting at 1. handleData adds one only for a non-empty page, so after
	 * an empty or failed load a footer tap asks for the same page again.
	 */
	int pageindex = 1;
	
	/**
	 * Footer row added to the list once. An empty text in showmore means every row is loaded, and
	 * footer taps then start nothing.
	 */
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	
	private Intent intent = null;
	/**
	 * Channel path from the Intent's "link" extra. It starts as "" and is only replaced by a
	 * non-null extra, so the null checks on it always pass.
	 */
	private String link = "";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The current-category bar opens the item list for this level itself, passing on the link
		// and title this screen was opened with.
		case R.id.layoutcurcate:
			try{
				if(link != null && tvtitle.getText() != null){
					intent = new Intent(getApplicationContext(), buyListFirst.class);
					intent.putExtra("link", link);
					intent.putExtra("title", tvtitle.getText().toString());
					startActivity(intent);
				}
			}catch(Exception ex){
				System.out.println(String.format("%s:%s---->%s", TAG,"onClick",ex.getMessage()));
			}finally{
				intent = null;
			}
			break;
		case R.id.btnleft:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_first);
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
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		layoutcurcate = (LinearLayout) findViewById(R.id.layoutcurcate);
		layoutcurcate.setOnClickListener(this);
		
		showcurcate = (TextView) findViewById(R.id.showcurcate);
		
		lvbuy = (ListView) findViewById(R.id.lvbuy);
		list = new ArrayList<HashMap<String,String>>();
		
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);
		
		// Inflated with no parent so it can become the list footer. Its own "dataloading" child is
		// a different view from the screen-level loading panel and starts hidden.
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE); 
		
		/*
		 * 绑定数据
		 */
		bindDataToListView(getApplicationContext());
		
		// Adapter and footer are already in place above, which the first load needs because
		// handleData calls notifyDataSetChanged and checks the footer count.
		intent = getIntent();
		if(intent != null){
			if(intent.getStringExtra("title") != null){
				tvtitle.setText(intent.getStringExtra("title"));
				
				if(tvtitle.getText() != null){
					showcurcate.setText(String.format(getString(R.string.buy_first_showcurcate_text), tvtitle.getText()));
				}
			}
			
			if(intent.getStringExtra("link") != null){
				link = intent.getStringExtra("link");
			}
			
			// With no "link" extra the request still runs with "", giving "/channelList/buy/". The
			// page size comes from the text_list_pagesize string resource and must parse as an
			// integer.
			if(link != null){
				getAllBuyCate(getApplicationContext(), link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
			}
		}
	}
	
	private void bindDataToListView(final Context context){
		if(list != null){
			if(!list.isEmpty()){
				list.clear();
			}
			
			adapter = new mobi.pelrilio.lanhai.mcommerce.dlmhw.model.NewsFirstAdapter(context, list, R.layout.news_first_item, new String[]{"title"}, new int[]{R.id.showcate});
			// The footer is added only when none is present, so calling this again does not stack
			// footers.
			if(lvbuy.getFooterViewsCount() == 0){
				lvbuy.addFooterView(footer);
				lvbuy.setFooterDividersEnabled(false);
			}
			
			lvbuy.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvbuy.setAdapter(adapter);
			lvbuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer counts as a list item, so its taps arrive here too and are told
					// apart by identity.
					if(!view.equals(footer)){
						try{
							HashMap<String, String> hp = (HashMap<String, String>) parent.getItemAtPosition(position);
							if(hp != null && !hp.isEmpty()){
								Intent intent = null;
								// A positive channelcount, e.g. "3", means the row has
								// sub-channels and opens another buyFirst one level down, while
								// "0" opens the item list. A missing or non-numeric count throws
								// and is logged below, and nothing opens.
								if(Integer.parseInt(hp.get("channelcount")) > 0){
									intent = new Intent(context, buyFirst.class);
								}else{
									intent = new Intent(context, buyListFirst.class);
								}
								
								intent.putExtra("link", hp.get("link"));
								intent.putExtra("title", hp.get("title"));
								
								startActivity(intent);
							}
						}catch(Exception ex){
							System.out.println(String.format("%s:%s---->%s", TAG,"bindDataToListView:onItemClick",ex.getMessage()));
						}
					}else{
						// An empty footer text means handleData already saw the last page.
						if(!showmore.getText().toString().trim().equals("")){
							if(link != null){
								getAllBuyCate(getApplicationContext(), link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Requests one page of channels, with module as the path tail and page and count as
	 * parameters. For example, link "food" with page 2 and size 10 asks "/channelList/buy/food"
	 * with page=2, count=10.
	 */
	private void getAllBuyCate(final Context context,final String module,int pageindex,int pagesize){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageindex));
		params.put("count", String.valueOf(pagesize));
		
		// The callbacks switch the screen between the loading panel, the list and the no-data
		// text. Rows come back under the listed keys: title is shown, and link, title and
		// channelcount drive the row tap.
		new AsyncHandleData(context, String.format("/channelList/buy/%s", module), new DataHandlerCallBack() {
			
			@Override
			public void initProgressBar() {
				if(lvbuy != null && lvbuy.getVisibility() != View.GONE){
					lvbuy.setVisibility(View.GONE);
				}
				
				if(nodata != null && nodata.getVisibility() == View.VISIBLE){
					nodata.setVisibility(View.GONE);
				}
				
				if(dataloading != null && dataloading.getVisibility() != View.VISIBLE){
					dataloading.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void handleData(String delete, final int pageIndex, int pageSize, int total,
					List<HashMap<String, String>> datalist) {
				try{
					// An empty page changes nothing here: pageindex, rows and footer text stay as
					// they were.
					if(datalist != null && !datalist.isEmpty()){
						buyFirst.this.pageindex += 1;
						
						for(int i =0; i<datalist.size();i++){
							list.add(datalist.get(i));
						}
						
						if(lvbuy.getFooterViewsCount() > 0){
							// Once the rows listed reach total (allcount), the footer text is
							// cleared to stop paging; e.g. 3 rows with total 3 clear it, while
							// 10 rows with total 12 keep "more".
							if(list.size() >= total){
								showmore.setText("");
							}else{
								showmore.setText(getString(R.string.list_more));
							}
						}
						
						adapter.notifyDataSetChanged();
					}
				}catch(Exception ex){
					System.out.println(String.format("%s:%s---->%s", TAG,"getAllBuyCate:handleData",ex.getMessage()));
				}
			}
			
			@Override
			public void handleEmptyData() {
				// Swaps the list for the no-data text. Rows already in list stay there, only
				// hidden.
				if(lvbuy != null && lvbuy.getVisibility() == View.VISIBLE){
					lvbuy.setVisibility(View.GONE);
				}
				
				if(nodata != null && nodata.getVisibility() != View.VISIBLE){
					nodata.setVisibility(View.VISIBLE);
				}
				
				if(dataloading != null && dataloading.getVisibility() != View.GONE){
					dataloading.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void hideProgressBar() {
				if(lvbuy != null && lvbuy.getVisibility() == View.GONE){
					lvbuy.setVisibility(View.VISIBLE);
				}
				
				if(dataloading != null && dataloading.getVisibility() != View.GONE){
					dataloading.setVisibility(View.GONE);
				}
			}
		}, "channellist", 
				new String[]{"link","category","title","channelcount","module"},null, true).execute(params);
	}
	
}
