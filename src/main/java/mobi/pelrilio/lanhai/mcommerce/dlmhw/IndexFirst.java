/*
 * Builds the home screen of a shop app: a search bar with a category picker, an image gallery with
 * page dots, a rotating text ticker, a grid of module links and a grid of trade categories. Each
 * section is filled from rows handed back through a DbDataHandleCallBack by a CustomFunction
 * loader. Every row is turned into views whose tags hold "title#hyperlink#channelcount" strings,
 * and the click handlers decode these into an activity class name plus intent extras. A Timer
 * thread that exists only while the activity is resumed posts a message every interval to a
 * main-thread Handler, which advances the ticker. The fields list and imageCache are shared
 * between the loaders and the gallery adapter and image tasks they create.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncGetImgFromSdcard;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DbDataHandleCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.SdCardImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.IndexFirstAdvAdapter;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.view.JewLeoViewFlipper;

/**
 * Serves as the click listener for the category button and the search button; the grid cells get
 * their own anonymous listeners.
 */
public class IndexFirst extends Activity implements OnClickListener {

	private static final String TAG = "IndexFirst";

	/**
	 * Its tag is null until a category is picked in the popup, then holds "title#segment", which
	 * the search button splits to pick the target activity.
	 */
	private Button btnstype = null;

	private EditText etsearch = null;

	private Button btnsearch = null;

	/**
	 * Holds the latest popup so its item listeners can dismiss it; each showPopupWindow call
	 * replaces it.
	 */
	private PopupWindow pw = null;

	private Gallery galleryFlow = null;

	private IndexFirstAdvAdapter adapter = null;

	/**
	 * The same list object is handed to the gallery adapter, so its contents are edited in place
	 * and the adapter is notified rather than rebuilt.
	 */
	private List<HashMap<String, String>> list = null;

	private LinearLayout pointContainer = null;

	private LinearLayout layoutadv = null;

	private JewLeoViewFlipper vfadv = null;

	/**
	 * Non-null only between onResume and onPause; each resume creates a fresh Timer because a
	 * cancelled one cannot be scheduled again.
	 */
	private Timer timer = null;

	private LinearLayout layoutmodule = null;

	private LinearLayout layoutbanner = null;

	private LinearLayout layouttrade = null;

	private LinearLayout tradecontainer = null;

