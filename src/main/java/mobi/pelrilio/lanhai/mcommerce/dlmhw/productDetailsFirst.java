/*
 * Shows one product's details: a swipeable Gallery of product images with indicator dots, a
 * rich-text content block, and a list of label/value rows, where phone rows get a dial icon.
 * onCreate runs setUpViews, which fills the shared list with one placeholder entry and binds the
 * adapter. Then, if the launching Intent carries both "cate" and "link", it starts an
 * AsyncHandleData request. Its handleData callback swaps the placeholder for the image names,
 * rebuilds the dots, fills the detail rows and notifies the adapter. Tapping an image opens a
 * full-screen PopupWindow that loads a larger version. The list field is shared by the adapter,
 * both gallery listeners and the callback, so it is mutated in place rather than replaced.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ImgGetter;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.ProductImgAdapter;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The Activity is its own click listener only for the two header buttons registered in setUpViews;
 * the dial icons in the detail rows use separate anonymous listeners.
 */
public class productDetailsFirst extends Activity implements View.OnClickListener {
	private static final String TAG = "productDetailsFirst";
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	private LinearLayout initloading = null;
	private LinearLayout pointContainer = null;
	private Gallery galleryFlow = null;
	private ProductImgAdapter adapter = null;
	private List<HashMap<String, String>> list = null;
	private LinearLayout datacontainer = null;
	private Intent intent = null;
	private LinearLayout layoutcontent=null;
	private TextView showcontent=null;
	/**
	 * Reassigned to a new PopupWindow on every tap, so only the most recent popup is referenced.
	 */
	private PopupWindow pw = null;// 用来显示大图
	/**
	 * Lives as long as the Activity and is passed to every AsyncGetImg started from
	 * showPopupWindow, so all popups work with one map.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();// 用来存放加載到View中的圖片的SoftReference

	/*
	 * 實現View.OnClickListener的onClick方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 通用按鈕
		case R.id.btnleft:
			finish();// 關閉Activity
			break;
		case R.id.btnright:
			try {
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainFirst in this task is brought
				// forward and the activities above it are closed.
				Intent intent = new Intent(getApplicationContext(),
						MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();// 關閉Activity
			} catch (Exception ex) {
				// Failures are only printed to stdout, and the Activity stays open.
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick",
						ex.getMessage()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpViews, because every findViewById there reads from
		// it.
		this.setContentView(R.layout.product_details_first);

		setUpViews();// 初始化View
	}

	@Override
	protected void onDestroy() {
		// The adapter holds this same list object, so clearing it also empties the gallery's data.
		if (list != null) {
			if (!list.isEmpty()) {
				list.clear();// 釋放數據
			}
		}

		super.onDestroy();
	}

	/*
	 * 初始化View
	 */
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);// 將Activity添加到Activity棧，使於管理！

		btnleft = (Button) this.findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		/*
		 * VISIBLE:0 = View.VISIBLE;INVISIBLE:4 = View.INVISIBLE;GONE:8 =
		 * View.GONE
		 */
		btnleft.setVisibility(Button.VISIBLE);

		tvtitle = (TextView) this.findViewById(R.id.tvtitle);// 頁面標題
		tvtitle.setText(getString(R.string.product_details_first_title));

		btnright = (Button) this.findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(Button.VISIBLE);

		/*
		 * 初始化加載指示
		 */
		initloading = (LinearLayout) this.findViewById(R.id.initloading);// 信息加載

		/*
		 * 添加指示點
		 */
		pointContainer = (LinearLayout) this
				.findViewById(R.id.pointContainer);// 輪換圖片指示的圓點

		/*
		 * 定義實現幻燈片的Gallery對象
		 */
		galleryFlow = (Gallery) this.findViewById(R.id.galleryFlow);

		// The list must exist before bindDataToGallery, which does nothing when list is null.
		list = new ArrayList<HashMap<String, String>>();
		// Binding happens before the Intent is read, so the gallery shows the placeholder until
		// the request returns.
		bindDataToGallery(this);// 綁定數據到Gallery

		layoutcontent=(LinearLayout)this.findViewById(R.id.layoutcontent);// 內容
		showcontent = (TextView) this.findViewById(R.id.showcontent);// 產品信息
		/*
		 * 获取商品详细数据容器
		 */
		datacontainer = (LinearLayout) this.findViewById(R.id.datacontainer);// 產品詳細信息
		/*
		 * 获取意图
		 */
		intent = this.getIntent();
		/*
		 * 默认为空，当点击进入产品详细信息页面时会带来参数
		 */
		if (intent != null && intent.getStringExtra("link") != null
				&& intent.getStringExtra("cate") != null) {
			// Both extras must be present. Otherwise no request is made and only the placeholder
			// image and empty rows remain.
			getProductDetails(this, intent.getStringExtra("cate"),
					intent.getStringExtra("link"));
		}
	}

	/**
	 * 綁定數據到Gallery
	 */
	private void bindDataToGallery(Context context) {
		/* 關聯Adapter */
		if (list != null) {
			// Clearing first keeps exactly one placeholder entry, even if this method is called
			// again.
			if (!list.isEmpty()) {
				list.clear();
			}

			HashMap<String, String> map = new HashMap<String, String>();
			// The placeholder's imgname is the no_pic text, so tapping it passes that text to
			// showPopupWindow as an image name.
			map.put("imgname", context.getString(R.string.no_pic));// 加載默認訊息
			list.add(map);

			// The adapter receives the same list instance, so later add and clear calls followed
			// by notifyDataSetChanged update the gallery. The same 176 and 122 pair is also sent
			// in the request's size array.
			adapter = new ProductImgAdapter(context,
					galleryFlow,
					list,
					R.layout.product_details_first_item,
					new String[] { "imgname" },
					new int[] { R.id.productimg },
					176,
					122);
			galleryFlow.setAdapter(adapter);

			/*
			 * 點擊事件打開大圖
			 */
			galleryFlow
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressWarnings({ "unchecked" })
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// The unchecked cast assumes adapter items are HashMaps; a
								// ClassCastException is caught and logged below.
								HashMap<String, String> map = (HashMap<String, String>) parent
										.getItemAtPosition(position);
								if (map != null && !map.isEmpty()) {
									showPopupWindow(context, parent,
											map.get("imgname"));
								}
							} catch (Exception ex) {
								System.out.println(String.format(
										"%s:%s---->%s", TAG,
										"bindDataToGallery:onItemClick",
										ex.getMessage()));
							}
						}
					});

			/*
			 * 当轮换图发生变化时的处理
			 */
			galleryFlow
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Moves the highlighted dot to the newly selected position, and is
							// skipped while the list is empty.
							if (list != null && !list.isEmpty()) {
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
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	/*
	 * Desc：获取产品详细信息
	 */
	private void getProductDetails(Context context, String cate, String link) {
		// The request path joins both extras; for example, cate "a" and link "b" give
		// "/itemlist/Product/a/b". The field names passed at the end include every key read in
		// handleData: content, title and imgname.
		new AsyncHandleData(
				context,
				String.format("/itemlist/Product/%s/%s",cate,link),
				new DataHandlerCallBack() {

					@Override
					public void initProgressBar() {
						// 顯示加載動畫
						if (initloading != null) {
							if (initloading.getVisibility() != View.VISIBLE) {
								initloading.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void handleEmptyData() {
						/*
						 * 隱藏提示框
						 */
						if (initloading != null) {
							if (initloading.getVisibility() != View.GONE) {
								initloading.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void handleData(String delete, int currentPage,
							int pageSize, int recordCount,
							List<HashMap<String, String>> data) {
						try {
							if (list == null) {
								return;
							}
							// Removes the placeholder so that only the real image names remain.
							if (!list.isEmpty()) {
								list.clear();
							}

							/*
							 * 获取产品详细信息
							 */
							HashMap<String, String> map = data.get(0);
							// Only the first record is used. If data is empty, get(0) throws, and
							// the catch below logs it and skips the rest of the update.
							if (map == null || map.isEmpty()) {
								return;
							}
							
							// Content equal to no_data_msg means there is no description, so
							// layoutcontent keeps its layout-defined visibility.
							if(!context.getString(R.string.no_data_msg).equals(map.get("content")))
							{
								// unescapeHtml4 first turns escaped entities such as &lt;b&gt;
								// back into tags, so Html.fromHtml renders them. ImgGetter
								// supplies drawables for any img tags.
								showcontent.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml4(map.get("content")),
									new ImgGetter(context, CustomFunction.getDisplay(context)), null));
								if (layoutcontent != null) {
									if (layoutcontent.getVisibility() != View.VISIBLE) {
										layoutcontent.setVisibility(View.VISIBLE);
									}
								}
							}
							
							/*
							 * 根据自定义的标签格式获取详细信息
							 */
							ArrayList<String> prolist=CustomFunction.getCustomContent(context, map);
							// The product name is added at index 0 using the same separator, so
							// addItemViewToContainer splits it like the other rows and it appears
							// first.
							prolist.add(0, String.format("%s%s%s",context.getString(R.string.product_details_first_product_name_text),
									context.getString(R.string.custom_tag_sep),map.get("title")));//多添加项为产品名称
							addItemViewToContainer(context,datacontainer, prolist);
							
							/*
							 * 绑定图片数据
							 */
							String imgname = map.get("imgname");// 产品图片名称，以#分隔
							// For example, "a.jpg#b.jpg" yields two gallery entries. A missing
							// imgname throws here and is caught below.
							String[] dataarray = imgname.split("#");
							if (dataarray != null && dataarray.length > 0) {
								for (int i = 0, j = dataarray.length; i < j; i++) {
									HashMap<String, String> map2 = new HashMap<String, String>();
									map2.put("imgname", dataarray[i]);
									list.add(map2);
								}
							}

							// Creates one unselected dot per image, matching list.size().
							CustomFunction
									.setCurrentItemPoint(
											context,
											pointContainer,
											R.drawable.product_details_first_pointer_n,
											list.size());// 循环给图标数量创建指针个数

							/*
							 * 为指针赋初始值
							 */
							if (list != null) {
								// Marks the first dot, since the gallery starts at position 0
								// after its data changes.
								if (!list.isEmpty()) {
									CustomFunction
											.showCurrenItem(
													context,
													pointContainer,
													R.drawable.product_details_first_pointer_s,
													R.drawable.product_details_first_pointer_n,
													0);
								}
							}

							/*
							 * 更新Gallery中的数据
							 */
							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
							// Any failure leaves whatever was already updated on screen; it is
							// only logged.
							System.out.println(String.format(
									"%s:%s---->%s",
									TAG, "getProductDetails:handleData",
									ex.getMessage()));
						}
					}

					@Override
					public void hideProgressBar() {
						/*
						 * 隱藏提示框
						 */
						if (initloading != null) {
							if (initloading.getVisibility() != View.GONE) {
								initloading.setVisibility(View.GONE);
							}
						}
					}
				},
				"itemcontent", new String[] { "link", "title", "imgpath",
						"imgname","content" }, new int[] { 176, 122 }, true).execute(new HashMap[] { new HashMap<String, String>() });
	}
	
	/**
	 * 方法功能：将自定义的标签转到到View  显示
	 * @param context 当前上下文
	 * @param container 存放产品详细信息的容器
	 * @param prolist ArrayList<String>类型,带有标签的详细描述
	 */
	private void addItemViewToContainer(Context context, LinearLayout container,ArrayList<String> prolist)
	{
		try
		{
			// A null container skips all rows without error.
			if(container!=null)
			{
				/*
				 * 先清空之前添加的View
				 */
				if(container.getChildCount()>0)
				{
					// Removing the earlier rows keeps repeated calls from stacking duplicates.
					container.removeAllViews();
				}
				
				String[] dataarray=null;
				LinearLayout itemview=null;
				TextView showkey=null;
				TextView showvalue=null;
				ImageView showico=null;
				
				for(String data:prolist)
				{
					// String.split treats the separator as a regex. Entries without a separator
					// give length 1 and are skipped. For "Phone<sep>123", the key is "Phone" and
					// the value is "123"; any further pieces are dropped.
					dataarray=data.split(context.getString(R.string.custom_tag_sep));
					if(dataarray!=null && dataarray.length>1)
					{
						/*
						 * 因为第二个参数为null，所以在xml中设置的点击属性无效，点击事件换用OnClickListener
						 */
						itemview=(LinearLayout)this.getLayoutInflater().inflate(R.layout.product_details_first_data_item, null);
						
						showkey=(TextView)itemview.findViewById(R.id.showkey);
						// A full-width colon follows the label.
						showkey.setText(String.format("%s：",dataarray[0]));
						showvalue=(TextView)itemview.findViewById(R.id.showvalue);
						// Custom tags in the value are turned into HTML by replaceCustomTag before
						// rendering.
						showvalue.setText(Html.fromHtml(CustomFunction.replaceCustomTag(context,dataarray[1])));
						
						showico = (ImageView) itemview.findViewById(R.id.showico);
						
						/*
						 * 特殊处理手机和固话标签
						 */
						showico.setTag(dataarray[1]);
						// The raw value goes into the icon's tag so the click handler reads the
						// number at tap time. The icon is shown only for telephone or mobile
						// labels, and the telephone check wins when a label contains both.
						if (dataarray[0]
								.contains(context
										.getString(R.string.custom_tag_telephone_tip))
								|| dataarray[0]
										.contains(context
												.getString(R.string.custom_tag_mobile_tip))) 
						{
							showico.setBackgroundResource(dataarray[0].contains(context
									.getString(R.string.custom_tag_telephone_tip))?R.drawable.member_intro_first_telphoneico:R.drawable.member_intro_first_mobileico);
							/*
							 * 点击拨打电话处理
							 */
							showico.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// A value equal to no_data_msg means there is no number,
										// so no call is placed.
										if (v.getTag() != null) {
											if (v.getTag()
													.toString()
													.equals(context
															.getString(R.string.no_data_msg)))
												return;

											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_CALL);
											intent.setData(Uri.parse("tel://"
													+ v.getTag().toString()));
											startActivity(intent);
										}
									} catch (Exception ex) {
										System.out.println(String.format(
												"%s:%s---->%s", TAG, "onClick",
												ex.getMessage()));
									}

								}
							});
							
							if (showico != null) {
								if (showico.getVisibility() != View.VISIBLE) {
									showico.setVisibility(View.VISIBLE);
								}
							}
						}
						
						/*
						 * 添加指定数据样式的列到主布局
						 */
						container.addView(itemview);
					}
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG,"addItemViewToContainer",ex.getMessage()));
		}
	}

	/**
	 * 方法功能：显示popupWindow
	 * 
	 * @param context
	 *            当前上下文
	 * @param parent
	 *            父对象
	 * @param imgname
	 *            要加载的图片名称
	 */
	private void showPopupWindow(Context context, View parent, String imgname) {
		try {
			// The empty name is ignored. A null name throws here and is caught below.
			if (imgname.equals(""))
				return;

			/*
			 * popupWindow不能直接显示图片，所以在ImageView中显示图片
			 */
			Display display = CustomFunction.getDisplay(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (display != null && inflater != null) {
				View vPopupWindow = inflater.inflate(R.layout.popwindow_order,
						null, false);
				/*
				 * 显示图片的popupWindow
				 */
				pw = new PopupWindow(vPopupWindow, display.getWidth(),
						display.getHeight(), true);
				pw.setAnimationStyle(R.style.Animation_Popup);

				// 设置背景，使点击外部区域可以关闭popupWindow
				pw.setBackgroundDrawable(new BitmapDrawable());

				ImageView imageView = (ImageView) vPopupWindow
						.findViewById(R.id.imageView);// 显示大图
				/*
				 * 加载数据
				 */
				new AsyncGetImg(
						context,
						imageView,
						imageCache,
						R.drawable.product_details_first_orginal_defaultimg,
						300,
						208).execute(imgname);
				// Centred over the window that contains the gallery.
				pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}

		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"showPopupWindow", ex.getMessage()));
		}
	}
}
