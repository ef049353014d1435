/*
 * Shows a paged list of entries for the member whose id arrives as the "link" intent extra,
 * fetching each page from "/itemlist/buy/member/<link>" through AsyncHandleData. setUpViews finds
 * the views and calls bindDataToListView before the first getAllBuy request, because the reply
 * callback appends to list and notifies the adapter built there. The footer's text is shared
 * state: initProgressBar blanks it and hideProgressBar restores it, and footer taps fetch only
 * while it is non-blank. Tapping an entry row opens buyDetailsFirst for that entry.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.BuyListFirstAdapter;

public class YPbuyFirst extends Activity {

	private static final String TAG = "YPbuyFirst";
	ListView lvbuylist = null;
	/**
	 * The adapter is built over this list and each page's rows are appended here. In this class it
	 * is cleared only in bindDataToListView.
	 */
	List<HashMap<String, String>> list = null;
	BuyListFirstAdapter adapter = null;
	LinearLayout dataloading = null;
	TextView nodata = null;

	/**
	 * This is the next page to request, starting at 1. It only advances after a page has been
	 * appended, so an empty or failed reply leaves it unchanged and the next footer tap asks
	 * for the same page again. While it is 1, nothing has been loaded yet.
	 */
	int pageindex = 1;

	/**
	 * Footer row, inflated without a parent and added to the list once; tapping it requests the
	 * page in pageindex.
	 */
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	/**
	 * Member id from the launching intent; while it is null, no page is requested at start or from
	 * the footer.
	 */
	private String link = null;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_buy_first);
		setUpViews();
	}

	private void setUpViews() {
		//首先加入到管理中
		ScreenManager.getScreenManager().pushActivity(this);
		lvbuylist = (ListView)findViewById(R.id.lvbuylist);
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
		//默认执行方法
		bindDataToListView(YPbuyFirst.this);
		intent = getIntent();
		if(intent!=null&&intent.getStringExtra("link")!=null){
			link = intent.getStringExtra("link");
			if(link!=null){
				// The page size is read from a string resource, so Integer.parseInt throws
				// NumberFormatException if that text is not a plain integer.
				getAllBuy(YPbuyFirst.this,link,pageindex,Integer.parseInt(getString(R.string.image_list_pagesize)));
			}
		}
	}

	private void bindDataToListView(final Context context) {
		if(list!=null){
			if(!list.isEmpty()){
				// Clearing keeps earlier rows out of a rebuilt adapter if this method runs again.
				list.clear();
			}
			adapter = new BuyListFirstAdapter(context, lvbuylist, list, R.layout.buy_list_first_item,
					new String[] { "imgname","typetitle", "title", "price","address","ccontent" },
					new int[] { R.id.showimg,R.id.datatype, R.id.showtitle, R.id.price,R.id.address,R.id.customtag },75,56);
			// The count check stops a second footer being added, and the footer goes in before
			// setAdapter, which older ListView versions require.
			if(lvbuylist.getFooterViewsCount()==0){
				lvbuylist.addFooterView(footer);
				lvbuylist.setFooterDividersEnabled(false);
			}
			// Colour 0 is fully transparent, so pressed rows show no highlight.
			lvbuylist.setSelector(new ColorDrawable(0)); 
			lvbuylist.setAdapter(adapter);
			lvbuylist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer is a list item too, so its taps arrive here and are told apart
					// from entry rows by view identity.
					if(!view.equals(footer)){
						try{
							// A failed cast is caught below, where the message is only printed.
							HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
							if(map==null||map.isEmpty()){
								return;
							}
							Intent intent = new Intent(context,buyDetailsFirst.class);
							intent.putExtra("link", map.get("link"));
							// The category goes out under the extra name "cate", not "category".
							intent.putExtra("cate", map.get("category"));
							intent.putExtra("from", "ypbuyfirst");
							startActivity(intent);
						}catch(Exception e){
							System.out.println(String.format("%s:%s---->%s", TAG,"bindDataToListView:onItemClick",e.getMessage()));
						}
					}else{
						// trim makes whitespace-only text count as blank, the same as the blank
						// text initProgressBar sets while a request runs.
						if(!showmore.getText().toString().trim().equals("")&&link!=null){
							getAllBuy(context,link,pageindex,Integer.parseInt(getString(R.string.image_list_pagesize)));
						}
					}
				}
			});
		}
	}

	/**
	 * id goes into the request path, while currentPage and pagesize go as parameters; page 2 with
	 * a size of 10 sends page=2 and count=10.
	 */
	private void getAllBuy(Context context,String id,int currentPage,int pagesize){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("page", String.valueOf(currentPage));
		params.put("count", String.valueOf(pagesize));
		new AsyncHandleData(context,String.format("/itemlist/buy/member/%s", id),new DataHandlerCallBack(){

			@Override
			public void initProgressBar() {
				// A blank footer text ignores further taps until this page's reply arrives.
				showmore.setText("");
			}

			@Override
			public void handleData(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String,String>> rows) {
				try{
					// Null rows mean no data: on the first page the list and footer are hidden and
					// the no-data text shown, on a later page the footer text switches to the end
					// message.
					if(rows==null){
						if(pageindex==1){
							lvbuylist.setVisibility(View.GONE);
							showmore.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						}else{
							showmore.setText(getString(R.string.list_more_end));
						}
						return;
					}
					list.addAll(rows);
					adapter.notifyDataSetChanged();
					if(pageindex==1){
						dataloading.setVisibility(View.GONE);
					}
					pageindex ++;
				}catch(Exception e){
					System.out.println(String.format("%s:%s---->%s", TAG,"getAllBuy:onSuccess",e.getMessage()));
				}finally{
					// A first page with rows hides dataloading in the try block and moves
					// pageindex to 2, so this check is skipped; a null first page returns before
					// the increment, and this check hides it instead.
					if(pageindex==1){
						dataloading.setVisibility(View.GONE);
					}
					itemloading.setVisibility(View.GONE);
					showmore.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void hideProgressBar() {
				// Follows a page or a failed request, so the footer can ask for the next page or
				// the same one again.
				showmore.setText(getString(R.string.list_more));
			}

			@Override
			public void handleEmptyData() {
				// An empty reply takes the same path as null rows, with the current page.
				handleData(null, pageindex, 0, 0, null);
			}
			
		},"itemlist",new String[]{"link","author","category","type",
										"typetitle","title","price","visittitle","address","imgpath","imgname"},new int[]{75,56},true).execute(params);
	}

}
