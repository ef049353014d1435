/*
 * Shows one member's contact details above a web page about that member, both keyed by the "link"
 * extra of the starting Intent. setUpViews labels the fields, wires the dial and map icons to
 * onClick, sets up the WebView, then starts the contact request in getMemberContact and loads the
 * page. The request's callback fills the text views and stores the coordinates in the map icon's
 * tag, which onClick later reads back. While the page loads the WebView is hidden behind the
 * loading panel, and the handler swaps them back at full progress.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;

/**
 * 会员介绍Activity
 */
public class YPmemberintroFirst extends Activity implements View.OnClickListener {
	private static final String TAG = "YPmemberintroFirst";
	private LinearLayout layoutcontact = null;
	private TextView tcompany = null;
	private TextView showcompany = null;
	private TextView showlinkman = null;
	private TextView ttelphone = null;
	private TextView showtelphone = null;
	private ImageView ivsendtelphone = null;
	private TextView tmobile = null;
	private TextView showmobile = null;
	private ImageView ivsendmobile = null;
	private TextView taddress = null;
	private TextView showaddress = null;
	private ImageView ivsendmap = null;
	private TextView tweburl = null;
	private TextView showweburl = null;
	private WebView webview = null;
	private LinearLayout dataloading = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may touch views. Only message 1 is handled, and any other what value is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 隐藏进度条
				if (dataloading != null
						&& dataloading.getVisibility() != View.GONE) {
					dataloading.setVisibility(View.GONE);
				}
				// 显示WebView
				if (webview != null && webview.getVisibility() != View.VISIBLE) {
					webview.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	/**
	 * Member key from the starting Intent; it feeds both the contact request path and the page
	 * URL.
	 */
	private String link = null;
	/**
	 * Reused: it holds the starting Intent during setUpViews, and each dial or map Intent built in
	 * onClick then replaces it.
	 */
	private Intent intent = null;

	@Override
	public void onClick(View v) {
		// Each branch catches its own exceptions and only prints them to standard output, so a
		// failed lookup or startActivity leaves the screen as it was.
		switch (v.getId()) {
		case R.id.ivsendtelphone:
			try {
				if (showtelphone != null) {
					if (!showtelphone
							.getText()
							.toString()
							.trim()
							.equals(getString(R.string.member_intro_first_default_txt))
							&& !showtelphone.getText().toString()
									.equals(getString(R.string.single_item_loading))) {
						intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						// The placeholder text means there is no number, and a tap on it, or on the
						// loading text, starts no call. The number goes into the URI untrimmed.
						// ACTION_CALL dials at once without a confirm screen and needs the call
						// permission.
						intent.setData(Uri.parse(String.format("tel://%s",
								showtelphone.getText().toString())));
						startActivity(intent);
					}
				}
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick",
						ex.getMessage()));
			}
			break;
		case R.id.ivsendmobile:
			try {
				if (showmobile != null) {
					if (!showmobile
							.getText()
							.toString()
							.trim()
							.equals(getString(R.string.member_intro_first_default_txt))
							&& !showmobile.getText().toString()
									.equals(getString(R.string.single_item_loading))) {
						// Same rule as the work phone: the placeholder or loading text starts no
						// call, and the untrimmed text becomes the tel URI.
						intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse(String.format("tel://%s",
								showmobile.getText().toString())));
						startActivity(intent);
					}
				}
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick",
						ex.getMessage()));
			}
			break;
		case R.id.ivsendmap:
			try {
				if (v.getTag() != null) {
					// handleData writes the tag as latitude#longitude, so "31.2#121.5" splits into
					// two parts. Until data arrives the tag is null and a tap does nothing.
					String[] dataArray = v.getTag().toString().split("#");
					if (dataArray != null && dataArray.length > 1) {
						// A part equal to the exact string "0" counts as no location and opens no
						// map. Any other text, even non-numeric, is passed on as a string.
						if (!dataArray[0].equals("0")
								&& !dataArray[1].equals("0")) {
							intent = new Intent(getApplicationContext(),
									MapFirst.class);
							intent.putExtra("latitude", dataArray[0]);
							intent.putExtra("longitude", dataArray[1]);
							startActivity(intent);
						}
					}
				}
			} catch (Exception ex) {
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
		setContentView(R.layout.yp_member_intro_first);
		setUpViews();
	}

	/**
	 * Method: 初始化视图
	 */
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		layoutcontact = (LinearLayout) findViewById(R.id.layoutcontact);
		// 公司名称
		tcompany = (TextView) findViewById(R.id.tcompany);
		// Each label resource is a format pattern whose placeholder gets three &nbsp; entities,
		// which Html.fromHtml renders as spaces that do not collapse.
		tcompany.setText(Html.fromHtml(String.format(
				getString(R.string.member_intro_first_company),
				"&nbsp;&nbsp;&nbsp;")));
		showcompany = (TextView) findViewById(R.id.showcompany);
		// 联系人
		showlinkman = (TextView) findViewById(R.id.showlinkman);
		// 工作电话
		ttelphone = (TextView) findViewById(R.id.ttelphone);
		ttelphone.setText(Html.fromHtml(String.format(
				getString(R.string.member_intro_first_telphone),
				"&nbsp;&nbsp;&nbsp;")));
		showtelphone = (TextView) findViewById(R.id.showtelphone);
		ivsendtelphone = (ImageView) findViewById(R.id.ivsendtelphone);
		ivsendtelphone.setOnClickListener(this);
		// 手机号
		tmobile = (TextView) findViewById(R.id.tmobile);
		tmobile.setText(Html.fromHtml(String.format(
				getString(R.string.member_intro_first_mobile),
				"&nbsp;&nbsp;&nbsp;")));
		showmobile = (TextView) findViewById(R.id.showmobile);
		ivsendmobile = (ImageView) findViewById(R.id.ivsendmobile);
		ivsendmobile.setOnClickListener(this);
		// 地址
		taddress = (TextView) findViewById(R.id.taddress);
		taddress.setText(Html.fromHtml(String.format(
				getString(R.string.member_intro_first_address),
				"&nbsp;&nbsp;&nbsp;")));
		showaddress = (TextView) findViewById(R.id.showaddress);
		ivsendmap = (ImageView) findViewById(R.id.ivsendmap);
		ivsendmap.setOnClickListener(this);
		// 网址
		tweburl = (TextView) findViewById(R.id.tweburl);
		tweburl.setText(Html.fromHtml(String.format(
				getString(R.string.member_intro_first_weburl),
				"&nbsp;&nbsp;&nbsp;")));
		showweburl = (TextView) findViewById(R.id.showweburl);
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		// 解析远程HTML
		webview = (WebView) findViewById(R.id.webview);
		// Pages come from the cache whenever a copy exists, even a stale one, and go to the
		// network only when nothing is cached.
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (dataloading != null) {
					if (dataloading.getVisibility() != View.VISIBLE) {
						dataloading.setVisibility(View.VISIBLE);
					}
				}
				if (webview != null) {
					if (webview.getVisibility() != View.GONE) {
						webview.setVisibility(View.GONE);
					}
				}
				// 加载完成后通知Handler切换显示
				if (newProgress == 100) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		});

		// With no link extra, neither the contact request nor the page load starts, and the fields
		// keep their layout text.
		intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("link") != null) {
				link = intent.getStringExtra("link");
				if (link != null) {
					getMemberContact(getApplicationContext(), link);
					// The URL is two formatted resources joined: server_address filled with
					// company_code, then member_intro_weburl filled with link.
					webview.loadUrl(String.format("%s%s", String.format(
							getString(R.string.server_address),
							getString(R.string.company_code)), String.format(
							getString(R.string.member_intro_weburl), link)));
				}
			}
		}
	}

	/**
	 * Method: 获取会员联系方式列表
	 * 
	 * @param context
	 * @param link
	 */
	private void getMemberContact(final Context context, String link) {
		// initProgressBar and handleData write the very texts that onClick reads back, so the
		// loading text and the placeholder are what stop a tap from dialling.
		DataHandlerCallBack mCallBack = new DataHandlerCallBack() {
			@Override
			public void initProgressBar() {
				if (showcompany != null) {
					showcompany.setText(context
							.getString(R.string.single_item_loading));
				}
				if (showlinkman != null) {
					showlinkman.setText(context
							.getString(R.string.single_item_loading));
				}
				if (showtelphone != null) {
					showtelphone.setText(context
							.getString(R.string.single_item_loading));
				}
				if (showmobile != null) {
					showmobile.setText(context
							.getString(R.string.single_item_loading));
				}
				if (showaddress != null) {
					showaddress.setText(context
							.getString(R.string.single_item_loading));
				}
				if (showweburl != null) {
					showweburl.setText(context
							.getString(R.string.single_item_loading));
				}
			}

			@Override
			public void handleData(String delete, int currentPage,
					int singlepage, int totalRecords,
					List<HashMap<String, String>> listData) {
				try {
					// Only the first row is read. An empty list throws IndexOutOfBoundsException,
					// and a missing key makes its equals call throw, so every field after that one
					// keeps the loading text.
					HashMap<String, String> dataMap = listData.get(0);
					if (dataMap != null && !dataMap.isEmpty()) {
						// 公司名称
						if (showcompany != null) {
							showcompany.setText(dataMap.get("companyname"));
						}
						// 联系人
						if (showlinkman != null) {
							// The server's no_data_msg text is swapped for the local placeholder,
							// which is the text onClick refuses to dial.
							showlinkman.setText(dataMap.get("title").equals(
									context.getString(R.string.no_data_msg)) ? context
									.getString(R.string.member_intro_first_default_txt)
									: dataMap.get("title"));
						}
						// 公司电话
						if (showtelphone != null) {
							showtelphone
									.setText(dataMap
											.get("companytelephone")
											.equals(context
													.getString(R.string.no_data_msg)) ? context
											.getString(R.string.member_intro_first_default_txt)
											: dataMap.get("companytelephone"));
						}
						// 手机号
						if (showmobile != null) {
							showmobile.setText(dataMap.get("telephone").equals(
									context.getString(R.string.no_data_msg)) ? context
									.getString(R.string.member_intro_first_default_txt)
									: dataMap.get("telephone"));
						}
						// 联系地址
						if (showaddress != null) {
							showaddress.setText(dataMap
									.get("companyaddress")
									.equals(context
											.getString(R.string.no_data_msg)) ? context
									.getString(R.string.member_intro_first_default_txt)
									: dataMap.get("companyaddress"));
						}
						// 所在坐标
						if (ivsendmap != null) {
							// For example, latitude 31.2 and longitude 121.5 give "31.2#121.5". A
							// missing key is appended as the text null and reaches MapFirst
							// unchanged.
							StringBuilder sb = new StringBuilder();
							sb.append(dataMap.get("latitude"));
							sb.append("#");
							sb.append(dataMap.get("longitude"));
							ivsendmap.setTag(sb.toString());
						}
						// 网址
						if (showweburl != null) {
							showweburl
									.setText(dataMap.get("hyperlink").equals(
											"http://") ? context
											.getString(R.string.member_intro_first_default_txt)
											: dataMap.get("hyperlink"));
						}
					}
				} catch (Exception ex) {
					System.out.println(String.format("%s:%s---->%s", TAG,
							"getMemberContact:handleData", ex.getMessage()));
				}
			}

			// Left empty because on this screen the loading panel follows only the WebView's
			// progress.
			@Override
			public void hideProgressBar() {
			}

			@Override
			public void handleEmptyData() {
				// No contact data hides the whole contact block, and the WebView part is left as
				// it is.
				if (layoutcontact != null) {
					if (layoutcontact.getVisibility() != View.GONE) {
						layoutcontact.setVisibility(View.GONE);
					}
				}
			}
		};
		// Requests /memberdetail/<link> with an empty query map. Every key read in handleData
		// appears in the field list passed here with the "memberdetail" name.
		new AsyncHandleData(context, String.format("/memberdetail/%s", link),
				mCallBack, "memberdetail", new String[] { "link",
						"companyname", "title", "companytelephone",
						"telephone", "companyaddress", "latitude", "longitude",
						"hyperlink" }, null, true)
				.execute(new HashMap<String, String>());
	}
}
