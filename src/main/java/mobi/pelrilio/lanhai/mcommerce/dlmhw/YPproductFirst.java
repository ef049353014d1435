/*
 * Shows a member's products as a paged list that ends in a tappable "more" footer. setUpViews
 * builds the footer, bindDataToListView puts an adapter over the shared list field, and
 * getAllProducts then asks for page 1 of the link extra, with the page size taken from
 * image_list_pagesize. Each successful page is appended to that list, moves the pageindex field
 * forward and decides whether the footer still offers more. Tapping a row opens
 * productDetailsFirst with the row's link and category.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.ProductListFirstAdapter;

/**
 * 产品列表Activity
 */
public class YPproductFirst extends Activity {
	private static final String TAG = "YPproductFirst";
	ListView lvproducts = null;
	/**
	 * Rows shared with the adapter. The callbacks change this list in place, so it must stay the
	 * same object once the adapter holds it.
	 */
	List<HashMap<String, String>> list = null;
	ProductListFirstAdapter adapter = null;
	LinearLayout dataloading = null;
	TextView nodata = null;
	/**
	 * Next page to ask for. It starts at 1 and is set to currentPage + 1 after each page that
	 * arrives.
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
		setContentView(R.layout.yp_product_first);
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
		lvproducts = (ListView) findViewById(R.id.lvproducts);
		list = new ArrayList<HashMap<String, String>>();
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);

		// Inflated without a parent. Its dataloading child is the footer spinner, distinct from
		// the activity's own loading panel that has the same id.
		footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		// 绑定数据到ListView
		bindDataToListView(YPproductFirst.this);

		// The adapter must be bound before this first request, since handleData notifies it.
		intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("link") != null) {
				link = intent.getStringExtra("link");
				if (link != null) {
					// The page size is parsed from image_list_pagesize, and a non-numeric resource
					// throws here.
					getAllProducts(YPproductFirst.this, link, pageindex, Integer
							.parseInt(getString(R.string.image_list_pagesize)));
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
			adapter = new ProductListFirstAdapter(
					context,
					lvproducts,
					list,
					R.layout.product_list_first_item,
					new String[] { "imgname", "title", "address", "ccontent" },
					new int[] { R.id.productimg, R.id.productname,
							R.id.address, R.id.customtag }, 75, 56);
			// The count check keeps a repeat bind from adding a second footer.
			if (lvproducts.getFooterViewsCount() == 0) {
				lvproducts.addFooterView(footer);
				lvproducts.setFooterDividersEnabled(false);
			}
			// A selector of color 0 is transparent, so a tapped row is not highlighted.
			lvproducts.setSelector(new ColorDrawable(0));
			lvproducts.setAdapter(adapter);
			// 点击列表项打开详情，点击底部加载更多
			lvproducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!view.equals(footer)) {
						// 打开产品详情
						try {
							// Unchecked cast: any row that is not a HashMap ends in the catch,
							// which only prints.
							HashMap<String, String> dataMap = (HashMap<String, String>) parent
									.getItemAtPosition(position);
							if (dataMap != null && !dataMap.isEmpty()) {
								Intent intent = new Intent(context,
										productDetailsFirst.class);
								intent.putExtra("link", dataMap.get("link"));
								// The detail screen receives the row's category as well as its
								// link.
								intent.putExtra("cate", dataMap.get("category"));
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
								getAllProducts(
										context,
										link,
										pageindex,
										Integer.parseInt(getString(R.string.image_list_pagesize)));
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Method: 获取产品列表
	 * 
	 * @param context
	 * @param link
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllProducts(final Context context, String link, int pageindex,
			int pagesize) {
		// Sent as strings, for example page "3" and count "10".
		HashMap<String, String> qmap = new HashMap<String, String>();
		qmap.put("page", String.valueOf(pageindex));
		qmap.put("count", String.valueOf(pagesize));
		DataHandlerCallBack mCallBack = new DataHandlerCallBack() {
			@Override
			public void initProgressBar() {
				// Every page blanks the footer text so it cannot be tapped again. The first page
				// replaces the list, and later pages show the footer spinner.
				if (showmore != null) {
					showmore.setText("");
				}
				// pageindex here is the method parameter, the page this request is for, and not
				// the field that handleData moves forward.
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
					// After page 1 the list was cleared in initProgressBar, so later pages are
					// appended to what is shown.
					list.addAll(listData);
					// 刷新列表
					adapter.notifyDataSetChanged();
					// singlepage is the page size and totalRecords the row count. For example, with
					// 10 per page and 25 rows, page 2 sets pageindex to 3 and keeps "more". Page 3
					// sets it to 4 and empties the text.
					YPproductFirst.this.pageindex = currentPage + 1;
					if (showmore != null) {
						showmore.setText((currentPage * singlepage < totalRecords) ? getString(R.string.list_more)
								: "");
					}
				} catch (Exception ex) {
					// A NullPointerException with rows already present and singlepage at most 1
					// drops the footer and restores its divider. Other exceptions are only
					// printed.
					if (ex instanceof NullPointerException) {
						if (list != null) {
							if (!list.isEmpty()) {
								if (lvproducts != null) {
									if (singlepage <= 1) {
										lvproducts.removeFooterView(footer);
										lvproducts.setFooterDividersEnabled(true);
									}
								}
							}
						}
					} else {
						System.out.println(String.format("%s:%s---->%s", TAG,
								"getAllProducts:handleData", ex.getMessage()));
					}
				} finally {
					// The footer spinner is hidden for every later page, whether or not the rows
					// were added.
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
				if (YPproductFirst.this.pageindex == 1 && showmore != null) {
					showmore.setText(getString(R.string.list_more));
				}
			}

			@Override
			public void handleEmptyData() {
				try {
					if (pageindex == 1) {
						if (lvproducts != null) {
							// The count includes the footer, so 1 means the list is empty: it is
							// hidden and the no-data text appears.
							if (lvproducts.getCount() <= 1) {
								if (lvproducts.getVisibility() != View.GONE) {
									lvproducts.setVisibility(View.GONE);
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
							int maxNum = Integer
									.parseInt(getString(R.string.image_list_pagesize));
							// "No more" appears only when the row count divides evenly by the page
							// size. For example, 30 rows at 10 per page were still offering more
							// until this empty page.
							showmore.setText((list.size() > 0
									&& list.size() % maxNum == 0) ? getString(R.string.list_nomore)
									: "");
						}
					}
				} catch (Exception ex) {
					System.out.println(String
							.format("%s:%s---->%s", TAG,
									"getAllProducts:handleEmptyData",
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
		// Requests /itemlist/Product/member/<link> under the "itemlist" name. The field list adds
		// address and the image keys, and it is passed with the same 75 and 56 pair that the
		// adapter receives.
		new AsyncHandleData(context, String.format(
				"/itemlist/Product/member/%s", link), mCallBack, "itemlist",
				new String[] { "link", "author", "category", "title",
						"visittitle", "pubdate", "address", "imgpath",
						"imgname" }, new int[] { 75, 56 }, true)
				.execute(qmap);
	}
}
