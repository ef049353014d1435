/*
 * Lists exhibits page by page from the server, sorted by publish date ("link") or by popularity
 * ("ishot"), and filtered by province and city picked from drop-down popups. Every query goes
 * through getAllExhibit, whose callback appends rows to the list shared with the adapter and
 * toggles the empty and loading views. The callback also advances pageindex, but only after a full
 * page. The tab buttons and area picks clear the rows and restart at page 1, while a tap on the
 * footer fetches the next page. Tapping a row opens exhibitDetailsFirst with that row's link and
 * title.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.ExhibitFirstAdapter;

public class exhibitFirst extends Activity implements View.OnClickListener {

	private static final String TAG = "exhibitFirst";
	private Button btnleft, btnprovince, btncity, btnpubdate, btnhot;
	private TextView tvtitle;
	ListView lvexhibit;
	/**
	 * The same instance is handed to ExhibitFirstAdapter, so queries append to it and call
	 * notifyDataSetChanged instead of replacing it.
	 */
	List<HashMap<String, String>> list;
	/**
	 * Popup entries, each a map holding only "title"; getAllArea puts the default label at index 0
	 * so the first row clears the filter.
	 */
	private List<HashMap<String, String>> provinces, cities;
	ExhibitFirstAdapter adapter;
	LinearLayout dataloading;
	TextView nodata;

	// 显示更多
	int pageindex = 1;
	LinearLayout footer;
	TextView showmore;
	LinearLayout itemloading;

	/**
	 * province and city hold full names, or null for no filter. searchkey comes from the optional
	 * "searchTitle" extra and is sent with every query once set.
	 */
	private String searchkey, province, city;
	private PopupWindow pw;
	/**
	 * Current tab key, kept so footer paging and area picks reuse the active sort.
	 */
	private String curType = "link";
	private Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft: // 左标
			this.finish();
			break;

		case R.id.btnprovince: // 省
			// Opening the province popup empties the city list, so the city button does nothing
			// until a province is picked and getAllArea refills it.
			if (provinces != null && !provinces.isEmpty()) {
				if (cities != null && !cities.isEmpty()) {
					cities.clear();
				}
				showPopupWindow(exhibitFirst.this, btnprovince, provinces);
			}
			break;

		case R.id.btncity: // 市
			if (cities != null && !cities.isEmpty()) {
				showPopupWindow(exhibitFirst.this, btncity, cities);
			}
			break;

		case R.id.btnpubdate: // 时间
			// The selected tab gets white text on the _s banner and the other tab gets 0xff872f09
			// text on the _n banner; the hot case mirrors this.
			btnpubdate.setTextColor(Color.WHITE);
			btnpubdate
					.setBackgroundResource(R.drawable.member_first_banner_s);
			btnhot.setTextColor(0xff872f09);
			btnhot.setBackgroundResource(R.drawable.member_first_banner_n);
			if (list != null) { // 如果集合初始化了
				if (!list.isEmpty()) {
					list.clear();
				}
				// The pageindex=1 in the call also resets the field, so later footer paging counts
				// from the new first page.
				curType = "link";
				getAllExhibit(
						getApplicationContext(),
						province,
						city,
						curType,
						pageindex=1,
						Integer.parseInt(getString(R.string.text_list_pagesize)));
			}
			break;

		case R.id.btnhot: // 热门
			btnpubdate.setTextColor(0xff872f09);
			btnpubdate
					.setBackgroundResource(R.drawable.member_first_banner_n);
			btnhot.setTextColor(Color.WHITE);
			btnhot.setBackgroundResource(R.drawable.member_first_banner_s);
			if (list != null) { // 如果集合初始化了
				if (!list.isEmpty()) {
					list.clear();
				}
				curType = "ishot";
				getAllExhibit(
						getApplicationContext(),
						province,
						city,
						curType,
						pageindex=1,
						Integer.parseInt(getString(R.string.text_list_pagesize)));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit_first);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// The adapter holds this same list object, so clearing it here empties what the adapter
		// sees.
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
		if (provinces != null && !provinces.isEmpty()) {
			provinces.clear();
		}
		if (cities != null && !cities.isEmpty()) {
			cities.clear();
		}
		super.onDestroy();
	}

	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this); // 将当前窗体添加到任务栈中
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		btnprovince = (Button) findViewById(R.id.btnprovince);
		btnprovince.setText(getString(R.string.search_province_default));
		btnprovince.setOnClickListener(this);
		// Both lists must exist before getAllArea runs, because it fills them only when they are
		// non-null. The empty key asks for provinces.
		provinces = new ArrayList<HashMap<String, String>>();
		cities = new ArrayList<HashMap<String, String>>();
		getAllArea(getApplicationContext(), "");
		btncity = (Button) findViewById(R.id.btncity);
		btncity.setText(getString(R.string.search_city_default));
		btncity.setOnClickListener(this);
		btnpubdate = (Button) findViewById(R.id.btnpubdate);
		btnpubdate.setOnClickListener(this);
		btnhot = (Button) findViewById(R.id.btnhot);
		btnhot.setOnClickListener(this);
		// 默认选择的为时间
		btnpubdate.setTextColor(Color.WHITE);
		btnpubdate
				.setBackgroundResource(R.drawable.member_first_banner_s);
		btnhot.setTextColor(0xff872f09);
		btnhot.setBackgroundResource(R.drawable.member_first_banner_n);

		lvexhibit = (ListView) findViewById(R.id.lvexhibit);
		// Must be created before bindDataToListView, which builds the adapter only when list is
		// non-null.
		list = new ArrayList<HashMap<String, String>>();
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);

		// 添加显示更多
		footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);

		bindDataToListView(getApplicationContext());

		// The first fetch runs only when the intent has a "title" extra; without one, the list
		// stays empty until a tab or an area is picked.
		if ((intent = getIntent()) != null
				&& intent.getStringExtra("title") != null) {
			tvtitle.setText(intent.getStringExtra("title"));
			if (intent.getStringExtra("searchTitle") != null) {
				searchkey = intent.getStringExtra("searchTitle");
			}
			getAllExhibit(
					getApplicationContext(),
					province,
					city,
					curType,
					pageindex,
					Integer.parseInt(getString(R.string.text_list_pagesize)));
		}
	}

	// 将数据绑定到ListView
	private void bindDataToListView(final Context context) {
		if (list != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
			// Maps the row keys title, address, starttime and ccontent, in that order, to the four
			// views of exhibit_first_item.
			adapter = new ExhibitFirstAdapter(context, list,
					R.layout.exhibit_first_item, new String[] { "title",
							"address", "starttime", "ccontent" }, new int[] {
							R.id.showtitle, R.id.showaddress, R.id.showpubdate,
							R.id.customtag });
			// 将对象添加到ListView中
			if (lvexhibit.getFooterViewsCount() == 0) {
				lvexhibit.addFooterView(footer);
				lvexhibit.setFooterDividersEnabled(false); // 将下边的线去掉
			}
			// A transparent selector removes the default highlight on tapped rows.
			lvexhibit.setSelector(new ColorDrawable(0));
			lvexhibit.setAdapter(adapter);
			lvexhibit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer is part of the list, so taps on it also arrive here; they are
					// told apart by comparing the view.
					if (!view.equals(footer)) {
						try {
							HashMap<String, String> hashMap = (HashMap<String, String>) parent
									.getItemAtPosition(position);
							if (hashMap != null && !hashMap.isEmpty()) {
								Intent intent = new Intent(context,
										exhibitDetailsFirst.class);
								// exhibitDetailsFirst loads only when both extras are non-null, so
								// a row missing either one opens a screen with nothing loaded.
								intent.putExtra("link", hashMap.get("link"));
								intent.putExtra("title", hashMap.get("title"));
								startActivity(intent);
							}
						} catch (Exception e) {
							System.out.println(String.format(
									"%s:%s---->%s", "exhibitFirst",
									"bindDataToListView:onItemClick",
									e.getMessage()));
						}
					} else if (!showmore.getText().toString().trim()
							.equals("")) {
						// A blank footer text means a page is loading or the last page was short,
						// so the fetch runs only while the "more" text shows. pageindex here is
						// the field, already advanced by the last full page.
						getAllExhibit(
								getApplicationContext(),
								province,
								city,
								curType,
								pageindex,
								Integer.parseInt(getString(R.string.text_list_pagesize)));
					}
				}
			});
		}
	}

	/**
	 * 获取展会数据
	 * 
	 * @param context
	 * 
	 * @param province
	 *            省
	 * @param city
	 *            市
	 * @param tag
	 *            区分统计热门（ishot）和最新（link）
	 * @param pageindex
	 *            当前页数
	 * @param pagesize
	 *            页面数据量
	 */
	private void getAllExhibit(Context context, String province, String city,
			String tag, int pageindex, int pagesize) {
		// Only page and count are always sent. Province, city and searchTitle are added when set,
		// so a null filter means all areas.
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("page", String.valueOf(pageindex));
		parms.put("count", String.valueOf(pagesize));
		if (province != null && !province.equals(""))
			parms.put("province", province);
		if (city != null && !city.equals(""))
			parms.put("city", city);
		if (searchkey != null)
			parms.put("searchTitle", searchkey);
		// The request path ends with the tab key, for example /itemlist/exhibit/ishot for the hot
		// tab.
		new AsyncHandleData(
				context,
				String.format("/itemlist/exhibit/%s", tag),
				new DataHandlerCallBack() {

					@Override
					public void handleData(String delete, int nowpage, int singlepage, int allcount,
							List<HashMap<String, String>> rows) {
						try {
							int iSize = 0;
							// There are three outcomes: rows present are appended, a null result
							// shows the load-failure text, and an empty list just hides the footer
							// and the empty message.
							if (rows != null
									&& (iSize = rows.size()) > 0) {
								if (rows != null) {
									if (list != null) {
										for (HashMap<String, String> hashMap : rows) {
											list.add(hashMap);
										}
										adapter.notifyDataSetChanged();
									}
									nodata.setText("");
									nodata.setVisibility(View.GONE);

									// A full page suggests more rows may follow. With a page size
									// of 10, a page-1 reply of 10 rows sets pageindex to 2 and
									// keeps the footer, while a reply of 7 hides it. If the last
									// page holds exactly 10 rows, the next tap returns no rows and
									// the empty branch hides the footer. The pageindex read here
									// is this call's argument, not the field.
									if (iSize >= Integer.parseInt(getString(R.string.text_list_pagesize))) {
										showmore.setText(getString(R.string.list_more));
										showmore.setVisibility(View.VISIBLE);
										exhibitFirst.this.pageindex = pageindex + 1;
									} else {
										showmore.setVisibility(View.GONE);
									}
								}
							} else if (rows == null) {
								nodata.setText(getString(R.string.data_loading_fail));
								nodata.setVisibility(View.VISIBLE);
								showmore.setVisibility(View.GONE);
							} else {
								nodata.setText("");
								nodata.setVisibility(View.GONE);
								showmore.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							System.out
									.println(String.format(
											"%s:%s---->%s",
											"exhibitFirst",
											"getAllExhibit:onSuccess",
											e.getMessage()));
						} finally {
							// 数据加载完毕
							if (dataloading.getVisibility() != View.GONE) {
								dataloading.setVisibility(View.GONE);
							}
							// Both loading panels are hidden here even if handling the rows threw,
							// so a bad reply does not leave them showing.
							if (itemloading != null
									&& itemloading.getVisibility() != View.GONE) {
								itemloading.setVisibility(View.GONE);
							}
						}

					}

					// Passing an empty, non-null list takes the last branch of handleData, so no
					// failure text appears.
					@Override
					public void handleEmptyData() {
						// No rows: shown as an empty page; no hideProgressBar follows.
						handleData(null, 0, 0, 0, new ArrayList<HashMap<String, String>>());
					}

					@Override
					public void hideProgressBar() {
						// Also the only call on a failed request. A failed further page gets its
						// "more" text back, so the footer asks for it again.
						if (dataloading.getVisibility() != View.GONE) {
							dataloading.setVisibility(View.GONE);
						}
						if (showmore.getVisibility() == View.VISIBLE
								&& showmore.getText().length() == 0) {
							showmore.setText(getString(R.string.list_more));
						}
						if (itemloading != null
								&& itemloading.getVisibility() != View.GONE) {
							itemloading.setVisibility(View.GONE);
						}
					}

					@Override
					public void initProgressBar() {
						// The tabs and area picks clear the rows just before this.
						adapter.notifyDataSetChanged();
						// The footer text stays blank until a full page comes back, so footer taps ask
						// for nothing while a page loads or after the last, short page.
						showmore.setText("");
						// 数据正在加载
						if (dataloading.getVisibility() != View.VISIBLE) {
							dataloading.setVisibility(View.VISIBLE);
						}
						// For a first page, with no rows yet, only the main loading panel shows.
						// For a further page, the footer stays visible with its own loading row.
						if (list == null || list.isEmpty()) {
							nodata.setText("");
							nodata.setVisibility(View.GONE);
							showmore.setVisibility(View.GONE);
						}
						if (itemloading != null
								&& itemloading.getVisibility() != View.VISIBLE) {
							itemloading.setVisibility(View.VISIBLE);
						}
					}
				},
				"itemlist",
				new String[] { "link", "author", "category", "title",
						"visittitle", "address", "starttime", "ishot",
						"province", "city" }, null, true)
				.execute(new HashMap[] { parms });
	}

	/**
	 * Reads area names from local address data. An empty or null key asks for provinces ("p"), and
	 * any other key asks for that province's cities ("c"). Each result is copied into a fresh map
	 * with only "title", and the default label is then inserted at index 0. A failure, such as a
	 * null result, is only printed and leaves the target list filled as far as it got.
	 */
	private void getAllArea(Context context, String key) {
		List<HashMap<String, String>> hashmaps = null;
		try {
			if (key != null && !key.equals("")) {
				hashmaps = CustomFunction.getAddresslist(context,
						OperateMode.getSqlDataOperator(), key, "c");
				if (cities != null) {
					if (!cities.isEmpty()) {
						cities.clear();
					}
					for (HashMap<String, String> temp : hashmaps) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("title", temp.get("title"));
						cities.add(hashMap);
					}
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("title",
							context.getString(R.string.search_city_default));
					cities.add(0, hashMap);
				}
			} else {
				hashmaps = CustomFunction.getAddresslist(context,
						OperateMode.getSqlDataOperator(), key, "p");
				if (provinces != null) {
					if (!provinces.isEmpty()) {
						provinces.clear();
					}
					for (HashMap<String, String> temp : hashmaps) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("title", temp.get("title"));
						provinces.add(hashMap);
					}
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("title",
							context.getString(R.string.search_province_default));
					provinces.add(0, hashMap);
				}
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s",
					"exhibitFirst", "getAllArea", e.getMessage()));

		} finally {
			// The source list is emptied only after its titles were copied into new maps, so
			// provinces and cities share no entries with it.
			if (hashmaps != null && !hashmaps.isEmpty()) {
				hashmaps.clear();
			}
		}
	}

	/**
	 * 省/市选择的PopupWindow
	 * 
	 * @param context
	 * @param parent
	 * @param data
	 */
	private void showPopupWindow(final Context context, final View parent,
			List<HashMap<String, String>> data) {
		// Builds one tappable row per entry inside a scrolling container and shows the popup below
		// the pressed button. The display is only checked for null; without it, or without an
		// inflater, no popup appears.
		try {
			Display display = null;
			if ((display = CustomFunction.getDisplay(context)) != null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (mLayoutInflater != null) {
					ScrollView vPopupWindow = (ScrollView) mLayoutInflater
							.inflate(R.layout.popwindow_first, null, false);
					LinearLayout container = (LinearLayout) vPopupWindow
							.findViewById(R.id.container);
					for (HashMap<String, String> item : data) {
						LinearLayout itemlayout = (LinearLayout) mLayoutInflater
								.inflate(R.layout.pop_module_list_first_item,
										null);
						TextView tvtitle = (TextView) itemlayout
								.findViewById(R.id.showtitle);
						tvtitle.setText(item.get("title"));
						// The full title goes in the row's tag because the button will show only a
						// shortened form.
						itemlayout.setTag(item.get("title"));
						itemlayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									if (v.getTag() != null
											&& parent instanceof Button) {
										// The button shows the first two characters of the choice,
										// or all of a shorter one. The full name is kept in its tag.
										Button curBtn;
										(curBtn = (Button) parent).setText(v
												.getTag().toString()
												.substring(0, Math.min(2, v.getTag().toString().length()))); // 设置显示文字，只提取前两个字
										curBtn.setTag(v.getTag().toString());
										// A new province resets the city button and reloads the
										// city list through getAllArea using the full province
										// name. Choosing the default label clears the province
										// filter.
										if (btnprovince == curBtn) {
											btncity.setText(getString(R.string.search_city_default));
											if (!v.getTag()
													.toString()
													.equals(context
															.getString(R.string.search_province_default))) {
												province = v.getTag()
														.toString();
											} else {
												province = null;
											}
											// The city button was just reset to the default label,
											// so this check always passes and every province
											// change drops the city filter.
											if (btncity.getText() != null
													&& btncity
															.getText()
															.toString()
															.equals(context
																	.getString(R.string.search_city_default))) {
												city = null;
											}
											getAllArea(context, v.getTag()
													.toString());
										} else {
											// The default city label clears the city filter; any
											// other name becomes the filter.
											if (!v.getTag()
													.toString()
													.equals(context
															.getString(R.string.search_city_default))) {
												city = v.getTag().toString();
											} else {
												city = null;
											}
										}
										// Any pick, even the same value again, clears the rows and
										// refetches page 1 with the current tab.
										if (list != null) { // 如果集合初始化了
											if (!list.isEmpty()) {
												list.clear();
											}
											getAllExhibit(
													getApplicationContext(),
													province,
													city,
													curType,
													pageindex=1,
													Integer.parseInt(getString(R.string.text_list_pagesize)));
										}
									}
									// The popup closes after every row tap, including one whose
									// tag is null.
									pw.dismiss();
								} catch (Exception e) {
									System.out.println(String
											.format("%s:%s---->%s",
													"exhibitFirst",
													"showProvincePopupWindow:onClick",
													e.getMessage()));
								}
							}
						});
						container.addView(itemlayout);
					}
					// The width wraps the rows, and the height comes from getCalculateSize for 187
					// whatever the row count, so long lists scroll inside the ScrollView. Passing
					// true makes the popup focusable.
					pw = new PopupWindow(vPopupWindow,
							LayoutParams.WRAP_CONTENT,
							CustomFunction.getCalculateSize(context, 187), true);
					pw.setAnimationStyle(R.style.Animation_Popup); // 添加动画
					// 需要设置一下此参数，点击外边可消失
					pw.setBackgroundDrawable(new BitmapDrawable());

					pw.showAsDropDown(parent, 0, 0);

				}
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s",
					"exhibitFirst", "showProvincePopupWindow", e.getMessage()));
		}
	}
}
