/*
 * Opens MoreAboutUsFirst and checks the page it loads. The web view's URL must point at the member
 * page on the local stub server, and that page must be served with a status of 200. A progress of
 * 100 must hide the loading view and show the web view, and the left button must finish the
 * screen.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
public class MoreAboutUsFirstTest {

	@Test
	public void aboutUsPageLoadsFromTheServerAndBackCloses() throws Exception {
		TestSupport.online("sn1");
		MoreAboutUsFirst screen = Robolectric.buildActivity(MoreAboutUsFirst.class).setup().get();
		WebView webview = (WebView) screen.findViewById(R.id.webview);
		String url = shadowOf(webview).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18790/ec001/page/member/0.html", url);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		// Fetching the URL directly proves the stub serves the page the web view was pointed at.
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>"));
		}

		// Completion is simulated by calling the chrome client with 100. Robolectric does not
		// render the page.
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
		TestSupport.settle();
		assertEquals(View.GONE, screen.findViewById(R.id.dataloading).getVisibility());
		assertEquals(View.VISIBLE, webview.getVisibility());

		screen.findViewById(R.id.btnleft).performClick();
		assertTrue(screen.isFinishing());
	}
}
