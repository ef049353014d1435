/*
 * Shows a member's news as a paged list that ends in a tappable "more" footer. setUpViews builds
 * the footer, bindDataToListView puts an adapter over the shared list field, and getAllNews then
 * asks for page 1 of the link extra. Each successful page is appended to that list, moves the
 * pageindex field to the next page and decides whether the footer still offers more. Tapping the
 * footer requests pageindex only while its text is non-blank, and tapping a row opens
 * newsDetailsFirst with the row's link.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.NewsListFirstAdapter;

/**
 * 新闻列表Activity
 */
public class YPnewsFirst extends Activity {
	private static final String TAG = "YPnewsFirst";
	ListView lvnews = null;
	/**
	 * Rows shared with the adapter. The callbacks change it in place and then notify the adapter,
	 * so the list object must not be replaced once the adapter holds it.
	 */
	List<HashMap<String, String>> list = null;
	NewsListFirstAdapter adapter = null;
	LinearLayout dataloading = null;
	TextView nodata = null;
	/**
	 * Next page to request. It starts at 1, and each successful page sets it to currentPage + 1.
	 */
	int pageindex = 1;
	LinearLayout footer = null;
	TextView showmore = null;
	LinearLayout itemloading = null;
	private String link = null;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_news_first);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
		super.onDestroy();
	}

	/**
	 * Method: 初始化视图
	 */
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		lvnews = (ListView) findViewById(R.id.lvnews);
		list = new ArrayList<HashMap<String, String>>();
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);

		// Inflated without a parent. Its own dataloading view is the small footer spinner,
		// separate from the page-level panel with the same id in the activity layout.
		footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		// 绑定数据到ListView
		bindDataToListView(getApplicationContext());

		// The adapter has to exist before the first request, because handleData calls
		// notifyDataSetChanged on it.
		intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("link") != null) {
				link = intent.getStringExtra("link");
				if (link != null) {
					// The page size is parsed from the text_list_pagesize string resource, and a
					// non-numeric value throws here.
					getAllNews(getApplicationContext(), link, pageindex,
							Integer.parseInt(getString(R.string.text_list_pagesize)));
				}
			}
		}
	}

	/**
	 * Method: 绑定数据到ListView
	 * 
	 * @param context
	 */
	private void bindDataToListView(Context context) {
		if (list != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
			// 从map中的key到对应视图的id数字
			adapter = new NewsListFirstAdapter(
					context,
					list,
					R.layout.news_list_first_item,
					new String[] { "title", "pubdate", "ccontent" },
					new int[] { R.id.showtitle, R.id.showuptime,
							R.id.customtag });
			// The count check stops a second bind from adding the footer twice.
			if (lvnews.getFooterViewsCount() == 0) {
				lvnews.addFooterView(footer);
				lvnews.setFooterDividersEnabled(false);
			}
			// A selector of color 0 is transparent, so taps show no highlight.
			lvnews.setSelector(new ColorDrawable(0));
			lvnews.setAdapter(adapter);
			// 点击列表项打开详情，点击底部加载更多
			lvnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!view.equals(footer)) {
						// 打开新闻详情
						try {
							// Unchecked cast: a row that is not a HashMap lands in the catch and
							// only prints.
							HashMap<String, String> dataMap = (HashMap<String, String>) parent
									.getItemAtPosition(position);
							if (dataMap != null && !dataMap.isEmpty()) {
								Intent intent = new Intent(context,
										newsDetailsFirst.class);
								intent.putExtra("link", dataMap.get("link"));
								startActivity(intent);
							}
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s", TAG,
									"bindDataToListView:onItemClick",
									ex.getMessage()));
						}
					} else {
						// 底部footer，查询更多
						if (!showmore.getText().toString().trim().equals("")) {
							if (link != null) {
								getAllNews(
										getApplicationContext(),
										link,
										pageindex,
										Integer.parseInt(getString(R.string.text_list_pagesize)));
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Method: 获取新闻列表
	 * 
	 * @param context
	 * @param link
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllNews(final Context context, String link,
			int pageindex, int pagesize) {
		// Sent as strings, for example page "2" and count "10".
		HashMap<String, String> qmap = new HashMap<String, String>();
		qmap.put("page", String.valueOf(pageindex));
		qmap.put("count", String.valueOf(pagesize));
		DataHandlerCallBack mCallBack = new DataHandlerCallBack() {
			@Override
			public void initProgressBar() {
				// Every page blanks the footer text, which blocks repeat taps. Page 1 replaces the
				// list, and later pages show the footer spinner.
				if (showmore != null) {
					showmore.setText("");
				}
				// Here pageindex is the method parameter, the page this request asked for, not the
				// field that handleData advances.
				if (pageindex == 1) {
					if (list != null && !list.isEmpty()) {
						list.clear();
					}
				} else {
					if (itemloading != null) {
						if (itemloading.getVisibility() != View.VISIBLE) {
							itemloading.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void handleData(String delete, int currentPage,
					int singlepage, int totalRecords,
					List<HashMap<String, String>> listData) {
				try {
					// Page 1 has already been emptied in initProgressBar, so later pages are
					// appended after the rows already shown.
					list.addAll(listData);
					// 刷新列表
					adapter.notifyDataSetChanged();
					// singlepage is the page size and totalRecords the row count. For example, with
					// 10 per page and 25 rows, page 2 sets pageindex to 3 and keeps "more". Page 3
					// sets it to 4 and empties the text.
					YPnewsFirst.this.pageindex = currentPage + 1;
					if (showmore != null) {
						showmore.setText((currentPage * singlepage < totalRecords) ? getString(R.string.list_more)
								: "");
					}
				} catch (Exception ex) {
					// A NullPointerException while rows already exist and singlepage is at most 1
					// removes the footer and brings back its divider. Any other exception is only
					// printed.
					if (ex instanceof NullPointerException) {
						if (list != null) {
							if (!list.isEmpty()) {
								if (lvnews != null) {
									if (singlepage <= 1) {
										lvnews.removeFooterView(footer);
										lvnews.setFooterDividersEnabled(true);
									}
								}
							}
						}
					} else {
						System.out.println(String.format("%s:%s---->%s", TAG,
								"getAllNews:handleData", ex.getMessage()));
					}
				} finally {
					// The footer spinner is hidden for every page after the first, whether or not
					// the rows were added.
					if (pageindex != 1) {
						if (itemloading != null) {
							if (itemloading.getVisibility() != View.GONE) {
								itemloading.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void hideProgressBar() {
				if (dataloading != null) {
					if (dataloading.getVisibility() != View.GONE) {
						dataloading.setVisibility(View.GONE);
					}
				}
				// A failed first page gives the footer back, so a tap can ask for it again.
				if (YPnewsFirst.this.pageindex == 1 && showmore != null) {
					showmore.setText(getString(R.string.list_more));
				}
			}

			@Override
			public void handleEmptyData() {
				try {
					// getCount includes the footer, so a count of 1 means no rows: the list is
					// hidden and the no-data text is shown instead.
					if (pageindex == 1) {
						if (lvnews != null) {
							if (lvnews.getCount() <= 1) {
								if (lvnews.getVisibility() != View.GONE) {
									lvnews.setVisibility(View.GONE);
								}
							}
						}
						if (nodata != null) {
							if (nodata.getVisibility() != View.VISIBLE) {
								nodata.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (showmore != null) {
							// "No more" appears only when the row count is an exact multiple of
							// the page size. For example, 20 rows with a size of 10 ended on a
							// full page that still offered more, and the empty page confirms the
							// end.
							int maxNum = Integer
									.parseInt(getString(R.string.text_list_pagesize));
							showmore.setText((list.size() > 0
									&& list.size() % maxNum == 0) ? getString(R.string.list_nomore)
									: "");
						}
					}
				} catch (Exception ex) {
					System.out.println(String
							.format("%s:%s---->%s", TAG,
									"getAllNews:handleEmptyData",
									ex.getMessage()));
				} finally {
					if (pageindex != 1) {
						if (itemloading != null) {
							if (itemloading.getVisibility() != View.GONE) {
								itemloading.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};
		// Requests /itemlist/News/member/<link> with the page and count map under the "itemlist"
		// name.
		new AsyncHandleData(context, String.format("/itemlist/News/member/%s",
				link), mCallBack, "itemlist", new String[] { "link", "author",
				"category", "title", "visittitle", "pubdate" }, null, true)
				.execute(qmap);
	}
}
