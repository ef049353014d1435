/*
 * An Android screen that shows the details of one buy item, fetched from a server path built from
 * the "cate" and "link" intent extras. onCreate calls setUpViews, which binds the gallery to a
 * one-entry placeholder in the shared list and then starts getBuyDetails. Its handleData callback
 * refills that same list with image names, builds key/value rows in datacontainer, fills the
 * content text and the browse button, and redraws the page pointers. Tapping a gallery image opens
 * a full-screen popup that loads it through AsyncGetImg with imageCache. The browse button opens
 * YPContainer using its tag, and phone icons on rows start a call.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncGetImg;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.ProductImgAdapter;

public class buyDetailsFirst extends Activity implements OnClickListener
{
	private static final String TAG = "buyDetailsFirst";

	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	private LinearLayout initloading = null;
	private LinearLayout pointContainer = null;
	private Gallery galleryFlow = null;
	private ProductImgAdapter adapter = null;
	/**
	 * Backing data of the gallery adapter, one map per image under key "imgname";
	 * bindDataToGallery and handleData clear and refill this same instance, so the adapter keeps
	 * its reference and only needs notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> list = null;
	private LinearLayout datacontainer = null;
	private LinearLayout layoutcontent = null;
	private TextView showcontent = null;
	private Button btnbrowse = null;

	private Intent intent = null;

	/**
	 * Holds the popup most recently created by showPopupWindow; each gallery tap replaces it.
	 */
	private PopupWindow pw = null;

	/**
	 * Shared with every AsyncGetImg started by showPopupWindow and kept for the activity's
	 * lifetime; SoftReference values let the runtime reclaim drawables under memory pressure.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The left button acts as back and simply closes this screen.
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnright:
			try
			{
				Intent intent = new Intent(getApplicationContext(),
						MainFirst.class);
				// CLEAR_TOP closes any activities above an existing MainFirst in the task, and
				// finish() then removes this screen as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			} catch (Exception ex)
			{
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick",
						ex.getMessage()));
			}

			break;
		case R.id.btnbrowse:
			try
			{
				// tag holds "link#companyname"
				if (v.getTag() != null)
				{
					// The tag is set in handleData as "author#companyname", e.g. "abc#Shop" gives
					// link "abc" and title "Shop"; a tag without "#" yields one part and nothing
					// is opened, and only the first two parts are used.
					String[] dataArray = v.getTag().toString().split("#");
					if (dataArray != null && dataArray.length > 1)
					{
						Intent intent = new Intent(getApplicationContext(),
								YPContainer.class);
						intent.putExtra("link", dataArray[0]);
						intent.putExtra("title", dataArray[1]);
						startActivity(intent);
					}
				}
			} catch (Exception ex)
			{
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick",
						ex.getMessage()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpViews, because every findViewById there depends on
		// it.
		setContentView(R.layout.buy_details_first);

		setUpViews();
	}

	@Override
	protected void onDestroy()
	{
		// Empties the list shared with the gallery adapter before the activity goes away.
		if (list != null && !list.isEmpty())
		{
			list.clear();
		}

		super.onDestroy();
	}

	private void setUpViews()
	{
		// Registers this activity with the app-wide ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(this);

		btnleft = (Button) this.findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);

		tvtitle = (TextView) this.findViewById(R.id.tvtitle);
		tvtitle.setText(this.getString(R.string.buy_details_first_title));

		btnright = (Button) this.findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);

		initloading = (LinearLayout) this.findViewById(R.id.initloading);
		pointContainer = (LinearLayout) this.findViewById(R.id.pointContainer);

		galleryFlow = (Gallery) this.findViewById(R.id.galleryFlow);
		// The list must exist before bindDataToGallery, which does nothing when the list is null.
		list = new ArrayList<HashMap<String, String>>();
		bindDataToGallery(buyDetailsFirst.this);

		datacontainer = (LinearLayout) this.findViewById(R.id.datacontainer);

		btnbrowse = (Button) this.findViewById(R.id.btnbrowse);
		btnbrowse.setOnClickListener(this);

		layoutcontent = (LinearLayout) this.findViewById(R.id.layoutcontent);
		showcontent = (TextView) this.findViewById(R.id.showcontent);

		// All three extras are required; if any is missing no request is made and the gallery
		// keeps only its placeholder.
		intent = this.getIntent();
		if (intent != null && intent.getStringExtra("link") != null
				&& intent.getStringExtra("cate") != null
				&& intent.getStringExtra("from") != null)
		{
			// Only a "from" of "buylistfirst" shows the browse button; any other origin hides it.
			if (intent.getStringExtra("from").equals("buylistfirst"))
			{
				if (btnbrowse != null
						&& btnbrowse.getVisibility() != View.VISIBLE)
				{
					btnbrowse.setVisibility(View.VISIBLE);
				}
			} else
			{
				if (btnbrowse != null
						&& btnbrowse.getVisibility() != View.GONE)
				{
					btnbrowse.setVisibility(View.GONE);
				}
			}
			getBuyDetails(buyDetailsFirst.this,
					intent.getStringExtra("cate"), intent.getStringExtra("link"));
		}
	}

	/**
	 * Clears the list, adds one placeholder item holding the no_pic string, and attaches the
	 * adapter and both gallery listeners; handleData later replaces the placeholder in place.
	 */
	private void bindDataToGallery(final Context context)
	{
		if (list != null)
		{
			if (!list.isEmpty())
			{
				list.clear();
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("imgname", context.getString(R.string.no_pic));
			list.add(map);

			// The 176 by 122 size matches the image size passed to AsyncHandleData in
			// getBuyDetails.
			adapter = new ProductImgAdapter(context, galleryFlow, list,
					R.layout.product_details_first_item, new String[]
					{ "imgname" }, new int[]
					{ R.id.productimg }, 176, 122);
			galleryFlow.setAdapter(adapter);
			galleryFlow
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
					{

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							try
							{
								// Items come from list, so each is a HashMap whose "imgname" is
								// handed to the popup; the placeholder's no_pic string is
								// non-empty and also opens it.
								HashMap<String, String> hashMap = (HashMap<String, String>) parent
										.getItemAtPosition(position);
								if (hashMap != null && !hashMap.isEmpty())
								{
									showPopupWindow(context, parent,
											hashMap.get("imgname"));
								}
							} catch (Exception ex)
							{
								System.out.println(String.format("%s:%s---->%s", TAG,
										"bindDataToGallery:onItemClick",
										ex.getMessage()));
							}
						}
					});

			galleryFlow
					.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id)
						{
							// Highlights the pointer at the selected position and resets the
							// others to the normal drawable.
							if (list != null && !list.isEmpty())
							{
								CustomFunction
										.showCurrenItem(
												context,
												pointContainer,
												R.drawable.product_details_first_pointer_s,
												R.drawable.product_details_first_pointer_n,
												position);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0)
						{
						}

					});
		}
	}

	/**
	 * Builds the request path from both values, e.g. cate "7" and link "42" give
	 * "/itemlist/buy/7/42", and lists the seven fields to read from the "itemcontent" data; the
	 * callbacks toggle initloading and fill the views.
	 */
	private void getBuyDetails(final Context context, final String cate,
			final String link)
	{
		AsyncHandleData asyncHandleData = new AsyncHandleData(context,
				String.format("/itemlist/buy/%s/%s", cate, link),
				new DataHandlerCallBack()
				{

					@Override
					public void initProgressBar()
					{
						if (initloading != null
								&& initloading.getVisibility() != View.VISIBLE)
						{
							initloading.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void hideProgressBar()
					{
						if (initloading != null
								&& initloading.getVisibility() != View.GONE)
						{
							initloading.setVisibility(View.GONE);
						}
					}

					@Override
					public void handleEmptyData()
					{
						if (initloading != null
								&& initloading.getVisibility() != View.GONE)
						{
							initloading.setVisibility(View.GONE);
						}
					}

					@Override
					public void handleData(String delete, int pageIndex,
							int singlepage, int recordCount,
							List<HashMap<String, String>> data)
					{
						try
						{
							if (list != null)
							{
								if (!list.isEmpty())
								{
									list.clear();
								}

								// Only the first record of the response is read.
								HashMap<String, String> map = data.get(0);
								if (map != null && !map.isEmpty())
								{
									// An "author" equal to the no-data message means no link, so
									// the button keeps its text and tag.
									if (!map.get("author")
											.equals(context
													.getString(R.string.no_data_msg)))
									{
										btnbrowse.setText(map
												.get("companyname"));

										if (btnbrowse.getText() != null)
										{
											// Packs the link and the displayed company name into
											// one "link#name" string for onClick to split.
											btnbrowse.setTag(String.format(
													"%s#%s", map.get("author"),
													btnbrowse.getText()
															.toString()));
										}
									}

									// The content is rendered as HTML, and its section made
									// visible, only when it is not the no-data message.
									if (!context.getString(
											R.string.no_data_msg).equals(
											map.get("content")))
									{
										showcontent.setText(Html.fromHtml(map
												.get("content")));

										if (layoutcontent != null
												&& layoutcontent
														.getVisibility() != View.VISIBLE)
										{
											layoutcontent
													.setVisibility(View.VISIBLE);
										}
									}

									// Each entry is a "key<separator>value" string; the product
									// title is inserted at index 0 so it becomes the first row.
									ArrayList<String> prolist = CustomFunction
											.getCustomContent(context, map);
									prolist.add(0, String.format(
											"%s%s%s",
											context.getString(R.string.product_details_first_product_name_text),
											context.getString(R.string.custom_tag_sep),
											map.get("title")));

									addItemViewToContainer(context,
											datacontainer, prolist);

									// Several images arrive as one "#"-joined string, e.g.
									// "a.jpg#b.jpg" gives two gallery items; both switch branches
									// add each part, and a single name yields one item.
									String[] dataArray = map.get("imgname").split(
											"#");

									if (dataArray != null
											&& dataArray.length > 0)
									{
										switch (dataArray.length)
										{
										case 1:
											map = new HashMap<String, String>();

											map.put("imgname", dataArray[0]);
											list.add(map);
											break;
										default:
											for (int i = 0, len = dataArray.length; i < len; i++)
											{
												map = new HashMap<String, String>();

												map.put("imgname", dataArray[i]);
												list.add(map);
											}
											break;
										}
									}

									// Draws one normal pointer per image, then marks the first as
									// selected to match the gallery's start position.
									CustomFunction
											.setCurrentItemPoint(
													context,
													pointContainer,
													R.drawable.product_details_first_pointer_n,
													list.size());
									if (!list.isEmpty())
									{
										CustomFunction
												.showCurrenItem(
														context,
														pointContainer,
														R.drawable.product_details_first_pointer_s,
														R.drawable.product_details_first_pointer_n,
														0);
									}
									// Needed because the list was refilled in place rather than
									// replaced.
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception ex)
						{
							System.out.println(String.format("%s:%s---->%s", TAG,
									"getBuyDetails:handleData", ex.getMessage()));
						}
					}

				}, "itemcontent", new String[]
				{ "link", "author", "companyname", "title", "imgpath",
						"imgname", "content" }, new int[]
				{ 176, 122 }, true);
		// The request takes an empty parameter map; all request data is in the path.
		asyncHandleData.execute(new HashMap<String, String>());
	}

	/**
	 * Replaces every child of pContainer with one row per "key<separator>value" entry; entries
	 * without the separator are skipped, and rows whose key names a telephone or mobile number get
	 * a tap-to-call icon.
	 */
	private void addItemViewToContainer(final Context context,
			LinearLayout pContainer, ArrayList<String> datalist)
	{
		try
		{
			if (pContainer != null)
			{
				// Removing old rows first keeps repeated loads from stacking duplicates.
				if (pContainer.getChildCount() > 0)
				{
					pContainer.removeAllViews();
				}

				LinearLayout itemView = null;
				TextView showkey = null;
				TextView showvalue = null;
				ImageView showico = null;
				for (String item : datalist)
				{
					// For example "Name<separator>Widget" gives key "Name" and value "Widget"; a
					// string with no separator gives one part and no row.
					String[] dataArray = item.split(context
							.getString(R.string.custom_tag_sep));
					if (dataArray != null && dataArray.length > 1)
					{
						itemView = (LinearLayout) getLayoutInflater().inflate(
								R.layout.product_details_first_data_item, null);

						showkey = (TextView) itemView
								.findViewById(R.id.showkey);
						// Appends a full-width colon after the key.
						showkey.setText(String.format("%s：", dataArray[0]));

						showvalue = (TextView) itemView
								.findViewById(R.id.showvalue);
						showvalue.setText(Html.fromHtml(CustomFunction
								.replaceCustomTag(context, dataArray[1])));

						showico = (ImageView) itemView
								.findViewById(R.id.showico);
						// Stores the raw value, not the HTML-rendered text, so the click handler
						// can dial it.
						showico.setTag(dataArray[1]);
						if (dataArray[0]
								.contains(context
										.getString(R.string.custom_tag_telephone_tip))
								|| dataArray[0]
										.contains(context
												.getString(R.string.custom_tag_mobile_tip)))
						{
							// When a key holds both tips the telephone icon wins.
							showico.setBackgroundResource(dataArray[0]
									.contains(context
											.getString(R.string.custom_tag_telephone_tip)) ? R.drawable.member_intro_first_telphoneico
									: R.drawable.member_intro_first_mobileico);
							showico.setOnClickListener(new OnClickListener()
							{
								public void onClick(View v)
								{
									try
									{
										// A value equal to the no-data message is not dialled.
										if (v.getTag() != null
												&& !v.getTag()
														.toString()
														.equals(context
																.getString(R.string.no_data_msg)))
										{
											Intent intent = new Intent();
											// ACTION_CALL places the call directly rather than
											// opening the dialer, which needs the CALL_PHONE
											// permission.
											intent.setAction(Intent.ACTION_CALL);
											intent.setData(Uri
													.parse(String
															.format("tel://%s",
																	v.getTag()
																			.toString())));
											startActivity(intent);
										}
									} catch (Exception ex)
									{
										System.out.println(String.format("%s:%s---->%s",
												TAG, "onClick", ex.getMessage()));
									}
								}
							});

							if (showico != null
									&& showico.getVisibility() != View.VISIBLE)
							{
								showico.setVisibility(View.VISIBLE);
							}
						}

						// Rows without a phone key keep the icon at its layout-default visibility.
						pContainer.addView(itemView);
					}
				}
			}
		} catch (Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG, "addItemViewToContainer",
					ex.getMessage()));
		}
	}

	private void showPopupWindow(Context context, View parent, String imageUrl)
	{
		try
		{
			// An empty name opens no popup; a null one throws and is logged by the catch below.
			if (!imageUrl.equals(""))
			{

				Display display = CustomFunction.getDisplay(context);
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (display != null && inflater != null)
				{
					View vPopupWindow = inflater.inflate(R.layout.popwindow_order,
							null, false);

					// The popup fills the whole display and is focusable, so it takes input until
					// dismissed.
					pw = new PopupWindow(vPopupWindow, display.getWidth(),
							display.getHeight(), true);
					pw.setAnimationStyle(R.style.Animation_Popup);
					// Setting a background drawable lets the popup close on an outside touch or
					// the back key.
					pw.setBackgroundDrawable(new BitmapDrawable());

					ImageView imageView = (ImageView) vPopupWindow
							.findViewById(R.id.imageView);
					// Loads the tapped image into the popup at 300 by 208, showing the default
					// image until it arrives, and shares imageCache across taps.
					new AsyncGetImg(
							context,
							imageView,
							imageCache,
							R.drawable.product_details_first_orginal_defaultimg,
							300,
							208).execute(imageUrl);
					// Shows the popup centred over the gallery that received the tap.
					pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			}
		} catch (Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG, "showPopupWindow",
					ex.getMessage()));
		}
	}
}
