/*
 * Shows a paged company list for a category or a search term, with three filter tabs and a "more"
 * footer. setUpViews binds the adapter and footer, reads the title, link and searchTitle extras,
 * and requests page 1. getCompany builds the path and parameters; its callback appends rows to the
 * shared list, scrolls, and advances pageindex. Each tab highlights itself, clears the list,
 * resets tag and pageindex to 1 and requests again, while a footer tap requests page pageindex
 * with the current tag. pageindex and tag carry the paging state between taps and replies, and
 * pageindex only moves forward after a reply that has rows.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.MemberListFirstAdapter;

/**
 * 大联盟厂商列表
 * 
 */
public class memberListFirst extends Activity implements View.OnClickListener {
	
	private static final String TAG = "memberListFirst";
	
	private Button btnleft = null;
	private TextView tvtitle = null;	
	private Button btnright = null;
	
	private Intent intent = null;
	
	ListView lvcompany = null;	
	/**
	 * The adapter's backing rows; replies append to it, tab switches and onDestroy empty it.
	 */
	List<HashMap<String, String>> list = null;	
	MemberListFirstAdapter adapter = null;
    LinearLayout dataloading = null;
    TextView nodata = null;
    
    private Button btndefault = null;
    private Button btnhot = null;
    private Button btnrecommend = null;
		
