/*
 * Lists hot items page by page from the "/itemlist/orderishot" endpoint, with a footer row that
 * loads the next page when tapped. setUpViews builds the footer, binds an adapter over the shared
 * list and fetches page 1. Each AsyncHandleData reply appends rows to that list, notifies the
 * adapter and advances pageindex. The footer text also works as a lock: it is blank while a
 * request runs, and a blank footer ignores taps. Tapping an item builds its detail activity class
 * name from string formats and the row's "visittitle", and passes link, cate and title as extras.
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

public class HotFirst extends Activity {

	private static final String TAG = HotFirst.class.getSimpleName();
	private TextView tvtitle = null;
	NewsListFirstAdapter adapter = null;
	ListView lvhotdata = null;
	/**
	 * Shared with the adapter, so changes show after notifyDataSetChanged; it holds one map per
	 * item with string values.
	 */
	List<HashMap<String, String>> list = null;
	LinearLayout dataloading = null;
	TextView nodata = null;
	
	/**
	 * Next page to request, starting at 1; only handleData increments it, including when it is
	 * reached through handleEmptyData.
	 */
	int pageindex = 1;
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_first);
		
		this.setUpViews();
	}
	
	@Override
	protected void onDestroy() {
		if(list != null && !list.isEmpty()) {
			list.clear();
		}
		
		super.onDestroy();
	}
	
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.hot_first_title));
		lvhotdata = (ListView) findViewById(R.id.lvhotdata);
		list = new ArrayList<HashMap <String, String>>();
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);
		
		// Inflated once with no parent and added as a list footer; its own dataloading view is
		// separate from the activity's dataloading.
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		
		bindDataToListView(HotFirst.this);
		// The page size is parsed from a string resource; parseInt throws NumberFormatException if
		// that value is not an integer.
		gethotdata(HotFirst.this, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
	}
	
	private void bindDataToListView(final Context context) {
		if(list != null) {
			if(!list.isEmpty()) {
				list.clear();
			}
			
			adapter = new NewsListFirstAdapter(context, list, R.layout.news_list_first_item, 
					new String[] { "title", "pubdate", "ccontent" }, new int[] { R.id.showtitle, R.id.showuptime, R.id.customtag });
			// Keeps the footer from being added twice if this method runs again.
			if(lvhotdata.getFooterViewsCount() == 0) {
				lvhotdata.addFooterView(footer);
				lvhotdata.setFooterDividersEnabled(false);
			}
			
			lvhotdata.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvhotdata.setAdapter(adapter);
			
			lvhotdata.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Footer taps reach this listener too, because an added footer is a list row;
					// it is told apart by view identity.
					if(!view.equals(footer)) {
						try {
							HashMap <String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
							if(map == null || map.isEmpty()) {
								return;
							}
							
							// detail activity class is resolved from the item's module name
							Intent intent = new Intent(context, Class.forName(String.format(context.getString(R.string.component_classname_format),
									String.format(context.getString(R.string.details_page_named_format), map.get("visittitle").toLowerCase()))));
							intent.putExtra("link", map.get("link"));
							intent.putExtra("cate", map.get("cate"));
							intent.putExtra("title", map.get("title"));
							// Matched case-insensitively against the modulelist_buy string; only
							// buy items get the extra "from" = "buylistfirst".
							if(context.getString(R.string.modulelist_buy).equalsIgnoreCase(map.get("visittitle"))) {
								intent.putExtra("from", "buylistfirst");
							}
							
							startActivity(intent);
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", ex.getMessage()));
						}
					} else {
						if(!showmore.getText().toString().trim().equals("")) {
							// Uses the pageindex field, which is the page after the last one that
							// loaded.
							gethotdata(context, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
						}
					}
				}
			});
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void gethotdata(final Context context, final int pageindex, int pagesize) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(pageindex));
		map.put("count", String.valueOf(pagesize));
		// Rows come back as maps keyed by the column names passed at the end of this constructor,
		// which match the keys handleData reads.
		AsyncHandleData asyncHandleData = new AsyncHandleData(context, "/itemlist/orderishot", new DataHandlerCallBack() {

			@Override
			public void initProgressBar() {
				// The footer text stays blank until the page comes back, so another tap on the
				// footer asks for nothing meanwhile.
				showmore.setText("");
			}

			@Override
			public void handleData(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String, String>> rows) {
				try {

					// Page 1 replaces earlier content; later pages are appended.
					if(pageindex == 1 && list != null && !list.isEmpty()) {
						list.clear();
					}
					
					if(rows != null && rows.size() > 0) {
						HashMap<String, String> map;
						
						for(HashMap<String, String> row : rows) {
							map = new HashMap<String, String>();
							// Missing fields become empty strings, so the adapter and the
							// click handler never get null values; "category" is stored
							// under "cate".
							map.put("link", row.get("link") == null ? "" : row.get("link"));
							map.put("cate", row.get("category") == null ? "" : row.get("category"));
							map.put("title", row.get("title") == null ? "" : row.get("title"));
							map.put("pubdate", row.get("pubdate") == null ? "" : row.get("pubdate"));
							map.put("visittitle", row.get("visittitle") == null ? "" : row.get("visittitle"));
							map.put("author", row.get("author") == null ? "" : row.get("author"));
							map.put("isnew", row.get("isnew") == null ? "" : row.get("isnew"));
							map.put("ishot", row.get("ishot") == null ? "" : row.get("ishot"));
							list.add(map);
						}
					}
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					HotFirst.this.pageindex++;
					
					// After the first page only, if the item count equals allcount, the footer
					// text switches to list_null, e.g. 20 items and allcount 20. Other pages with
					// items bring back the text blanked while they loaded; a page without items
					// leaves it blank.
					if(HotFirst.this.pageindex == 2 && list.size() == allcount) {
						HotFirst.this.showmore.setText(getString(R.string.list_null));
					} else if(rows != null && rows.size() > 0) {
						HotFirst.this.showmore.setText(getString(R.string.list_more));
					}
					// Both branches hide the activity's loading view if it is showing, whatever
					// list.size() and allcount are.
					if(dataloading.getVisibility() == View.VISIBLE && list.size() != allcount) {
						dataloading.setVisibility(View.GONE);
					} else {
						if(dataloading.getVisibility() == View.VISIBLE) {
							dataloading.setVisibility(View.GONE);
						}
					}
				} catch (Exception ex) {
					System.out.println(String.format("%s:%s---->%s", TAG, "gethotdata", ex.getMessage()));
				}
			}

			@Override
			public void handleEmptyData() {
				// The no-data reply is handled as a page with no items and allcount 0.
				handleData(null, pageindex, 0, 0, new ArrayList<HashMap<String, String>>());
			}

			@Override
			public void hideProgressBar() {
				// On failure pageindex is unchanged and the text comes back, so the footer
				// retries the same page.
				if(dataloading.getVisibility() == View.VISIBLE) {
					dataloading.setVisibility(View.GONE);
				}
				if(showmore.getText().length() == 0) {
					showmore.setText(getString(R.string.list_more));
				}
			}
		}, "itemlist", new String[] { "link", "category", "title", "pubdate", "visittitle", "author", "isnew", "ishot" }, null, true);
		// Sends the page and count parameters; the callbacks above run as the request progresses.
		asyncHandleData.execute(map);
	}
}
