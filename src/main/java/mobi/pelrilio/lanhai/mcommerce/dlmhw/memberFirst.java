/*
 * Shows one level of a product category tree as a list fetched from the server and lets the user
 * drill down into it. setUpViews builds the empty list and its adapter first, then reads the
 * "link" and "title" extras and asks getAllCategory for the children of that link; the reply
 * callback appends rows to the shared list and notifies the adapter. Tapping a row opens another
 * instance of this screen when the row's channelcount is above zero, otherwise the company list
 * screen. Tapping the current-category bar opens the company list for the link this screen was
 * opened with.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.MemberFirstAdapter;

/**
 * 大联盟产品分类列表
 * 
 */
public class memberFirst extends Activity implements View.OnClickListener {
	
	private static final String TAG = "memberFirst";
	
	private Button btnleft = null;
	private TextView tvtitle = null;
	
	private LinearLayout layoutcurcate = null;
	private TextView showcurcate = null;	
	
	ListView lvcategory = null;	
	/**
	 * Rows keyed by the field names given to AsyncHandleData. The adapter's list: filled with the
	 * fetched rows on success and emptied in onDestroy.
	 */
	List<HashMap<String, String>> list = null;	
	/**
	 * Built in bindDataToListView over the same list object, so adding to or clearing list changes
	 * what the ListView shows once the adapter is notified.
	 */
	MemberFirstAdapter adapter = null;
    LinearLayout dataloading = null;
    TextView nodata = null;
	/**
	 * Kept from setUpViews; onClick reads the current link and title from tvtitle's tag and text
	 * instead.
	 */
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_first);
		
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
		ScreenManager.getScreenManager().pushActivity(memberFirst.this);
		
		tvtitle = (TextView)findViewById(R.id.tvtitle);		
		btnleft = (Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		layoutcurcate = (LinearLayout)findViewById(R.id.layoutcurcate);
        layoutcurcate.setOnClickListener(this);
        
		showcurcate = (TextView)findViewById(R.id.showcurcate);
		
        lvcategory = (ListView)findViewById(R.id.lvcategory);  
        // Must exist before bindDataToListView, which skips all list setup while list is null.
        list = new ArrayList<HashMap<String, String>>();

	    dataloading = (LinearLayout)findViewById(R.id.dataloading);
	    nodata = (TextView)findViewById(R.id.nodata);
        
	    // Runs before the request below so that handleData finds an adapter to notify.
	    bindDataToListView(memberFirst.this);
        
		intent = getIntent();
		if(intent != null) {
			// Both extras are needed; with either missing the screen falls back to the default
			// title and an empty link.
			if(intent.getStringExtra("link") != null && intent.getStringExtra("title") != null) {
				tvtitle.setText(intent.getStringExtra("title"));
				tvtitle.setTag(intent.getStringExtra("link"));
				if(tvtitle.getText() != null) {
					// The resource string is used as a format, its placeholder filled with the
					// current title.
					showcurcate.setText(String.format(getString(R.string.member_first_showcurcate_text),  tvtitle.getText()));
				}
			} else {
				tvtitle.setText(getString(R.string.member_first_title));
				// With an empty tag the request below goes to "/channelList/Product/", with
				// nothing after the last slash.
				tvtitle.setTag("");
				showcurcate.setText(String.format(getString(R.string.member_first_showcurcate_text), ""));
			}
			
			//获取当前二级目录下的子目录
			if(tvtitle.getTag() != null) {
				getAllCategory(memberFirst.this, tvtitle.getTag().toString());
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
			
			// The three keys map in order to the three item views; they must be among the field
			// names passed to AsyncHandleData in getAllCategory.
			adapter = new MemberFirstAdapter(context, lvcategory, list, R.layout.member_first_item,
				new String[] { "imgname", "title", "description" }, new int[] { R.id.cateimg, R.id.catename, R.id.catedes }, 59, 44);
			
			lvcategory.setSelector(new ColorDrawable(0));  //设置列表点击事件出现的图标为透明
			lvcategory.setAdapter(adapter);
			
			//绑定列表单击事件
			lvcategory.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					try {
					    @SuppressWarnings("unchecked")
						HashMap<String, String> checkedItem = (HashMap<String, String>)adapter.getItemAtPosition(position);
					    if(checkedItem != null && !checkedItem.isEmpty()) {
					    	Intent intent = null;
					    	
					    	//判断该节点下是否还有节点，有节点则继续跳到memberFirst，无节点则跳到memberListFirst
					    	if(Integer.parseInt(checkedItem.get("channelcount")) > 0) {
			    				intent = new Intent(context, memberFirst.class);
			    			} else {
			    				intent = new Intent(context, memberListFirst.class);
			    			}
					    	
							// The next screen uses link as its tag and request key and title as
							// its header text.
							intent.putExtra("link", checkedItem.get("link"));
							intent.putExtra("title", checkedItem.get("title"));
							startActivity(intent);							
					    }
					} catch(Exception e) {
						System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e.getMessage()));
					}
				}
				
			});
		}
	}
	
	/**
	 * 获取该节点下的所有子目录
	 */
	
	private void getAllCategory(final Context context, String channelkey) {
		// For channelkey "k" the path is "/channelList/Product/k".
		String actionUrl = String.format("/channelList/Product/%s", channelkey);
		HashMap<String, String> inputvalues = new HashMap<String, String>();
		// Sent as the request input; this screen makes a single request and has no paging.
		inputvalues.put("top", "100");
		AsyncHandleData task = new AsyncHandleData(context, actionUrl, 
			new DataHandlerCallBack() {

				@Override
				public void initProgressBar() {
				}

				@Override
				public void handleData(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String, String>> rows) {
				    try {
			    		    // No rows leave the list unchanged and the loading view shown.
			    		    if(rows != null && !rows.isEmpty()) {
			    		    	list.addAll(rows);
			    				
			    		    	// Without this notify the ListView would not redraw with the rows
			    		    	// just added.
			    		    	adapter.notifyDataSetChanged();
			    		    	
			    			    //隐藏数据加载画面
				    			if(dataloading != null && dataloading.getVisibility() != View.GONE) {
				    	    		dataloading.setVisibility(View.GONE);
				    	    	}
			    		    }
					} catch(Exception e) {
						System.out.println(String.format("%s:%s---->%s", TAG, "getAllCategory:success:onComplete", e.getMessage()));
					}
				}

				@Override
				public void hideProgressBar() {
				}

				@Override
				public void handleEmptyData() {
					// An empty reply only logs, so the loading view stays visible.
					System.out.println(String.format("%s:%s---->%s", TAG, "getAllCategory:handleEmptyData", getString(R.string.no_data_msg)));
				}
				
		}, "channellist", new String[] {
			"link", "category", "title", "channelcount", "module", "description", "imgpath", "imgname"}, new int[] {
			59, 44}, true);
		task.execute(inputvalues);		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnleft:
			    finish();
				break;
			case R.id.layoutcurcate:
				try {
    				if(tvtitle != null && tvtitle.getTag() != null && tvtitle.getText() != null) {
    				    String link = tvtitle.getTag().toString();
    				    String title = "";
    				    // The trimmed header is compared with the default title; when they match,
    				    // the company list gets a separate resource title instead.
    				    if(tvtitle.getText().toString().trim().equals(getString(R.string.member_first_title))){
    				    	title = getString(R.string.member_list_first_title);
    				    } else {
    				    	title = tvtitle.getText().toString();
    				    }
    					// The link is tvtitle's tag, which is "" when this screen was opened
    					// without both extras.
    					Intent intent = new Intent(memberFirst.this.getApplicationContext(), memberListFirst.class);	
    					intent.putExtra("link", link);
    					intent.putExtra("title", title);
    					startActivity(intent);
    				}
				} catch(Exception e) {
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
				}				
			default :
				break;
		}
	}
}
