/*
 * Shows a news detail page in a WebView, using a URL built from the server address, the company
 * code and the "link" extra. While the page loads, a loading view replaces the WebView. The chrome
 * client shows the loading view and hides the WebView on each progress report; at 100 it posts
 * message 1 to handler, which swaps them back. Links followed inside the page load in the same
 * WebView, and the right button returns to MainFirst.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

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

/**
 * 新闻详情
 * 
 */
public class newsDetailsFirst extends Activity implements View.OnClickListener {
	
	private static final String TAG = "newsDetailsFirst";
	
	private Button btnleft = null;
	private TextView tvtitle = null;	
	private Button btnright = null;
	
	private Intent intent = null;
	
	private WebView webview = null; 
	private LinearLayout dataloading = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details_first);
		
		setUpViews();	
	}
	
	/**
	 * 加载窗体控件
	 */
	private void setUpViews() {
		//将当前Activity推入栈中
		ScreenManager.getScreenManager().pushActivity(newsDetailsFirst.this);
		
		btnleft = (Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		tvtitle = (TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.news_details_first_title));
		btnright = (Button)findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
        
	    dataloading = (LinearLayout)findViewById(R.id.dataloading);
	    webview = (WebView)findViewById(R.id.webview);
    	webview.getSettings().setAppCacheEnabled(true);
        // Uses cached content whenever it is present, even if expired, and the network otherwise.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setWebViewClient(new WebViewClient() {
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                // Returning true after loading the URL here keeps every followed link inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url); 
                return true; 
            } 
        });
        
        webview.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		//显示数据加载画面
		    	if(dataloading != null && dataloading.getVisibility() != View.VISIBLE) {
		    		dataloading.setVisibility(View.VISIBLE);
		    	}
		    	if(webview != null && webview.getVisibility() != View.GONE) {
		    		webview.setVisibility(View.GONE);
		    	}
		    	
		    	if(newProgress == 100) {
                    // The swap back is posted to handler rather than done inline, so it runs after
                    // this callback returns.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }   
        	}
        });
		
        intent = getIntent();
        if(intent != null && intent.getStringExtra("link") != null) {
        	tvtitle.setTag(intent.getStringExtra("link"));
        	if(tvtitle.getTag() != null) {
            	// The two formatted strings are joined with no separator, so the resource strings
            	// must supply any slash between host and path.
            	String actionUrl = String.format(getString(R.string.server_address), getString(R.string.company_code));
            	String weburl = String.format(getString(R.string.news_details_weburl), tvtitle.getTag().toString());
            	webview.loadUrl(String.format("%s%s", actionUrl, weburl));
        	}
        }
	}
	
	//线程消息处理器   
    private final Handler handler = new Handler() {
        @Override   
        public void handleMessage(Message msg) {   
            // Only what == 1 is handled; it is sent when loading reaches 100.
            switch(msg.what) {
            	case 1: {
            		//隐藏数据加载画面
    		    	if(dataloading != null && dataloading.getVisibility() != View.GONE) {
    		    		dataloading.setVisibility(View.GONE);
    		    	}
    		    	if(webview != null && webview.getVisibility() != View.VISIBLE) {
    		    		webview.setVisibility(View.VISIBLE);
    		    	}
            	}
            	break;
            }
        }
    };
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnleft:
			    finish();
				break;
			case R.id.btnright:
				try {
					//销毁本页然后重新创建一个MainFirst页面
					Intent intent = new Intent(newsDetailsFirst.this.getApplicationContext(), MainFirst.class);
					// If MainFirst is already on the back stack, CLEAR_TOP finishes the activities
					// above it, and this screen then finishes itself.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} catch(Exception e) {
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
				}
				break;
			default :
				break;
		}
	}
}