	/**
	 * Shared by every trade-cell image task, keyed by image name; soft references let the garbage
	 * collector drop bitmaps under memory pressure.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();// 软引用图片缓存

	/**
	 * Built on the main thread with the activity, so messages sent from the Timer thread are
	 * handled here where touching views is allowed.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What code 1 is the only one posted, once per timer tick from onResume.
			switch (msg.what) {
			case 1:
				if (vfadv != null) {
					// Animations are loaded again on every tick before showNext, so each advance
					// slides in from the left.
					vfadv.setInAnimation(AnimationUtils.loadAnimation(
							IndexFirst.this, R.anim.left_in));
					vfadv.setOutAnimation(AnimationUtils.loadAnimation(
							IndexFirst.this, R.anim.left_out));
					vfadv.showNext();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both cases read btnstype: the first sets its tag through the popup, the second consumes
		// that tag.
		switch (v.getId()) {
		case R.id.btnstype:
			// Loads the module rows and lists them in a popup anchored under the category button.
			CustomFunction.getModuleData(getApplicationContext(),
					OperateMode.getSqlDataOperator(),
					new DbDataHandleCallBack() {

						@Override
						public void handleData(
								List<HashMap<String, String>> datasource,
								int recordCount) {
							try {
								showPopupWindow(IndexFirst.this, btnstype,
										datasource);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"onClick:getModuleData",
										ex.getMessage()));
							} finally {
								// Clearing is safe after showPopupWindow returns because each
								// popup item already copied its title and hyperlink into its own
								// tag.
								if (datasource != null
										&& !datasource.isEmpty()) {
									datasource.clear();
								}
							}
						}

					});
			break;
		case R.id.btnsearch:
			try {
				// Without a picked category there is no target page, so the user is told and
				// nothing starts.
				if (btnstype.getTag() == null) {
					CustomFunction.CustomToast(getApplicationContext(),
							getString(R.string.search_stype_noempty_msg),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The tag is "title#segment"; fewer than two parts leaves no segment to build a
				// class name from, so the click is ignored.
				String[] result = btnstype.getTag().toString().split("#");
				if (result == null || result.length <= 1) {
					return;
				}
				// The lowercased segment picks the page kind: if it equals modulelist_exhibit it
				// goes into first_theme_named_format, otherwise into list_page_named_format, and
				// that result goes into component_classname_format. Class.forName throws if no
				// such class exists, which lands in the catch below.
				Intent intent = new Intent(
						getApplicationContext(),
						Class.forName(String
								.format(getString(R.string.component_classname_format),
										String.format(
												result[1].toLowerCase()
														.equals(getString(R.string.modulelist_exhibit)) ? getString(R.string.first_theme_named_format)
														: getString(R.string.list_page_named_format),
												result[1].toLowerCase()))));
				// The typed text is passed as-is, so an empty search field sends an empty
				// searchTitle.
				intent.putExtra("searchTitle", etsearch.getText()
						.toString());
				intent.putExtra("title", result[0]);
				startActivity(intent);
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", TAG,
						"onClick", ex.getMessage()));
			} finally {
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.index_first);
		// The layout must be set first, since setUpViews looks up its views.
		this.setUpViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on the Timer's own thread, so it only posts a message and leaves the view change to
		// the handler.
		TimerTask timetask = new TimerTask() {
			public void run() {
				try {
					// 需要做的事:发送消息
					Message message = new Message();
					message.what = 1;
					IndexFirst.this.handler.sendMessage(message);
				} catch (Exception ex) {
					System.out.println(String.format("%s:%s---->%s", TAG,
							"onResume:run", ex.getMessage()));
				}
			}
		};

		// Delay and period come from string resources parsed as longs, in milliseconds as
		// Timer.schedule reads them.
		this.timer = new Timer();
		timer.schedule(timetask,
				Long.parseLong(getString(R.string.timer_delay)),
				Long.parseLong(getString(R.string.timer_interval)));
	}

	@Override
	protected void onPause() {
		// Cancelling here stops ticker posts while the activity is not shown; onResume will start
		// a new timer.
		if (timer != null) {
			timer.cancel();// 退出计时器
			timer = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Empties the list the gallery adapter shares, releasing its rows before teardown.
		if (this.list != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 * */
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		this.btnstype = (Button) this.findViewById(R.id.btnstype);
		this.btnstype.setText(getString(R.string.search_default));
		this.btnstype.setOnClickListener(this);
		this.etsearch = (EditText) this.findViewById(R.id.etsearch);
		this.btnsearch = (Button) this.findViewById(R.id.btnsearch);
		this.btnsearch.setOnClickListener(this);
		// Each view lookup comes before the loader whose callback reads that field, so moving a
		// loader above its lookup would leave the callback with a null view if it runs at once.
		this.galleryFlow = (Gallery) this.findViewById(R.id.galleryFlow);
		this.list = new ArrayList<HashMap<String, String>>();
		this.pointContainer = (LinearLayout) this
				.findViewById(R.id.pointContainer);
		// The gallery and its adapter must exist before getImageAdv, whose callback calls
		// adapter.notifyDataSetChanged.
		this.bindDataToGallery(IndexFirst.this);
		this.getImageAdv(getApplicationContext());
		this.layoutadv = (LinearLayout) this.findViewById(R.id.layoutadv);
		this.vfadv = (JewLeoViewFlipper) this.findViewById(R.id.vfadv);
		this.getTextAdv(getApplicationContext());
		this.layoutmodule = (LinearLayout) this.findViewById(R.id.layoutmodule);
		this.layoutbanner = (LinearLayout) this.findViewById(R.id.layoutbanner);
		this.getAllModule(getApplicationContext());
		this.layouttrade = (LinearLayout) this.findViewById(R.id.layouttrade);
		this.tradecontainer = (LinearLayout) this
				.findViewById(R.id.tradecontainer);
		this.getAllCategory(IndexFirst.this);
	}

	/**
	 * Puts one placeholder row in the shared list so the gallery has content before the real image
	 * rows arrive, then wires selection to the page dots.
	 */
	private void bindDataToGallery(final Context context) {
		if (this.list != null) {
			if (!this.list.isEmpty()) {
				this.list.clear();
			}

			// The placeholder's image name is the no_pic string; getImageAdv later clears it away.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("imgname", context.getString(R.string.no_pic));
			this.list.add(hashMap);

			// The adapter receives the shared list itself, so getImageAdv can refill that list and
			// only call notifyDataSetChanged.
			adapter = new IndexFirstAdvAdapter(context,
					new SdCardImageLoader(context, 320, 135), galleryFlow,
					this.list, R.layout.index_first_adv_item,
					new String[] { "imgname" }, new int[] { R.id.advimg });
			galleryFlow.setAdapter(adapter);
			galleryFlow
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View view, int position,
								long id) {
							// An empty list has no dots to highlight, so selection is ignored
							// then.
							if (list == null || list.isEmpty()) {
								return;
							}

							// Moves the highlight in pointContainer to the selected position,
							// using the _s drawable for it and _n for the others.
							CustomFunction.showCurrenItem(context,
									pointContainer,
									R.drawable.image_adv_pointer_s,
									R.drawable.image_adv_pointer_n,
									position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
		}
	}

	/**
	 * Replaces the gallery rows with the image rows from the loader and rebuilds the page dots to
	 * match their count.
	 */
	private void getImageAdv(final Context context) {
		CustomFunction.getAdImageData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {

					@Override
					public void handleData(
							List<HashMap<String, String>> datasource,
							int recordCount) {
						try {
							if (list == null) {
								return;
							}
							// Removes the placeholder, or rows from an earlier load, so only the
							// loaded images remain.
							if (!list.isEmpty()) {
								list.clear();
							}
							// Each row is copied into a new map holding just imgname, because the
							// finally block clears datasource and the adapter must not depend on
							// it.
							for (HashMap<String, String> hashMap : datasource) {
								HashMap<String, String> record = new HashMap<String, String>();
								record.put("imgname", hashMap.get("imgname"));
								list.add(record);
							}
							// Creates one unselected dot per row; with zero rows no dots are made.
							CustomFunction.setCurrentItemPoint(context,
									pointContainer,
									R.drawable.image_adv_pointer_n, list.size());
							// Highlights the first dot to match the gallery's starting position;
							// skipped when there are no rows.
							if (!list.isEmpty()) {
								CustomFunction.showCurrenItem(context,
										pointContainer,
										R.drawable.image_adv_pointer_s,
										R.drawable.image_adv_pointer_n, 0);
							}
							// The adapter holds the same list, so this is all it takes to show the
							// new rows.
							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s",
									TAG, "getImageAdv:handleData",
									ex.getMessage()));
						} finally {
							// Every handler clears the rows it was given once it is done, whether
							// or not it failed.
							if (datasource != null && !datasource.isEmpty()) {
								datasource.clear();
							}
						}
					}
				});
	}

	/**
	 * Fills the trade grid from the loaded rows, or hides the whole trade section when there are
	 * none.
	 */
	private void getAllCategory(final Context context) {
		CustomFunction.getIndexTradeData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {

					@Override
					public void handleData(
							List<HashMap<String, String>> datasource,
							int recordCount) {
						try {
							// recordCount, not datasource.size(), bounds the grid loop, so it must
							// not exceed the number of rows.
							if (!datasource.isEmpty()) {
								addTradeToContainer(context, tradecontainer,
										datasource, recordCount);
							} else {
								if (layouttrade != null) {
									if (layouttrade.getVisibility() != View.GONE) {
										layouttrade.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception ex) {
							System.out
									.println(String.format("%s:%s---->%s", TAG,
											"getAllCategory:handleData",
											ex.getMessage()));
						} finally {
							if (datasource != null && !datasource.isEmpty()) {
								datasource.clear();
							}
						}
					}
				});
	}

	/**
	 * Adds one ticker line per row title to the flipper and shows the ticker section only when
	 * there is at least one row.
	 */
	private void getTextAdv(final Context context) {
		CustomFunction.getAdTextData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {

					@Override
					public void handleData(
							List<HashMap<String, String>> datasource,
							int recordCount) {
						try {
							if (!datasource.isEmpty()) {
								// Each row becomes a flipper child; the timer's showNext then
								// cycles through them.
								for (HashMap<String, String> hashMap : datasource) {
									CustomFunction.addTextView(context, vfadv,
											"", hashMap.get("title"));
								}
								if (layoutadv != null) {
									if (layoutadv.getVisibility() != View.VISIBLE) {
										layoutadv
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								if (layoutadv != null) {
									if (layoutadv.getVisibility() != View.GONE) {
										layoutadv.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s",
									TAG, "getTextAdv:handleData",
									ex.getMessage()));
						} finally {
							if (datasource != null && !datasource.isEmpty()) {
								datasource.clear();
							}
						}
					}
				});
	}

	/**
	 * Fills the two-column module grid and shows its section, or hides the section when no modules
	 * are loaded.
	 */
	private void getAllModule(final Context context) {
		CustomFunction.getModuleData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {

					@Override
					public void handleData(
							List<HashMap<String, String>> datasource,
							int recordCount) {
						try {
							// Rows go into layoutbanner, while visibility is toggled on its
							// enclosing layoutmodule.
							if (!datasource.isEmpty()) {
								addModuleToContainer(context, layoutbanner,
										datasource, recordCount);
								if (layoutmodule != null) {
									if (layoutmodule.getVisibility() != View.VISIBLE) {
										layoutmodule
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								if (layoutmodule != null) {
									if (layoutmodule.getVisibility() != View.GONE) {
										layoutmodule.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s",
									TAG, "getAllModule:handleData",
									ex.getMessage()));
						} finally {
							if (datasource != null && !datasource.isEmpty()) {
								datasource.clear();
							}
						}
					}
				});
	}

	/**
	 * 添加模块
	 * */
	private void addModuleToContainer(final Context context,
			LinearLayout container, List<HashMap<String, String>> datasource,
			int recordCount) {
		try {
			// Without a container there is nowhere to add rows, so nothing is built.
			if (container == null) {
				return;
			}
			// Emptying first means a repeated load replaces the grid instead of appending to it.
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			// Two records per row: with recordCount 5, rows start at 0, 2 and 4, and the last row
			// fills only its left cell.
			for (int index = 0; index < recordCount; index += 2) {
				LinearLayout itemView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.index_first_banner_item, null);
				if (datasource.get(index) != null) {
					LinearLayout layoutleft = (LinearLayout) itemView
							.findViewById(R.id.layoutleft);
					// The cell tag is "title#hyperlink#channelcount", which the click handler
					// splits on '#', so none of the three values may contain '#'.
					layoutleft.setTag(String.format("%s#%s#%s", datasource
							.get(index).get("title"), datasource.get(index)
							.get("hyperlink"), datasource.get(index).get(
							"channelcount")));
					TextView leftitem = (TextView) itemView
							.findViewById(R.id.leftitem);
					leftitem.setText(datasource.get(index).get("title"));
					if (leftitem.getVisibility() != View.VISIBLE) {
						leftitem.setVisibility(View.VISIBLE);
					}
					ImageView leftico = (ImageView) itemView
							.findViewById(R.id.leftico);
					if (leftico.getVisibility() != View.VISIBLE) {
						leftico.setVisibility(View.VISIBLE);
					}

					// The context and tag are captured now; the target is worked out only on
					// click.
					layoutleft.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() == null) {
									return;
								}

								String[] dataArray = v.getTag().toString()
										.split("#");
								// String.split drops trailing empty strings, so an empty
								// channelcount yields two parts and the click does nothing.
								if (dataArray == null || dataArray.length <= 2) {
									return;
								}

								Intent intent = null;
								// The hyperlink's '/'-separated parts decide the target: a single
								// part always opens the first-theme page for it.
								String[] urlArray = dataArray[1].split("/");
								if (urlArray != null) {
									switch (urlArray.length) {
									case 1:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.first_theme_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									default:
										// With two or more parts, channelcount 0 opens the list
										// page and any other number the first-theme page. For
										// example "a/b" with channelcount "0" gives
										// list_page_named_format filled with "a" and a link extra
										// of "b"; a non-numeric channelcount throws and is caught
										// below.
										switch (Integer
												.parseInt(dataArray[2])) {
										case 0:
											intent = new Intent(
													context,
													Class.forName(String
															.format(context
																	.getString(R.string.component_classname_format),
																	String.format(
																			context.getString(R.string.list_page_named_format),
																			urlArray[0]
																					.toLowerCase()))));
											break;
										default:
											intent = new Intent(
													context,
													Class.forName(String
															.format(context
																	.getString(R.string.component_classname_format),
																	String.format(
																			context.getString(R.string.first_theme_named_format),
																			urlArray[0]
																					.toLowerCase()))));
											break;
										}
										// Only the second part becomes the link extra; any parts
										// after it are not used.
										intent.putExtra("link", urlArray[1]);
										break;
									}
								}
								intent.putExtra("title", dataArray[0]);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"addModuleToContainer:onClick",
										ex.getMessage()));
							} finally {
							}
						}
					});
				}
				// The right cell is filled only when a record exists at index + 1, so on an odd
				// count the last row's right text and icon keep the layout's own visibility.
				if ((index + 1) < recordCount
						&& datasource.get(index + 1) != null) {
					LinearLayout layoutright = (LinearLayout) itemView
							.findViewById(R.id.layoutright);
					layoutright.setTag(String.format("%s#%s#%s", datasource
							.get(index + 1).get("title"), datasource
							.get(index + 1).get("hyperlink"), datasource.get(
							index + 1).get("channelcount")));
					TextView rightitem = (TextView) itemView
							.findViewById(R.id.rightitem);
					rightitem.setText(datasource.get(index + 1).get("title"));
					if (rightitem.getVisibility() != View.VISIBLE) {
						rightitem.setVisibility(View.VISIBLE);
					}
					ImageView rightico = (ImageView) itemView
							.findViewById(R.id.rightico);
					if (rightico.getVisibility() != View.VISIBLE) {
						rightico.setVisibility(View.VISIBLE);
					}

					// Routes exactly like the left cell's listener, reading this cell's own tag.
					layoutright.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() == null) {
									return;
								}

								String[] dataArray = v.getTag().toString()
										.split("#");
								if (dataArray == null || dataArray.length <= 2) {
									return;
								}

								Intent intent = null;
								String[] urlArray = dataArray[1].split("/");
								if (urlArray != null) {
									switch (urlArray.length) {
									case 1:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.first_theme_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									default:
										switch (Integer
												.parseInt(dataArray[2])) {
										case 0:
											intent = new Intent(
													context,
													Class.forName(String
															.format(context
																	.getString(R.string.component_classname_format),
																	String.format(
																			context.getString(R.string.list_page_named_format),
																			urlArray[0]
																					.toLowerCase()))));
											break;
										default:
											intent = new Intent(
													context,
													Class.forName(String
															.format(context
																	.getString(R.string.component_classname_format),
																	String.format(
																			context.getString(R.string.first_theme_named_format),
																			urlArray[0]
																					.toLowerCase()))));
											break;
										}
										intent.putExtra("link", urlArray[1]);
										break;
									}
								}
								intent.putExtra("title", dataArray[0]);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"addModuleToContainer:onClick",
										ex.getMessage()));
							} finally {
							}
						}
					});
				}
				// Each row is added as it is finished, so if an exception stops the loop, earlier
				// rows stay on screen.
				container.addView(itemView);
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"addModuleToContainer", ex.getMessage()));
		} finally {
		}
	}

	/**
	 * 添加行业分类
	 * */
	private void addTradeToContainer(final Context context,
			LinearLayout container, List<HashMap<String, String>> datasource,
			int recordCount) {
		try {
			if (container == null) {
				return;
			}
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			// Four records per row: with recordCount 6, rows start at 0 and 4, and the second row
			// holds records 4 and 5.
			for (int index = 0; index < recordCount; index += 4) {
				LinearLayout itemView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.index_first_trade_item, null);

				ImageView itemsep = (ImageView) itemView
						.findViewById(R.id.itemsep);
				// Only the last row hides its separator: with recordCount 6, row 0 gives 4 >= 6,
				// false, and keeps it; row 4 gives 8 >= 6 and hides it.
				if ((index + 4) >= recordCount) {
					if (itemsep != null) {
						if (itemsep.getVisibility() != View.GONE) {
							itemsep.setVisibility(View.GONE);
						}
					}
				}

				// The first cell of a row is filled whenever its record is non-null, while the
				// other three cells stop the whole build when their record is missing.
				if (datasource.get(index) != null) {
					LinearLayout layoutfirst = (LinearLayout) itemView
							.findViewById(R.id.layoutfirst);
					layoutfirst.setTag(String.format("%s#%s#%s", datasource
							.get(index).get("title"), datasource.get(index)
							.get("hyperlink"), datasource.get(index).get(
							"channelcount")));
					// Trade cells route on three hyperlink shapes where the module grid has two;
					// the tag must split into exactly three parts or the click is ignored.
					layoutfirst.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() == null) {
									return;
								}

								String[] dataArray = v.getTag().toString()
										.split("#");
								if (dataArray == null || dataArray.length != 3) {
									return;
								}

								Intent intent = null;
								String[] urlArray = dataArray[1].split("/");
								if (urlArray == null) {
									return;
								}
								// One part opens that segment's first-theme page, as in the module
								// grid.
								switch (urlArray.length) {
								case 1:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.first_theme_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									break;
								// Two parts pick the list page when channelcount is 0 and the
								// first-theme page otherwise, passing the second part as link.
								case 2:
									switch (Integer.parseInt(dataArray[2])) {
									case 0:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.list_page_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									default:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.first_theme_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									}
									intent.putExtra("link", urlArray[1]);
									break;
								// Three parts, "kind/cate/link", open the details page for kind
								// with cate and link as extras. For example "buy/7/42" gives cate
								// "7" and link "42", and also sets from when "buy" matches
								// modulelist_buy ignoring case.
								case 3:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.details_page_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									intent.putExtra("link", urlArray[2]);
									intent.putExtra("cate", urlArray[1]);
									if (context.getString(
											R.string.modulelist_buy)
											.equalsIgnoreCase(urlArray[0])) {
										intent.putExtra("from",
												"buylistfirst");
									}
									break;
								default:
									break;
								}
								intent.putExtra("title", dataArray[0]);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"addTradeToContainer:onClick",
										ex.getMessage()));
							} finally {
							}
						}
					});
					ImageView firstimg = (ImageView) itemView
							.findViewById(R.id.firstimg);

					// Each cell gets its own loader, which shares imageCache and falls back to the
					// default trade image.
					AsyncGetImgFromSdcard asyncImageLoader = new AsyncGetImgFromSdcard(
							context, firstimg, imageCache, 70, 50,
							R.drawable.index_first_trade_defaultimg);
					asyncImageLoader.execute(datasource.get(index).get(
							"imgname"));

					if (firstimg.getVisibility() != View.VISIBLE) {
						firstimg.setVisibility(View.VISIBLE);
					}
					TextView firsttext = (TextView) itemView
							.findViewById(R.id.firsttext);
					firsttext.setText(datasource.get(index).get("title"));
					if (firsttext.getVisibility() != View.VISIBLE) {
						firsttext.setVisibility(View.VISIBLE);
					}
				}
				// When the record at index + 1 is missing or null, the partial row is added and
				// the method returns, so no later rows are built; for the final row this is the
				// normal end.
				if ((index + 1) < recordCount
						&& datasource.get(index + 1) != null) {
					LinearLayout layoutsecond = (LinearLayout) itemView
							.findViewById(R.id.layoutsecond);
					layoutsecond.setTag(String.format("%s#%s#%s", datasource
							.get(index + 1).get("title"), datasource
							.get(index + 1).get("hyperlink"), datasource.get(
							index + 1).get("channelcount")));
					// Same routing as the first cell, applied to this cell's tag.
					layoutsecond.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() == null) {
									return;
								}

								String[] dataArray = v.getTag().toString()
										.split("#");
								if (dataArray == null || dataArray.length != 3) {
									return;
								}

								Intent intent = null;
								String[] urlArray = dataArray[1].split("/");
								if (urlArray == null) {
									return;
								}
								switch (urlArray.length) {
								case 1:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.first_theme_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									break;
								case 2:
									switch (Integer.parseInt(dataArray[2])) {
									case 0:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.list_page_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									default:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.first_theme_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									}
									intent.putExtra("link", urlArray[1]);
									break;
								case 3:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.details_page_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									intent.putExtra("link", urlArray[2]);
									intent.putExtra("cate", urlArray[1]);
									if (context.getString(
											R.string.modulelist_buy)
											.equalsIgnoreCase(urlArray[0])) {
										intent.putExtra("from",
												"buylistfirst");
									}
									break;
								default:
									break;
								}
								intent.putExtra("title", dataArray[0]);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"addTradeToContainer:onClick",
										ex.getMessage()));
							} finally {
							}
						}
					});
					ImageView secondimg = (ImageView) itemView
							.findViewById(R.id.secondimg);

					AsyncGetImgFromSdcard asyncImageLoader = new AsyncGetImgFromSdcard(
							context, secondimg, imageCache, 70, 50,
							R.drawable.index_first_trade_defaultimg);
					asyncImageLoader.execute(datasource.get(index + 1).get(
							"imgname"));

					if (secondimg.getVisibility() != View.VISIBLE) {
						secondimg.setVisibility(View.VISIBLE);
					}
					TextView secondtext = (TextView) itemView
							.findViewById(R.id.secondtext);
					secondtext.setText(datasource.get(index + 1).get("title"));
					if (secondtext.getVisibility() != View.VISIBLE) {
						secondtext.setVisibility(View.VISIBLE);
					}
				} else {
					container.addView(itemView);
					return;
				}
				// Third cell: same pattern, and a missing record again adds the row and ends the
				// build.
				if ((index + 2) < recordCount
						&& datasource.get(index + 2) != null) {
					LinearLayout layoutthird = (LinearLayout) itemView
							.findViewById(R.id.layoutthird);
					layoutthird.setTag(String.format("%s#%s#%s", datasource
							.get(index + 2).get("title"), datasource
							.get(index + 2).get("hyperlink"), datasource.get(
							index + 2).get("channelcount")));
					// Same routing as the first cell, applied to this cell's tag.
					layoutthird.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() == null) {
									return;
								}

								String[] dataArray = v.getTag().toString()
										.split("#");
								if (dataArray == null || dataArray.length != 3) {
									return;
								}

								Intent intent = null;
								String[] urlArray = dataArray[1].split("/");
								if (urlArray == null) {
									return;
								}
								switch (urlArray.length) {
								case 1:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.first_theme_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									break;
								case 2:
									switch (Integer.parseInt(dataArray[2])) {
									case 0:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.list_page_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									default:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.first_theme_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									}
									intent.putExtra("link", urlArray[1]);
									break;
								case 3:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.details_page_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									intent.putExtra("link", urlArray[2]);
									intent.putExtra("cate", urlArray[1]);
									if (context.getString(
											R.string.modulelist_buy)
											.equalsIgnoreCase(urlArray[0])) {
										intent.putExtra("from",
												"buylistfirst");
									}
									break;
								default:
									break;
								}
								intent.putExtra("title", dataArray[0]);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"addTradeToContainer:onClick",
										ex.getMessage()));
							} finally {
							}
						}
					});
					ImageView thirdimg = (ImageView) itemView
							.findViewById(R.id.thirdimg);

					AsyncGetImgFromSdcard asyncImageLoader = new AsyncGetImgFromSdcard(
							context, thirdimg, imageCache, 70, 50,
							R.drawable.index_first_trade_defaultimg);
					asyncImageLoader.execute(datasource.get(index + 2).get(
							"imgname"));

					if (thirdimg.getVisibility() != View.VISIBLE) {
						thirdimg.setVisibility(View.VISIBLE);
					}
					TextView thirdtext = (TextView) itemView
							.findViewById(R.id.thirdtext);
					thirdtext.setText(datasource.get(index + 2).get("title"));
					if (thirdtext.getVisibility() != View.VISIBLE) {
						thirdtext.setVisibility(View.VISIBLE);
					}
				} else {
					container.addView(itemView);
					return;
				}
				// Fourth cell: only a row whose four records all exist reaches the addView after
				// this block.
				if ((index + 3) < recordCount
						&& datasource.get(index + 3) != null) {
					LinearLayout layoutfourth = (LinearLayout) itemView
							.findViewById(R.id.layoutfourth);
					layoutfourth.setTag(String.format("%s#%s#%s", datasource
							.get(index + 3).get("title"), datasource
							.get(index + 3).get("hyperlink"), datasource.get(
							index + 3).get("channelcount")));
					// Same routing as the first cell, applied to this cell's tag.
					layoutfourth.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() == null) {
									return;
								}

								String[] dataArray = v.getTag().toString()
										.split("#");
								if (dataArray == null || dataArray.length != 3) {
									return;
								}

								Intent intent = null;
								String[] urlArray = dataArray[1].split("/");
								if (urlArray == null) {
									return;
								}
								switch (urlArray.length) {
								case 1:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.first_theme_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									break;
								case 2:
									switch (Integer.parseInt(dataArray[2])) {
									case 0:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.list_page_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									default:
										intent = new Intent(
												context,
												Class.forName(String
														.format(context
																.getString(R.string.component_classname_format),
																String.format(
																		context.getString(R.string.first_theme_named_format),
																		urlArray[0]
																				.toLowerCase()))));
										break;
									}
									intent.putExtra("link", urlArray[1]);
									break;
								case 3:
									intent = new Intent(
											context,
											Class.forName(String
													.format(context
															.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.details_page_named_format),
																	urlArray[0]
																			.toLowerCase()))));
									intent.putExtra("link", urlArray[2]);
									intent.putExtra("cate", urlArray[1]);
									if (context.getString(
											R.string.modulelist_buy)
											.equalsIgnoreCase(urlArray[0])) {
										intent.putExtra("from",
												"buylistfirst");
									}
									break;
								default:
									break;
								}
								intent.putExtra("title", dataArray[0]);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"addTradeToContainer:onClick",
										ex.getMessage()));
							} finally {
							}
						}
					});
					ImageView fourthimg = (ImageView) itemView
							.findViewById(R.id.fourthimg);

					AsyncGetImgFromSdcard asyncImageLoader = new AsyncGetImgFromSdcard(
							context, fourthimg, imageCache, 70, 50,
							R.drawable.index_first_trade_defaultimg);
					asyncImageLoader.execute(datasource.get(index + 3).get(
							"imgname"));

					if (fourthimg.getVisibility() != View.VISIBLE) {
						fourthimg.setVisibility(View.VISIBLE);
					}
					TextView fourthtext = (TextView) itemView
							.findViewById(R.id.fourthtext);
					fourthtext.setText(datasource.get(index + 3).get("title"));
					if (fourthtext.getVisibility() != View.VISIBLE) {
						fourthtext.setVisibility(View.VISIBLE);
					}
				} else {
					container.addView(itemView);
					return;
				}
				// Reached only for a full row of four; partial rows were added and returned above.
				container.addView(itemView);
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"addTradeToContainer", ex.getMessage()));
		} finally {
		}
	}

	/**
	 * Lists in a dropdown only the rows whose hyperlink has no '/'; picking one stores it on
	 * btnstype for the search button and closes the popup.
	 */
	private void showPopupWindow(final Context context, View view,
			List<HashMap<String, String>> datasource) {
		String[] dataArray = null;
		try {

			Display display = CustomFunction.getDisplay(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Without a display or inflater nothing is shown and the click does nothing visible.
			if (display != null && inflater != null) {

				ScrollView vPopupWindow = (ScrollView) inflater.inflate(
						R.layout.popwindow_first, null, false);

				LinearLayout container = (LinearLayout) vPopupWindow
						.findViewById(R.id.container);
				for (HashMap<String, String> hashMap : datasource) {
					dataArray = hashMap.get("hyperlink").split("/");
					// Only one-part hyperlinks are offered, so the stored segment is always a bare
					// module name; for example "news" is listed and "news/5" is skipped.
					if (dataArray != null && 1 == dataArray.length) {
						LinearLayout itemView = (LinearLayout) inflater
								.inflate(R.layout.pop_module_list_first_item,
										null);

						TextView showtitle = (TextView) itemView
								.findViewById(R.id.showtitle);
						showtitle.setText(hashMap.get("title"));
						// The tag copies title and segment, so the popup keeps working after the
						// caller clears datasource.
						itemView.setTag(String.format("%s#%s",
								hashMap.get("title"), dataArray[0]));
						itemView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									if (v.getTag() != null) {
										String[] tempArray = v.getTag()
												.toString().split("#");
										if (tempArray != null
												&& tempArray.length > 1) {
											// The button shows only the first two characters of
											// the title, or all of a shorter one.
											btnstype.setText(tempArray[0]
													.substring(0, Math.min(2, tempArray[0].length())));
											// The tag keeps the full title, even though the button
											// shows it shortened.
											btnstype.setTag(String.format(
													"%s#%s", tempArray[0],
													tempArray[1]));
										}
									}
									// pw is assigned after the items are built but before any can
									// be clicked, so it is set here.
									pw.dismiss();
								} catch (Exception ex) {
									System.out.println(String.format(
											"%s:%s---->%s", TAG,
											"showPopupWindow:onClick",
											ex.getMessage()));
								} finally {
								}
							}

						});

						container.addView(itemView);
					}
				}
				// The last argument makes the popup focusable, so it takes input until dismissed.
				pw = new PopupWindow(vPopupWindow,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);

				pw.setAnimationStyle(R.style.Animation_Popup);
				pw.setBackgroundDrawable(new BitmapDrawable());

				// Opens directly under the category button with no offset.
				pw.showAsDropDown(view, 0, 0);
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"showPopupWindow", ex.getMessage()));
		} finally {
			dataArray = null;
		}
	}
}