	/**
	 * One-based number of the next page to request; advanced only in handleData after a reply with
	 * rows.
	 */
	int pageindex = 1;
	/**
	 * The list footer, holding the showmore text and its own loading view.
	 */
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	
	/**
	 * The filter segment used in the path: "" for the default tab, "ishot" for the hot tab,
	 * "isnew" for the recommend tab; footer taps reuse it.
	 */
	private String tag = "";
	/**
	 * When non-null, getCompany uses the search form of the path; set only from the searchTitle
	 * extra.
	 */
	private String searchkey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_first);
		
		setUpViews();	
	}
	
	@Override
	protected void onDestroy() {
		// Clearing list also empties the adapter's data, since both hold the same object.
		if(list != null && !list.isEmpty()) {
			list.clear();
		}
		
		super.onDestroy();
	}
	
	/**
	 * 加载窗体控件
	 */
	private void setUpViews() {
		//将当前Activity推入栈中
		ScreenManager.getScreenManager().pushActivity(memberListFirst.this);
		
		btnleft = (Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		tvtitle = (TextView)findViewById(R.id.tvtitle);		
		btnright = (Button)findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		
		btndefault = (Button)findViewById(R.id.btndefault);
		// The default tab starts selected: opaque white text and the _s background, the other two
		// tabs the _n background.
		btndefault.setTextColor(0xffffffff);
		btndefault.setBackgroundResource(R.drawable.member_list_type_bg_s);
		btndefault.setOnClickListener(this);
		btnhot = (Button)findViewById(R.id.btnhot);
		btnhot.setTextColor(0xff994e24);
		btnhot.setBackgroundResource(R.drawable.member_list_type_bg_n);
		btnhot.setOnClickListener(this);
		btnrecommend = (Button)findViewById(R.id.btnrecommend);
		btnrecommend.setTextColor(0xff994e24);
		btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_n);
		btnrecommend.setOnClickListener(this);
        
		lvcompany = (ListView)findViewById(R.id.lvcompany);  
        list = new ArrayList<HashMap<String, String>>();

	    dataloading = (LinearLayout)findViewById(R.id.dataloading);
	    nodata = (TextView)findViewById(R.id.nodata);
	    
		footer = (LinearLayout)getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView)footer.findViewById(R.id.showmore);
	    showmore.getPaint().setFakeBoldText(true);
	    showmore.setText(getString(R.string.list_more));
	    showmore.setVisibility(View.VISIBLE);
	    
	    // Looked up through footer, so this is the footer's own loading view, not the page-level
	    // one found above with the same id.
	    itemloading = (LinearLayout)footer.findViewById(R.id.dataloading);
	    itemloading.setVisibility(View.GONE);
	    
	    // Runs before any request so that replies find the adapter and the footer in place.
	    bindDataToListView(memberListFirst.this);
        
		//获取父级传递的信息
		intent = getIntent();
		if(intent != null && intent.getStringExtra("title") != null) {
			tvtitle.setText(intent.getStringExtra("title"));
			// The link is optional; without a link and without a search term the tag stays null
			// and no request is made.
			if(intent.getStringExtra("link") != null) {
				tvtitle.setTag(intent.getStringExtra("link"));	
			}
			
			//判断是否是搜索，以便更改URL地址
			if(intent.getStringExtra("searchTitle") != null) {
				searchkey = intent.getStringExtra("searchTitle");
				// The search term replaces the link as the tag, and getCompany then sends it as
				// the searchTitle parameter.
				tvtitle.setTag(searchkey);
			}
			
			//获取该节点下的所有厂家
			if(tvtitle != null && tvtitle.getTag() != null) {
				// The page size comes from the image_list_pagesize string resource, parsed as an
				// int.
				getCompany(memberListFirst.this, tvtitle.getTag().toString(), tag, pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
			}
		}
	}
	
	/**
	 * 初始化listView，并绑定数据
	 */
	
	private void bindDataToListView(final Context context) {
		if(list != null) {
			if(!list.isEmpty()) {
				list.clear();
			}
			
			// The five keys map in order to the five item views of member_list_first_item.
			adapter = new MemberListFirstAdapter(context, lvcompany, list, R.layout.member_list_first_item,
				new String[] { "imgname", "companyname", "address", "companyindustry", "ccontent" }, new int[] { R.id.companylogo, R.id.companyname, R.id.address, 
				R.id.business, R.id.customtag}, 75, 56);
			
			// A repeated bind would otherwise add the footer again. The footer is added
			// before setAdapter, which older ListView versions require.
			if(lvcompany.getFooterViewsCount() == 0) {
				lvcompany.addFooterView(footer);
				lvcompany.setFooterDividersEnabled(false);
			}
			
			lvcompany.setSelector(new ColorDrawable(0));  //设置列表点击事件出现的图标为透明
			lvcompany.setAdapter(adapter);
			
			//绑定列表单击事件
			lvcompany.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// The footer row's view is the footer itself, so a tap on it is told apart
					// from a company row by this equality.
					if(!view.equals(footer)) {
						try {
						    @SuppressWarnings("unchecked")
							HashMap<String, String> checkedItem = (HashMap<String, String>)adapter.getItemAtPosition(position);
						    if(checkedItem != null && !checkedItem.isEmpty()) {
								Intent intent = new Intent(context, YPContainer.class);
								intent.putExtra("link", checkedItem.get("link"));
								// The company name becomes the next screen's title.
								intent.putExtra("title", checkedItem.get("companyname"));
								startActivity(intent);							
						    }
						} catch(Exception e) {
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e.getMessage()));
						}
					} else {
						//显示更多...
						if(showmore.getText().toString().trim().equals("")) {
							return;
						} else {
							if(tvtitle.getTag() != null && tag != null) {
								// pageindex and tag here are the fields, so this asks for the page
								// after the last one that returned rows, with the current filter.
								getCompany(context, tvtitle.getTag().toString(), tag, pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
							}
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * 获取厂商列表
	 */
	
	private void getCompany(final Context context, String channelkey, String tag, final int pageindex, int pagesize) {
		// The parameters tag and pageindex hide the fields; the callback reads the final parameter
		// as the page this request asked for.
		try {
			String actionUrl = null;
			
			HashMap<String, String> inputvalues = new HashMap<String, String>();
			inputvalues.put("page", String.valueOf(pageindex));
			inputvalues.put("count", String.valueOf(pagesize));
			
			if(searchkey != null) {
				inputvalues.put("searchTitle", channelkey);
				// Search form: term "x" with tag "ishot" gives "/memberlist/ishot" plus
				// searchTitle=x; the default tag gives "/memberlist/".
				actionUrl = String.format("/memberlist/%s", tag);
			} else {
			    // Category form: key "c" gives "/memberlist/c/" for the default tab and
			    // "/memberlist/c/isnew" for the recommend tab.
			    actionUrl = String.format("/memberlist/%s/%s", channelkey, tag);
			}
			
			if(actionUrl != null) {			 
				// Rows come back keyed by the field names listed after "memberlist" below.
				AsyncHandleData task = new AsyncHandleData(context, actionUrl, 
					new DataHandlerCallBack() {
	
						@Override
						public void initProgressBar() {
						}
	
						@Override
						public void handleData(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String, String>> rows) {
		    				try {
						    	// The page spinner is hidden for any reply, even one without rows
						    	// (handleEmptyData).
						    	if(rows != null) {
						    		//隐藏数据加载画面
							    	if(dataloading != null && dataloading.getVisibility() != View.GONE) {
							    		dataloading.setVisibility(View.GONE);
							    	}
							    		    
						    		// With no rows the page index is not advanced, so the next
						    		// footer tap asks for the same page.
						    		if(!rows.isEmpty()) {
	                                    // The rows are added to the adapter's list (a tab switch
	                                    // empties it before page 1 is asked for).
	                                    list.addAll(rows);
							    		if(list != null) {
							    			// Read again from the same resource that set the
							    			// request's count.
							    			int size = Integer.parseInt(getString(R.string.image_list_pagesize));
							    		    // Later pages also keep the last row of the previous page
							    		    // in view and restore the footer text.
							    		    if(pageindex == 1) {
												adapter.notifyDataSetChanged();
							    		    } else {
							    		    	adapter.notifyDataSetChanged();
		                                        // With size 10 and page 3 this selects row (2 * 10 -
		                                        // 1) = 19 plus any header rows, the last row of page
		                                        // 2.
		                                        lvcompany.setSelection(((pageindex - 1) * size - 1) + lvcompany.getHeaderViewsCount());
	                                            itemloading.setVisibility(View.GONE);
	                                            showmore.setVisibility(View.VISIBLE);
							    		    }	                                                                    
	                                        // For page 3 with size 10 this targets position 32,
	                                        // two past the 30 rows the first three pages fill.
	                                        lvcompany.smoothScrollToPosition(pageindex * size + 2);
							    		}
							    			    		    
							    		// Qualified to reach the field, since the parameter
							    		// pageindex hides it here.
							    		memberListFirst.this.pageindex += 1;
							    	}				    			    							    		
						    	}
						    } catch (Exception e) {
							    System.out.println(String.format("%s:%s---->%s", TAG, "getCompany:success", e.getMessage()));
						    }
						}
	
						@Override
						public void hideProgressBar() {
							// A failed request leaves the page spinner shown. pageindex is
							// unchanged, so the same page is requested again.
						}
	
						@Override
						public void handleEmptyData() {
							//隐藏数据加载画面
							if(dataloading != null && dataloading.getVisibility() != View.GONE) {
								dataloading.setVisibility(View.GONE);
							}
						}
					
				}, "memberlist", new String[] { 
					"link", "category", "imgpath", "imgname", "companyname", "address", "companyindustry", "isnew", "ishot", "ishome"}, new int[] {
					75, 56}, true);
				task.execute(inputvalues);	
			}
		} catch(Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getCompany", e.getMessage()));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnleft:
			    finish();
				break;
			case R.id.btnright:
				try {
					//销毁本页然后重新创建一个MainFirst页面
					Intent intent = new Intent(memberListFirst.this.getApplicationContext(), MainFirst.class);
					// If MainFirst is already on the back stack, CLEAR_TOP finishes the activities
					// above it, and this screen then finishes itself.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} catch(Exception e) {
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
				}
				break;
			case R.id.btndefault:
				// The tapped tab gets opaque white text and the _s background; the other two get
				// the unselected text color and the _n background.
				btndefault.setTextColor(0xffffffff);
				btndefault.setBackgroundResource(R.drawable.member_list_type_bg_s);
				btnhot.setTextColor(0xff994e24);
				btnhot.setBackgroundResource(R.drawable.member_list_type_bg_n);
				btnrecommend.setTextColor(0xff994e24);
				btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_n);
				
				// A tab switch clears the rows (telling the list) and resets tag and pageindex
				// before reloading, so the reply is handled as page 1. Nothing reloads while list
				// is null.
				if(list != null) {
					if(!list.isEmpty()) {
						list.clear();
						adapter.notifyDataSetChanged();
			    	}
					
					if(tvtitle != null && tvtitle.getTag() != null) {					
						this.tag = "";
						this.pageindex = 1;
						getCompany(memberListFirst.this, tvtitle.getTag().toString(), "", pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
					}
				}
				
				break;
			case R.id.btnhot:
				btndefault.setTextColor(0xff994e24);
				btndefault.setBackgroundResource(R.drawable.member_list_type_bg_n);
				btnhot.setTextColor(0xffffffff);
				btnhot.setBackgroundResource(R.drawable.member_list_type_bg_s);
				btnrecommend.setTextColor(0xff994e24);
				btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_n);
				
				if(list != null) {
					if(!list.isEmpty()) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					
					if(tvtitle != null && tvtitle.getTag() != null) {					
						// The hot tab filters by "ishot".
						this.tag = "ishot";
						this.pageindex = 1;
						getCompany(memberListFirst.this, tvtitle.getTag().toString(), "ishot", pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
					}
				}
				
				break;
			case R.id.btnrecommend:
				btndefault.setTextColor(0xff994e24);
				btndefault.setBackgroundResource(R.drawable.member_list_type_bg_n);
				btnhot.setTextColor(0xff994e24);
				btnhot.setBackgroundResource(R.drawable.member_list_type_bg_n);
				btnrecommend.setTextColor(0xffffffff);
				btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_s);
				
				if(list != null) {
					if(!list.isEmpty()) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					
					if(tvtitle != null && tvtitle.getTag() != null) {					
						// The recommend tab filters by "isnew".
						this.tag = "isnew";
						this.pageindex = 1;
						getCompany(memberListFirst.this, tvtitle.getTag().toString(), "isnew", pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
					}
				}
				
				break;
			default :
				break;
		}
	}
}
