/*
 * Shows an about page in a WebView, loading a URL built from the server, company-code and
 * intro-page string formats. While the page loads, a loading view is shown and the WebView is
 * hidden; when progress reaches 100, a message to the handler reverses that. Links are followed
 * inside the same WebView, and pages come from the cache when a copy is available.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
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

public class MoreAboutUsFirst extends Activity implements View.OnClickListener {

	private Button btnleft = null;
	private TextView tvtitle = null;
	private WebView webview = null;
	private LinearLayout dataloading	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_aboutus_first);
		setUpViews();
	}
	
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.more_first_aboutus));
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		dataloading	= (LinearLayout) findViewById(R.id.dataloading);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it is stale, and goes to the network
		// only when none is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of an external browser.
				return true;
			}
			
		});
		webview.setWebChromeClient(new WebChromeClient(){ 
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) { 
				if(dataloading != null && dataloading.getVisibility() != View.VISIBLE) {
					dataloading.setVisibility(View.VISIBLE);
				}
				if(webview != null && webview.getVisibility() != View.GONE) {
					webview.setVisibility(View.GONE);
				}
				// page finished: let the handler show the web view again
				if(newProgress == 100) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		  
		});
		// The intro page format receives "0" as its single argument.
		webview.loadUrl(String.format("%s%s", String.format(getString(R.string.server_address), getString(R.string.company_code)), String.format(getString(R.string.member_intro_weburl), "0")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnleft:
				finish();
				break;
		}
	}
	
	/**
	 * Created as a field initializer on the main thread, so handleMessage changes view visibility
	 * on that thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(dataloading != null && dataloading.getVisibility() != View.GONE) {
						dataloading.setVisibility(View.GONE);
					}
					if(webview != null && webview.getVisibility() != View.VISIBLE) {
						webview.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
		
	};
	
}
