/*
 * Shows one exhibit's detail page in a WebView, using the caller's "link" and "title" extras for
 * the page address and its heading. While the page loads, a progress callback keeps the loading
 * panel shown and the WebView hidden. At 100 percent it posts a message to the handler, which
 * swaps them back. The left button closes this screen, and the right one returns to MainFirst.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;

public class exhibitDetailsFirst extends Activity implements View.OnClickListener {

	private static final String TAG = "exhibitDetailsFirst";
	private Button btnleft, btnright;
	private TextView tvtitle, showtitle;
	private Intent intent;
	private WebView webview;
	private LinearLayout dataloading;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft: // 左标
			this.finish();
			break;

		case R.id.btnright: // 右标
			try {
				Intent index = new Intent(getApplicationContext(),
						MainFirst.class);
				// With CLEAR_TOP, any activities above an existing MainFirst in the task are
				// closed, so repeated use of this button does not pile screens onto the back
				// stack.
				index.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(index);
				this.finish();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s",
						"exhibitDetailsFirst", "onClick", e.getMessage()));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit_details_first);
		setUpViews();
	}

	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this); // 将当前窗体添加到任务栈中
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.exhibit_details_first_title));
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		showtitle = (TextView) findViewById(R.id.showtitle);
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		webview = (WebView) findViewById(R.id.webview);
		// 若要使程序启动时就直接使用缓存，则添加setAppCacheEnabled(true)和setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
		webview.getSettings().setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
		// goes to the network only on a miss.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps every navigation
				// inside this screen.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载过程中显示加载提示，加载完毕后通知界面切换
				if (dataloading != null
						&& dataloading.getVisibility() != View.VISIBLE) {
					dataloading.setVisibility(View.VISIBLE);
				}
				// Every progress update, including the final one, hides the WebView again. It only
				// comes back through the queued handler message, which runs after this call
				// returns.
				if (webview != null && webview.getVisibility() != View.GONE) {
					webview.setVisibility(View.GONE);
				}
				if (newProgress == 100) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});

		// Both extras are needed; if either is missing, no title is set and no page is loaded.
		if ((intent = getIntent()) != null
				&& intent.getStringExtra("link") != null
				&& intent.getStringExtra("title") != null) {
			showtitle.setText(intent.getStringExtra("title"));
			showtitle.setTag(intent.getStringExtra("link"));
			if (showtitle.getTag() != null) {
				// The URL is the server address formatted with company_code, followed directly by
				// the details path formatted with the link; no separator is added between them.
				webview.loadUrl(String.format("%s%s",
						String.format(getString(R.string.server_address),
								getString(R.string.company_code)),
						String.format(
								getString(R.string.news_details_weburl),
								showtitle.getTag().toString())));
			}
		}
	}

	/**
	 * Built when the activity is constructed on the main thread, so it exists before the WebView
	 * reports progress and handles messages on that thread; it acts only on what 1.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 数据加载完毕
				if (dataloading != null && dataloading.getVisibility() != View.GONE) {
					dataloading.setVisibility(View.GONE);
				}
				if (webview != null && webview.getVisibility() != View.VISIBLE) {
					webview.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}
